package com.belsaro.mdc.android.dao;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.Translation;
import com.belsaro.mdc.android.model.specs.QImageHeader;

import java.util.Vector;

/**
 * This class wraps DAOQuestions so that questions come back with text, and optionally image path,
 * in the language stored under "langapps".
 */
public class AExtDAOQuestions extends DAOQuestions implements AppParams.ParamsKeys{

	
	private AExtDAOTranslation daoT = null;
	
	AExtDAOQuestions(AppDb db) {
		super(db);
		daoT = new AExtDAOTranslation(db);
	}
	// ---------------------------------------
	// Metodi di utilità della classe
	// ---------------------------------------

	/**
	 * @return Translated Question or the question passed as parameter if no transltion available (user lang not set or translation not found)
	 */
	private Question getTranslatedQuestion(Question q) {
		
		String userLang = StringUtils.trim(AppParams.getInstance().getStringValue("langapps"));
		
		if (userLang.length()>0){
			try {
				// Item type 2: question
				Translation tr = daoT.getRecord(userLang, q.getIdq(), q.getIdd(), 2);
				
				// Unlike answer items and questionnaires, any translation record replaces the
				// question text, even when that text is empty.
				if (tr!=null){
					
					// Recupero la question
					String quest = StringUtils.trim(tr.getTranslation());
					
					String condizione = StringUtils.trim(q.getCondizione());
					
					
					// se non vuoto recuperiamo la traduzione del path di una IMMAGINE
					String enPath = StringUtils.trim(tr.getCustom1());
					
					// A non-empty custom1 holds the translated image path. Only in that case is
					// condizione rewritten.
					if (!enPath.isEmpty()){
						// E' PRESENTE UN IMMAGINE
						
						final String keyQHI = "|QHI:";
						
						// When the key is missing, indexOf gives -1 and indexStart becomes 4,
						// which is below the key length of 5. The following check relies on this.
						// For example, in "a|QHI:{..}|b" the key sits at 1, so indexStart is 6.
						int indexStart = condizione.indexOf(keyQHI)+keyQHI.length();
						// The JSON ends at the first "|" after it, so it must not itself contain
						// "|". If there is no closing "|", substring throws, the outer catch logs
						// it, and the untranslated q is returned.
						int indexEnd = condizione.indexOf("|", indexStart);

						// Controllo se presente la chiave |QHI:
						if(indexStart>=keyQHI.length()){
							
							// Recupero il json
							String oldJson = condizione.substring(indexStart,indexEnd);
							
							// Modifico il percorso
							try{
								
								// A parse or serialize failure is ignored here. condizione keeps
								// its old JSON, but the translated text is still applied.
								Gson gson = new Gson();
								
								// Riporto in oggetto il la stringa json
								QImageHeader qhiHeaderObject = gson.fromJson(oldJson, QImageHeader.class);
								
								// Aggiorno il path
								qhiHeaderObject.setPath(enPath);
								
								// Aggiorniamo il nuovo json in stringa 
								String newJson = gson.toJson(qhiHeaderObject);
								
								// Rimpiazzamo il vecchio json con il nuovo
								condizione = StringUtils.replace(condizione, keyQHI+oldJson+"|", keyQHI+newJson+"|");
								
							} catch (Exception x){
							}
						}
					}
					
					// Every field except the text and condizione is copied from q; the original q
					// is not modified.
					return new Question(q.getIdq(), q.getIdd(), quest, q.getTipo(), q.getIdri(), q.getQorder(),
							q.getValdef(), q.getRequired(), q.getCondizioneval(), condizione, q.getCondizionep1(),
							q.getCondizionep2(), q.getAzione(), q.getAzioneelse(), q.getAzionep1(), q.getAzionep2(),
							q.getAzioneelsep1(), q.getAzioneelsep2());
				}
				
				
			} catch (Exception ex) {
				Log.printException(this, ex);
			}
		}
		
		return q;
	}
	
	
	
	// ==========================================================
  	//              OVERRIDE OF SUPERCLASS METHODS
  	// ==========================================================
	

	// ===========================
	// SELECT QUERIES
	// ===========================


	

	/**
	 * @OVERRIDE
	 * 
	 * @return Question instance which corresponds to idq and idd passed as parameter
	 * @throws Exception if any error occurs
	 */
	@Override
	public Question getRecord(int idq, int idd) throws Exception {
		//Recupero la domanda e applico la traduzione se presente
		Question q = super.getRecord(idq, idd);
		
		return getTranslatedQuestion(q);
	}

	

	/**
	 * @OVERRIDE
	 * 
	 * @return vector which contains all questions
	 * @throws Exception
	 */
	@Override
	public Vector<Question> getRecord() throws Exception {

		// Recupero tutti i questions senza traduzioni
		Vector questionsNoTranslations = super.getRecord();
		
		// Instaziamo il vettore che conterrà i risultati finali con le traduzioni
		Vector<Question> questionsWithTranslations = new Vector<Question>();
				
		int items = questionsNoTranslations.size();
		for (int i=0;i<items;i++){
			
			Question q = (Question) questionsNoTranslations.elementAt(i);
			
			// Aggiungiamo alla lista finale la translazione di ogni item letto
			questionsWithTranslations.add(getTranslatedQuestion(q));
			
		}


		return questionsWithTranslations;
	}


	
	/**
	 * @OVERRIDE
	 * 
	 * @return vector which contains all questions of questionnaire passed as parameter 
	 * @throws Exception if any error occurs
	 */
	@Override
	public Vector<Question> getQuestionsOfQuestionnaire(int idq) throws Exception {

		// Recupero tutti i questions senza traduzioni
		Vector questionsNoTranslations = super.getQuestionsOfQuestionnaire(idq);
		
		// Instaziamo il vettore che conterrà i risultati finali con le traduzioni
		Vector<Question> questionsWithTranslations = new Vector<Question>();
				
		int items = questionsNoTranslations.size();
		for (int i=0;i<items;i++){
			
			Question q = (Question) questionsNoTranslations.elementAt(i);
			
			// Aggiungiamo alla lista finale la translazione di ogni item letto
			questionsWithTranslations.add(getTranslatedQuestion(q));
			
		}


		return questionsWithTranslations;
	}
	
	

}
