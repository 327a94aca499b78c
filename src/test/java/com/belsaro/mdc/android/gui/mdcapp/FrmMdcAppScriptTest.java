/*
 * Drives the data-collection screen from its scripting side on a Robolectric host, checking what
 * the JavaScript modules in the page's WebView do to the current form, the database, the device
 * and the page itself. Every test starts from the same state: a seeded questionnaire is picked,
 * its first form is open and the modules are registered on the WebView. Tests either call a
 * module's Java methods directly, as the page would, or read the WebView's last loaded URL to see
 * which callback the page was sent. Work done on other threads is awaited by idling the main
 * looper. A page callback is only followed by the next one after the page answers through Result.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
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
import com.belsaro.mdc.android.advancedfeatures.script.model.JSCallFunctionResponse;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSHttpRequestResponse;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSUser;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialogActivity;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Extends the stub-server base, whose server field serves the HTTP tests and records uploads per
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmMdcAppScriptTest extends StubServerTestBase {

    /**
     * The activity under test, rebuilt for every test by the setup method.
     */
    private FrmMdcApp frm;
    /**
     * Shadow of the script WebView, used to fetch the registered modules and the last URL loaded
     * into the page.
     */
    private ShadowWebView web;
    /**
     * The app's own SQLite database, seeded in setup and queried directly by the assertions.
     */
    private SQLiteDatabase db;

    /**
     * Rows and the page file must exist before the activity is built, because the questionnaire
     * list and the page load are set up during activity setup. The page-load callbacks run before
     * the questionnaire is clicked, so the WebView client sees a finished page first.
     */
    @Before
    public void pickTheQuestionnaire() throws Exception {
        db = AppDb.getInstance().getSqliteDb();
        db.execSQL("INSERT INTO questionnaires VALUES (1, 'Visit', '', 1)");
        // Form 10 is required and has no item group (idri 0), so it takes typed text. Form 20 is
        // optional and offers group 5. The later test expects a saved value of 0 after picking the
        // second item, which is that item's varreturn.
        db.execSQL("INSERT INTO questions (idq, idd, quest, idri, qorder, required, condizione) VALUES (1, 10, 'First form', 0, 1, 1, ''), (1, 20, 'Second form', 5, 2, 0, '')");
        db.execSQL("INSERT INTO answersitems (idri, idi, label, varreturn, itemorder) VALUES (5, 1, 'Yes', 1, 1), (5, 2, 'No', 0, 2)");
        // Extra info for form 10, which getCurrentFormExtraInfo must give back unchanged.
        db.execSQL("INSERT INTO questionsext VALUES (1, 10, '{\"zone\":\"north\"}')");
        // The page file lives in the private download folder's appsdata directory, and the first
        // test checks that the loaded URL ends there.
        File appsdata = new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME, "appsdata");
        appsdata.mkdirs();
        Files.write(new File(appsdata, "global.html").toPath(), "<html></html>".getBytes());
        // setup() takes the activity through create, start and resume, so its views and the
        // WebView exist before they are looked up.
        frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        web = shadowOf((WebView) frm.findViewById(R.id.wvScript));
        web.performSuccessfulPageLoadClientCallbacks();
        ((ListView) frm.findViewById(R.id.lstQuestionnaires)).performItemClick(null, 0, 0);
    }

    /**
     * The cast is unchecked, so a wrong target type only fails with a ClassCastException where the
     * caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        return (T) web.getJavascriptInterface(name);
    }

    /**
     * Expects a query that yields one number, such as a COUNT.
     */
    private long count(String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    private String formText() {
        return ((TextView) frm.findViewById(R.id.lblFormText)).getText().toString();
    }

    /** Runs the main looper until what is asked for is there (modules answer from other threads). */
    private <T> T awaitMain(Callable<T> what) throws Exception {
        T got = null;
        // The sleep sits in the loop's update clause, so the first check happens at once and the
        // deadline is tested again after every pause.
        for (long end = System.currentTimeMillis() + 20000; got == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            got = what.call();
        }
        return got;
    }

    private Intent nextStarted() throws Exception {
        // getNextStartedActivity consumes the intent it returns, so successive calls walk through
        // the started activities in order.
        return awaitMain(() -> shadowOf(frm).getNextStartedActivity());
    }

    private String dialogTextAfter(Runnable action) throws Exception {
        // The reset comes first, so a dialog left by an earlier step cannot be taken as the answer
        // to this action.
        ShadowDialog.reset();
        action.run();
        // The cast assumes the newest dialog is a MaterialDialog; its content view holds the
        // message text.
        return awaitMain(() -> (MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** The page answers the call it was given through Result, so that the next one is loaded. */
    private void answerPage() throws Exception {
        // The Result object's class is not named here, so its setIntResult method is found by
        // reflection. setAccessible lets the call go through whatever the class's visibility is.
        Object result = web.getJavascriptInterface("Result");
        Method setIntResult = result.getClass().getMethod("setIntResult", int.class);
        setIntResult.setAccessible(true);
        setIntResult.invoke(result, 0);
        // Idling delivers the queued next callback, which the tests then read as the last loaded
        // URL.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another app of the device that takes the intents of the filter. */
    private void installActivity(String component, IntentFilter filter) {
        ComponentName name = ComponentName.unflattenFromString(component);
        // Implicit activity intents only resolve to activities whose filter carries the default
        // category, so it is added to every filter installed here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(frm.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(frm.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private String latestDialogText() {
        // Idles first so a dialog posted to the main thread is shown. Unlike dialogTextAfter,
        // nothing is reset, so an older dialog can be returned when the action showed none.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Picking the questionnaire makes form 10 current and shows its text. It titles the toolbar
     * with the questionnaire name, loads the page and stamps the questionnaire's last access time.
     */
    @Test
    public void pickingAQuestionnaireOpensItsFirstFormWithTheModules() throws Exception {
        assertEquals(10, AppDataCollection.getInstance().getCurrentQuestion().getIdd());
        assertEquals("First form", formText());
        assertEquals("Visit", frm.getToolbar().getTitle().toString());
        // Every module the page can call must be registered under exactly these names, or page
        // calls to it fail.
        for (String name : new String[] {"JSMDc", "JSMConfig", "JSMSystem", "JSMSummaryPdf", "JSMExternalDb", "JSMIntent", "JSMUtil", "JSMLocation", "JSMBeacon", "Result"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        assertTrue(web.getJavascriptInterface("JSMCache") instanceof JSMCache);
        assertTrue(web.getLastLoadedUrl().endsWith("/appsdata/global.html"));
        assertTrue(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(1).getLastAccessTime().getTime() > 0);
    }

    @Test
    public void aScriptReadsAndChangesTheFormThenAborts() {
        JSMDataCollection dc = module("JSMDc");
        assertTrue(dc.getCurrentForm().contains("\"desc\": \"First form\""));
        assertEquals("{\"zone\":\"north\"}", dc.getCurrentFormExtraInfo());
        // The value " 42 " is stored trimmed, as the assertion on "42" shows.
        dc.setCurrentFormValue("{\"value\":\" 42 \",\"dttime\":\"20240102030405\"}");
        dc.setCurrentFormReferenceValue("R7");
        dc.addCurrentFormFlag(110);
        dc.addCurrentFormFlag(140, "5");
        Question q = AppDataCollection.getInstance().getCurrentQuestion();
        assertEquals("42", q.getAnswer().getVal());
        assertEquals("R7||", q.getForcedReferenceValue());
        // Two flags build a pipe-delimited condition string, one token per flag. The second flag's
        // argument "5" ends up inside its token.
        assertEquals("|KC|LEU:5|", q.getCondizione());
        dc.removeCurrentFormFlag(110);
        // Removing one flag drops only its token and keeps the delimiters around the one left.
        assertEquals("|LEU:5|", q.getCondizione());

        dc.setCurrentFormTitle("Checks");
        assertEquals("Checks", frm.getToolbar().getTitle().toString());

        int idgr = dc.getCurrentDataCollectionIdgr();
        // Aborting with false clears the current form, shows the questionnaire list again and
        // leaves no rows for the collection's group.
        dc.abortApplication(false);
        assertNull(AppDataCollection.getInstance().getCurrentQuestion());
        assertEquals(View.VISIBLE, frm.findViewById(R.id.lstQuestionnaires).getVisibility());
        // The two counts are summed, so zero proves both the answers table and the groups table
        // are empty for that group.
        assertEquals(0, count("SELECT COUNT(*) FROM answers WHERE idgr=" + idgr) + count("SELECT COUNT(*) FROM answersgroups WHERE idgr=" + idgr));
    }

    @Test
    public void swipingPastTheLastFormSavesTheCollection() {
        JSMDataCollection dc = module("JSMDc");
        JSMCache cache = module("JSMCache");
        dc.setCurrentFormValue("{\"value\":\"42\",\"dttime\":\"20240102030405\"}");
        dc.setCurrentFormReferenceValue("R7");
        dc.addFormValueExt(10, "{\"progressivo\":1,\"key\":\"K\",\"val01\":\"a\"}");
        dc.addFormExtraValue(10, "{\"type\":2,\"value\":\"note\"}");
        dc.addFormExtraMediaValue(10, "{\"type\":3,\"path\":\"/p.jpg\"}");
        assertTrue(dc.getCurrentFormMediaPaths().contains("\"/p.jpg\""));
        cache.setValue("local", "1");
        int idgr = dc.getCurrentDataCollectionIdgr();

        // Forward, back, then forward twice: the last swipe goes past form 20, the final form, and
        // triggers the save.
        frm.onSwipeRightToLeft();
        assertEquals("Second form", formText());
        frm.onSwipeLeftToRight();
        assertEquals("First form", formText());
        frm.onSwipeRightToLeft();
        frm.onSwipeRightToLeft();

        assertNull(AppDataCollection.getInstance().getCurrentQuestion());
        // The reference set as "R7" is stored as "R7||", so the joined query gives "42|R7||".
        assertEquals("42|R7||", DatabaseUtils.stringForQuery(db, "SELECT val || '|' || refval FROM answers WHERE idq=1 AND idd=10 AND idgr=" + idgr, null));
        assertEquals("K|a", DatabaseUtils.stringForQuery(db, "SELECT keyval || '|' || val01 FROM answersext WHERE idgr=" + idgr, null));
        // One row comes from addFormExtraValue and one from addFormExtraMediaValue, both for form
        // 10.
        assertEquals(2, count("SELECT COUNT(*) FROM answersextra WHERE idd=10 AND idgr=" + idgr));
        assertEquals(1, count("SELECT COUNT(*) FROM answersgroups WHERE idq=1 AND idgr=" + idgr));
        // Ending the collection empties the local cache, so the value set before the swipes reads
        // back as "".
        assertEquals("", cache.getValue("local"));
    }

    @Test
    public void theUserTypesOrPicksTheAnswerAndARequiredFormWaitsForIt() {
        EditText text = frm.findViewById(R.id.txtAnswer);
        ListView items = frm.findViewById(R.id.lstAnswerItems);
        assertEquals(View.GONE, items.getVisibility());
        // Form 10 is required and the text box is empty, so the swipe does not move and the
        // required-answer dialog appears.
        frm.onSwipeRightToLeft();
        assertEquals("First form", formText());
        assertEquals(frm.getString(R.string.msgAnswerRequired), latestDialogText());

        text.setText("ACME");
        frm.onSwipeRightToLeft();
        // Form 20 has an item group, so the text box is hidden and the item list is shown instead.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("No", items.getAdapter().getItem(1));
        // Position 1 is the "No" item, whose varreturn is 0.
        items.performItemClick(null, 1, 1);
        frm.onSwipeLeftToRight();
        assertEquals("ACME", text.getText().toString());
        frm.onSwipeRightToLeft();
        // Coming back to form 20 restores the pick at position 1.
        assertEquals(1, items.getCheckedItemPosition());

        int idgr = AppDataCollection.getInstance().getCurrentIdgr();
        frm.onSwipeRightToLeft();
        // The subquery orders by idd, so group_concat joins form 10's text before form 20's item
        // value, giving "ACME,0".
        assertEquals("ACME,0", DatabaseUtils.stringForQuery(db, "SELECT group_concat(val) FROM (SELECT val FROM answers WHERE idgr=" + idgr + " ORDER BY idd)", null));
    }

    @Test
    public void aScriptEventBeforeThePageIsLoadedDoesNotHoldUpTheLaterOnes() {
        JSMUtil util = module("JSMUtil");
        util.fireHtmlPanelEvent("{}");
        // Moves the main looper's clock on by 600 ms, so delayed work that is due runs.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        util.fireHtmlPanelEvent("{\"n\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:Result.setIntResult(EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT("));
        assertTrue(web.getLastLoadedUrl().contains("\"n\":2"));
    }

    @Test
    public void swipesDoNotMoveWhenTheSettingDisablesThem() {
        AppParams.getInstance().setValue(AppParams.ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_SWIPE_NEXT_PREV, 1);
        frm.onSwipeRightToLeft();
        assertEquals("First form", formText());
    }

    @Test
    public void cacheKeepsGlobalAndLocalValuesAndTheSyncEmptiesTheGlobalOnes() {
        JSMCache cache = module("JSMCache");
        cache.setGlobalValue("g", " v1 ");
        cache.setValue("l", "v2");
        assertEquals("v1", cache.getGlobalValue("g"));
        assertEquals("v2", cache.getValue("l"));
        JSMCache.clearGlobalCache();
        assertEquals("", cache.getGlobalValue("g"));
        assertEquals("v2", cache.getValue("l"));
    }

    @Test
    public void configGivesTheLoggedUserAndSetsTheSyncType() {
        AppLogin.getInstance().setUserParams("mario", "pw");
        AppLogin.getInstance().setUserParamsExt("Mario", "Rossi", "m@x.it", "");
        AppParams.getInstance().setValue(AppParams.ParamsKeys.PARAM_KEY_SERVER_IDAGENTE, "77");
        JSMConfig config = module("JSMConfig");
        JSUser user = new Gson().fromJson(config.getLoggedUser(), JSUser.class);
        assertEquals("mario 77 Mario Rossi m@x.it", user.userId + " " + user.userIdgr + " " + user.name + " " + user.surname + " " + user.email);
        config.setSyncType(2);
        assertEquals(2, AppParams.getInstance().getIntValue("synctype"));
    }

    @Test
    public void externalDbIsCreatedWrittenAndReadButNotTheAppsOwn() {
        JSMExternalDb edb = module("JSMExternalDb");
        String def = edb.getDbDefinition(new File(frm.getFilesDir(), "ext.db").getPath(), false, true);
        assertTrue(edb.execSQL(def, "CREATE TABLE t (a TEXT, b TEXT)"));
        assertTrue(edb.execSQL(def, "INSERT INTO t VALUES ('x', NULL)"));
        assertEquals("[{\"a\":\"x\",\"b\":\"\"}]", edb.select(def, "SELECT a, b FROM t"));

        // Asking for the app's own database gives a definition with ok false and shows a refusal
        // dialog. A select through that definition then returns an empty array.
        String own = edb.getDbDefinition(frm.getDatabasePath(AppDb.DB_NAME).getPath(), true, false);
        assertTrue(own.contains("\"ok\": false"));
        assertTrue(latestDialogText().contains("You can't open internal database"));
        assertEquals("[]", edb.select(own, "SELECT * FROM answers"));
    }

    @Test
    public void systemCopiesAndWritesFilesAndSummaryPdfKeepsItsFields() throws Exception {
        JSMSystem system = module("JSMSystem");
        File a = new File(frm.getFilesDir(), "a.txt");
        File b = new File(frm.getFilesDir(), "b.txt");
        assertTrue(system.writeTextFile(a.getPath(), "hello"));
        assertTrue(system.copyFile(a.getPath(), b.getPath()));
        assertEquals("hello", new String(Files.readAllBytes(b.toPath())));
        assertFalse(system.copyFile(new File(frm.getFilesDir(), "none").getPath(), b.getPath()));

        JSMSummaryPdf pdf = module("JSMSummaryPdf");
        pdf.setField("name", "Mario", 1);
        pdf.setShowPages("1-2");
        assertEquals("name=Mario 1-2", pdf.getFieldList().get(0).getName() + "=" + pdf.getFieldList().get(0).getValue() + " " + pdf.getShowPages());
    }

    @Test
    public void broadcastRoundTripAndTimeoutReachThePageOneCallAtATime() throws Exception {
        // Lets 600 ms of delayed main-thread work run before the request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        JSMIntent intent = module("JSMIntent");

        // Callback id 7 with a 5000 ms timeout; the extras array becomes one string extra per
        // name.
        assertEquals(JSMIntent.RESULT_OK, intent.sendBroadcast("mdc.REQUEST", "[{\"name\":\"q\",\"value\":\"1\"}]", "mdc.REPLY", 7, 5000));
        List<Intent> sent = shadowOf(App.getInstance()).getBroadcastIntents();
        assertEquals("1", sent.get(sent.size() - 1).getStringExtra("q"));
        // The first request is still waiting for its reply, so a second one is refused as busy.
        assertEquals(JSMIntent.RESULT_BUSY, intent.sendBroadcast("mdc.OTHER", ""));
        App.getInstance().sendBroadcast(new Intent("mdc.REPLY").putExtra("a", "ok"));
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets the reply action, the reply extras as a name and value array, the id 7 and
        // false, meaning it was not a timeout.
        String reply = "javascript:Result.setIntResult(EVENT_ID_JSMINTENT_BROADCASTRECEIVER('mdc.REPLY','[{\"name\":\"a\",\"value\":\"ok\"}]',7,false));";
        assertEquals(reply, web.getLastLoadedUrl());

        // The timeout's call waits until the page answers the first one through Result
        intent.sendBroadcast("mdc.REQUEST", "", "mdc.REPLY", 9, 50);
        // Sleeps well past the 50 ms timeout before idling. The assertion then shows the page
        // still holds only the first reply call.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reply, web.getLastLoadedUrl());
        answerPage();
        // Once the page answers, the timed-out call for id 9 is loaded with empty extras and true.
        assertTrue(web.getLastLoadedUrl().endsWith("('mdc.REPLY','[]',9,true));"));

        // An error of the page goes to that call's callback, which shows it
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "page", 3, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(latestDialogText().contains("boom"));
    }

    @Test
    public void pageLinksDialAndOpenAPdfInFrmPdfView() throws Exception {
        File pdf = new File(frm.getFilesDir(), "doc.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) frm.findViewById(R.id.wvScript), "tel:0123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(frm).getNextStartedActivity().getAction());

        web.getWebViewClient().shouldOverrideUrlLoading((WebView) frm.findViewById(R.id.wvScript), "file://" + pdf.getPath());
        Intent shown = nextStarted();
        assertTrue(web.getLastLoadedUrl().endsWith("/appsdata/global.html"));
        assertEquals(FrmPdfView.class.getName(), shown.getComponent().getClassName());
        // The copy's path reaches FrmPdfView as the pdffilepath extra, and the viewer's toolbar
        // shows the file name.
        File copy = new File(shown.getStringExtra("pdffilepath"));
        assertEquals(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "doc.pdf"), copy);
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(copy.toPath())));
        assertEquals("doc.pdf", Robolectric.buildActivity(FrmPdfView.class, shown).setup().get().getToolbar().getTitle().toString());
    }

    @Test
    public void thePageReadsNoOtherFilesAndOnlyLocalPagesGetTheLocation() {
        WebSettings settings = ((WebView) frm.findViewById(R.id.wvScript)).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        final StringBuilder granted = new StringBuilder();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.append(origin).append('=').append(allow).append(' ');
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", callback);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
        assertEquals("file://=true https://example.com=false ", granted.toString());
    }

    @Test
    public void aSavedCollectionIsUploadedByTheSyncThatAScriptStarts() throws Exception {
        JSMDataCollection dc = module("JSMDc");
        dc.setCurrentFormValue("{\"value\":\"42\",\"dttime\":\"20240102030405\"}");
        int idgr = dc.getCurrentDataCollectionIdgr();
        frm.onSwipeRightToLeft();
        frm.onSwipeRightToLeft();

        ((JSMUtil) module("JSMUtil")).startSync();
        assertEquals(ProgressDialogActivity.class.getName(), shadowOf(frm).getNextStartedActivity().getComponent().getClassName());
        ListView list = frm.findViewById(R.id.lstQuestionnaires);
        // Waits until the questionnaire list shows two entries, which is taken as the sign that
        // the sync has finished.
        assertNotNull(awaitMain(() -> list.getAdapter().getCount() == 2 ? list : null));
        // The uploaded text holds a record with the group id, form 10 and value 42, separated by
        // the "|?|" token.
        assertTrue(server.uploads.get("demo@example.com").get(0).contains("V=1|?|" + idgr + "|?|10|?|42|?|"));
    }

    @Test
    public void httpRequestAndServerFunctionReachTheServerUnlessTheNetworkIsOff() {
        JSMUtil util = module("JSMUtil");
        String url = server.getBaseUrl() + "/lib/global.html";
        JSHttpRequestResponse page = new Gson().fromJson(util.httpRequest(url, "", "", "", "", 5000), JSHttpRequestResponse.class);
        assertTrue(page.code == 200 && page.body.contains("<title>MDC</title>"));
        JSCallFunctionResponse echo = new Gson().fromJson(util.callFunction("echo", "{\"a\":1}"), JSCallFunctionResponse.class);
        assertEquals("1 {\"a\":1}", echo.responseCode + " " + echo.responseData);

        // Clearing the active network info is what the module sees as the network being off.
        shadowOf((ConnectivityManager) frm.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(util.httpRequest(url, "", "", "", "", 5000).contains("\"code\": -1"));
        assertTrue(util.callFunction("echo", "{}").contains("\"responseCode\": -1"));
    }

    @Test
    public void otherAppsGetTheirIntentsAndABroadcastItsTypedExtras() throws Exception {
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        for (String scheme : new String[] {"geo", "google.navigation", "https"}) viewer.addDataScheme(scheme);
        installActivity("com.google.android.apps.maps/.Maps", viewer);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installActivity("com.belsaro.mdc.android.gui.sales/.Main", launcher);
        AppLogin.getInstance().setUserParams("mario", "pw");
        JSMUtil util = module("JSMUtil");

        util.makeCall("0123");
        assertEquals("tel:0123", nextStarted().getDataString());
        util.showMap("Via Roma 1");
        // The address is URL-encoded into a geo query, so spaces become "+".
        assertEquals("geo:0,0?q=Via+Roma+1", nextStarted().getDataString());
        util.navigateTo(45.5, 9.0);
        // Latitude and longitude go into the navigation query as "lat,lon".
        assertEquals("google.navigation:q=45.5,9.0", nextStarted().getDataString());
        util.openWebUrl("https://example.com");
        assertEquals("https://example.com", nextStarted().getDataString());
        // The name "Sales" resolves to a package ending in ".sales". The logged user's name and
        // password travel as extras.
        util.showMdcApp("Sales");
        Intent app = nextStarted();
        assertEquals("com.belsaro.mdc.android.gui.sales mario pw", app.getComponent().getPackageName() + " "
                + app.getStringExtra("mdcintentextrauser") + " " + app.getStringExtra("mdcintentextrapwd"));

        // No package for "Stock" is installed, so a dialog offers the download. Its positive
        // button opens the store page for that package.
        assertEquals(frm.getString(R.string.msgMdcAppNotFoundDownloadIt), dialogTextAfter(() -> util.showMdcApp("Stock")));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.belsaro.mdc.android.gui.stock", nextStarted().getDataString());

        // The JSON is not strict: keys and strings are unquoted or single-quoted. Each extra keeps
        // its JSON type (string, boolean, double, int), and the flags array becomes the intent
        // flags.
        util.sendBroadcast("{intentName:'mdc.SCAN',intentExtras:{s:'a',b:true,d:1.5,n:2},intentFlags:[32]}");
        List<Intent> sent = shadowOf(App.getInstance()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("mdc.SCAN a true 1.5 2 32", scan.getAction() + " " + scan.getStringExtra("s") + " "
                + scan.getBooleanExtra("b", false) + " " + scan.getDoubleExtra("d", 0) + " " + scan.getIntExtra("n", 0) + " " + scan.getFlags());
    }

    @Test
    public void aDocumentIsDownloadedAndOpenedAndItsCopyServesWhenTheDownloadFails() throws Exception {
        // The MIME type is found from the extension, so "html" must map to text/html for the view
        // intent's type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        installActivity("com.example.viewer/.Viewer", new IntentFilter(Intent.ACTION_VIEW, "text/html"));
        JSMUtil util = module("JSMUtil");

        util.openDocument(server.getBaseUrl() + "/lib/global.html");
        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", view.getType());
        assertTrue(view.getDataString().endsWith("/global.html"));
        File copy = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "global.html");
        // The copy must match the stub server's seed file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/mdcstub/seed/lib/global.html").toPath()), Files.readAllBytes(copy.toPath()));

        // The "/gone" path does not exist on the stub server, so the download fails. The file name
        // is the same, so the earlier copy is still opened.
        util.openDocument(server.getBaseUrl() + "/gone/global.html");
        assertNotNull(nextStarted());
        assertEquals(frm.getString(R.string.msgUnableVerifyMoreRecentDoc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesAreSavedFromBase64OnlyInsideTheDownloadFolder() throws Exception {
        JSMUtil util = module("JSMUtil");
        assertEquals("/note.txt", util.saveFile("note.txt", "aGVsbG8="));
        assertEquals("hello", new String(Files.readAllBytes(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "note.txt").toPath())));
        assertEquals("", util.saveFile("../note.txt", "aGVsbG8="));
        assertFalse(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "../note.txt").exists());
    }

    @Test
    public void aTonePlaysAndTheDeviceVibrates() {
        JSMUtil util = module("JSMUtil");
        util.playTone(1);
        util.vibrate(300);
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(300, shadowOf((Vibrator) frm.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aLookupRowIsPrintedOnThePairedPrinterElseTheBluetoothErrorIsShown() throws Exception {
        db.execSQL("INSERT INTO tabgendef (tabname, descidx1, printtitle, printsubtitle) VALUES ('shelf', 'Fruit', 'Shelf', 'North')");
        db.execSQL("INSERT INTO tabgen (tabname, elementid, val1) VALUES ('shelf', 'S1', 'Apples')");
        AppParams.getInstance().setValue("printerid", "P1");
        // The connect permission is granted up front, so only the adapter state decides which
        // message appears.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        JSMUtil util = module("JSMUtil");
        Runnable print = () -> util.printBtTabgenDetail("shelf", "S1");

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(frm.getString(R.string.msgBTUnsupported), dialogTextAfter(print));
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        assertEquals(frm.getString(R.string.msgBTOff), dialogTextAfter(print));
        adapter.setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        adapter.setBondedDevices(new HashSet<>(Collections.singleton(printer)));
        // The bonded device has no name yet, so the printer "P1" is not found.
        assertEquals(frm.getString(R.string.msgBTPrinterNotFound, "P1"), dialogTextAfter(print));

        shadowOf(printer).setName("P1");
        print.run();
        byte[] got = new byte[1024];
        // The shadow device gives its socket's output back through a sink, so the bytes sent to
        // the printer can be read back.
        int n = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink().read(got);
        // The output is the print title, then the subtitle, a blank line, the descidx1 label with
        // val1, a blank line, the element id with val1, and closing blank lines.
        assertEquals("Shelf\nNorth\n\nFruit: Apples\n\nS1 Apples\n\n\n", new String(got, 0, n, StandardCharsets.UTF_8));
    }

    /** The host's geocoder, knowing a one-line address with an apostrophe. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Gives the same single address whatever coordinates and maximum are asked for. The
         * apostrophe in the street line checks how the address is escaped on its way to the page.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ITALY);
            address.setAddressLine(0, "Via dell'Orto 3");
            address.setLocality("Torino");
            address.setCountryName("Italia");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void theLocationReachesThePageWithItsAddressElseItsTimeout() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) frm.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        JSMLocation location = module("JSMLocation");

        // Id 8 with a 50 ms timeout; no fix is simulated, so 100 ms later the page gets the
        // timeout for id 8.
        location.getLocation(8, -1, 50);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("javascript:Result.setIntResult(EVENT_ID_JSMLOCATION_ON_TIMEOUT(8));", web.getLastLoadedUrl());
        // Answering releases the queue, so the next callback can reach the page.
        answerPage();

        location.getLocation(7, -1, 5000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.0);
        lm.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The address is joined as street line, locality and country with ", ". The apostrophe is
        // escaped with a backslash so the JavaScript string stays closed.
        assertEquals("javascript:Result.setIntResult(EVENT_ID_JSMLOCATION_ON_LOCATION(7,'Via dell\\'Orto 3, Torino, Italia',45.5,9.0));", web.getLastLoadedUrl());

        location.showMessageDeviceLocationSettings();
        assertEquals(frm.getString(R.string.msgLocationDisabled), latestDialogText());
    }

    @Test
    public void beaconsStayOffForScriptsWhileTheirAutostartFlagIsKept() {
        JSMBeacon beacons = module("JSMBeacon");
        beacons.startScanning();
        assertEquals("", beacons.getCurrentBeaconsList());
        beacons.setAutoStartWhenMdcStart(true);
        assertTrue(AppParams.getInstance().getBooleanValue("autostartbeacons"));
    }
}
