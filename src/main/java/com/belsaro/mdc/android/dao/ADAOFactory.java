package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO Factory
 * 
 */
public abstract class ADAOFactory{


	//--------------------
    // Variabili di istanza
    //--------------------

	// DAO per la tabella answers
	private DAOAnswers daoAnswers = null;

	// DAO per la tabella answers Ext
	private DAOAnswersExt daoAnswersExt = null;

	// DAO per la tabella of answers Groups
	private DAOAnswersGroups daoAnswersGroups = null;

	// DAO per la tabella answers items
	private AExtDAOAnswersItems daoAnswersItems = null;

	// DAO per la tabella conf
	private DAOConfig daoConfig = null;

	// DAO per la tabella questionnaires
	private AExtDAOQuestionnaires daoQuestionnaires = null;

	// DAO per la tabella questionnaires Ext
	private DAOQuestionnairesExt daoQuestionnairesExt = null;

	// DAO per la tabella of questionnaires Groups
	private DAOQuestionnairesGroups daoQuestionnairesGroups = null;

	// DAO for the questionnaire draft
	private DAOQuestionnairesDrafts daoQuestionnairesDrafts = null;

	// DAO per la tabella questions
	private AExtDAOQuestions daoQuestions = null;

	// DAO per la tabella questions Ext
	private DAOQuestionsExt daoQuestionsExt = null;

	// DAO per la tabella questions azioni
	private AExtDAOQuestionsActions daoQuestionsActions = null;

	// DAO per la tabella di gestione uuid
	private DAOUuid daoUuid = null;	

	// DAO per popolare le tabelle contenenti tabelle
	private DAOTabGen daoTabGen = null;
	
	private AExtDAOTabGenSegment daoTabGenSegment  = null;
	
	private AExtDAOTabGenExt daoTabGenExt  = null;

	private AExtDAOTabGenDef daoTabGenDef  = null;
	
	private AExtDAOTabGenAcq daoTabGenAcq  = null;
	
	private AExtDAOTabGenLocalSortOrder daoTabGenLocalSortOrder  = null;
	
	// DAO per la tabella dei dati gps
	private DAOGpsData daoGpsData = null;
	
	// DAO per la tabella dei files da inviare
	private DAOFileToSend daoFileToSend = null;
	
	// DAO per la tabella translation
	private AExtDAOTranslation daoTranslation = null;
	
	// DAO per la tabella scripts
	private AExtDAOScripts daoScripts = null;
	
	// DAO per la tabella parameters
	private AExtDAOParamTable daoParamTable = null;
	
	// DAO per la tabella calendario
	private DAOCalendarEvents daoCalendarEvents = null;
	
	// DAO for notification history
	private DAONotificationHistory daoNotificationHistory = null;
	
	// DAO for answers extra data
	private DAOAnswersExtra daoAnswersExtra = null;
	
	// DAO for action log
	private DAOActionLog daoActionLog = null;
	
	// DAO for dc persistence
	private AExtDAODcPersistence daoDcPersistence = null;
	
	// DAO for magic data
	private AExtDAOMagicData daoMagicData = null;
	
	
    //---------------------
    // Accesso ai DAO 
    //---------------------
	/**
	 * @return DAOAnswers instance for the table answers
	 */
	public DAOAnswers getDAOAnswers(){
		// Each getter builds its DAO on the first call and hands back the same instance
		// afterwards, so a factory holds at most one DAO per table. The AppDb.getInstance() seen
		// at that first call is the one the DAO keeps. The getters below all follow this pattern,
		// including those without a javadoc.
		if (daoAnswers==null){
			daoAnswers = new DAOAnswers(AppDb.getInstance());
		}
		return daoAnswers;
	}
	
	/**
	 * @return DAOAnswersExt instance for the table answers Ext
	 */
	public DAOAnswersExt getDAOAnswersExt(){
		if (daoAnswersExt==null){
			daoAnswersExt = new DAOAnswersExt(AppDb.getInstance());
		}
		return daoAnswersExt;
	}
	
