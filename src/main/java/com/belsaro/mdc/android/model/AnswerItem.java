/*
 * Immutable answer choice: its label, the value varreturn it returns, its own id idi, its group
 * idri and its position itemorder. toXML writes the two ids as attributes and the label as text.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

/**
 * An answer item of an answer-item group (idri): its label and the value it returns.
 */
public class AnswerItem implements ModelInterface {

	private String label;
	private int varreturn;
	private int idi;
	private int idri;
	private int itemorder;

	public AnswerItem(String label, int varreturn, int idi, int idri, int itemorder) {
		this.label = label;
		this.varreturn = varreturn;
		this.idi = idi;
		this.idri = idri;
		this.itemorder = itemorder;
	}

	public String getLabel() {
		return label;
	}

	public int getVarreturn() {
		return varreturn;
	}

	public int getIdi() {
		return idi;
	}

	public int getIdri() {
		return idri;
	}

	public int getItemorder() {
		return itemorder;
	}

	@Override
	public String toXML() {
		// The label goes in as is: idri 3, idi 7 and label Yes give <answeritem idri="3"
		// idi="7">Yes</answeritem>.
		return "<answeritem idri=\"" + idri + "\" idi=\"" + idi + "\">" + label + "</answeritem>";
	}
}
