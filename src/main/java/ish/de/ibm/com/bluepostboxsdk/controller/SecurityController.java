/*
 * Thin facade over SecurityCore and SecurityUtils: initSecurity triggers SecurityCore setup,
 * getAppKeyBase64 returns its app key as Base64, and clearSecurityData wipes stored SDK data.
 */
package ish.de.ibm.com.bluepostboxsdk.controller;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/*****
 * SecurityController : This is a controller which responds to security related
 * calls from Integration application
 */

public class SecurityController extends OperationGuard {
    /**
     * Single shared instance, created lazily by getInstance().
     */
    private static SecurityController instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one controller.
     */
    synchronized public static SecurityController getInstance() {
        if (instance == null) {
            instance = new SecurityController();
        }
        return instance;
    }

    public void initSecurity() {
        LoggingUtil.info(logTag, "Try to init Security");
        // Called only to obtain the SecurityCore instance; the result is discarded.
        SecurityCore.getInstance();
    }

    public String getAppKeyBase64() throws BluePostBoxError {
        return SecurityUtils.toBase64(SecurityCore.getInstance().getAppKey());
    }

    public void clearSecurityData() {
        SecurityUtils.clearSdkData();
    }
}
