package com.belsaro.mdc.android.gui.mdcapp;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AExtQuestionnaire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The launcher and main form of the app: the enabled questionnaires.
 */
public class FrmMdcApp extends FrmModel {

	private static final String ROW_TITLE = "title";
	private static final String ROW_TIMES = "times";

	private ListView mLstQuestionnaires = null;
	private Vector<AExtQuestionnaire> mQuestionnaires = new Vector<AExtQuestionnaire>();

	@Override
	protected boolean isAutoSyncForm() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_mdc_app);
		setTitle(R.string.appName);
		mLstQuestionnaires = (ListView) findViewById(R.id.lstQuestionnaires);
	}

	@Override
	protected void onResumed() {
		showQuestionnaires();
	}

	/** Lists the enabled questionnaires with their last access and last sync times. */
	public void showQuestionnaires() {
		try {
			mQuestionnaires = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire(true);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (AExtQuestionnaire q : mQuestionnaires) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(ROW_TITLE, q.getNormalizedDesc());
			row.put(ROW_TIMES, getString(R.string.lblQuestionnaireTimes, q.getFormattedLastAccessTime(), q.getFormattedLastSyncTime()));
			rows.add(row);
		}
		mLstQuestionnaires.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{ROW_TITLE, ROW_TIMES}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
