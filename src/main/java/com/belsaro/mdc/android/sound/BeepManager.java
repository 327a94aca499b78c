package com.belsaro.mdc.android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import com.belsaro.mdc.android.log.Log;

/**
 * Plays short confirmation or error tones, or the default notification sound, and can vibrate.
 */
public class BeepManager {

	private ToneGenerator toneG;
	private Vibrator mVibrator;
	private Context mContext;
	
    public enum BeepType {
    	OK,
    	ERROR,
    	NOTIFICATION
    }	
	
    /**
     * Inizializza i gestori del suono e della vibrazione
     */
	public BeepManager(Context context) {
        // The application context is kept so that this manager does not hold on to the caller's
        // Activity.
        mContext = context.getApplicationContext();
        // One generator on the music stream at maximum volume is reused for every beep.
        toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);  
 		mVibrator= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);  
	}

	/**
	 * Genera un segnale sonoro sotto forma di OK, ERROR o NOTIFICATION 
	 * @param bt - (BeepType) il tipo di occorrenza 
	 */
	public void beep(BeepType bt) {
		beep(bt, 0);
	}

	/**
	 * Genera un segnale sonoro sotto forma di OK, ERROR o NOTIFICATION per un dato periodo di tempo 
	 * @param bt - (BeepType) il tipo di occorrenza 
	 */
	public synchronized void beep(BeepType bt, int vms) {
		try{
			int duration = 0;
			int tone = 0; 
			boolean isNotification = false;
			
			switch(bt){
		    	case OK:
		    		tone = ToneGenerator.TONE_PROP_ACK;
		    		duration = 200;
		    		break;
		    	case ERROR:
		    		tone = ToneGenerator.TONE_PROP_NACK;
		    		duration = 500;
		    		break;
		    	case NOTIFICATION:
		    		isNotification = true;
		    		break;
		    		
			}
			
			// NOTIFICATION plays only the default notification sound. vms is ignored and there is
			// no vibration.
			if (isNotification){
		        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        Ringtone r = RingtoneManager.getRingtone(mContext, soundUri);
		        r.play();
			}else{
				toneG.startTone(tone, duration);
				mVibrator.vibrate(vms);
			}
		}catch (Exception ex){
			// Any failure is logged and swallowed, so callers never see an exception.
			Log.printException(this, ex);
		}
	}
	
	/**
	 * Forza una vibrazione della durata espressa in millisecondi
	 * 	
	 * @param milliSecondTime - (int) durata della vibrazione in millisecondi
	 */
	public void vibrate( int milliSecondTime){
		// Durations of 0 or less do nothing, and vibration failures are ignored.
		if( milliSecondTime > 0){
			// Vibra se attivo per il tempo espresso
			try{
				mVibrator.vibrate(milliSecondTime);
			}catch(Exception e){}
		}
	}
	
}
