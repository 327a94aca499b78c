/*
 * Runs the app's server operations by handing itself as listener to a new Sync object and turning
 * Sync's callbacks into progress messages and end notifications for registered
 * SyncProcessListeners. These operations are data sync, login, device id registration, signup,
 * user profile update and server function calls. A data sync is guarded by a static busy flag
 * shared by all instances. Its start handler opens a database transaction and snapshots the app
 * bar setting, its error handlers record the last error text, and its end handler either commits
 * and post-processes the data or rolls the transaction back. When the server lists included
 * library files, they are fetched one at a time before the success path runs, and the six end
 * handlers finish by clearing the busy flag and posting a SyncEvent.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMCache;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;
import com.belsaro.mdc.android.model.util.FinishCallback;
import com.belsaro.mdc.android.sound.BeepManager;
import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SignupExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

abstract public class SyncProcess implements AppParams.ParamsKeys,
		SyncClientSyncDataListener, SyncClientLoginListener,
		SyncClientCmRegisterListener, SyncClientSignupListener,
		SyncClientUpdateUserProfileListener, SyncClientCallFunctionListener {

	private static final boolean DETAILED_SYNC_MESSAGE = false;

	/**
	 * Used for string resources, sounds and resource downloads. reconfigureLocation and
	 * reconfigureBeacon also cast it to FrmModel to ask for permissions, so those two start
	 * nothing unless the context is an FrmModel.
	 */
	private Context mContext = null;
	/**
	 * Static, so it is shared by every SyncProcess. asyncStartSync refuses to start while it is
	 * true, and the end handlers below set it back to false. Only asyncStartSync sets it to true.
	 */
	private static final AtomicBoolean mSyncNow = new AtomicBoolean(false);
	/**
	 * Text of the most recent data sync error, written by the onSCL...Error handlers and appended
	 * to the failure message in endSyncKo.
	 */
	private String mLastErrorMsg = "";
	/**
	 * Every access, including each notification loop, is synchronized on this vector, so
	 * registering from another thread waits while a notification loop runs.
	 */
	final private Vector<SyncProcessListener> mListOfSyncProcessListener = new Vector<SyncProcessListener>();
	/**
	 * Value of guicustomenableappbar captured in onSCLStartSync; endSyncOk compares it with the
	 * value after the sync to report appBarChanged.
	 */
	private boolean mConfigEnableAppBarBeforeSync = false;
	/**
	 * String form of the beacon parameters, captured in onSCLStartSync.
	 */
	private String mConfigBeaconBeforeSync = "";
	/**
	 * A one-element vector whose slot 0 counts finished downloads. It is a field so the anonymous
	 * download callback can update it between calls, and it is created anew for each download run.
	 */
	private Vector<Integer> mResourceIdx = null;

	/**
	 * Costruttore della classe SyncProcess, da utilizzare per creare un nuovo
	 * thread di sincronizzazione.
	 * 
	 * @param context
	 *            Il contesto dell'applicazione
	 * 
	 * @see SyncProcessLoginListener
	 * @see SyncProcessSyncDataListener
	 * @see SyncProcessUpdateUserProfileListener
	 * @see SyncProcessCmRegisterListener
	 * @see SyncProcessSignupListener
	 * @see SyncProcessCallFunctionListener
	 */
	public SyncProcess(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Esegue la sincronizzazione dati su un nuovo thread.
	 * 
	 * @see SyncProcessSyncDataListener
	 */
	public void asyncStartSync() {
		// While a data sync is running, a further request is dropped with a log line rather than
		// queued.
		if (mSyncNow.get()) {
			Log.println("Sync running. You can't start one more sync.");
			return;
		}
		mSyncNow.set(true);
		// Clears the error text of an earlier run so endSyncKo reports only errors from this one.
		mLastErrorMsg = "";
		// Sync reports progress back through the onSCL... methods of this object, ending in
		// onSCLEndSync.
		new Sync(mContext).asyncSyncData(this);
	}

	/**
	 * Esegue il processo di login su un nuovo thread.
	 * 
	 * @see SyncProcessLoginListener
	 * 
	 */
	public void asyncStartLogin() {
		// Unlike asyncStartSync, this neither checks nor sets the busy flag; results arrive in the
		// onSCLL... handlers.
		new Sync(mContext).asyncLogin(this);
	}

	/**
	 * Registrazione dell'id del dispositivo (CmId).
	 * 
	 * @see SyncProcessCmRegisterListener
	 */
	public void asyncStartCmRegister() {
		// Results arrive in the onSCLR... handlers; onSCLREndSync passes the outcome to
		// SyncProcessCmRegisterListener instances.
		new Sync(mContext).asyncRegisterCmId(this);
	}

	/**
	 * Esegue il processo di signup su un nuovo thread.
	 * 
	 * @see SyncProcessSignupListener
	 * 
	 */
	public void asyncStartSignup() {
		// Results arrive in the onSCLS... handlers, ending with onSCLSEndSync.
		new Sync(mContext).asyncSignup(this);
	}

	/**
	 * Invia al server eventuali modifiche del profilo utente.
	 * 
	 * @see SyncProcessUpdateUserProfileListener
	 */
	public void asyncStartUpdateUserProfile() {
		// Results arrive in the onSCLUUP... handlers, and the end handler forwards only the
		// reserved flag to SyncProcessUpdateUserProfileListener instances.
		new Sync(mContext).asyncUpdateUserProfile(this);
	}

	/**
	 * Esegue una call function al server; il risultato viene passato ai
	 * listener.
	 * 
	 * @param params
	 *            I parametri da passare alla funzione.
	 * 
	 * @see SyncProcessCallFunctionListener
	 */
	public void callFunction(String functionName, String params) {
		// The result code and content come back in onSCFLEndSync, which forwards them to
		// SyncProcessCallFunctionListener instances.
		new Sync(mContext).callFunction(functionName, params, this);
	}

	// ------------------------------------------------------------------------
	// Gestione SyncProcessListener listener
	// ------------------------------------------------------------------------
	public void addSyncProcessListener(SyncProcessListener listener) {
		synchronized (mListOfSyncProcessListener) {
			// Removing an already present listener before adding it keeps the list free of
			// duplicates. It also moves a re-added listener to the end, so that listener is
			// notified last.
			if (mListOfSyncProcessListener.contains(listener))
				mListOfSyncProcessListener.remove(listener);
			mListOfSyncProcessListener.add(listener);
		}
	}

	public void removeSyncProcessListener(SyncProcessListener listener) {
		synchronized (mListOfSyncProcessListener) {
			// Removing a listener that was never registered does nothing.
			if (mListOfSyncProcessListener.contains(listener))
				mListOfSyncProcessListener.remove(listener);
		}
	}

	// ------------------------------------------------------------------------

	public String getLastErrorMessage() {
		// Holds the last data sync error until the next asyncStartSync clears it; the login and
		// other flows do not write it.
		return mLastErrorMsg;
	}

	// ------------------------------------------------------------------------
	// Visualizza i messaggi di info su progress dialog e dispara l'evento
	// ------------------------------------------------------------------------
	private void showMessage(String message) {
		synchronized (mListOfSyncProcessListener) {
			// Forwards the text to every registered non-null listener; this class itself displays
			// nothing.
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessShowMessage(message);
			}
		}
	}

	// ------------------------------------------------------------------------
	// Riproduce il suono di notifica al completamento dell'operazione
	// ------------------------------------------------------------------------
	private void playNotificationSound(boolean addDelay) {
		// With addDelay the beep gets 2000 as its delay argument, otherwise 0; endSyncOk passes
		// true.
		new BeepManager(mContext).beep(BeepManager.BeepType.NOTIFICATION,
				addDelay ? 2000 : 0);
	}

	// ------------------------------------------------------------------------
	// Ricarica la configurazione della localizzazione
	// ------------------------------------------------------------------------
	public void reconfigureLocation() {
		// Parameters are reloaded first so the enable check below sees the configuration just
		// synced.
		LocationParams.getInstance().reload();
		final AppLocation appLocation = AppLocation.getInstance();
		// The unconditional stop means a tracker disabled by the new configuration stays off. It
		// is restarted only after the permission is granted.
		appLocation.stopLocationTracker();

		// Verifico l'abilitazione
		if (appLocation.isLocationTrackerEnabled()) {
			try {
				// If the context is not an FrmModel, the cast throws, the catch below swallows it
				// and the tracker stays stopped.
				final FrmModel frmModel = (FrmModel) mContext;
				frmModel.getPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
						0, new FrmModel.RequestPermessionCallback() {
							@Override
							public void onPermissionGranted(int requestCode) {
								// With permission granted but device location off, the settings
								// prompt is shown (on the UI thread: a sync gets here on its own
								// thread) and the tracker is not started.
								if (!appLocation.isLocationEnabled(""))
									frmModel.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											appLocation.showMessageDeviceLocationSettings(
													frmModel, null);
										}
									});
								else
									appLocation.startLocationTracker();
							}

							// A denied permission leaves the tracker stopped.
							@Override
							public void onPermissionDenied(int requestCode) {
							}
						});
			} catch (Exception exc) {
			}
		}
	}

	// ------------------------------------------------------------------------
	// Ricarica la configurazione del clock
	// ------------------------------------------------------------------------
	public void reconfigureDateTime() {
		// Called from endSyncOk only when the configuration table was among the tables received.
		AppDateTime.getInstance().refresh();
	}

	// ------------------------------------------------------------------------
	// Ricarica la configurazione del Beacon
	// ------------------------------------------------------------------------
	public void reconfigureBeacon() {
		// Beacon parameters are reloaded before the enable check, as in reconfigureLocation.
		BeaconParams.getInstance().reload();
		final AppBeacon appBeacon = AppBeacon.getInstance();
		// The forced stop means the beacon runs again only under the new configuration, and only
		// after the coarse location permission is granted.
		appBeacon.stopBeacon(true); // Force stop
		// Verifico l'abilitazione
		if (appBeacon.isBeaconEnabled()) {
			try {
				// A context that is not an FrmModel makes this cast fail; the exception is
				// swallowed and the beacon stays stopped.
				FrmModel frmModel = (FrmModel) mContext;
				frmModel.getPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, 0,
						new FrmModel.RequestPermessionCallback() {
							@Override
							public void onPermissionGranted(int requestCode) {
								appBeacon.startBeaconIfRequired();
							}

							@Override
							public void onPermissionDenied(int requestCode) {
							}
						});
			} catch (Exception exc) {
			}
		}
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe Sync
	// ------------------------------------------------------------------------
	@Override
	public void onSCLStartSync() {
		// Posts the start event, then snapshots the app bar setting and beacon parameters so the
		// end of the sync can tell what changed. The matching SyncEvent(2) is posted when the flow
		// ends.
		EventBus.getDefault().post(new SyncEvent(1));
		// Memorizzo il valore della configurazione guicustomenableappbar
		mConfigEnableAppBarBeforeSync = AppParams.getInstance()
				.getBooleanValue("guicustomenableappbar");
		// Memorizzo il valore della configurazione beacon
		mConfigBeaconBeforeSync = BeaconParams.getInstance().toString();
		// Listeners learn of the start before the first progress message is sent.
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
		// The transaction opened here spans the whole data sync and stays open across the Sync
		// callbacks. endSyncOk commits it, and endSyncKo ends it without marking success, which on
		// Android's SQLiteDatabase rolls back every change made inside it.
		AppDb.getInstance().getSqliteDb().beginTransaction();
	}

	@Override
	public void onSCLStartConnect() {
		// The connect, upload, download, load and unload phases all show the same generic text;
		// table names and sizes are not shown.
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLStartUpload() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLStartDownload() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLStartLoadData() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLStartUnloadData() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLUnloadData(String tableLabel, int dataSize) {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));
	}

	@Override
	public void onSCLUploadFile(String fileName) {
		// Only file uploads name what is being sent, as the upload text followed by a space and
		// the file name.
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncUploadPhoto)
				+ " " + fileName);
	}

	@Override
	public void onSCLLoadData(String tableLabel, int dataSize) {
	}

	@Override
	public void onSCLConnectError() {
		// Each error handler shows its text at once and also keeps it in mLastErrorMsg. A later
		// error overwrites an earlier one, so endSyncKo reports only the last.
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncConnectError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncConnectError);
	}

	@Override
	public void onSCLLoginError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncLoginError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncLoginError);
	}

	@Override
	public void onSCLUploadError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncUploadError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncUploadError);
	}

	@Override
	public void onSCLServerLoadDataError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncServerLoadDataError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncServerLoadDataError);
	}

	@Override
	public void onSCLServerUnloadDataError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncServerUnloadDataError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncServerUnloadDataError);
	}

	@Override
	public void onSCLDownloadError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncDownloadError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncDownloadError);
	}

	@Override
	public void onSCLLoadDataError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncLoadDataError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncLoadDataError);
	}

	@Override
	public void onSCLUnloadDataError() {
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncClientUnloadDataError));
		mLastErrorMsg = mContext.getResources().getString(
				R.string.msgSyncClientUnloadDataError);
	}

	@Override
	public void onSCLExceptionMessage(Throwable exc, String methodName) {
		// The exception is logged and added to the sync log as a failed entry tagged with the
		// method name, but it does not by itself set mLastErrorMsg or end the sync.
		Log.printException("SyncProcess.onSCLExceptionMessage", exc);
		AppSyncLog appSyncLog = AppSyncLog.getInstance();
		appSyncLog.addSyncLog(appSyncLog.new LogSync(false,
				"Exception", exc.getMessage() + " [" + methodName + "]"));
	}

	/**
	 * Final data sync callback: it chooses endSyncOk or endSyncKo, records a usage timestamp and
	 * clears the busy flag. When the server result is OK and included library files are listed,
	 * the outcome depends on their download, and a failure there turns an OK sync into endSyncKo,
	 * which rolls the transaction back. This method does not itself wait on the download callback
	 * before moving on to the usage record and the flag reset.
	 */
	@Override
	public void onSCLEndSync(final boolean mdcserver_ok, final boolean mdcserver_notificationSound,
			final boolean mdcserver_incremental, final String mdcserver_globalscript,
			final boolean mdcserver_predefined, final Vector<String> listOfTableReceived,
			final Vector<Integer> listOfQuestionnaireIdSended,
			final Vector<Integer> listOfGroupsIdSended, final int listOfPhotoSended,
			final IncludedLibFile[] includedLibFileList) {
		// Se ci sono file da includere, li scarica prima di chiudere il sync
		if (mdcserver_ok) {
			if (includedLibFileList != null && includedLibFileList.length > 0) {
				downloadMdcGlobalScriptAndResources(includedLibFileList,
						new FinishCallback() {
							@Override
							public void onFinish(boolean result) {
								if (result)
									endSyncOk(mdcserver_notificationSound,
											mdcserver_predefined,
											listOfTableReceived,
											listOfQuestionnaireIdSended,
											listOfGroupsIdSended,
											listOfPhotoSended);
								else
									endSyncKo(mdcserver_predefined,
											listOfGroupsIdSended,
											listOfPhotoSended);
							}
						});
			} else {
				endSyncOk(mdcserver_notificationSound, mdcserver_predefined,
						listOfTableReceived, listOfQuestionnaireIdSended,
						listOfGroupsIdSended, listOfPhotoSended);
			}
		} else {
			// A failed server result skips the library download entirely.
			endSyncKo(mdcserver_predefined, listOfGroupsIdSended,
					listOfPhotoSended);
		}
		
		// MEMORIZZO L'USO DI SYNC
		try {
			// Each finished data sync, OK or failed, adds its timestamp to syncusagedata, a JSON
			// array kept newest first. Any failure in this block is ignored, so it never affects
			// the sync result.
			AppParams appParams = AppParams.getInstance();
			// recupero i parametri
			String json = appParams.getStringValue("syncusagedata");
			Gson gson = new Gson();
			Vector<String> recordsList = null;
			// Missing or malformed JSON leaves the list null, and a fresh list is started below.
			try { recordsList = gson.fromJson(json, Vector.class);
			} catch (Exception ignore) {}
			// istanzio se necessario
			if (recordsList == null) {
				recordsList = new Vector<String>();
			}
			// aggiungo alla lista dei parametri
			recordsList.insertElementAt(String.valueOf(AppDateTime.getTimeStampFromDate(new Date())), 0);
			// se è troppo grande lo riduco
			final int maxSyncsList = 20;
			// New entries go to index 0, so the oldest sit at the end and are the ones dropped.
			// With a list already capped at 20, the insert makes 21 entries; the loop then runs
			// once with i = 20, removes index 20 and leaves 20.
			if (recordsList.size() > maxSyncsList) {
				for (int i = maxSyncsList; i <= recordsList.size(); i++) 
					recordsList.removeElementAt(maxSyncsList); // i vari record si spostano a sinistra di una posizione
			}
			// aggiungo i parametri
			appParams.setValue("syncusagedata", gson.toJson(recordsList));
		
		} catch (Exception e) {}
		
		// SYNC FINITO
		mSyncNow.set(false); // Torna sempre allo stato precedente
		// mSyncNow is cleared before this event, so a listener reacting to it can start a new
		// sync.
		EventBus.getDefault().post(new SyncEvent(2));
	}

	/**
	 * Eseguito al termine del thread sync
	 */
	private void endSyncOk(boolean mdcserver_notificationSound,
			boolean mdcserver_predefined, Vector<String> listOfTableReceived,
			Vector<Integer> listOfQuestionnaireIdSended,
			Vector<Integer> listOfGroupsIdSended,
			int photosSent) {

		// Success path: commits the sync transaction, stores the success flag and time, clears
		// local tables, reapplies configuration when needed and notifies data sync listeners.
		AppSyncLog appSyncLog = AppSyncLog.getInstance();

		// Chiude la transazione
		AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
		// setTransactionSuccessful must come before endTransaction, otherwise the data written
		// since onSCLStartSync would be rolled back. The steps after this run outside that
		// transaction.
		AppDb.getInstance().getSqliteDb().endTransaction();

		// Salva i valori
		AppParams appParams = AppParams.getInstance();
		// The parameters are re-read before they are written and read below.
		appParams.reload();
		appParams.setValue("lastsyncdone", true); // Avvenuta con successo
		// lastsyncdatedone is set only here, so a failed sync leaves the previous success time in
		// place.
		appParams.setValue("lastsyncdatedone", AppDateTime.getTimeStampFromDate((new Date())));

		// Remote logging follows the remotelogenabled parameter as it stands after the sync.
		Log.setRemoteLogEnabled(appParams.getBooleanValue("remotelogenabled"));

		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncGenericUpdate));

		// Cancellazione delle tabelle con "cancellazione automatica"
		try {
			// Each table is cleared in its own try, so one failing delete is logged and the rest
			// still run. The number in each log tag tells which step failed.
			AppDb.getInstance().getDAOFactory().getDAOAnswers().deleteAll();
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(1)", exc);
		}
		try {
			AppDb.getInstance().getDAOFactory().getDAOAnswersExt().deleteAll();
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(2)", exc);
		}
		try {
			AppDb.getInstance().getDAOFactory().getDAOAnswersExtra()
					.deleteAll();
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(3)", exc);
		}
		try {
			AppDb.getInstance().getDAOFactory().getDAOAnswersGroups()
					.deleteAll();
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(4)", exc);
		}

		try {
			AppDb.getInstance().getDAOFactory().getDAOActionLog().deleteAll();
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(5)", exc);
		}

		// Calendar (tutto quanto ho sincronizzato, compreso nuovi record)
		try {
			// Sets the modified marker of every calendar event, new ones included, to 0.
			AppDb.getInstance().getDAOFactory().getDAOCalendarEvents()
					.setAllModified(0);
		} catch (Exception exc) {
			Log.printException("SyncProcess.onSCLEndSync(6)", exc);
		}

		// Ricarico la configurazione della localizzazione e del clock
		if (listOfTableReceived.contains(AppDb.TABLE_CONFIGTABLE.getName())) {
			// Location, clock and beacon are reconfigured only when the configuration table was
			// among those received.
			reconfigureLocation();
			reconfigureDateTime();
			reconfigureBeacon();
		}

		// Aggiornamento date ultimo sync dei questionari inviati
		try {
			// Stamps the current time as the last sync time on each sent questionnaire. Ids with
			// no local record are skipped, and an exception stops the remaining updates.
			final AExtDAOQuestionnaires daoQuestionnaires = AppDb.getInstance()
					.getDAOFactory().getDAOQuestionnaires();
			for (Integer i : listOfQuestionnaireIdSended) {
				AExtQuestionnaire qst = daoQuestionnaires
						.getRecord(i);
				if (qst != null) {
					qst.setmLastSyncTime(new Date());
					daoQuestionnaires.updateRecord(qst, true);
				}
			}
		} catch (Exception exc) {
			Log.printException(this, exc);
		}

		// Pulisce la cache globale degli script
		if (mdcserver_predefined)
			JSMCache.clearGlobalCache();

		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncEndOk));

		// Log
		appSyncLog.addSyncLog(appSyncLog.new LogSync(true,
				mContext.getResources().getString(R.string.msgSyncEndOk), ""));

		// Riproduce il suono di notifica
		if (mdcserver_notificationSound) {
			// The notification sound plays only when the server asked for it, and it uses the
			// delayed beep.
			playNotificationSound(true);
		}

		// Dispaccio l'evento
		final boolean appBarChanged = (mConfigEnableAppBarBeforeSync == AppParams
				.getInstance().getBooleanValue("guicustomenableappbar") ? false
				: true);
		// questionnaireChanged is true if any of the TABLE_TABGEN, questionnaires or questionnaire
		// group tables were received. appBarChanged, computed above, is true when
		// guicustomenableappbar differs from its value at sync start.
		final boolean questionnaireChanged = (listOfTableReceived
				.contains(AppDb.TABLE_TABGEN.getName())
				|| listOfTableReceived.contains(AppDb.TABLE_QUESTIONNAIRES
						.getName()) || listOfTableReceived
					.contains(AppDb.TABLE_QUESTIONNAIRESGROUPS.getName()));
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				// Only listeners implementing SyncProcessSyncDataListener get the end result. The
				// groups sent are reported as a count, so three group ids give 3.
				if (listener != null && listener instanceof SyncProcessSyncDataListener)
					((SyncProcessSyncDataListener)listener).onSyncProcessEndSyncData(true, mdcserver_predefined, appBarChanged, listOfGroupsIdSended.size(), photosSent, questionnaireChanged);
			}
		}
	}

	/**
	 * Eseguito al termine del thread sync
	 */
	private void endSyncKo(boolean mdcserver_predefined,
			Vector<Integer> listOfGroupsIdSended, int photosSent) {

		// Failure path: rolls back the transaction, stores the failed flag, shows the error and
		// tells data sync listeners.
		AppSyncLog appSyncLog = AppSyncLog.getInstance();

		// Chiude la transazione
		try {
			// endTransaction without setTransactionSuccessful discards everything written since
			// onSCLStartSync. The try keeps a failure here from skipping the steps below.
			AppDb.getInstance().getSqliteDb().endTransaction();
		} catch (Exception exc) {
			Log.printException(this, exc);
		}

		// Salva il valore false
		AppParams appParams = AppParams.getInstance();
		appParams.setValue("lastsyncdone", false);

		// The message is the failure text, a blank line, then "- " followed by the last recorded
		// error.
		this.showMessage((mContext.getResources().getString(R.string.msgSyncEndNoOk))
						+ "\n\n- " + mLastErrorMsg);

		appSyncLog.addSyncLog(appSyncLog.new LogSync(false,
				mContext.getResources().getString(R.string.msgSyncEndNoOk),
				mLastErrorMsg));

		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				// On failure, appBarChanged and questionnaireChanged are always reported as false.
				if (listener != null && listener instanceof SyncProcessSyncDataListener)
					((SyncProcessSyncDataListener)listener).onSyncProcessEndSyncData(false, mdcserver_predefined, false, listOfGroupsIdSended.size(), photosSent, false);
			}
		}
	}

	/**
	 * Scarica i file globalscript e le risorse da includere. Al termine il
	 * callback riceve true se completato correttamente (anche senza file da
	 * scaricare) oppure false se terminato per un errore.
	 * 
	 * @param includedLibFileList
	 *            la lista dei file da scaricare
	 */
	private void downloadMdcGlobalScriptAndResources(
			final IncludedLibFile[] includedLibFileList, final FinishCallback callback) {
		// Any exception while planning or starting the downloads is logged.
		try {
			if (includedLibFileList != null && includedLibFileList.length > 0) {

				// Crea la lista dei file da scaricare (nuovi o piu' recenti
				// del timestamp salvato)
				final Vector<IncludedLibFile> downloadLibsFileList = new Vector<IncludedLibFile>();
				// A file is fetched when its saved timestamp is 0 (missing or unreadable) or the
				// server date is newer. A saved 1000 with a server date of 1200 downloads the
				// file; a saved 1000 with a server date of 1000 skips it.
				for (IncludedLibFile file : includedLibFileList) {
					long ts = getTsFromDateFile(
							getMdcGlobalScriptFolder().getAbsolutePath() + "/"
									+ file.getFilename() + ".ts");
					if (ts <= 0 || file.getDate_ts() > ts)
						downloadLibsFileList.add(file);
				}
				final int libFilesToDownloadCount = downloadLibsFileList.size();

				if (libFilesToDownloadCount > 0) {
					// Scarica una ad una le risorse
					mResourceIdx = new Vector<Integer>();
					mResourceIdx.add(0, 0);
					// The same callback serves every download: it counts the finished one, writes
					// its timestamp file, then starts the next by passing itself as listener. With
					// three files, completions move the count to 1, 2 and 3; at 3 it dismisses the
					// waiting dialog and reports true.
					AppResources.Callback downloadResourceCallback = new AppResources.Callback() {
						@Override
						public void onFinish(boolean result, Uri uriImage,
								Object extra) {
							int idx = mResourceIdx.get(0) + 1;
							mResourceIdx.set(0, idx);
							if (result) {
								try {
									// extra is the IncludedLibFile set with tag() on the request,
									// so the timestamp written belongs to the file just
									// downloaded.
									IncludedLibFile downloadedFile = (IncludedLibFile) extra;
									String filePath = getMdcGlobalScriptFolder()
											.getAbsolutePath()
											+ "/"
											+ downloadedFile.getFilename()
											+ ".ts";
									// Timestamps are written file by file as each finishes, so
									// after a failure the files already fetched are skipped by the
									// next sync.
									setTsToDateFile(filePath,
											downloadedFile.getDate_ts());
								} catch (Exception exc) {
									exc.printStackTrace();
								}
								if (idx < libFilesToDownloadCount) {
									IncludedLibFile file = downloadLibsFileList
											.get(idx);
									AppResources.with(mContext)
											.loadDefault(file.getSource())
											.forceDownload(true).tag(file)
											.listener(this).getResource();
								} else { // Finished
									ProgressDialog.dismissWaitingDialog();
									callback.onFinish(true);
								}
							} else { // Finished with errors
								// A failed download stops the chain: the remaining files are not
								// requested and the callback gets false.
								ProgressDialog.dismissWaitingDialog();
								callback.onFinish(false);
							}
						}
					};
					// The first request starts the chain, and forceDownload(true) is set on every
					// request.
					IncludedLibFile file = downloadLibsFileList.get(0);
					AppResources.with(mContext).loadDefault(file.getSource())
							.forceDownload(true).tag(file)
							.listener(downloadResourceCallback).getResource();
				} else {
					// Having nothing newer to fetch counts as success.
					callback.onFinish(true);
				}
			} else {
				callback.onFinish(true);
			}
		} catch (Exception exc) {
			Log.printException(this, exc);
		}
	}

	/**
	 * Torna la cartella per mdcscript
	 */
	private File getMdcGlobalScriptFolder() {
		// Timestamp files live in the appsdata folder under the private download root, which is
		// created on first use. Each file is named after its library file with a .ts suffix.
		File appDataDir = new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME + "/appsdata");
		if (!appDataDir.exists())
			appDataDir.mkdirs();
		return appDataDir;
	}

	/**
	 * Ritorna il timestamp salvato nella prima riga del file
	 */
	private long getTsFromDateFile(String strFile) {
		// Returns 0 when the file is missing, cannot be read, or has a first line that does not
		// parse, with 0 given as the parse fallback. Callers treat 0 as never downloaded.
		long ts = 0;
		File file = new File(strFile);
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				ts = NumberUtils.convertStringToLong(in.readLine(), (long) 0);
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ts;
	}

	/**
	 * Salva un timestamp su file
	 */
	private void setTsToDateFile(String strFile, long ts) {
		File file = new File(strFile);
		try {
			// false opens the file for overwrite, so only the latest timestamp is kept, on the
			// first line that getTsFromDateFile reads.
			BufferedWriter bf = new BufferedWriter(new FileWriter(file, false));
			bf.write(String.valueOf(ts) + "\n");
			bf.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe Login
	// ------------------------------------------------------------------------
	@Override
	public void onSCLLStartSync() {
		// In the login flow, the start notification to listeners is sent on connect rather than
		// here.
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncStart));
	}

	@Override
	public void onSCLLStartConnect() {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncConnecting));
	}

	@Override
	public void onSCLLLoginError() {
	}

	@Override
	public void onSCLLConnectError() {
		// The connect error of the login flow shows a message but does not set mLastErrorMsg.
		this.showMessage(mContext.getResources().getString(
				R.string.msgSyncConnectError));
	}

	@Override
	public void onSCLLDownloadError() {

	}

	@Override
	public void onSCLLStartDownload() {

	}

	@Override
	public void onSCLLStartUpload() {

	}

	@Override
	public void onSCLLUploadError() {

	}

	@Override
	public void onSCLLExceptionMessage(Exception exc, String methodName) {
		Log.printException("SyncProcess.onSCLLExceptionMessage", exc);
	}

	@Override
	public void onSCLLEndSync(boolean mdcserver_ok, SyncUser mdcuser2_bean,
			LoginExtraData mdcuser2_extra) {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			// Only SyncProcessLoginListener instances get the result, user and extra data.
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null && listener instanceof SyncProcessLoginListener)
					((SyncProcessLoginListener)listener).onSyncProcessEndLogin(mdcserver_ok, mdcuser2_bean, mdcuser2_extra);
			}
		}
		// The busy flag is reset and the end event posted here too, as in the other end handlers.
		mSyncNow.set(false);
		EventBus.getDefault().post(new SyncEvent(2));
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe Cm register
	// ------------------------------------------------------------------------
	@Override
	public void onSCLRStartSync() {
		Log.println("SyncProcess.onSCLRStartSync()");
	}

	@Override
	public void onSCLRStartConnect() {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
	}

	@Override
	public void onSCLRConnectError() {

	}

	@Override
	public void onSCLRStartDownload() {

	}

	@Override
	public void onSCLRDownloadError() {

	}

	@Override
	public void onSCLRStartUpload() {

	}

	@Override
	public void onSCLRUploadError() {

	}

	@Override
	public void onSCLRRegisterError() {

	}

	@Override
	public void onSCLRExceptionMessage(Exception exc, String methodName) {
		Log.printException("SyncProcess.onSCRSExceptionMessage", exc);
	}

	@Override
	public void onSCLREndSync(boolean mdcserver_ok) {
		Log.println("SyncProcess.onSCLREndSync(): " + mdcserver_ok);
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null && listener instanceof SyncProcessCmRegisterListener)
					((SyncProcessCmRegisterListener)listener).onSyncProcessEndRegister(mdcserver_ok);
			}
		}
		mSyncNow.set(false);
		EventBus.getDefault().post(new SyncEvent(2));
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe Signup
	// ------------------------------------------------------------------------
	@Override
	public void onSCLSStartSync() {
		Log.println("SyncProcess.onSCLSStartSync()");
	}

	@Override
	public void onSCLSStartConnect() {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
	}

	@Override
	public void onSCLSStartDownload() {

	}

	@Override
	public void onSCLSDownloadError() {

	}

	@Override
	public void onSCLSStartUpload() {

	}

	@Override
	public void onSCLSUploadError() {

	}

	@Override
	public void onSCLSSignupError() {

	}

	@Override
	public void onSCLSConnectError() {

	}

	@Override
	public void onSCLSExceptionMessage(Exception exc, String methodName) {
		Log.printException("SyncProcess.onSCLSExceptionMessage", exc);
	}

	@Override
	public void onSCLSEndSync(boolean mdcserver_ok, SignupExtraData data) {
		Log.println("SyncProcess.onSCLSEndSync(): " + mdcserver_ok);
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null && listener instanceof SyncProcessSignupListener)
					((SyncProcessSignupListener)listener).onSyncProcessEndSignup(mdcserver_ok, data);
			}
		}
		mSyncNow.set(false);
		EventBus.getDefault().post(new SyncEvent(2));
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe UserProfile
	// ------------------------------------------------------------------------
	@Override
	public void onSCLUUPStartSync() {
		Log.println("SyncProcess.onSCLUUPStartSync()");
	}

	@Override
	public void onSCLUUPStartConnect() {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
	}

	@Override
	public void onSCLUUPStartDownload() {

	}

	@Override
	public void onSCLUUPDownloadError() {

	}

	@Override
	public void onSCLUUPStartUpload() {

	}

	@Override
	public void onSCLUUPUploadError() {

	}

	@Override
	public void onSCLUUPUpdateUserProfileError(boolean isRetryable,
			boolean isFatal) {

	}

	@Override
	public void onSCLUUPConnectError() {

	}

	@Override
	public void onSCLUUPExceptionMessage(Exception exc, String methodName) {
		Log.printException("SyncProcess.onSCLUUPExceptionMessage", exc);
	}

	@Override
	public void onSCLUUPEndSync(boolean mdcserver_ok, boolean mdcserver_reserved, SyncUser user) {
		// Listeners get only the reserved flag.
		Log.println("SyncProcess.onSCLUUPEndSync(): " + mdcserver_reserved);
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null && listener instanceof SyncProcessUpdateUserProfileListener)
					((SyncProcessUpdateUserProfileListener)listener).onSyncProcessEndUpdateUserProfile(mdcserver_reserved);
			}
		}
		mSyncNow.set(false);
		EventBus.getDefault().post(new SyncEvent(2));
	}

	// ------------------------------------------------------------------------
	// Gestione degli eventi della classe CallFunction
	// ------------------------------------------------------------------------
	@Override
	public void onSCFLStartSync() {
	}

	@Override
	public void onSCFLStartConnect() {
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null)
					listener.onSyncProcessStartSync();
			}
		}
	}

	@Override
	public void onSCFLConnectError() {
	}

	@Override
	public void onSCFLStartDownload() {
	}

	@Override
	public void onSCFLDownloadError() {
	}

	@Override
	public void onSCFLStartUpload() {
	}

	@Override
	public void onSCFLUploadError() {
	}

	@Override
	public void onSCFLLoginError() {
	}

	@Override
	public void onSCFLExceptionMessage(Exception exc, String methodName) {
	}

	@Override
	public void onSCFLEndSync(int mdcserver_ok, String mdcserver_content) {
		// The result code here is an int, and it is passed on with the content to
		// SyncProcessCallFunctionListener instances.
		Log.println("SyncProcess.onSCFLEndSync(): " + mdcserver_ok + ", " + mdcserver_content);
		// Disparo l'evento
		synchronized (mListOfSyncProcessListener) {
			for (SyncProcessListener listener : mListOfSyncProcessListener) {
				if (listener != null && listener instanceof SyncProcessCallFunctionListener)
					((SyncProcessCallFunctionListener)listener).onSyncProcessEndCallFunction(mdcserver_ok, mdcserver_content);
			}
		}
		mSyncNow.set(false);
		EventBus.getDefault().post(new SyncEvent(2));
	}
}
