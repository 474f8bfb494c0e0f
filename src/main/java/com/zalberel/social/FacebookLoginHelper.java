package com.zalberel.social;

import com.facebook.CallbackManager;

/**
 * Holds the sign-in SDK's callback manager that activities pass their results to.
 */
public class FacebookLoginHelper {
    private static CallbackManager callbackManager;

    public static synchronized CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }
}
