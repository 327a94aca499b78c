/*
 * Gives scripts a string key-value store persisted through the param-table DAO, with no in-memory
 * layer. Each get and set goes straight to the database. Global values share the category
 * "JS_GLOBAL_VAR". Local values use "JS_LOCAL_VAR_" followed by the group ID that
 * AppDataCollection reports as current at the moment of the call. Getters return the trimmed
 * stored value, or "" when there is no record or the lookup throws. The static clear methods
 * delete by category and can be called without an instance.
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

public class JSMCache extends AJSM {

	//---------------------------------------------------------------------
	// PRIVATE VARS
	//---------------------------------------------------------------------
	private static final String PARAM_CATEGORY_GLOBAL_VAR = "JS_GLOBAL_VAR";
	/**
	 * The local category receives a suffix of "_" plus a group ID. For example, group 7 gives the
	 * category "JS_LOCAL_VAR_7".
	 */
	private static final String PARAM_CATEGORY_LOCAL_VAR  = "JS_LOCAL_VAR";

	//---------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------
	public JSMCache(FrmMdcApp activity, JSMEventListener eventlistener) {
		super(activity, eventlistener);
	}
	/**
	 * Builds an instance with no activity and no event listener, both passed to AJSM as null.
	 */
	public JSMCache() {
		super(null, null);
	}

	//---------------------------------------------------------------------
	// PUBLIC STATIC METHODS
	//---------------------------------------------------------------------
	public static void clearLocalCache(int idgr){
		// Errors are logged and swallowed, so callers cannot tell whether the delete succeeded.
		try {
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + idgr;
			// Only the category is passed, with no parameter name, so the call is keyed on the
			// whole group category.
			AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(LOCAL_VAR_CATEGORY);
		}catch(Exception ex){ Log.printException(null, ex); }
	}

	public static void clearGlobalCache(){
		try {
			AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(PARAM_CATEGORY_GLOBAL_VAR);
		}catch(Exception ex){ Log.printException(null, ex); }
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
			// The variable name becomes the parameter name within the global category, and the
			// value is stored as given.
			ParamTable tmpParamTable = new ParamTable();
			tmpParamTable.setParamcategory(PARAM_CATEGORY_GLOBAL_VAR);
			tmpParamTable.setParamname(varname);
			tmpParamTable.setParamvalue(varvalue);

			// The row goes through the DAO's insert-or-replace call, so setting the same name
			// again overwrites the earlier value.
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(tmpParamTable, true);
		}catch(Exception ex){ 
			// A failure is reported both through printJsExceprion and to the app log, and then the
			// method returns normally to the script.
			printJsExceprion(getClass().getName(), "setGlobalValue(String name, String value)", ex);
			Log.printException(this, ex); 
		}
	}

	//--------------------------------------------------------------------
	// getGlobalValue: recupera il valore globale
	//--------------------------------------------------------------------
	@JavascriptInterface
	public String getGlobalValue(String varname){  
		// Stays "" when no record exists or the lookup throws, so a script cannot tell a missing
		// variable from a failed read.
		String retvalue = "";
		try {
			ParamTable param = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_GLOBAL_VAR, varname);
			// A null record leaves the default "".
			if(param!=null)
				retvalue = StringUtils.trim(param.getParamvalue());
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
			// The category is rebuilt on every call from the current group. A value set while
			// group 3 is current is stored under "JS_LOCAL_VAR_3" and is not found once group 5 is
			// current.
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + AppDataCollection.getInstance().getCurrentIdgr();

			ParamTable tmpParamTable = new ParamTable();
			tmpParamTable.setParamcategory(LOCAL_VAR_CATEGORY);
			tmpParamTable.setParamname(varname);
			tmpParamTable.setParamvalue(varvalue);

			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(tmpParamTable, true);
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
			// This must build the same category string as setValue, or reads would miss the values
			// written there.
			final String LOCAL_VAR_CATEGORY = PARAM_CATEGORY_LOCAL_VAR + "_" + AppDataCollection.getInstance().getCurrentIdgr();
			ParamTable param = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(LOCAL_VAR_CATEGORY, varname);
			if(param!=null)
				retvalue = StringUtils.trim(param.getParamvalue());
		}catch(Exception ex){ 
			printJsExceprion(getClass().getName(), "getValue(String name)", ex);
			Log.printException(this, ex); 
		}
		return retvalue;
	}

	public static final String getName(){
		return "JSMCache";
	}
}
