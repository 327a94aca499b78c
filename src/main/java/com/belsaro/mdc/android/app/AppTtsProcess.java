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
    private String mPendingText = null;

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
     * Before the engine is ready the text waits, and onInit speaks the last one given.
     */
    public void speak(String text){
       if (!ttsAvailable) { mPendingText = text; return; }
       mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * The next getInstance creates a new engine.
     */
    public void shutdown() {
        try { mTts.shutdown(); }  catch (Exception e) {}
        me = null;
    }

    /**
     * Records whether the engine is ready and speaks the text that waited for it.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsAvailable = true;
            if (mPendingText != null) speak(mPendingText);
            Log.println("SpeakProcess start succesfull (" + mTts.getLanguage() +").");
        } else {
            Log.println("SpeakProcess start error.");
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
    }    
     
}
