/*
 * Copies a Question, its Answer and its extension answers into public fields once, at
 * construction, so later edits to the question do not show in the copy.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

/**
 * Script-side copy of a form (question) of the data collection: its definition, flags, value and
 * extension values.
 */
public class JSForm {

	public int idq;
	public int idd;
	public int tipo;
	public String title;
	public String desc;
	public int required;
	public String flags;
	public String value = "";
	public String dttime = "";
	public String referenceValue;
	public Vector<JSFormValueExt> valuesExt = new Vector<JSFormValueExt>();

	public JSForm(Question question) {
		idq = question.getIdq();
		idd = question.getIdd();
		tipo = question.getTipo();
		title = question.getTitle();
		desc = question.getDesc();
		required = question.getRequired();
		// flags takes the question's condizione text.
		flags = question.getCondizione();
		referenceValue = question.getForcedReferenceValue();
		Answer answer = question.getAnswer();
		// Without an answer, value and dttime stay empty strings rather than null.
		if (answer != null) {
			value = answer.getVal();
			dttime = answer.getDttime();
		}
		// A null extension list leaves valuesExt empty; otherwise each entry becomes one
		// JSFormValueExt, in the same order.
		if (question.getListOfAnswersExt() != null) {
			for (AnswerExt answerExt : question.getListOfAnswersExt()) {
				valuesExt.add(new JSFormValueExt(answerExt));
			}
		}
	}
}