	/**
	 * @return DAOAnswersGroups instance for the table answers groups
	 */
	public DAOAnswersGroups getDAOAnswersGroups(){
		if (daoAnswersGroups==null){
			daoAnswersGroups = new DAOAnswersGroups(AppDb.getInstance());
			daoAnswersGroups = new DAOAnswersGroups(AppDb.getInstance());
		}
		return daoAnswersGroups;
	}
	
	
	/**
	 * @return AExtDAOAnswersItems instance for the table answers items
	 */
	public AExtDAOAnswersItems getDAOAnswersItems(){
		if (daoAnswersItems==null){
			daoAnswersItems = new AExtDAOAnswersItems(AppDb.getInstance());
		}
		return daoAnswersItems;
	}
	
	
	
	/**
	 * @return DAOConfig instance for the table config
	 */
	public DAOConfig getDAOConfig(){
		if (daoConfig==null){
			daoConfig = new DAOConfig(AppDb.getInstance());
		}
		return daoConfig;
	}

	
	/**
	 * @return AExtDAOQuestionnaires instance for the table questionnaires. 
	 */
	public AExtDAOQuestionnaires getDAOQuestionnaires(){
		if (daoQuestionnaires==null){
			daoQuestionnaires = new AExtDAOQuestionnaires(AppDb.getInstance());
		}
		return daoQuestionnaires;
	}
	
	/**
	 * @return DAOQuestionnairesExt instance for the table questionnaires Ext
	 */
	public DAOQuestionnairesExt getDAOQuestionnairesExt(){
		// AExtDAOQuestionnaires calls back into this getter for every questionnaire it loads or
		// updates.
		if (daoQuestionnairesExt==null){
			daoQuestionnairesExt = new DAOQuestionnairesExt(AppDb.getInstance());
		}
		return daoQuestionnairesExt;
	}
	
	/**
	 * @return DAOQuestionnairesGroups instance for the table of questionnaires Groups
	 */
	public DAOQuestionnairesGroups getDAOQuestionnairesGroups(){
		if (daoQuestionnairesGroups==null){
			daoQuestionnairesGroups = new DAOQuestionnairesGroups(AppDb.getInstance());
		}
		return daoQuestionnairesGroups;
	}
	
	/**
	 * @return DAOQuestionnairesDrafts instance for the table of questionnaires Drafts
	 */
	public DAOQuestionnairesDrafts getDAOQuestionnairesDrafts(){
		if (daoQuestionnairesDrafts==null){
			daoQuestionnairesDrafts = new DAOQuestionnairesDrafts(AppDb.getInstance());
		}
		return daoQuestionnairesDrafts;
	}
	
	
	/**
	 * @return AExtDAOQuestions instance for the table questions
	 */
	public AExtDAOQuestions getDAOQuestions(){
		if (daoQuestions==null){
			daoQuestions = new AExtDAOQuestions(AppDb.getInstance());
		}
		return daoQuestions;
	}
	
	/**
	 * @return DAOQuestionsExt instance for the table questions Ext
	 */
	public DAOQuestionsExt getDAOQuestionExt(){
		if (daoQuestionsExt==null){
			daoQuestionsExt = new DAOQuestionsExt(AppDb.getInstance());
		}
		return daoQuestionsExt;
	}
	
	
	/**
	 * @return AExtDAOQuestionsActions instance for the table questions actions
	 */
	public AExtDAOQuestionsActions getDAOQuestionsActions(){
		if (daoQuestionsActions==null){
			daoQuestionsActions = new AExtDAOQuestionsActions(AppDb.getInstance());
		}
		return daoQuestionsActions;
	}
	
	
	/**
	 * Return uuid object
	 */
	public DAOUuid getDaoUuid() {
		if(daoUuid==null) {
			daoUuid = new DAOUuid(AppDb.getInstance());
		}
		return daoUuid;
	}
	
