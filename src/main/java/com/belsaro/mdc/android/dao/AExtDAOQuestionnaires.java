package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.SortListUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastAccess;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastSync;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.Questionnaire;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * This class builds an AExtQuestionnaire from four parts: the questionnaire row, its extension,
 * the last access and last sync parameters, and the translated title.
 */
public class AExtDAOQuestionnaires extends DAOQuestionnaires implements AppParams.ParamsKeys {

	private AExtDAOTranslation daoT = null;
	

	AExtDAOQuestionnaires(AppDb db) {
		super(db);
		daoT = new AExtDAOTranslation(db);
	}

	// ---------------------------------------
	// Metodi di utilità della classe
	// ---------------------------------------
	
	/**
	 * @return Translated Questionnaire or the questionnaire passed as parameter if no transltion available (user lang not set or translation not found)
	 */
	private AExtQuestionnaire getTranslatedQuestionnaire(AExtQuestionnaire aq) {
		
		String userLang = StringUtils.trim(AppParams.getInstance().getStringValue("langapps"));
		
		if (userLang.length()>0){
			try {
				// No item (0), item type 4: questionnaire
				Translation tr = daoT.getRecord(userLang, aq.getIdq(), 0, 4);

				// An empty translation counts as missing, and aq is returned as it is.
				if (tr!=null && tr.getTranslation().length()>0){
					AExtQuestionnaire tq = new AExtQuestionnaire(aq.getIdq(), tr.getTranslation(), aq.getLang(), aq.getEnable(),aq.getQuestionnaireExt());
					tq.setLastAccessTime(aq.getLastAccessTime());
					tq.setmLastSyncTime(aq.getmLastSyncTime());
					return tq;
				}
				
			} catch (Exception e) {
				Log.printException(this, e);
			}
		}
		
		return aq;
	}
	
	
	
