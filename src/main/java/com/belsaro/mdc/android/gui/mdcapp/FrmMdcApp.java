package com.belsaro.mdc.android.gui.mdcapp;

import android.os.Bundle;

import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;

/**
 * The launcher and main form of the app.
 */
public class FrmMdcApp extends FrmModel {

	@Override
	protected boolean isAutoSyncForm() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_mdc_app);
		setTitle(R.string.appName);
	}
}