	/**
	 * @return DAOTabGen instance for querying Storages Tables
	 */
	public DAOTabGen getDAOTabGen(){
		if (daoTabGen==null){
			daoTabGen = new DAOTabGen(AppDb.getInstance());
		}
		return daoTabGen;
	}
	
	/**
	 * @return AExtDAOTabGenSegment instance 
	 */
	public AExtDAOTabGenSegment getDAOTabGenSegment(){
		if (daoTabGenSegment==null){
			daoTabGenSegment = new AExtDAOTabGenSegment(AppDb.getInstance());
		}
		return daoTabGenSegment;
	}
	
	/**
	 * @return AExtDAOTabGenExt instance 
	 */
	public AExtDAOTabGenExt getDAOTabGenExt(){
		if (daoTabGenExt==null){
			daoTabGenExt = new AExtDAOTabGenExt(AppDb.getInstance());
		}
		return daoTabGenExt;
	}
	
	/**
	 * @return AExtDAOTabGenDef instance 
	 */
	public AExtDAOTabGenDef getDAOTabGenDef(){
		if (daoTabGenDef==null){
			daoTabGenDef = new AExtDAOTabGenDef(AppDb.getInstance());
		}
		return daoTabGenDef;
	}
	
	/**
	 * @return AExtDAOTabGenAcq instance 
	 */
	public AExtDAOTabGenAcq getDAOTabGenAcq(){
		if (daoTabGenAcq==null){
			daoTabGenAcq = new AExtDAOTabGenAcq(AppDb.getInstance());
		}
		return daoTabGenAcq;
	}
	
	/**
	 * @return AExtDAOTabGenLocalSortOrder instance 
	 */
	public AExtDAOTabGenLocalSortOrder getDAOTabGenLocalSortOrder(){
		if (daoTabGenLocalSortOrder==null){
			daoTabGenLocalSortOrder = new AExtDAOTabGenLocalSortOrder(AppDb.getInstance());
		}
		return daoTabGenLocalSortOrder;
	}
	
	/**
	 * @return DAOGpsData instance for the table of gps data
	 */
	public DAOGpsData getDAOGpsData(){
		if (daoGpsData==null){
			daoGpsData = new DAOGpsData(AppDb.getInstance());
		}
		return daoGpsData;
	}
	
	
	/**
	 * @return DAOFileToSend instance for the table of files to send
	 */
	public DAOFileToSend getDAOFileToSend(){
		if (daoFileToSend==null){
			daoFileToSend = new DAOFileToSend(AppDb.getInstance());
		}
		return daoFileToSend;
	}
	
	/**
	 * @return AExtDAOTranslation instance for the table of translations
	 */
	public AExtDAOTranslation getDAOTranslation(){
		// AExtDAOAnswersItems, AExtDAOQuestionnaires and AExtDAOQuestions each build their own
		// AExtDAOTranslation in their constructor. They do not use this instance, so closing this
		// one does not affect theirs.
		if (daoTranslation==null){
			daoTranslation = new AExtDAOTranslation(AppDb.getInstance());
		}
		return daoTranslation;
	}
	
	/**
	 * @return AExtDAOScripts instance for the table of scripts
	 */
	public AExtDAOScripts getDAOScript(){
		if (daoScripts==null){
			daoScripts = new AExtDAOScripts(AppDb.getInstance());
		}
		return daoScripts;
	}
	
	
	/**
	 * @return AExtDAOParamTable instance for the table of parameters
	 */
	public AExtDAOParamTable getDAOParamTable(){
		// AExtDAOQuestionnaires reads and writes the questionnaire last access and last sync
		// parameters through this shared instance.
		if (daoParamTable==null){
			daoParamTable = new AExtDAOParamTable(AppDb.getInstance());
		}
		return daoParamTable;
	}

	
	/**
	 * @return DAOCalendarEvents instance for the table of calendar events
	 */
	public DAOCalendarEvents getDAOCalendarEvents(){
		if (daoCalendarEvents==null){
			daoCalendarEvents = new DAOCalendarEvents(AppDb.getInstance());
		}
		return daoCalendarEvents;
	}

	
	public DAONotificationHistory getDAONotificationHistory() {
		if (daoNotificationHistory==null){
			daoNotificationHistory = new DAONotificationHistory(AppDb.getInstance());
		}
		return daoNotificationHistory;
	}
	
	
	public DAOAnswersExtra getDAOAnswersExtra() {
		if(daoAnswersExtra==null) {
			daoAnswersExtra = new DAOAnswersExtra(AppDb.getInstance());
		}
		return daoAnswersExtra;
	}
	
