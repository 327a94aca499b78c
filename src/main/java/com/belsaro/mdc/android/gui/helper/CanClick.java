/*
 * Per-view click throttle: click stores the time of a click, and canClick allows a new one only
 * once more than 1000 ms have passed. canClick only reads, so callers must call click themselves
 * to start the wait.
 */
package com.belsaro.mdc.android.gui.helper;

import android.view.View;

import com.belsaro.mdc.android.log.Log;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class CanClick {
	
	// Weak keys: a view of a closed screen is not kept by its last click
	private static Map<View,Long> mHsCanClick= Collections.synchronizedMap(new WeakHashMap<View,Long>());
	private static final int MIN_CLICK_DELAY = 1000;
	
	
	private CanClick() {
	}
	
	
	public static boolean canClick(View view) {
		Log.println("canClick: "+ view); 
		
		if (!mHsCanClick.containsKey(view))
			return true;
		
		long lastClickTime = mHsCanClick.get(view);
        long currentTime =  System.currentTimeMillis();
        long diffInMillis = currentTime - lastClickTime;
        // Strictly greater: with a click at 5000 ms, a check at 6000 gives false and one at 6001
        // gives true.
        return (diffInMillis>MIN_CLICK_DELAY);
	}
	public static void click(View view) {
		mHsCanClick.put(view, System.currentTimeMillis());
	}
	
}
