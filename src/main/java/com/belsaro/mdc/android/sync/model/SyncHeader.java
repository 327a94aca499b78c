/*
 * Builds the header sent with a sync request: command, app version with OS release and device
 * model, protocol version, area, debug flag, device id and locale. Every value is fixed in the
 * constructor. getFormattedHeader renders them as a dash-separated string or as JSON through Gson,
 * chosen by the HeaderFormat given at construction, while toJson always gives JSON. Gson skips
 * static fields but serializes the instance fields, so the JSON form also carries mHeaderFormat.
 */
package com.belsaro.mdc.android.sync.model;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.log.Log;

import java.io.Serializable;
import java.util.Locale;

public class SyncHeader implements Serializable {

    public final static int SYNC_PROTOCOL_VERSION = 3;

    private final static String SYNC_PROTOCOL_VERSION_PREFIX = "SYV:";

    public final static boolean DEBUG_SYNC = false;

    public enum HeaderFormat {
        NORMAL,
        JSON
    }

    private String command = "";
    private String appversion = "";
    private int protocolversion = 0;
    private String area = "";
    private boolean debugsync = false;
    private String deviceId = "";
    private String lang = "";

    private HeaderFormat mHeaderFormat = HeaderFormat.NORMAL;


    public SyncHeader(Context context, String command, String area, HeaderFormat headerFormat) {

        this.command = command;

        this.mHeaderFormat = headerFormat;

        // Recupera verione applicazione
        this.appversion = getAppVersion();

        // Utilizza la versione di protocollore corrente
        this.protocolversion = SyncHeader.SYNC_PROTOCOL_VERSION;

        // Imposta l'area
        this.area = area;

        // Sincronizzazione Debug
        this.debugsync = DEBUG_SYNC;

        // Recupera il device Id
        this.deviceId = App.getInstance().getDeviceId_2();

        // Recupera il giusto formato della lingua
        this.lang = getLangHelper(context);
    }

    /**
     * Turns '-' into '_' so a value cannot add separators to the NORMAL form, e.g. "1.2-beta"
     * becomes "1.2_beta". Only appversion goes through it; the other fields are appended as they
     * are.
     */
    private String normalizeValue(String value) {
        return( StringUtils.replace(value, "-", "_"));
    }

    private String getAppVersion() {
        // Il modello del dispositivo viene troncato per limitare la lunghezza dell'header

        final int maxSize = 30;
        String ret = "";
        String model = StringUtils.trim(Build.MODEL);

        // A model name of 35 characters keeps only its first 30.
        if(model.length() > maxSize){
            model =  model.substring(0,maxSize);
        }
        ret = App.getInstance().getVersionStr() + " [Android '" + Build.VERSION.RELEASE  + "',Device '" +model + "']" ;

        return ret;
    }

    /** Formato risposta restituita (es: es_UA)
     *
     * @return (String) stringa conteneete la lingua
     */
    @SuppressWarnings("deprecation")
    private String getLangHelper(Context context){
        String ret = "";
        try{
            // Recupera la lingua
            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            // Language "it" with country "IT" gives "it_IT"; an empty country gives "it_". If
            // reading the locale throws, the empty string is returned.
            ret=locale.getLanguage()+"_"+country;
        }catch ( Exception ex){
            Log.printException(this, ex);
        }
        return ret;
    }

    /** COMANDO
     */
    public String getCommand() {
        return command;
    }

    /** VERSIONE DELL'APPLICAZIONE
     */
    public String getAppversion() { return appversion;  }

    /** VERSIONE DEL PROTOCOLLO UTILIZZATO
     */
    public int getProtocolversion() { return protocolversion; }

    /** AREA A CUI APPARTEHE IL DEVICE
     */
    public String getArea() {
        return area;
    }

    /** DEBUG SINCORNIZZAZIONE DEVICE / SERVER
     */
    public boolean isDebugsync() {
        return debugsync;
    }

    /** RECUPERA L'IUD ASSOCIATO AL DIVICE
     */
    public String getDeviceId(){ return deviceId; }

    /**
     * Recupera il formato corretto della lingua
     * @return la lingua correttamente impostata
     */
    public String getLang(){
            return lang;
    }

    public String toJson() {
        Gson gson = new Gson();
        return (gson.toJson(this));
    }

    public String getFormattedHeader() {
        String ret = "";
        // Fields are joined in a fixed order, e.g. command "LOGIN", area "A1", device id "D9",
        // lang "it_IT" give "LOGIN-<appversion>-SYV:3-A1-false-D9-it_IT".
        if  (mHeaderFormat == HeaderFormat.NORMAL) {
            StringBuilder strB = new StringBuilder();
            strB.append(command);
            strB.append("-");
            strB.append(normalizeValue(appversion));
            strB.append("-");
            strB.append(SyncHeader.SYNC_PROTOCOL_VERSION_PREFIX);
            strB.append(protocolversion);
            strB.append("-");
            strB.append(area);
            strB.append("-");
            strB.append(debugsync);
            strB.append("-");
            strB.append(deviceId);
            strB.append("-");
            strB.append(lang);
            ret = strB.toString();
        } else if (mHeaderFormat == HeaderFormat.JSON) {
            Gson gson = new Gson();
            ret = gson.toJson(this);
        }
        // The formatted header is logged on every call.
        Log.println("SyncHeader : " + ret);
        return (ret);
    }


}
