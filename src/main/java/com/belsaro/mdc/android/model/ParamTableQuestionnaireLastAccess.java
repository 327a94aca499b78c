/*
 * Keeps a questionnaire's last access time as a parameters row: the category is fixed, the name is
 * the idq as text and the value is epoch milliseconds. getLastAccessTime parses the value back. An
 * empty or unparseable value, such as after a null source row, gives Date(0).
 */
package com.belsaro.mdc.android.model;

import java.util.Date;

/**
 * The last access to a questionnaire, kept in the parameters table as epoch milliseconds.
 */
public class ParamTableQuestionnaireLastAccess extends ParamTable {

	public static final String CATEGORY = "questionnaire_last_access";

	/** A missing row reads as time 0, never set. */
	public ParamTableQuestionnaireLastAccess(ParamTable p) {
		setParamcategory(CATEGORY);
		if (p != null) {
			setParamname(p.getParamname());
			setParamvalue(p.getParamvalue());
		}
	}

	public ParamTableQuestionnaireLastAccess(int idq, Date time) {
		setParamcategory(CATEGORY);
		setParamname(String.valueOf(idq));
		// For example, idq 5 and new Date(1500) give the name "5" and the value "1500".
		setParamvalue(String.valueOf(time.getTime()));
	}

	public Date getLastAccessTime() {
		try {
			return new Date(Long.parseLong(getParamvalue()));
		} catch (NumberFormatException e) {
			return new Date(0);
		}
	}
}
