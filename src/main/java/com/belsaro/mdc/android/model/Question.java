/*
 * Serializable model of one form of a questionnaire. Its stored definition (type, answer-item
 * group idri, order, default, required flag, condition and action strings) is fixed at
 * construction, except desc and condizione, which can be replaced. Callers set its runtime state:
 * title, current answer, forced reference value, extension, extra and media values, summary PDF
 * path and extra info. Derived views read that state: getMediaPaths lists the media paths,
 * isSummaryPDF looks for a flag in condizione, and getLookupTableName gives a table name only for
 * the lookup types.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A question (form) of a questionnaire, as the questions table holds it.
 */
public class Question implements ModelInterface, Serializable {

	private static final long serialVersionUID = 1L;

	/** Macro types of the questions that pick a row of a lookup table. */
	public static final int MACRO_TIPO_LOOKUP_FIRST = 10006;
	/**
	 * Both ends of the range are inclusive in getLookupTableName.
	 */
	public static final int MACRO_TIPO_LOOKUP_LAST = 10010;
	/** The flag in condizione of a form that makes a summary PDF. */
	private static final String FLAG_SUMMARY_PDF = "|SPDF|";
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

	// What a data collection and its scripts set on the form
	private String title = "";
	/**
	 * Null until setAnswer or clearAnswerValue runs; clearAnswerValue puts a fresh Answer in place
	 * instead of blanking the old one.
	 */
	private Answer answer = null;
	private String forcedReferenceValue = "";
	/**
	 * The three value lists start null, not empty, and their getters return null until a setter
	 * runs; only getMediaPaths handles the null itself.
	 */
	private Vector<AnswerExt> listOfAnswersExt = null;
	private Vector<AnswerExtra> listOfExtraValueAnswersExtra = null;
	private Vector<AnswerExtraMedia> listOfExtraValueAnswersExtraMedia = null;
	private String summaryPDF = "";
	/**
	 * Made once per Question and returned by reference from getExtraInfo, so callers add entries
	 * straight into it.
	 */
	private Hashtable<String, String> extraInfo = new Hashtable<String, String>();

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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCondizione(String condizione) {
		this.condizione = condizione;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

	public String getForcedReferenceValue() {
		return forcedReferenceValue;
	}

	public void setForcedReferenceValue(String forcedReferenceValue) {
		this.forcedReferenceValue = forcedReferenceValue;
	}

	/** Empties the value given in the group; with clearExtValues the extension values go too. */
	public void clearAnswerValue(int idgr, boolean clearExtValues) {
		// The new Answer keeps this form's idq and idd, takes the given group, and has an empty
		// value and date-time, so its refval is back to "". The extension values survive unless
		// clearExtValues is true, and the extra and media lists are never touched here.
		answer = new Answer(idq, idgr, idd, "", "");
		if (clearExtValues) {
			listOfAnswersExt = null;
		}
	}

	public Vector<AnswerExt> getListOfAnswersExt() {
		return listOfAnswersExt;
	}

	public void setListOfAnswersExt(Vector<AnswerExt> listOfAnswersExt) {
		this.listOfAnswersExt = listOfAnswersExt;
	}

	public Vector<AnswerExtra> getListOfExtraValueAnswersExtra() {
		return listOfExtraValueAnswersExtra;
	}

	public void setListOfExtraValueAnswersExtra(Vector<AnswerExtra> listOfExtraValueAnswersExtra) {
		this.listOfExtraValueAnswersExtra = listOfExtraValueAnswersExtra;
	}

	public Vector<AnswerExtraMedia> getListOfExtraValueAnswersExtraMedia() {
		return listOfExtraValueAnswersExtraMedia;
	}

	public void setListOfExtraValueAnswersExtraMedia(Vector<AnswerExtraMedia> listOfExtraValueAnswersExtraMedia) {
		this.listOfExtraValueAnswersExtraMedia = listOfExtraValueAnswersExtraMedia;
	}

	/** @return the paths of the media files given as extra values */
	public Vector<String> getMediaPaths() {
		// Always returns a new Vector, empty when no media list is set, so callers can change it
		// without affecting the form.
		Vector<String> paths = new Vector<String>();
		if (listOfExtraValueAnswersExtraMedia != null) {
			for (AnswerExtraMedia media : listOfExtraValueAnswersExtraMedia) {
				paths.add(media.getVal());
			}
		}
		return paths;
	}

	/** Whether the form makes a summary PDF (the SPDF flag in condizione). */
	public boolean isSummaryPDF() {
		// A plain substring test: a condizione of "|SPDF|x" matches, and a null condizione gives
		// false.
		return condizione != null && condizione.contains(FLAG_SUMMARY_PDF);
	}

	/** The path of the summary PDF file, relative to the app's download folder. */
	public void setSummaryPDF(String summaryPDF) {
		this.summaryPDF = summaryPDF;
	}

	/** The extra info of the form (questionsext), by name. */
	public Hashtable<String, String> getExtraInfo() {
		return extraInfo;
	}

	/** The family of the question's type (10006 to 10010: lookup table questions). */
	public int getMacroTipo() {
		// Returns tipo unchanged, so a tipo of 10008 counts as a lookup type.
		return tipo;
	}

	/** For the lookup macro types, the lookup table named in condizionep1; else "". */
	public String getLookupTableName() {
		int m = getMacroTipo();
		// For example, tipo 10007 with condizionep1 " Items " gives "Items", while tipo 10011 or a
		// null condizionep1 gives "".
		if (m >= MACRO_TIPO_LOOKUP_FIRST && m <= MACRO_TIPO_LOOKUP_LAST && condizionep1 != null) {
			return condizionep1.trim();
		}
		return "";
	}

	@Override
	public String toXML() {
		// Writes only idq, idd and desc; the runtime state is not written to the XML.
		return "<question idq=\"" + idq + "\" idd=\"" + idd + "\">" + desc + "</question>";
	}
}
