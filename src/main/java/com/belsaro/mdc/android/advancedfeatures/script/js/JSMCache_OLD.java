/*
 * Keeps the same database-backed script variables as JSMCache, with two static HashMaps in front
 * as memory caches shared by every instance. Memory keys add the variable name to the category,
 * giving "JS_GLOBAL_VAR_<name>" or "JS_LOCAL_VAR_<idgr>_<name>". Setters write to the database
 * only when memory lacks the key or holds a different value. Getters serve from memory. On a miss,
 * they reload the whole category from the database into memory and then read the value. The static
 * clear methods delete the database category first and then drop the matching memory entries.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.ParamTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class JSMCache_OLD extends AJSM {

	//---------------------------------------------------------------------
	// PRIVATE VARS
	//---------------------------------------------------------------------
	private static HashMap<String, String> mHsGlobalCache = new HashMap<String, String>();
	/**
	 * Entries for all groups share this one map and are told apart only by their key prefix.
	 */
	private static HashMap<String, String> mHsLocalCache  = new HashMap<String, String>();

	private static final String PARAM_CATEGORY_GLOBAL_VAR = "JS_GLOBAL_VAR";
	private static final String PARAM_CATEGORY_LOCAL_VAR  = "JS_LOCAL_VAR";

	//---------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------
	public JSMCache_OLD(FrmMdcApp activity, JSMEventListener eventlistener) {
		super(activity, eventlistener);
	}
	public JSMCache_OLD() {
		super(null, null);
	}

	//---------------------------------------------------------------------
	// PUBLIC STATIC METHODS
	//---------------------------------------------------------------------
	public static void clearLocalCache(int idgr){
		try {
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + idgr;
			AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(LOCAL_VAR_CATEGORY);
			// If deleteRecord throws, control skips this line, so the memory entries stay in
			// place.
			clearMemoryLocalCache(idgr);
		}catch(Exception ex){ Log.printException(null, ex); }
	}

	public static void clearGlobalCache(){
		try {
			AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(PARAM_CATEGORY_GLOBAL_VAR);
			clearMemoryGlobalCache();
		}catch(Exception ex){ Log.printException(null, ex); }
	}

	//---------------------------------------------------------------------
	// PRIVATE STATIC METHODS
	//---------------------------------------------------------------------	
	private static void clearMemoryLocalCache(int idgr){
		// Costruisco il prefisso delle chiavi per le variabili locali del gruppo
		final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + idgr;
		// Entries are removed through the iterator, so the keySet can change during the loop
		// without a ConcurrentModificationException.
		Iterator<String> keys = mHsLocalCache.keySet().iterator();
		while(keys.hasNext()){
			String prmKey = keys.next();
			// Any key starting with the group's category string is dropped. Keys from every other
			// prefix stay cached.
			if(prmKey.startsWith(LOCAL_VAR_CATEGORY))
				keys.remove();
		}		
	}

	private static void clearMemoryGlobalCache(){
		mHsGlobalCache.clear();		
	}

	//---------------------------------------------------------------------
	// JAVASCRIPT METHODS
	//---------------------------------------------------------------------

	//--------------------------------------------------------------------
	// setGlobalValue: salva un valore a livello globale
	//--------------------------------------------------------------------
	@JavascriptInterface
	public void setGlobalValue (String varname, String varvalue){
		try {
			final String JS_GLOBAL_VAR = PARAM_CATEGORY_GLOBAL_VAR + "_" + varname;

			// The write happens only when the key is absent or the value differs. Setting "a" to
			// "1" twice writes the database once; the second call finds "1" already cached and
			// skips. The && short-circuits, so equals is not called when the key is absent.
			if(!mHsGlobalCache.containsKey(JS_GLOBAL_VAR) || !varvalue.equals(mHsGlobalCache.get(JS_GLOBAL_VAR))){
				// Inserisco il nuovo valore in memoria
				mHsGlobalCache.put(JS_GLOBAL_VAR, varvalue);

				// Inserisco il nuovo valore sul db solo se devo sovrascriverlo in memoria
				ParamTable tmpParamTable = new ParamTable();
				tmpParamTable.setParamcategory(PARAM_CATEGORY_GLOBAL_VAR);
				tmpParamTable.setParamname(varname);
				tmpParamTable.setParamvalue(varvalue);

				AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(tmpParamTable, true);
			}
		}catch(Exception ex){ 
			printJsExceprion(getClass().getName(), "setGlobalValue(String name, String value)", ex);
			Log.printException(this, ex); 
		}
	}

	//--------------------------------------------------------------------
	// getGlobalValue: recupera il valore globale
	//--------------------------------------------------------------------
	@JavascriptInterface
	public String getGlobalValue(String varname){  
		String retvalue = "";
		try {
			final String JS_GLOBAL_VAR = PARAM_CATEGORY_GLOBAL_VAR + "_" + varname;
			// A hit returns the cached value as it was stored, without the StringUtils.trim
			// applied on the reload path below.
			if(mHsGlobalCache.containsKey(JS_GLOBAL_VAR)){				
				retvalue = mHsGlobalCache.get(JS_GLOBAL_VAR);
			}
			else {
				Vector<ParamTable> vPrmTable = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_GLOBAL_VAR);
				// The whole global map is cleared before reloading, so after a miss it holds
				// exactly the rows the database returned for the category.
				mHsGlobalCache.clear();
				for(ParamTable ptable : vPrmTable){
					// Rebuilds each key in the same "JS_GLOBAL_VAR_<name>" form that
					// setGlobalValue uses, so later lookups hit.
					final String PARAM_NAME = PARAM_CATEGORY_GLOBAL_VAR + "_" + ptable.getParamname();
					mHsGlobalCache.put(PARAM_NAME, ptable.getParamvalue());
				}
				// If the name is not in the database, the map lookup yields null, and that null is
				// what gets passed to trim.
				retvalue = StringUtils.trim(mHsGlobalCache.get(JS_GLOBAL_VAR));
			}
		}catch(Exception ex){ 
			printJsExceprion(getClass().getName(), "getGlobalValue(String name)", ex);
			Log.printException(this, ex); 
		}
		return retvalue;
	}

	//--------------------------------------------------------------------
	// setValue: salva un valore a livello locale
	//--------------------------------------------------------------------
	@JavascriptInterface
	public void setValue(String varname, String varvalue){
		try {
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + AppDataCollection.getInstance().getCurrentIdgr();
			final String JS_LOCAL_VAR = LOCAL_VAR_CATEGORY + "_" + varname;

			if(!mHsLocalCache.containsKey(JS_LOCAL_VAR) || !varvalue.equals(mHsLocalCache.get(JS_LOCAL_VAR))){
				// Inserisco il nuovo valore in memoria
				mHsLocalCache.put(JS_LOCAL_VAR, varvalue);

				// Inserisco il nuovo valore sul db solo se devo sovrascriverlo in memoria
				ParamTable tmpParamTable = new ParamTable();
				tmpParamTable.setParamcategory(LOCAL_VAR_CATEGORY);
				tmpParamTable.setParamname(varname);
				tmpParamTable.setParamvalue(varvalue);

				AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(tmpParamTable, true);
			}
		}catch(Exception ex){ 
			printJsExceprion(getClass().getName(), "setValue(String name, String value)", ex);
			Log.printException(this, ex); 
		}
	}

	//--------------------------------------------------------------------
	// getValue: recupera il valore locale
	//--------------------------------------------------------------------
	@JavascriptInterface
	public String getValue(String varname){  
		String retvalue = "";
		try {
			// The group ID is read once and reused for both the category and the rebuilt keys.
			// This keeps them consistent even if the current group changes during the call.
			int currIdgr = AppDataCollection.getInstance().getCurrentIdgr();
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + currIdgr;
			final String JS_LOCAL_VAR = LOCAL_VAR_CATEGORY + "_" + varname;
			if(mHsLocalCache.containsKey(JS_LOCAL_VAR)){				
				retvalue = mHsLocalCache.get(JS_LOCAL_VAR);
			}
			else {
				Vector<ParamTable> vPrmTable = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(LOCAL_VAR_CATEGORY);
				// Only the current group's entries are dropped before the reload; cached entries
				// of other groups are kept.
				clearMemoryLocalCache(currIdgr);
				for(ParamTable ptable : vPrmTable){
					// Builds the key as prefix, group and name, matching the JS_LOCAL_VAR form
					// from setValue.
					final String PARAM_NAME = PARAM_CATEGORY_LOCAL_VAR + "_" + currIdgr + "_" + ptable.getParamname();
					mHsLocalCache.put(PARAM_NAME, ptable.getParamvalue());
				}
				retvalue = StringUtils.trim(mHsLocalCache.get(JS_LOCAL_VAR));
			}
		}catch(Exception ex){ 
			printJsExceprion(getClass().getName(), "getValue(String name)", ex);
			Log.printException(this, ex); 
		}
		return retvalue;
	}


	/**
	 * Returns "JSMCache", the same name that JSMCache.getName returns.
	 */
	public static final String getName(){
		return "JSMCache";
	}
}
