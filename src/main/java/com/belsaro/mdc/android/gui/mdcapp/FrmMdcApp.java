/*
 * Main form: on start it either shows the login dialog or, for a user already logged in, starts
 * the session (auto sync plus the location, clock and beacon settings). The logged-in flag in
 * AppParams links the parts: the login dialog clears it, the menu shows the profile item by it,
 * and onResumed runs a pending sync only while it is set. Tapping a questionnaire opens a data
 * collection in AppDataCollection, builds the script panel and shows the current form; swipes move
 * between forms, and answers go through JSMDc. Module events come in on onJSMEvent, move to the UI
 * thread, and some go back to the page through callScript.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSEvaluator;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSEvaluatorListener;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMBeacon;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMCache;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMConfig;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMDataCollection;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMExternalDb;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMIntent;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMLocation;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMSummaryPdf;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMSystem;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMUtil;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValue;
import com.belsaro.mdc.android.advancedfeatures.script.util.JSUtils;
import com.belsaro.mdc.android.app.AppAutoSyncProcess;
import com.belsaro.mdc.android.app.AppAutoSyncProcessListener;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.FrmSignup;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.LoginDialog;
import com.belsaro.mdc.android.gui.dialog.LoginDialogListener;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.sync.SyncProcess;
import com.belsaro.mdc.android.sync.SyncProcessSyncDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The launcher and main form of the app: the enabled questionnaires, and the data collection of
 * the one picked, its forms with their script panel.
 */
public class FrmMdcApp extends FrmModel implements JSMEventListener {

    /**
     * Keys of each row map, shown by SimpleAdapter in text1 and text2 of the two-line layout.
     */
    private static final String ROW_TITLE = "title";
    private static final String ROW_TIMES = "times";

    private ListView mLstQuestionnaires = null;
    /**
     * Holds the questionnaire list's rows in the same order, so a tapped position indexes straight
     * into it; if the database query fails, the previous contents stay and are listed again.
     */
    private Vector<AExtQuestionnaire> mQuestionnaires = new Vector<AExtQuestionnaire>();
    private View mFormPanel = null;
    private TextView mLblFormText = null;
    private WebView mWvScript = null;
    private ListView mLstAnswerItems = null;
    private EditText mTxtAnswer = null;
    /**
     * Holds the answer items in the order of the answer list's rows, so a tapped position or a
     * checked index maps onto it.
     */
    private Vector<AnswerItem> mAnswerItems = new Vector<AnswerItem>();
    /**
     * Null until a data collection is first opened; callScript skips calls while it is null.
     */
    private JSEvaluator mJSEvaluator = null;
    /**
     * Kept because typed or picked answers are written through this module.
     */
    private JSMDataCollection mJSMDc = null;
    /**
     * Reset when a panel starts and set by the evaluator's onPageLoaded callback; callScript only
     * calls the page while it is true.
     */
    private boolean mPageLoaded = false;