	/**
	 * Read Questionnaire extension
	 */
	private QuestionnaireExt getQExt(int idq) {
		// This stays null when the extension read throws. That null is passed on to the
		// AExtQuestionnaire constructor.
		QuestionnaireExt qExt = null;
		DAOQuestionnairesExt daoqext = null;
		try {
			daoqext = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			qExt = daoqext.getRecord(idq);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		return qExt;
	}
	
	
	/**
	 * Get aExtQuestionnaire instance from Questionnaire instance and QuestionnaireExt
	 * instance. In addition, read lastSyncTime and lastAccessTime parameters to assign to
	 * the extended Questionnaire Object
	 * 
	 * @param q Questionnaire instance
	 * @param qExt QuestionnaireExt instance
	 * @return AExtQuestionnaire instance 
	 */
	private AExtQuestionnaire getAExtQ(Questionnaire q, QuestionnaireExt qExt) {
		
		// Last access and last sync are read in separate try blocks, so a failure on one does not
		// stop the other. Each failure is logged and leaves that time unset.
		AExtQuestionnaire aq = new AExtQuestionnaire(q, qExt);
		
		try {
			DAOParamTable daoP = AppDb.getInstance().getDAOFactory().getDAOParamTable();

			// Read last Access time from parameters table
			ParamTableQuestionnaireLastAccess ptqla = new ParamTableQuestionnaireLastAccess(daoP.getRecord("questionnaire_last_access", String.valueOf(q.getIdq())));
			if (ptqla!=null){
				aq.setLastAccessTime(ptqla.getLastAccessTime());
			}
			
		} catch (Exception e) {
			Log.printException(this, e);
		}
		
		
		try {
			DAOParamTable daoP = AppDb.getInstance().getDAOFactory().getDAOParamTable();

			// Read last sync time from parameters table
			ParamTableQuestionnaireLastSync ptqls = new ParamTableQuestionnaireLastSync(daoP.getRecord("questionnaire_last_sync", String.valueOf(q.getIdq())));
			if (ptqls!=null){
				aq.setmLastSyncTime(ptqls.getLastSyncTime());
			}
			
		} catch (Exception e) {
			Log.printException(this, e);
		}
	
		return aq;
	}


	// ==========================================================
	//              OVERRIDE OF SUPERCLASS METHODS
	// ==========================================================
	
	
	// ===========================
	// SELECT QUERIES
	// ===========================
	

	/**
	 * @OVERRIDE
	 * @return Questionnaire instance corresponding to idq
	 * @throws Exception
	 */
	@Override
	public AExtQuestionnaire getRecord(int idq) throws Exception {
		
		// Questionnaire istance
		Questionnaire q = super.getRecord(idq);
		if (q == null) {
			return null;
		}
		
		// QuestionnaireExt instance
		QuestionnaireExt qExt = getQExt(idq);
		
		
		// The order is row, then extension, then parameters, then translation, so the translation
		// step sees the fully assembled object.
		AExtQuestionnaire aq = getAExtQ(q, qExt);
		
		// Cerco ed applico la traduzione se presente
		return getTranslatedQuestionnaire(aq);
	}

	/**
	 * @OVERRIDE
	 * @return all questionnaires, translated when a translation is available
	 * @throws Exception
	 */
	@Override
	public Vector<AExtQuestionnaire> getRecord() throws Exception {
		
		// Recupero tutti i Questionnaire senza traduzioni
		Vector questionnairesNoTranslations = super.getRecord();
		
		// Instaziamo il vettore che conterrà i results finali con le traduzioni
		Vector<AExtQuestionnaire> questionnairesWithTranslations = new Vector<AExtQuestionnaire>();
				
		int questionnaires = questionnairesNoTranslations.size();
		for (int i=0;i<questionnaires;i++){
			
			// Recupero l'istanza del questionnaire
			Questionnaire q = (Questionnaire) questionnairesNoTranslations.elementAt(i);
			
			// QuestionnaireExt instance
			QuestionnaireExt qExt = getQExt(q.getIdq());
			
			
			// Instazione AExtQuestionnaire estendendo Questionnaire
			AExtQuestionnaire aq = getAExtQ(q, qExt);
			
			
			// Aggiungiamo alla lista finale la translazione di ogni questionnaire
			questionnairesWithTranslations.add(getTranslatedQuestionnaire(aq));
			
		}


		return questionnairesWithTranslations;
	}

	/**
	 * @return array of enabled questionnaires, optionally sorted by qorder
	 * @throws Exception
	 */
	public Vector<AExtQuestionnaire> getEnabledQuestionnaire(boolean orderFromQorder) throws Exception {
		
		// Recupero tutti i Questionnaire senza traduzioni
		Vector questionnairesNoTranslations = super.getEnabledQuestionnaire();
		
		// Instaziamo il vettore che conterrà i results finali con le traduzioni
		Vector<AExtQuestionnaire> questionnairesWithTranslations = new Vector<AExtQuestionnaire>();
				
		int questionnaires = questionnairesNoTranslations.size();
		for (int i=0;i<questionnaires;i++){
			
			// Recupero l'istanza del questionnaire
			Questionnaire q = (Questionnaire) questionnairesNoTranslations.elementAt(i);
			
			// Recupero l'estensione del questionnaire (potrebbe non esistere e quindi essere null)
			QuestionnaireExt qExt = getQExt(q.getIdq());
			
			// Instaziamo esteso il questionnaire
			AExtQuestionnaire aq = getAExtQ(q, qExt);
			
			// Aggiungiamo alla lista finale la translazione di ogni questionnaire
			questionnairesWithTranslations.add(getTranslatedQuestionnaire(aq));
			
		}
		
		// Se specificato il riordino allora ordiniamo con SortList
		if (orderFromQorder){
			// Sorting happens only on request; otherwise the order is the one returned by
			// getEnabledQuestionnaire.
			SortListUtils.sort(questionnairesWithTranslations, 1);
		}

		return questionnairesWithTranslations;
	}



	// ===========================
	// UPDATE QUERIES
	// ===========================

	/**
	 * @OVERRIDE
	 * 
	 * Update a record of the table "questionnaires", together with its extension
	 * and the last access / last sync parameters.
	 * 
	 * @param model instance of type of questionnaire AExtQuestionnaire
	 * @throws Exception if the operation fails
	 */
	@Override
	public int updateRecord(ModelInterface model, boolean computeUuid) throws Exception {
		
		// The model must be an AExtQuestionnaire. Any other type throws ClassCastException here,
		// before anything is written.
		AExtQuestionnaire aExtQ = (AExtQuestionnaire) model;
		
		// Aggiornamento della estensione del questionnario
		try {
			// Aggiorno l'estensione
			QuestionnaireExt qe = aExtQ.getQuestionnaireExt();
			// The extension and the two parameter writes each have their own try block. Failures
			// are logged and swallowed, so the questionnaire row is still updated. Only
			// super.updateRecord can make this method throw.
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().updateRecord(qe, computeUuid);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		
		// Update del parametro "Ultimo accesso al questionnario"
		try {
			ParamTableQuestionnaireLastAccess ptqla = new ParamTableQuestionnaireLastAccess(aExtQ.getIdq(), aExtQ.getLastAccessTime());
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(ptqla,true);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		
		
		// Update del parametro "Ultimo sync al questionnario"
		try {
			ParamTableQuestionnaireLastSync ptqls = new ParamTableQuestionnaireLastSync(aExtQ.getIdq(), aExtQ.getmLastSyncTime());
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(ptqls,true);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		
		
		// Aggiornamento della tabella questionaries
		return super.updateRecord(model, computeUuid);
	}
	
	
	/**
	 * A null whitelist means the tables flagged as counters in the table definitions are used.
	 */
	public int getRecordCounter (int idq){
		return getRecordCounter(idq,null);
	}

	
	/**
	 * Return the record count of the first lookup table of the questionnaire whose name
	 * is in tabGenWhiteList (the tables used as counter when the list is null); -1 if none.
	 */
	public int getRecordCounter(int idq,Vector<String> tabGenWhiteList){
		
		// This stays -1 when no table qualifies, when no question uses a listed lookup table, or
		// when anything throws. Only the lookup table name is lowercased before the check, so a
		// whitelist passed in by the caller must already be lowercase.
		int counter = -1;
		
		try {
			
			// Recupero la lista delle tabelle che contengonono il counter
			if (tabGenWhiteList==null){
				
				// Recupero la lista delle white list
				AExtDAOTabGenDef daotgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
				// Names are stored lowercase, so the match against the lookup table name ignores
				// case.
				tabGenWhiteList = new Vector<String>();
				
				Vector<TabGenDef> vTgd = daotgd.getRecordUsedAsCounter();
				if(vTgd!=null){
									
					int tabGenWhiteCount = vTgd.size();
					for (int i=0;i<tabGenWhiteCount;i++){
						TabGenDef tgd = vTgd.elementAt(i); 
						tabGenWhiteList.add(tgd.getTabName().toLowerCase());
					}
				}
			}	

			// Recuper le domande a partire da idq
			if (tabGenWhiteList.size()>0){

				// These questions come from AExtDAOQuestions and have already gone through
				// translation.
				Vector<Question> vQuestions = AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);

				int questionCount  = vQuestions.size();
				for (int i=0;i<questionCount ;i++){
					Question q = vQuestions.elementAt(i);

					// Lookup table macro types
					if (q.getMacroTipo()==10006 ||
							q.getMacroTipo()==10010 ||
							q.getMacroTipo()==10009 ||
							q.getMacroTipo()==10007 ||
							q.getMacroTipo()==10008){

						// Look up table name
						String tab = q.getLookupTableName();
						// Ritorno il numero di record della tabella
						if (tabGenWhiteList.contains(tab.toLowerCase())){
							// The first matching question, in the order returned, decides which
							// table is counted; later questions are never looked at.
							return AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tab);
						}
					}
				}
			}

		} catch (Exception e) {
			Log.printException(this, e);
		}
		
	
		return counter;
	}
	
	
}
