package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * A question (form) of a questionnaire, as the questions table holds it.
 */
public class Question implements ModelInterface, Serializable {

	private static final long serialVersionUID = 1L;

	/** Macro types of the questions that pick a row of a lookup table. */
	public static final int MACRO_TIPO_LOOKUP_FIRST = 10006;
	public static final int MACRO_TIPO_LOOKUP_LAST = 10010;
	private int idq;
	private int idd;
	private String desc;
	private int tipo;
	private int idri;
	private int qorder;
	private String valdef;
	private int required;
	private String condizioneval;
	private String condizione;
	private String condizionep1;
	private String condizionep2;
	private String azione;
	private String azioneelse;
	private String azionep1;
	private String azionep2;
	private String azioneelsep1;
	private String azioneelsep2;

	public Question(int idq, int idd, String desc, int tipo, int idri, int qorder, String valdef, int required, String condizioneval, String condizione, String condizionep1, String condizionep2, String azione, String azioneelse, String azionep1, String azionep2, String azioneelsep1, String azioneelsep2) {
		this.idq = idq;
		this.idd = idd;
		this.desc = desc;
		this.tipo = tipo;
		this.idri = idri;
		this.qorder = qorder;
		this.valdef = valdef;
		this.required = required;
		this.condizioneval = condizioneval;
		this.condizione = condizione;
		this.condizionep1 = condizionep1;
		this.condizionep2 = condizionep2;
		this.azione = azione;
		this.azioneelse = azioneelse;
		this.azionep1 = azionep1;
		this.azionep2 = azionep2;
		this.azioneelsep1 = azioneelsep1;
		this.azioneelsep2 = azioneelsep2;
	}

	public int getIdq() {
		return idq;
	}

	public int getIdd() {
		return idd;
	}

	public String getDesc() {
		return desc;
	}

	public int getTipo() {
		return tipo;
	}

	public int getIdri() {
		return idri;
	}

	public int getQorder() {
		return qorder;
	}

	public String getValdef() {
		return valdef;
	}

	public int getRequired() {
		return required;
	}

	public String getCondizioneval() {
		return condizioneval;
	}

	public String getCondizione() {
		return condizione;
	}

	public String getCondizionep1() {
		return condizionep1;
	}

	public String getCondizionep2() {
		return condizionep2;
	}

	public String getAzione() {
		return azione;
	}

	public String getAzioneelse() {
		return azioneelse;
	}

	public String getAzionep1() {
		return azionep1;
	}

	public String getAzionep2() {
		return azionep2;
	}

	public String getAzioneelsep1() {
		return azioneelsep1;
	}

	public String getAzioneelsep2() {
		return azioneelsep2;
	}

	/** The family of the question's type (10006 to 10010: lookup table questions). */
	public int getMacroTipo() {
		return tipo;
	}

	/** For the lookup macro types, the lookup table named in condizionep1; else "". */
	public String getLookupTableName() {
		int m = getMacroTipo();
		if (m >= MACRO_TIPO_LOOKUP_FIRST && m <= MACRO_TIPO_LOOKUP_LAST && condizionep1 != null) {
			return condizionep1.trim();
		}
		return "";
	}

	@Override
	public String toXML() {
		return "<question idq=\"" + idq + "\" idd=\"" + idd + "\">" + desc + "</question>";
	}
}
