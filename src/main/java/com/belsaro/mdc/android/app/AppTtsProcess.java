package com.belsaro.mdc.android.app;

import android.speech.tts.TextToSpeech;

import com.belsaro.mdc.android.log.Log;

/**
 * Singleton wrapper around TextToSpeech. The engine is usable only after onInit reports SUCCESS.
 */
public class AppTtsProcess implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private  TextToSpeech mTts = null;
    private boolean ttsAvailable        = false;
    private static AppTtsProcess me  = null;

    private AppTtsProcess () throws Exception {
        // Init TTS
        _init(true);
    }

    private void _init(boolean init) {

        mTts = new TextToSpeech(App.getInstance(), this);
        // Feed back of speak process (when realy done);
        mTts.setOnUtteranceCompletedListener(this);
        Log.println("AutoSyncProcess - " + ((init) ? "Created" : "Initialized") +  " succesfuly.");
    }

    /**
     * Returns null if construction threw, and a later call tries again.
     */
    public static AppTtsProcess getInstance() {
        if (me == null) {
            try {
                me = new AppTtsProcess();
            } catch (Exception e) {
                Log.println("AutoSyncProcess - getInstance() failed.");
                Log.printException(me, e);
            }
        }
        return me;
    }


    /**
     * QUEUE_FLUSH drops whatever is queued or still being spoken and starts this text at once.
     */
    public void speak(String text){
       mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void shutdown() {
        try { mTts.shutdown(); }  catch (Exception e) {}
    }

    /**
     * Only logs the result. Nothing records whether the engine is ready, and speak does not wait
     * for it.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.println("SpeakProcess start succesfull (" + mTts.getLanguage() +").");
        } else {
            Log.println("SpeakProcess start error.");
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
    }    
     
}
