/*
 * One extra value of an answer. Its type code and text are fixed at construction; its key fields
 * (idq, idgr, idd, progressivo) stay at 0 until setKey places it.
 */
package com.belsaro.mdc.android.model;

/**
 * A row of the answersextra table: an extra value of an answer, of a type the script chooses.
 */
public class AnswerExtra {

	private int idq;
	private int idgr;
	private int idd;
	private int progressivo;
	private int type;
	private String val;

	public AnswerExtra(int type, String val) {
		this.type = type;
		this.val = val;
	}

	/** Places the value in the answers of a question of a group, at the given position. */
	public void setKey(int idq, int idgr, int idd, int progressivo) {
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
		this.progressivo = progressivo;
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

	public int getProgressivo() {
		return progressivo;
	}

	public int getType() {
		return type;
	}

	public String getVal() {
		return val;
	}
}
