package com.belsaro.mdc.android.model;

import android.os.Build;
import android.text.Html;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adds Android-side data to Questionnaire: a group counter, extension attributes, and last access
 * and sync times. The times are stored as epoch milliseconds, and 0 means the time was never set.
 */
public class AExtQuestionnaire extends Questionnaire implements Serializable, Comparable<AExtQuestionnaire>{

	/**
	 * Estende la classe Questionnaire con informazioni relative alla applicazione Android
	 */
	private static final long serialVersionUID = 2114395410374894199L;

	private QuestionnaireExt mQuestionnaireExt;		// Dati del questionario estesi
	
	// Dati del questionario estesi specifici della versione Android
	private int mIdgr = 0;							//	Numero progressivo dei gruppi di un questionario
	private long 	mLastAccessTime;
	private long    mLastSyncTime;					//ultima sincronizzazione del questionario
	
	public AExtQuestionnaire(int idq, String desc, String lang, int enable, QuestionnaireExt questionnaireExt ) {
		super(idq, desc, lang, enable);
		this.mQuestionnaireExt = questionnaireExt;
	}
	
	public AExtQuestionnaire(Questionnaire q, QuestionnaireExt qe) {
		// Copies id, description, language and enable flag from q. qe is kept as the given
		// reference.
		this(q.getIdq(), q.getDesc(), q.getLang(), q.getEnable(), qe);
	}
	
	
	/**
	 * Modifica il numero progressivo dei gruppi di un questionario
	 * @param i - (int) numero progressivo del gruppo
	 */
	public void setIdgr( int i){
		this.mIdgr = i;
	}

	/**
	 * Restituisce il numero progressivo del gruppo di un questionario
	 * @return (int) - il numero progressivo del gruppo
	 */
	public int  getIdgr(){
		return(mIdgr);
	}		
	
	/**
	 * Restituisce la descrizione  di un questionario
	 * @return (String) - la descrizione come testo semplice, senza markup HTML
	 */
	@SuppressWarnings("deprecation")
	public String getNormalizedDesc(){
		// On API 24+ FROM_HTML_MODE_LEGACY is used, which gives the same result as the
		// one-argument form used on older releases. For example, "<b>A</b> &amp; B" becomes "A &
		// B".
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    return Html.fromHtml(super.getDesc(), Html.FROM_HTML_MODE_LEGACY).toString();
		} else {
		    return Html.fromHtml(super.getDesc()).toString();
		}
	}
	
	/**
	 * Returns the raw description with its markup unchanged.
	 */
	public String getHtmlDesc(){
		return super.getDesc();
	}
	

	/**
	 * Restituisce gli attributi extra del questionario
	 */
	public QuestionnaireExt getQuestionnaireExt(){
		return mQuestionnaireExt;
	}


	/**
	 * Memorizza l'ultima data in cui il questionario e' stato scaricato (caricato) 
	 * da (in) memoria
	 * 
	 * @param date - (Date) la data
	 */
	public void setLastAccessTime( Date date){
		// date must not be null. Only its millisecond value is kept.
		mLastAccessTime = date.getTime();
	}

	/**
	 * Recupera l'ultima data in cui il questionario e' stato scaricato (caricato) da
	 * da (in) memoria
	 * 
	 * @return  (Date) - l'ultima data
	 */
	public Date getLastAccessTime( ){
		// Returns a new Date on each call. If no time was ever set, this is the epoch instant 0.
		return(new Date(mLastAccessTime));
	}
	
	/**
	 * Restituisce la data dell'ultimo accesso al questionario in formato testo
	 * 
	 * @return la data formattata di Default
	 */
	public String getFormattedLastAccessTime(){
		String ret = "";
		// A value of 0 or less gives "", so an unset time prints as an empty string. A new
		// formatter is built on each call because SimpleDateFormat must not be shared between
		// threads. It uses the default time zone.
		if( mLastAccessTime > 0){
	       ret = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(mLastAccessTime) );
		}
		return( ret );
	}

	/**
     * Memorizza l'ultimo accesso al questionario (sincronizzazione online)
     *
     * @param lastSyncTime - (Date) l'ultima sincronizzazione
     */
    public void setmLastSyncTime(Date lastSyncTime) {
        // lastSyncTime must not be null. Only its millisecond value is kept.
        this.mLastSyncTime = lastSyncTime.getTime();
    }

    /**
     * Restituisce l'ultimo accesso al questionario (sincronizzazione online)
     *
     * @return  mLastSyncTime (Date) - l'ultima ssincronizzazione
     */
    public Date getmLastSyncTime() {
        return(new Date(mLastSyncTime));
    }

    /**
     * Restituisce la data dell'ultima sincronizzazione al questionario in formato testo
     *
     * @return la data formattata di Default
     */
    public String getFormattedLastSyncTime(){
        String ret = "";
        // Same rule as the access time: a value of 0 or less gives "".
        if( mLastSyncTime> 0){
            ret = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(mLastSyncTime) );
        }
        return( ret );
    }

    /** Orders questionnaires by the qorder of their extension (0 without one). */
    @Override
    public int compareTo(AExtQuestionnaire other) {
        return Integer.compare(qorder(this), qorder(other));
    }

    private static int qorder(AExtQuestionnaire q) {
        return q.mQuestionnaireExt == null ? 0 : q.mQuestionnaireExt.getQorder();
    }

}
