package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * This class wraps DAOAnswersItems so that every read returns item labels in the language stored
 * under the "langapps" parameter.
 */
public class AExtDAOAnswersItems extends DAOAnswersItems implements AppParams.ParamsKeys {

	private AExtDAOTranslation daoT = null;
	
	
	AExtDAOAnswersItems(AppDb db) {
		super(db);
		// This class keeps its own translation DAO, separate from the factory's one.
		daoT = new AExtDAOTranslation(db);
	}

	/**
	 * @return Translated AnswerItem or AnswerItem passed as parameter if no transltion available (user lang not set or translation not found)
	 */
	private AnswerItem getTranslatedAnswerItem(AnswerItem ai) {
		
		// The language is read on every call, so a change to "langapps" applies to the next read.
		// A blank value means the item is returned untranslated.
		String userLang = StringUtils.trim(AppParams.getInstance().getStringValue("langapps"));
		
		if (userLang.length()>0){
			try {
				// Item type 1: answer item
				Translation tr = daoT.getRecord(userLang, ai.getIdri(), ai.getIdi(), 1);
				
				// An empty translation counts as missing, and the original item is kept.
				if (tr!=null && tr.getTranslation().length()>0){
					// A new AnswerItem is built with only the label replaced; varreturn, idi, idri
					// and itemorder are copied over. The item from the superclass is left
					// unchanged.
					return new AnswerItem(tr.getTranslation(), ai.getVarreturn(), ai.getIdi(), ai.getIdri(), ai.getItemorder());
				}
				
			} catch (Exception e) {
				// A failed lookup is logged and not thrown, so the caller still gets the
				// untranslated item.
				Log.printException(this, e);
			}
		}
		
		return ai;	
	}
	

	// ==========================================================
	//              OVERRIDE OF SUPERCLASS METHODS
	// ==========================================================
	
	
	// ===========================
	// SELECT QUERIES
	// ===========================

	/**
	 * @OVERRIDE per tradurre la risposta
	 * @return AnswerItem instance corresponding to idri and varreturn
	 * @throws Exception
	 */
	@Override
	public AnswerItem getRecord(int idri, int varreturn) throws Exception {
		AnswerItem ai = super.getRecord(idri, varreturn);
		// Traduco ogni variabile AnswerItem
		return getTranslatedAnswerItem(ai);
	}
	
	
	/**
	 * @OVERRIDE per tradurre tutte le istanze di AnswerItem
	 * 
	 * @return vector which contains all records of AnswerItem
	 * @throws Exception
	 */
	@Override
	public Vector getRecord() throws Exception {

		// Recupero tutti gli AnswerItem senza traduzioni
		Vector answerItemsNoTranslations = super.getRecord();
		
		// Instaziamo il vettore che conterrà i risultati finali con le traduzioni
		Vector answerItemsWithTranslations = new Vector();
				
		// The result keeps the size and order of the superclass vector, one item for each item
		// read.
		int elements = answerItemsNoTranslations.size();
		// Traduco ogni variabile AnswerItem
		for (int i=0;i<elements;i++){
			AnswerItem ai = (AnswerItem) answerItemsNoTranslations.elementAt(i);
			answerItemsWithTranslations.add(getTranslatedAnswerItem(ai));
		}

		return answerItemsWithTranslations;
	}

	
	
	/**
	 * @OVERRIDE per tradurre solo le AnswerItems utilizzate dalla domanda
	 * @return vector which contains the AnswerItems related to the AnswerItemGroup passed as parameter
	 * @throws Exception
	 */
	@Override
	public Vector getAvailableAnswerItems(int idRI) throws Exception {

		// Richiediamo gli answerItems senza chiedere le traduzioni
		Vector itemsNoTranslations = super.getAvailableAnswerItems(idRI);

		// Instaziamo il vettore che conterrà i risultati finali con le traduzioni
		Vector itemsWithTranslations = new Vector();
		
		int items = itemsNoTranslations.size();
		for (int i=0;i<items;i++){
			
			AnswerItem ai = (AnswerItem) itemsNoTranslations.elementAt(i);
			
			// Aggiungiamo alla lista finale la translazione di ogni item letto
			itemsWithTranslations.add(getTranslatedAnswerItem(ai));
			
		}
		
		return itemsWithTranslations;
	}	
	
}
