package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.activation.ActivationProcess;
import com.belsaro.mdc.android.activation.ActivationProcessListener;

public class AppActivation {

    
    private static AppActivation me                    = null;

    private AppActivation() {}

    /**
     * Created on the first call and returned on every later one.
     */
    public static AppActivation getInstance() {
        if (me == null)
            me = new AppActivation();
        return me;
    }
        
    
    
    /**
     *  Method for signup
     */
    public void signup(String firstname, String lastname, String company,
            String email, String customerCode, String userCode, String areaCode, ActivationProcessListener activationProcessListener) {
        // Each request gets its own ActivationProcessImpl, so no listener or state carries over
        // between calls on this class.
        ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.signup(firstname, lastname, company, email, customerCode, userCode, areaCode);
    }
    

    
    /**
     *  Method for get activation data
     */
    public void activate(String activationCode, ActivationProcessListener activationProcessListener) {
        // A fresh instance per call, as in signup.
        ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.activate(activationCode);
    }
    


    
    /**
     *  Method for send usage data
     */
    public void sendUsageData(String p01, String p02, String p03, String p04, String p05, String p06, String p07, String p08, ActivationProcessListener activationProcessListener) {
    	// A fresh instance per call, as in signup.
    	ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.sendUsageData(p01, p02, p03, p04, p05, p06, p07, p08);
    }
    

   
    /**
     * ActivationProcess implementation for this application.
     */
    private class ActivationProcessImpl extends ActivationProcess {}

}