	public DAOActionLog getDAOActionLog() {
		if(daoActionLog==null) {
			daoActionLog = new DAOActionLog(AppDb.getInstance());
		}
		return daoActionLog;
	}
	
	
	
	
	public AExtDAODcPersistence getDAODcPersistence() {
		if (daoDcPersistence==null){
			daoDcPersistence = new AExtDAODcPersistence(AppDb.getInstance());
		}
		return daoDcPersistence;
	}
	
	
	public AExtDAOMagicData getDAOMagicData() {
		if (daoMagicData==null){
			daoMagicData = new AExtDAOMagicData(AppDb.getInstance());
		}
		return daoMagicData;
	}
	

	//------------------------
	// Metodi di chiusura DAO 
	//------------------------
	/**
	 * Chiudo tutti i DAO eventualmente creati 
	 */
	public void closeAll() {
		// Only DAOs that were actually created get closed; a getter never called leaves its field
		// null, and that field is skipped. The fields are not reset to null, so a getter called
		// after closeAll returns the same closed instance rather than building a new one. The DAOs
		// are closed one after another with no try blocks, so an exception from one close() stops
		// the ones after it.
		if (daoAnswers!=null){daoAnswers.close();}
		if (daoAnswersExt!=null){daoAnswersExt.close();}
		if (daoAnswersGroups!=null){daoAnswersGroups.close();}
		if (daoAnswersItems!=null){daoAnswersItems.close();}
		if (daoConfig!=null){daoConfig.close();}
		if (daoQuestionnaires!=null){daoQuestionnaires.close();}
		if (daoQuestionnairesExt!=null){daoQuestionnairesExt.close();}
		if (daoQuestionnairesGroups!=null){daoQuestionnairesGroups.close();}
		if (daoQuestionnairesDrafts!=null){daoQuestionnairesDrafts.close();}
		if (daoQuestions!=null){daoQuestions.close();}
		if (daoQuestionsExt!=null){daoQuestionsExt.close();}
		if (daoQuestionsActions!=null){daoQuestionsActions.close();}
		if (daoUuid!=null){daoUuid.close();}
		if (daoTabGen!=null){daoTabGen.close();}
		if (daoTabGenSegment!=null){daoTabGenSegment.close();}
		if (daoTabGenExt!=null){daoTabGenExt.close();}
		if (daoTabGenDef!=null){daoTabGenDef.close();}
		if (daoTabGenAcq!=null){daoTabGenAcq.close();}
		if (daoTabGenLocalSortOrder!=null){daoTabGenLocalSortOrder.close();}
		if (daoGpsData!=null){daoGpsData.close();}
		if (daoFileToSend!=null){daoFileToSend.close();}
		if (daoTranslation!=null){daoTranslation.close();}
		if (daoScripts!=null){daoScripts.close();}
		if (daoParamTable!=null){daoParamTable.close();}
		if (daoCalendarEvents!=null){daoCalendarEvents.close();}
		if (daoNotificationHistory!=null){daoNotificationHistory.close();}
		if (daoAnswersExtra!=null){daoAnswersExtra.close();}
		if (daoActionLog!=null){daoActionLog.close();}
		if (daoDcPersistence!=null){daoDcPersistence.close();}
		if (daoMagicData!=null){daoMagicData.close();}
	}
	
	
	public void deleteAllTables() {
	}
	

	
}
