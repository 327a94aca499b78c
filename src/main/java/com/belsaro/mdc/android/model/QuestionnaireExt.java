/*
 * Immutable pair of questionnaire id and list position. toXML writes both as attributes of an
 * empty element, e.g. idq 2 and qorder 5 give <questionnaireext idq="2" qorder="5"/>.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * A row of the questionnaires extension table: the questionnaire's order in the list.
 */
public class QuestionnaireExt implements ModelInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private int idq;
	private int qorder;

	public QuestionnaireExt(int idq, int qorder) {
		this.idq = idq;
		this.qorder = qorder;
	}

	public int getIdq() {
		return idq;
	}

	public int getQorder() {
		return qorder;
	}

	@Override
	public String toXML() {
		return "<questionnaireext idq=\"" + idq + "\" qorder=\"" + qorder + "\"/>";
	}
}
