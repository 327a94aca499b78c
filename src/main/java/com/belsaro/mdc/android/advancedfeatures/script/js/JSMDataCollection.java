/*
 * Exposes the current data collection's questions to page scripts through @JavascriptInterface
 * methods that read a question as JSON and write its value, reference value, description, title
 * and summary PDF path. They also append or clear its extension, extra and extra-media answers.
 * Every method finds its target through _getQuestion, with either an explicit idd or
 * getCurrentFormIdd, and changes the question object from AppDataCollection in place. A missing or
 * non-positive idd yields null, which turns setters into no-ops. The Condizione field is edited as
 * a pipe-separated token list by addFlagToString and removeFlagFromString.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSForm;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValue;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValueExt;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValueExtra;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValueExtraMedia;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerExtraMedia;
import com.belsaro.mdc.android.model.Question;

import java.util.Hashtable;
import java.util.Vector;

public class JSMDataCollection extends AJSM {

	public static final String getName() {
		return "JSMDc";
	}
	
	public JSMDataCollection(FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(frmMdcApp, jsmEventListener);
	}
	
	/**
	 * Returns null for any idd of zero or below, so the -1 from getCurrentFormIdd never reaches
	 * AppDataCollection; otherwise the raw question for that idd is fetched.
	 */
	private Question _getQuestion(int idd){
		if (idd > 0) return AppDataCollection.getInstance().getRawQuestion(idd);
		else return null;
	}
	
	private int getCurrentFormIdd(){
		// Starts at -1 so that, when no question is current, callers pass -1 to _getQuestion and
		// get null back; the missing form is also reported to the script side.
		int iddForm = -1;
		
		Question question = AppDataCollection.getInstance().getCurrentQuestion();
		if (question != null) iddForm = question.getIdd();
		else printJsError(this.getClass().getName(), "getCurrentFormIdd()", "Current form is null");
		
		return iddForm;
	}
	
	
	/**
	 * @param idd
	 * @return definition of the form
	 */
	@JavascriptInterface
	public String getForm(int idd){
		String json = "";
		// A null question is still handed to the JSForm constructor; anything it or Gson throws is
		// reported and logged, and the caller then receives an empty string instead of JSON.
		Question question = _getQuestion(idd);
		
		try {
			JSForm jsQuestion = new JSForm(question);
			json = new GsonBuilder().setPrettyPrinting().create().toJson(jsQuestion);
			Log.println(json);
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "getForm(int idd)", e);
			Log.printException(this, e);
		}
		
		return json;
	}
	
	@JavascriptInterface
    public String getCurrentForm(){
    	// With no current question the idd is -1, so this follows the getForm path for a null
    	// question.
    	return getForm( getCurrentFormIdd() );
    }
	
	/**
	 * Set the desc of the question
	 * @param idd
	 * @param description
	 */
	@JavascriptInterface
	public void setFormDescription(int idd, String description){
		// Only the in-memory question is updated; an unknown idd is ignored without any report.
		Question question = _getQuestion(idd);
		if (question != null){
			question.setDesc( description );
		}
	}
	
	/**
	 * Replaced by: {@link #setCurrentFormValue(String) setCurrentFormValue(String jsonJSValue)}
	 * @param idd
	 * @param jsonJSValue
	 */
	@JavascriptInterface
	@Deprecated
	public void setFormValue(int idd, String jsonJSValue){
		printJsDeprecated(this.getClass().getName(), "setFormValue(int idd, String jsonJSValue) Replaced by: setCurrentFormValue(String jsonJSValue)");
		
		// Same steps as setCurrentFormValue but for an explicit idd, run after the deprecation
		// notice is printed.
		Question question = _getQuestion(idd);
		
		if (question != null){
    		Answer answer = question.getAnswer();
    		if (answer == null) answer = new Answer( question.getIdq(), AppDataCollection.getInstance().getCurrentIdgr(), question.getIdd(), "", "");
    		
    		// The payload must deserialize as JSFormValue; only its value and dttime fields are
    		// copied onto the answer, replacing any earlier ones.
    		JSFormValue jsFormValue = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSValue, JSFormValue.class);
    		String val = StringUtils.trim(jsFormValue.value);
    		String dttime = StringUtils.trim(jsFormValue.dttime);
    		
        	answer.setVal(val);
        	answer.setDttime(dttime);
        	
        	Log.println("setFormValue:("+question.getIdd()+"): " + answer);
        	question.setAnswer(answer);
		}
	}
	
	/**
	 * Set value of current question
	 * @param jsonJSValue
	 */
	@JavascriptInterface
    public void setCurrentFormValue(String jsonJSValue){
    	
    	// Targets whichever question AppDataCollection reports as current; with none, the lookup
    	// returns null and nothing is written.
    	Question question = _getQuestion( getCurrentFormIdd() );
    		
    	if (question != null){
    		Answer answer = question.getAnswer();
    		// An existing answer is reused and only its value and dttime are overwritten, so its
    		// other fields survive; otherwise a blank answer keyed by the question's idq, the
    		// current idgr and its idd is created and attached below.
    		if (answer == null) answer = new Answer( question.getIdq(), AppDataCollection.getInstance().getCurrentIdgr(), question.getIdd(), "", "");
    		
    		JSFormValue jsFormValue = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSValue, JSFormValue.class);
    		String val = StringUtils.trim(jsFormValue.value);
    		String dttime = StringUtils.trim(jsFormValue.dttime);
    		
        	answer.setVal(val);
        	answer.setDttime(dttime);
        	
        	Log.println("setCurrentFormValue:("+question.getIdd()+"): " + answer);
        	question.setAnswer(answer);
    	}
    }
	
	/**
	 * Set the referenceValue
	 * Replaced by: {@link #setCurrentFormReferenceValue(String) setCurrentFormReferenceValue(String reference)}
	 * @param referenceValue
	 */
	@JavascriptInterface
	@Deprecated
	public void setFormReferenceValue(String referenceValue){
		// Forces the value to end with the "||" terminator, e.g. "A12" becomes "A12||" while
		// "A12||" is kept as it is.
		if (! referenceValue.endsWith("||")) referenceValue += "||";	// Make the value compliant with the data structure
		printJsDeprecated(this.getClass().getName(), "setFormReferenceValue(referenceValue) Replaced by: setCurrentFormReferenceValue(referenceValue)");
		
		Question question = _getQuestion( getCurrentFormIdd() );
		if (question != null){
			question.setForcedReferenceValue( referenceValue );
		}
	}
	
	/**
	 * Set the referenceValue
	 * @param referenceValue
	 */
	@JavascriptInterface
    public void setCurrentFormReferenceValue(String referenceValue){
		// Same terminator rule as the deprecated variant ("X" becomes "X||"); the forced reference
		// value is then set on the current question only.
		if (! referenceValue.endsWith("||")) referenceValue += "||";	// Make the value compliant with the data structure
		
    	Question question = _getQuestion( getCurrentFormIdd() );
    	if (question != null){
    		question.setForcedReferenceValue( referenceValue );
    	}
    }
	
	/**
	 * Clear the value of the question
	 * @param idd
	 */
	@JavascriptInterface
	public void clearFormValue(int idd){
		Question question = _getQuestion(idd);
		// The clearing itself is left to the question, scoped to the collection's current idgr.
		if (question != null) question.clearAnswerValue( AppDataCollection.getInstance().getCurrentIdgr(), false );
	}
	
	/**
	 * Clear current question value
	 */
	@JavascriptInterface
    public void clearCurrentFormValue(){
		Question question = _getQuestion( getCurrentFormIdd() );
    	if (question != null) question.clearAnswerValue( AppDataCollection.getInstance().getCurrentIdgr(), false );
    }
	
	/**
	 * Add a valueExt to the question
	 * Replaced by: {@link #addFormExtraValue(int, String) addFormExtraValue(int idd, String jsonJSValueExtra)}
	 * @param idd
	 * @param jsonJSValueExt
	 */
	@JavascriptInterface
	@Deprecated
	public void addFormValueExt(int idd, String jsonJSValueExt){
		printJsDeprecated(this.getClass().getName(), "addFormValueExt(int idd, String jsonJSValueExt) Replaced by: addFormExtraValue(int idd, String jsonJSValueExt)");
		
		Question question = _getQuestion(idd);
		if (question != null){
			AppDataCollection.getInstance();
			JSFormValueExt jsFormValueExt = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSValueExt, JSFormValueExt.class);
			AnswerExt answerExt = jsFormValueExt.getAnswerExt();
			
			// The new list is attached to the question before the add, so the entry lands in the
			// question's own list even when it had none.
			Vector<AnswerExt> listOfAnswersExt = question.getListOfAnswersExt();
			if (listOfAnswersExt == null) {
				listOfAnswersExt = new Vector<AnswerExt>();
				question.setListOfAnswersExt(listOfAnswersExt);
			}
			listOfAnswersExt.add(answerExt);
		}
	}
	
	/**
	 * Clear the question additional value
	 * Replaced by: {@link #clearFormExtraValue(int) clearFormExtraValue(int idd)}
	 * @param idd
	 */
	@JavascriptInterface
	@Deprecated
	public void clearFormValueExt(int idd){
		printJsDeprecated(this.getClass().getName(), "addFormValueExt(int idd, String jsonJSValueExt) Replaced by: clearFormExtraValue(int idd)");
		
		Question question = _getQuestion(idd);
		if (question != null){
			Vector<AnswerExt> listOfAnswersExt = question.getListOfAnswersExt();
			// Empties the existing list in place instead of replacing it; a question with no list
			// is left as it is.
			if (listOfAnswersExt != null) listOfAnswersExt.clear();
		}
	}
	
	/**
	 * Add an extraValue to the question
	 * @param idd
	 * @param jsonJSValueExtra
	 */
	@JavascriptInterface
	public void addFormExtraValue(int idd, String jsonJSValueExtra){
		Question question = _getQuestion(idd);
		if (question != null){
			AppDataCollection.getInstance();
			JSFormValueExtra jsFormValueExtra = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSValueExtra, JSFormValueExtra.class);
			AnswerExtra answerExtra = jsFormValueExtra.getAnswerExtra();
			
			// When the question has no list yet, a new one is created; the setter then attaches
			// it, and for an existing list it re-sets the same instance.
			Vector<AnswerExtra> listOfAnswersExtra = question.getListOfExtraValueAnswersExtra();
			if (listOfAnswersExtra == null) listOfAnswersExtra = new Vector<AnswerExtra>();
			listOfAnswersExtra.add(answerExtra);
			question.setListOfExtraValueAnswersExtra(listOfAnswersExtra);
		}
	}
	
	/**
	 * Clear the question extra values
	 * @param idd
	 */
	@JavascriptInterface
	public void clearFormExtraValue(int idd){
		Question question = _getQuestion(idd);
		if (question != null){
			Vector<AnswerExtra> listOfAnswersExtra = question.getListOfExtraValueAnswersExtra();
			if (listOfAnswersExtra != null) listOfAnswersExtra.clear();
		}
	}
	
	/**
	 * Add an extra media value to the question
	 * @param idd
	 * @param jsonJSValueExtraMedia
	 */
	@JavascriptInterface
	public void addFormExtraMediaValue(int idd, String jsonJSValueExtraMedia){
		Question question = _getQuestion(idd);
		if (question != null){
			AppDataCollection.getInstance();
			JSFormValueExtraMedia jsFormValueExtraMedia = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSValueExtraMedia, JSFormValueExtraMedia.class);
			AnswerExtraMedia answerExtraMedia = jsFormValueExtraMedia.getAnswerExtraMedia();
			
			Vector<AnswerExtraMedia> listOfAnswersExtraMedia = question.getListOfExtraValueAnswersExtraMedia();
			// Same pattern as addFormExtraValue: entries pile up across calls until
			// clearFormExtraMediaValue empties the list.
			if (listOfAnswersExtraMedia == null) listOfAnswersExtraMedia = new Vector<AnswerExtraMedia>();
			listOfAnswersExtraMedia.add(answerExtraMedia);
			question.setListOfExtraValueAnswersExtraMedia(listOfAnswersExtraMedia);
		}
	}
	
	/**
	 * Clear the question extra media values
	 * @param idd
	 */
	@JavascriptInterface
	public void clearFormExtraMediaValue(int idd){
		Question question = _getQuestion(idd);
		if (question != null){
			Vector<AnswerExtraMedia> listOfAnswersExtraMedia = question.getListOfExtraValueAnswersExtraMedia();
			if (listOfAnswersExtraMedia != null) listOfAnswersExtraMedia.clear();
		}
	}
	
	/**
	 * Questa funzione richiede l'abort della data collection
	 * @param setStatusPostfix
	 */
	@JavascriptInterface
    public void abortApplication(boolean setStatusPostfix){
	    // Only raises the abort event, with no payload object; the flag is forwarded to the
	    // listener, which decides what happens.
	    fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_ABORT_COLLECTION, null, setStatusPostfix);
    }
	
	/**
	 * Set the location of the current question summaryPDF file
	 * @param filename
	 */
	@JavascriptInterface
    public void setCurrentFormSummaryPDF(String filename){
		Question question = _getQuestion(getCurrentFormIdd());
		// Nothing is stored unless the current question is marked as a summary-PDF question. A
		// leading slash is dropped and the rest kept, e.g. "/out/a.pdf" becomes "out/a.pdf", while
		// a bare name like "a.pdf" is placed at "SUMMARY/a.pdf".
		if (question != null && question.isSummaryPDF()){
			if (filename.startsWith("/")) question.setSummaryPDF(    filename.substring(1) 	);
			else question.setSummaryPDF( "SUMMARY/" + filename );
		}
	}
	
	/**
	 * @return the list of "extra info" linked to the current question as a String in JSON format
	 */
	@JavascriptInterface
	public String getCurrentFormExtraInfo(){
		Question question = _getQuestion( getCurrentFormIdd() );
		// An empty string, not "{}", tells the script that no question is current.
		if (question == null) return "";
		Hashtable<String, String> extraInfo = question.getExtraInfo();
		// Serialized with a plain Gson instance, so the result is compact JSON of the key/value
		// pairs.
		return new Gson().toJson(extraInfo, Hashtable.class);
	}
	
	/**
	 * Append the flag to the passed String, replacing it if already present.
	 * @param condizione
	 * @param flag
	 * @return
	 */
	private String addFlagToString(String condizione, String flag){
		// Empty specs make the flag be written bare, as |FLAG|.
		return addFlagToString(condizione, flag, "");
	}
	
	/**
	 * Append the flag to the passed String if is not currently present.
	 * If is already present, it removes the flag and its specs (If any) and appends it again with the new specs.
	 * @param condizione
	 * @param flag
	 * @param specs
	 * @return
	 */
	private String addFlagToString(String condizione, String flag, String specs){
		// Removing first keeps a flag from appearing twice, so re-adding it moves it to the end
		// with the new specs. Example: "|KC|LEU:5|" with LEU and specs "7" becomes "|KC|", then
		// "|KC||LEU:7|", and finally "|KC|LEU:7|" once doubled pipes collapse. An empty string
		// becomes "|CF|" for CF.
		condizione = removeFlagFromString(condizione, flag);
		condizione = condizione + "|" + flag + (specs.isEmpty() ? "|" : ":" +specs+ "|"); 
		return StringUtils.replace(condizione, "||", "|");
	}
	
	/**
	 * Remove from the passed string the passed flag
	 * @param condizione
	 * @param flag
	 * @return
	 */
	private String removeFlagFromString(String condizione, String flag){
		String fullFlag = "|"+flag+"|";
		
		// Matching with pipes on both sides keeps a flag like KC from matching inside KUC.
		if (condizione.indexOf(fullFlag) >= 0){ // Flag found without specs
			condizione = StringUtils.replace(condizione, fullFlag, "|");
		}else{ 	// Check if the flag has specs
			// The bare form was absent, so look for the form with specs, which run from the colon
			// up to the next pipe.
			fullFlag = "|"+flag+":";
			int indexStartSpec = condizione.indexOf(fullFlag);
			if (indexStartSpec >= 0){
				// The slice runs from the leading pipe up to but not including the closing pipe.
				// In "|KC|LEU:5|" the slice "|LEU:5" is replaced by "|", giving "|KC||", which the
				// final collapse turns into "|KC|".
				int indexEndSpec = condizione.indexOf("|", indexStartSpec+fullFlag.length());
				
				String fullFlagWithSpec = condizione.substring(indexStartSpec, indexEndSpec);
				condizione = StringUtils.replace(condizione, fullFlagWithSpec, "|");
			}
		}
		// Collapses the doubled pipe left where a token was cut out; a string without the flag
		// comes back unchanged apart from this collapse.
		return StringUtils.replace(condizione, "||", "|");
	}
	
	
	/**
	 * Append the flag to the "Condizione" field if is not currently present.
	 * @param flag
	 */
	@JavascriptInterface
	public void addCurrentFormFlag(int flag){
		// The public overloads act on the current question; code 140 needs specs, so it only works
		// through the two-argument form.
		addCurrentFormFlag(getCurrentFormIdd(), flag, "");
	}
	
	/**
	 * Append the flag to the "Condizione" field if is not currently present.
	 * @param flag
	 * @param specs
	 */
	@JavascriptInterface
	public void addCurrentFormFlag(int flag, String specs){
		addCurrentFormFlag(getCurrentFormIdd(), flag, specs);
	}
	
	/**
	 * Append the flag to the "Condizione" field if is not currently present.
	 * @param idd
	 * @param flag
	 * @param specs	Required by the flags that carry specs
	 */
	private void addCurrentFormFlag(int idd, int flag, String specs){
		Question question = _getQuestion(idd);
		if (question != null){
			String condizione = question.getCondizione();
			
			// Each known integer code maps to one token in Condizione; unknown codes match no
			// case, yet the unchanged string is still written back below.
			switch (flag) {
				case 123:
					condizione = addFlagToString(condizione, "CF");
					break;
					
					
				case 110:
					condizione = addFlagToString(condizione, "KC");
					break;
				case 111:
					condizione = addFlagToString(condizione, "KO");
					break;
				case 112:
					condizione = addFlagToString(condizione, "KUC");
					break;
					
					
				case 120:
					condizione = addFlagToString(condizione, "BC");
					break;
				case 121:
					condizione = addFlagToString(condizione, "BO");
					break;
									
					
				case 130:
					condizione = addFlagToString(condizione, "BSC");
					break;
					
				case 140:
					// Code 140 is the only one that carries specs; without them an error is
					// reported to the script and Condizione stays as it was.
					if (specs != null && !specs.isEmpty()){
						condizione = addFlagToString(condizione, "LEU", specs);
					}else{
						printJsError(this.getClass().getName(), "addCurrentFormFlag(int flag, String specs)", "specs must be valued.");
					}
					break;
			}
			
			question.setCondizione(condizione);
		}
	}
	
	/**
	 * Remove the flag from the "Condizione" field.
	 * @param flag
	 */
	@JavascriptInterface
	public void removeCurrentFormFlag(int flag){
		removeCurrentFormFlag(getCurrentFormIdd(), flag);
	}
	
	/**
	 * Remove the flag from the "Condizione" field.
	 * @param idd
	 * @param flag
	 */
	private void removeCurrentFormFlag(int idd, int flag){
		Question question = _getQuestion(getCurrentFormIdd());
		if (question != null){
			String condizione = question.getCondizione();
			// Uses the same code-to-token table as addCurrentFormFlag; for code 140 the token is
			// removed together with any specs attached to it.
			switch (flag) {
				case 123:
					condizione = removeFlagFromString(condizione, "CF");
					break;
					
				case 110:
					condizione = removeFlagFromString(condizione, "KC");
					break;
					
				case 111:
					condizione = removeFlagFromString(condizione, "KO");
					break;
					
				case 112:
					condizione = removeFlagFromString(condizione, "KUC");
					break;
					
				case 120:
					condizione = removeFlagFromString(condizione, "BC");
					break;
					
				case 121:
					condizione = removeFlagFromString(condizione, "BO");
					break;
					
				case 130:
					condizione = removeFlagFromString(condizione, "BSC");
					break;
					
				case 140:
					condizione = removeFlagFromString(condizione, "LEU");
					break;
					
			}
			question.setCondizione(condizione);
		}
	}
	
	/**
	 * @return current collection idgr (or zero if an error occurs)
	 */
	@JavascriptInterface
	public int getCurrentDataCollectionIdgr(){
		// Any exception from AppDataCollection is swallowed and reported to scripts as 0.
		int idgr = 0;
		try {
			idgr = AppDataCollection.getInstance().getCurrentIdgr();
		} catch (Exception e) {
		}
		return idgr;
	}
	
	/**
	 * Set the "Title" field of the current question
	 * @param title, can be null
	 */
	@JavascriptInterface
	public void setCurrentFormTitle(String title){
		Question question = _getQuestion(getCurrentFormIdd());
		if (question != null) {
			question.setTitle(title);
			// The event fires only after the title is set, and it carries the same title, which
			// may be null.
			fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_SET_TITLE, null, title);
		}
	}
	

	/**
	 * @return the media paths of the current question as a JSON string, or an empty string on error
	 */
	@JavascriptInterface
	public String getCurrentFormMediaPaths(){
		Question question = _getQuestion(getCurrentFormIdd());
		String toReturn = "";
		// With no current question, the call on the null question throws and is caught, so scripts
		// get an empty string; otherwise the media paths come back as a pretty-printed JSON array.
		try {
			toReturn = new GsonBuilder().setPrettyPrinting().create().toJson(question.getMediaPaths(), Vector.class);
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "getCurrentFormMediaPaths()", e);
			Log.printException(this, e);
		}
		return toReturn;
	}
	
	/**
	 * Delete all the record of the specified question from the ManualSortOrder table 
	 * @param idd
	 */
	@JavascriptInterface
	public void clearLookupManualSortOrder(int idd){
		Question question = _getQuestion(idd);
		try {
			// Rows are deleted by the question's idq and the given idd; an unknown idd leaves
			// question null, and the resulting exception is reported and logged instead of
			// reaching the script.
			AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder().deleteRecord(question.getIdq(), idd);
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "clearLookupManualSortOrder(idd)", e);
			Log.printException(this, e);
		}
	}
	
	
	/**
	 * Delete all the record of the current question from the ManualSortOrder table 
	 */
	@JavascriptInterface
	public void clearCurrentFormLookupManualSortOrder(){
		Question question = _getQuestion( getCurrentFormIdd() );
		try {
			// Same deletion, keyed by the current question's idq and idd; any failure, including
			// having no current question, ends in the catch.
			AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder().deleteRecord(question.getIdq(), question.getIdd());
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "clearCurrentFormLookupManualSortOrder()", e);
			Log.printException(this, e);
		}
	}

	
}
