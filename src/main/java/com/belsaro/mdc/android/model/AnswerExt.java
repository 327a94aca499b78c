/*
 * Holds one extension row of an answer: the key idq/idgr/idd, a progressivo position, a key value
 * and ten string values held in one array. It also carries an optional TabGen row, which lives
 * only in memory. setKey can move the row to another question and group without touching its
 * values.
 */
package com.belsaro.mdc.android.model;

/**
 * A row of the answersext table: an extension value of an answer (a key and ten values), with
 * the lookup row it came from, if any (not stored).
 */
public class AnswerExt {

	private int idq;
	private int idgr;
	private int idd;
	private int progressivo;
	private String keyval;
	private String[] vals;
	/**
	 * Stays null until setTg is called.
	 */
	private TabGen tg = null;

	public AnswerExt(int idq, int idgr, int idd, int progressivo, String keyval, String val01, String val02,
			String val03, String val04, String val05, String val06, String val07, String val08, String val09,
			String val10) {
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
		this.progressivo = progressivo;
		this.keyval = keyval;
		// The ten values share one array, so getVal(n) and getVal01 to getVal10 read the same
		// slots.
		this.vals = new String[] {val01, val02, val03, val04, val05, val06, val07, val08, val09, val10};
	}

	/** Places the value in the answers of a question of a group. */
	public void setKey(int idq, int idgr, int idd) {
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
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

	public String getKeyval() {
		return keyval;
	}

	/** Value 1 to 10. */
	public String getVal(int index) {
		// The index is one-based: getVal(1) reads vals[0], while 0 or 11 throws
		// ArrayIndexOutOfBoundsException.
		return vals[index - 1];
	}

	public String getVal01() {
		return vals[0];
	}

	public String getVal02() {
		return vals[1];
	}

	public String getVal03() {
		return vals[2];
	}

	public String getVal04() {
		return vals[3];
	}

	public String getVal05() {
		return vals[4];
	}

	public String getVal06() {
		return vals[5];
	}

	public String getVal07() {
		return vals[6];
	}

	public String getVal08() {
		return vals[7];
	}

	public String getVal09() {
		return vals[8];
	}

	public String getVal10() {
		return vals[9];
	}

	public TabGen getTg() {
		return tg;
	}

	public void setTg(TabGen tg) {
		this.tg = tg;
	}
}