    @Override
    protected boolean isAutoSyncForm() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_mdc_app);
        setTitle(R.string.appName);
        setMainForm();
        mLstQuestionnaires = (ListView) findViewById(R.id.lstQuestionnaires);
        // Must follow the lookup of mLstQuestionnaires, since it sets the click listener on that
        // list.
        initDataCollectionViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The user and password extras are stored before the session check and any login
            // dialog; a missing extra reaches setExternalLoginParams as null.
            AppLogin.getInstance().setExternalLoginParams(extras.getString("mdcintentextrauser"), extras.getString("mdcintentextrapwd"));
        }
        // A recreated launcher keeps a logged-in user; a fresh start asks for a valid session.
        boolean loggedIn = savedInstanceState != null ? AppParams.getInstance().getBooleanValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED)
                : AppLogin.getInstance().isLoginSessionValid();
        if (!loggedIn) {
            showLoginDialog();
        } else {
            startSession();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Login, sync and logout
    // ---------------------------------------------------------------------------------------------

    /** The login dialog, no user being logged in until it ends; cancelling it closes the app. */
    private void showLoginDialog() {
        // Clearing the flag first hides the profile item on the menu redraw, and keeps onResumed
        // from starting a pending sync until someone logs in.
        AppParams.getInstance().setValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED, false);
        invalidateOptionsMenu();
        LoginDialog loginDialog = new LoginDialog(this);
        loginDialog.setLoginDialogListener(new LoginDialogListener() {
            @Override
            public void onLoggedIn(boolean sessionExpired) {
                showQuestionnaires();
                startSession();
                invalidateOptionsMenu();
            }

            @Override
            public void onCancel() {
                // Without a login the app does not go on.
                finish();
            }
        });
        loginDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frm_mdc_app, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppParams params = AppParams.getInstance();
        // Profile only with a user logged in; logout unless the custom setting hides it.
        menu.findItem(R.id.actionProfile).setVisible(params.getBooleanValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED));
        menu.findItem(R.id.actionLogout).setVisible(!params.getBooleanValue(PARAM_KEY_GUI_CUSTOM_FORCE_HIDE_LOGOUT_MENU));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSync) {
            startSync();
            return true;
        } else if (item.getItemId() == R.id.actionProfile) {
            Bundle bundle = new Bundle();
            bundle.putInt(FrmSignup.KEY_EXTRA_MODE_TYPE, FrmSignup.MODE_TYPE_EDIT);
            showForm(FrmSignup.class, 0, bundle, true, false);
            return true;
        } else if (item.getItemId() == R.id.actionLogout) {
            // Stopped before the login dialog, so no alarm starts a sync while nobody is logged
            // in.
            stopAutoSync();
            showLoginDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A data sync with its progress overlay; the list shows what it brought, and the sync's last
     * message is shown: a toast when it went through, a dialog when it failed.
     */
    public void startSync() {
        // asyncSyncData reports whether the sync started, and the overlay is shown only then; the
        // listener's callbacks come from the sync process.
        boolean started = AppSync.getInstance().asyncSyncData(this, new SyncProcessSyncDataListener() {
            // Keeps only the latest message of the sync; if none came, an empty text is what gets
            // shown.
            private String mLastMessage = "";

            @Override
            public void onSyncProcessEndSyncData(final boolean isResultOK, boolean isPredefined, boolean isAppBarChanged, int groupsSent, int photosSent, boolean isQuestionnaireChanged) {
                // The list and the toast or dialog must be updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuestionnaires();
                        if (isResultOK) {
                            showToast(mLastMessage);
                        } else {
                            showDialog(mLastMessage, getString(R.string.ok));
                        }
                    }
                });
            }

            @Override
            public void onSyncProcessStartSync() {
            }

            @Override
            public void onSyncProcessShowMessage(String message) {
                mLastMessage = message;
            }
        });
        if (started) {
            showSyncDialog();
        }
    }

    /** A sync that a push message asked for while the app was not showing runs now. */
    @Override
    protected void onResumed() {
        // Every resume rebuilds the list, so the times and counters stay current.
        showQuestionnaires();
        AppParams params = AppParams.getInstance();
        if (params.getBooleanValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED) && params.getBooleanValue(PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME)) {
            // The flag is cleared before the sync, so one request gives one sync however often the
            // form resumes afterwards.
            params.setValue(PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME, false);
            startSync();
        }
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
            // e.g. a questionnaire described as Visits with a counter of 3 reads "Visits (3)"; a
            // negative counter leaves just "Visits".
            int counter = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecordCounter(q.getIdq());
            row.put(ROW_TITLE, counter >= 0 ? q.getNormalizedDesc() + " (" + counter + ")" : q.getNormalizedDesc());
            // Second line: the formatted last access and last sync times.
            row.put(ROW_TIMES, getString(R.string.lblQuestionnaireTimes, q.getFormattedLastAccessTime(), q.getFormattedLastSyncTime()));
            rows.add(row);
        }
        mLstQuestionnaires.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{ROW_TITLE, ROW_TIMES}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    // ---------------------------------------------------------------------------------------------
    // Auto sync
    // ---------------------------------------------------------------------------------------------

    /**
     * With a user logged in: the auto sync, and the location tracker, the server clock and the
     * beacon scan as the stored settings set them (as a sync that brings the config table does).
     */
    private void startSession() {
        startAutoSync();
        // Only the three reconfigure calls are used on this SyncProcess; it runs no sync.
        SyncProcess sp = new SyncProcess(this) {
        };
        sp.reconfigureLocation();
        sp.reconfigureDateTime();
        sp.reconfigureBeacon();
    }

    /** After a login: a data sync on each alarm of the interval that synctype and syncinterval set. */
    public void startAutoSync() {
        AppAutoSyncProcess.getInstance().startSyncProcess(new AppAutoSyncProcessListener() {
            @Override
            public void onAutoSyncProcess() {
                // The auto sync passes no listener, so it shows no overlay or message and does not
                // refresh the list.
                AppSync.getInstance().asyncSyncData(FrmMdcApp.this, null);
            }
        });
    }

    /** On logout: no more auto syncs. */
    public void stopAutoSync() {
        AppAutoSyncProcess.getInstance().stopSyncProcess();
    }

    // ---------------------------------------------------------------------------------------------
    // Data collection and its script panel
    // ---------------------------------------------------------------------------------------------

    private void initDataCollectionViews() {
        mFormPanel = findViewById(R.id.llForm);
        mLblFormText = (TextView) findViewById(R.id.lblFormText);
        mWvScript = (WebView) findViewById(R.id.wvScript);
        mLstAnswerItems = (ListView) findViewById(R.id.lstAnswerItems);
        mTxtAnswer = (EditText) findViewById(R.id.txtAnswer);
        mLstQuestionnaires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDataCollection(mQuestionnaires.get(position));
            }
        });
        mLstAnswerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's varreturn, as a string, is stored as the answer; e.g. varreturn 2 is
                // saved as "2".
                setCurrentAnswer(String.valueOf(mAnswerItems.get(position).getVarreturn()));
            }
        });
        mTxtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // showCurrentAnswer's setText also fires this watcher; comparing with the stored
                // answer keeps an unchanged value from being written again with a new time stamp.
                if (!s.toString().equals(getCurrentAnswer())) {
                    setCurrentAnswer(s.toString());
                }
            }
        });
    }

    /** @return the current form's answer, or "" when it has none */
    private String getCurrentAnswer() {
        Question question = AppDataCollection.getInstance().getCurrentQuestion();
        // Also empty when no form is open, so callers can test isEmpty.
        return question == null || question.getAnswer() == null ? "" : question.getAnswer().getVal();
    }

    /** Sets the current form's answer as a script does, through JSMDc. */
    private void setCurrentAnswer(String value) {
        JSFormValue formValue = new JSFormValue();
        formValue.value = value;
        // The time of the answer, as a string of AppDateTime's current time stamp.
        formValue.dttime = String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp());
        // The value reaches JSMDc as JSON with value and dttime members, the same form a script
        // passes.
        mJSMDc.setCurrentFormValue(new Gson().toJson(formValue));
    }

    /** Opens a data collection of the questionnaire and shows its first form with the script panel. */
    public void openDataCollection(AExtQuestionnaire questionnaire) {
        try {
            AppDataCollection.getInstance().open(questionnaire);
        } catch (Exception e) {
            Log.printException(this, e);
            // A collection that fails to open leaves the list showing and the panel unchanged.
            return;
        }
        // The panel is rebuilt on every opening, before the first form is drawn.
        startScriptPanel();
        showCurrentForm();
    }

    /** Registers the script modules on the panel's WebView and loads the global script's page. */
    private void startScriptPanel() {
        // Cleared so nothing is sent to the page until the new page reports it has loaded.
        mPageLoaded = false;
        mJSEvaluator = new JSEvaluator(this, mWvScript, true, new JSEvaluatorListener() {
            @Override
            public void onPageLoaded() {
                mPageLoaded = true;
            }
        });
        // Registered on the page like the other modules, and also kept for setCurrentAnswer.
        mJSMDc = new JSMDataCollection(this, this);
        mJSEvaluator.addJavascriptInterface(mJSMDc, JSMDataCollection.getName());
        mJSEvaluator.addJavascriptInterface(new JSMCache(this, this), JSMCache.getName());
        mJSEvaluator.addJavascriptInterface(new JSMConfig(this, this), JSMConfig.getName());
        mJSEvaluator.addJavascriptInterface(new JSMSystem(this, this), JSMSystem.getName());
        mJSEvaluator.addJavascriptInterface(new JSMSummaryPdf(this, this), JSMSummaryPdf.getName());
        mJSEvaluator.addJavascriptInterface(new JSMExternalDb(this, this), JSMExternalDb.getName());
        mJSEvaluator.addJavascriptInterface(new JSMIntent(this, this), JSMIntent.getName());
        mJSEvaluator.addJavascriptInterface(new JSMUtil(this, this), JSMUtil.getName());
        mJSEvaluator.addJavascriptInterface(new JSMLocation(this, this), JSMLocation.getName());
        mJSEvaluator.addJavascriptInterface(new JSMBeacon(this, this), JSMBeacon.getName());
        // The page is the first file in appsdata under the private download folder whose name ends
        // in .html, in any letter case; listFiles gives no fixed order, so with several such files
        // which one loads is not fixed.
        File[] pages = new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME, "appsdata").listFiles();
        // With no folder, listFiles gives null, the loop does not run, no page loads and
        // callScript stays idle.
        for (int i = 0; pages != null && i < pages.length; i++) {
            if (pages[i].getName().toLowerCase().endsWith(".html")) {
                mJSEvaluator.loadFile(pages[i]);
                break;
            }
        }
    }

    /**
     * The current form (title, text and its answer: the answer items to pick one from, else a text
     * field) while a collection is open, else the questionnaires.
     */
    private void showCurrentForm() {
        AppDataCollection dc = AppDataCollection.getInstance();
        Question question = dc.getCurrentQuestion();
        // Exactly one of the questionnaire list and the form panel is visible.
        mLstQuestionnaires.setVisibility(question == null ? View.VISIBLE : View.GONE);
        mFormPanel.setVisibility(question == null ? View.GONE : View.VISIBLE);
        if (question == null) {
            setTitle(R.string.appName);
            showQuestionnaires();
        } else {
            String title = question.getTitle();
            // A form without a title shows the questionnaire's description instead.
            setTitle(title == null || title.isEmpty() ? dc.getQuestionnaire().getNormalizedDesc() : title);
            // The form text is HTML and is shown formatted.
            mLblFormText.setText(Html.fromHtml(question.getDesc()));
            showCurrentAnswer(question);
        }
    }

    private void showCurrentAnswer(Question question) {
        // Reset first, so a failed lookup or a form with no answer items leaves an empty list.
        mAnswerItems = new Vector<AnswerItem>();
        try {
            // A positive idri selects an answer item list; zero or less means a free-text answer.
            if (question.getIdri() > 0) {
                mAnswerItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getAvailableAnswerItems(question.getIdri());
            }
        } catch (Exception e) {
            Log.printException(this, e);
        }
        List<String> labels = new ArrayList<String>();
        for (AnswerItem item : mAnswerItems) {
            labels.add(item.getLabel());
        }
        mLstAnswerItems.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        mLstAnswerItems.setVisibility(question.getIdri() > 0 ? View.VISIBLE : View.GONE);
        mTxtAnswer.setVisibility(question.getIdri() > 0 ? View.GONE : View.VISIBLE);
        String answer = getCurrentAnswer();
        for (int i = 0; i < mAnswerItems.size(); i++) {
            // Checks the item whose varreturn equals the stored answer; e.g. answer "2" checks the
            // item with varreturn 2, and an empty answer checks none.
            mLstAnswerItems.setItemChecked(i, String.valueOf(mAnswerItems.get(i).getVarreturn()).equals(answer));
        }
        if (question.getIdri() <= 0) {
            // The watcher sees this text but writes nothing, as it equals the stored answer.
            mTxtAnswer.setText(answer);
        }
    }

    @Override
    protected void onSwipeRightToLeft() {
        // Swiping right to left moves forward; left to right moves back.
        moveForm(true);
    }

    @Override
    protected void onSwipeLeftToRight() {
        moveForm(false);
    }

    /**
     * The next form (past the last one the collection is saved) or the previous one; a required form
     * with no answer is not left forwards.
     */
    private void moveForm(boolean next) {
        AppDataCollection dc = AppDataCollection.getInstance();
        // Swiping does nothing with no form open or when the custom setting turns it off.
        if (dc.getCurrentQuestion() == null || AppParams.getInstance().getBooleanValue(PARAM_KEY_GUI_CUSTOM_DISABLE_SWIPE_NEXT_PREV)) {
            return;
        }
        // Only going forward is checked here: a form with required 1 and an empty answer keeps the
        // user there with a message, while going back passes.
        if (next && dc.getCurrentQuestion().getRequired() == 1 && getCurrentAnswer().isEmpty()) {
            showDialog(getString(R.string.msgAnswerRequired), getString(R.string.ok));
            return;
        }
        try {
            if (next) {
                dc.next();
            } else {
                dc.prev();
            }
        } catch (Exception e) {
            // A failing move is logged, and the form is redrawn as it now stands.
            Log.printException(this, e);
        }
        showCurrentForm();
    }

    @Override
    public void onJSMEvent(final int eventId, Object source, final Object... args) {
        // Module events can come from other threads, while the views and the page are handled on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onJSMEventOnMainThread(eventId, args);
            }
        });
    }

    private void onJSMEventOnMainThread(int eventId, Object[] args) {
        Log.println("FrmMdcApp - JSM event " + eventId);
        switch (eventId) {
            case JSMEventID.EVENT_ID_JSMDC_ABORT_COLLECTION:
                // The collection is ended, and the redraw then shows whichever view is current.
                AppDataCollection.getInstance().abort();
                showCurrentForm();
                break;
            case JSMEventID.EVENT_ID_JSMDC_SET_TITLE:
                // A full redraw recomputes the title along with the rest of the form.
                showCurrentForm();
                break;
            case JSMEventID.EVENT_ID_JSMLOCATION_ON_LOCATION:
                // Text arguments go through JSUtils.escapeJsonParameter; the others are passed as
                // callScript turns them into strings.
                callScript("EVENT_ID_JSMLOCATION_ON_LOCATION", args[0], JSUtils.escapeJsonParameter((String) args[1]), args[2], args[3]);
                break;
            case JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT:
                callScript("EVENT_ID_JSMLOCATION_ON_TIMEOUT", args[0]);
                break;
            case JSMEventID.EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS:
                AppLocation.getInstance().showMessageDeviceLocationSettings(this, null);
                break;
            case JSMEventID.EVENT_ID_JSMUTIL_START_SYNC:
                startSync();
                break;
            case JSMEventID.EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT:
                callScript("EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT", JSUtils.escapeJsonParameter((String) args[0]));
                break;
            case JSMEventID.EVENT_ID_JSMINTENT_BROADCASTRECEIVER:
                callScript("EVENT_ID_JSMINTENT_BROADCASTRECEIVER", JSUtils.escapeJsonParameter((String) args[0]),
                        JSUtils.escapeJsonParameter(new Gson().toJson(args[1])), args[2], args[3]);
                // Other event ids are only logged.
                break;
        }
    }

    /**
     * Calls the page's function with the arguments as they read in a script, once the page is
     * loaded (a call before would never be answered and hold up the ones after it); shows its error.
     */
    private void callScript(final String function, Object... args) {
        String[] jsArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // e.g. the arguments 5, true and null become "5", "true" and "null".
            jsArgs[i] = String.valueOf(args[i]);
        }
        // Calls that arrive with no panel, or before the page has loaded, are dropped, not queued
        // or replayed later.
        if (mJSEvaluator != null && mPageLoaded) {
            mJSEvaluator.callFunction(function, new JSReturnCallBack() {
                @Override
                public void onReturn(int result, boolean success) {
                }

                @Override
                public void onError(String message) {
                    JSUtils.showJSErrorDialog(FrmMdcApp.this, function, message);
                }
            }, jsArgs);
        }
    }
}
