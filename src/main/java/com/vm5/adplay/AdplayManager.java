/*
 * Lazily created process-wide singleton that owns one AdplayCentralController and forwards init,
 * language and show calls to it. The activity obtains that same controller through
 * resolveController.
 */
package com.vm5.adplay;

import android.content.Context;

import com.vm5.adplay.core.AdplayCentralController;

public class AdplayManager {

    private static volatile AdplayManager instance = null;

    private AdplayCentralController centralController = null;

    protected AdplayManager() {
        centralController = new AdplayCentralController();
    }

    public static AdplayManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the lock ensures only one is created.
        if (instance == null) {
            synchronized (AdplayManager.class) {
                if (instance == null) {
                    instance = new AdplayManager();
                }
            }
        }
        return instance;
    }

    public Object resolveController(final String controllerClassName, final Object hostActivity) {
        if (controllerClassName.equals(AdplayCentralController.class.getName()) //
                && hostActivity instanceof AdplayActivity) {
            return centralController;
        }
        return null;
    }

    public void initialize(final Context context, final String appId, final String appKey) {
        centralController.init(context, appId, appKey);
    }
    
    public void playAd(final String country) {
    	// Only passes country to setLanguage; nothing else starts here.
    	centralController.setLanguage(country);
    }
    
    public int getStatus() {
    	return centralController.show();
    }
}
