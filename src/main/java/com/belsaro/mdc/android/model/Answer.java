/*
 * Mutable holder for one stored answer: question idq, group idgr, idd, the value and its date-time
 * string. refval starts as "" rather than null.
 */
package com.belsaro.mdc.android.model;

/**
 * A row of the answers table: the value given to a question (form) in a group of answers, with
 * the reference value that a script forced on it.
 */
public class Answer {

	private int idq;
	private int idgr;
	private int idd;
	private String val;
	private String dttime;
	private String refval = "";

	public Answer(int idq, int idgr, int idd, String val, String dttime) {
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
		this.val = val;
		this.dttime = dttime;
	}

	public int getIdq() {
		return idq;
	}

	public int getIdgr() {
		return idgr;
	}

	public int getIdd() {
		return idd;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getDttime() {
		return dttime;
	}

	public void setDttime(String dttime) {
		this.dttime = dttime;
	}

	public String getRefval() {
		return refval;
	}

	public void setRefval(String refval) {
		this.refval = refval;
	}

	@Override
	public String toString() {
		// Leaves out refval, so two answers that differ only in refval print the same.
		return "Answer[idq=" + idq + " idgr=" + idgr + " idd=" + idd + " val=" + val + " dttime=" + dttime + "]";
	}
}
