/*
 * Resolves the forms' colours and action bar title from AppParams settings, falling back to the
 * app's resources. getColor parses a colour setting and uses the resource colour when the setting
 * is blank or unparseable. Both the toolbar and the status bar colours derive from the primary
 * colour.
 */
package com.belsaro.mdc.android.app;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.helper.StatusBarUtils;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

/**
 * The colours and titles of the forms: the guicustom* settings, else the app's own.
 */
public class AppGuiCustomization implements AppParams.ParamsKeys {

	private static AppGuiCustomization me = null;

	private AppGuiCustomization() {
	}

	public static AppGuiCustomization getInstance() {
		if (me == null) {
			me = new AppGuiCustomization();
		}
		return me;
	}

	/**
	 * A setting such as #FF0000 parses directly; an unparseable text makes parseColor throw, which
	 * is logged before the resource colour is returned.
	 */
	private int getColor(String param, int defaultColorRes) {
		String value = StringUtils.trim(AppParams.getInstance().getStringValue(param));
		if (!value.isEmpty()) {
			try {
				return Color.parseColor(value);
			} catch (IllegalArgumentException e) {
				Log.printException(this, e);
			}
		}
		return App.getInstance().getResources().getColor(defaultColorRes);
	}

	public int getAccentColor() {
		// The accent colour reads no setting and always comes from the app's resources.
		return App.getInstance().getResources().getColor(R.color.colorAccent);
	}

	public int getPrimaryColor() {
		return getColor(PARAM_KEY_GUI_CUSTOM_ACTION_BAR_COLOR, R.color.colorPrimary);
	}

	public String getActionBarTitle() {
		// The app name is passed to AppParams as the fallback value for the title setting.
		return AppParams.getInstance().getStringValue(PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE, App.getInstance().getString(R.string.appName));
	}

	/** Paints the form's toolbar with the primary colour and a title that stays readable on it. */
	public void applyGuiCustomizaztions(FrmModel frm) {
		Toolbar toolbar = frm.getToolbar();
		if (toolbar != null) {
			int primary = getPrimaryColor();
			toolbar.setBackgroundColor(primary);
			toolbar.setTitleTextColor(ColorHelper.isDark(primary) ? Color.WHITE : Color.BLACK);
		}
	}

	public void updateStatusBarColor(Activity activity, int alpha) {
		// The status bar gets a darker shade of the primary colour, and alpha is passed through
		// unchanged.
		StatusBarUtils.setStatusBarColor(activity, ColorHelper.getDarkerColor(getPrimaryColor()), alpha);
	}
}
