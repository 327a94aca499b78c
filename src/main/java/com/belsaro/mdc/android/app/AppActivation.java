/*
 * Provides a lazily created singleton that forwards signup, activation and usage reporting to
 * ActivationProcess. Each call builds a new ActivationProcessImpl, attaches the caller's listener
 * and then starts the operation. No method returns a result, so outcomes can only reach the caller
 * through that listener.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.activation.ActivationProcess;
import com.belsaro.mdc.android.activation.ActivationProcessListener;

public class AppActivation {

    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppActivation me                    = null;

    private AppActivation() {}

    public static AppActivation getInstance() {
        if (me == null)
            me = new AppActivation();
        return me;
    }
        
    
    
    /**
     *  Method for signup
     */
    public void signup(String firstname, String lastname, String email,
            String password, String customerCode, String syncUrl, String areaCode, ActivationProcessListener activationProcessListener) {
        // A new process is made per call, so listeners from separate calls never share a process
        // object.
        ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        // The listener is attached before signup starts, so the process already has it when the
        // operation runs.
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.signup(firstname, lastname, email, password, customerCode, syncUrl, areaCode);
    }
    

    
    /**
     *  Method for get activation data
     */
    public void activate(String activationCode, ActivationProcessListener activationProcessListener) {
        ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.activate(activationCode);
    }
    


    
    /**
     *  Method for send usage data
     */
    public void sendUsageData(String activationCode, String deviceId, String so, String soVersion, String deviceName, String appPackage, String appVersion, String jsonLastSyncs, ActivationProcessListener activationProcessListener) {
    	ActivationProcessImpl activationProcessImpl = new ActivationProcessImpl();
        activationProcessImpl.setActivationProcessListener(activationProcessListener);
        activationProcessImpl.sendUsageData(activationCode, deviceId, so, soVersion, deviceName, appPackage, appVersion, jsonLastSyncs);
    }
    

   
    /**
     * ActivationProcess implementation for this application.
     */
    private class ActivationProcessImpl extends ActivationProcess {}

}
