package com.rentaVel.customLauncher;

import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Default plugin to handle all cordova native internal tasks like app closure
 */
public class SimplifierBasePlugin extends CordovaPlugin {

    private Observer<UserSession.LoginState> updateSessionObserver;

    public SimplifierBasePlugin() {
        Timber.d("SimplifierBasePlugin constructor");
    }

    /**
     * Cordova calls this method to execute native code
     * @param action  the name of the action to execute
     * @param args    the arguments that must fit the action (or an empty list if no arguments are required)
     * @param callbackContext the callback used to report the result
     * @return true if the action is known, false otherwise
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stays false only for unknown actions, which lets Cordova report them as invalid. Known
        // actions return true even when they reported an error through the callback.
        boolean success = false;

        if ("exitApp".equals(action)) {
            exitApp(callbackContext);
            success = true;
        } else if ("updateSession".equals(action)) {
            // Failures go back to JavaScript as the exception text instead of being thrown out of
            // execute.
            try {
                updateUserSession(callbackContext);
            } catch (Exception e) {
                Timber.e(e);
                callbackContext.error(e.toString());
            }
            success = true;
        } else if ("updateTokenRemainingTime".equals(action)) {
            try {
                updateTokenRemainingTime(callbackContext, args);
            } catch (Exception e) {
                Timber.e(e);
                callbackContext.error(e.toString());
            }
            success = true;
        } else {
            Timber.w("Received not allowed action %s", action);
        }

        return success;
    }

    private void exitApp(CallbackContext callbackContext) {
        cordova.getActivity().finish();
        callbackContext.success();
    }

    /**
     * Show login dialog to update user session.
     *
     * @param callbackContext receives the new token once the user is logged in again
     */
    private void updateUserSession(CallbackContext callbackContext) throws Exception {
        // getViewModel exists only on CustomCordovaActivity.
        if (!(cordova.getActivity() instanceof CustomCordovaActivity)) {
            throw new Exception("Internal error");
        }

        // A one-element array lets the anonymous observer change the flag, since captured locals
        // must be effectively final.
        boolean[] expired = {false};

        // Show login screen
        CustomCordovaActivity activity = (CustomCordovaActivity)cordova.getActivity();
        // Completes only after LOGIN_EXPIRED is followed by LOGGED_IN. A LOGGED_IN value delivered
        // on registration is ignored because expired is still false.
        updateSessionObserver = new Observer<UserSession.LoginState>() {
            @Override
            public void onChanged(UserSession.LoginState loginState) {
                if (loginState == null) {
                    return;
                }

                if (loginState.equals(UserSession.LoginState.LOGIN_EXPIRED)) {
                    expired[0] = true;
                } else if (loginState.equals(UserSession.LoginState.LOGGED_IN) && expired[0]) {
                    // Remember to remove the observer!
                    activity.getViewModel().getLoginState().removeObserver(this);

                    String token = activity.getViewModel().getToken();

                    if (token != null) {
                        callbackContext.success(token);
                    } else {
                        callbackContext.error("Internal error");
                    }

                    // Cleared so onDestroy does not try to remove it again.
                    updateSessionObserver = null;
                }
            }
        };

        // observeForever is not tied to any lifecycle, so the observer must be removed explicitly:
        // on success above or in onDestroy. Cordova runs exec on the web view's JavaBridge
        // thread, and LiveData takes observers only on the main thread.
        activity.runOnUiThread(() -> {
            activity.getViewModel().getLoginState().observeForever(updateSessionObserver);
            // Called after registering, so the change to LOGIN_EXPIRED is observed.
            activity.getViewModel().setUserExpired();
        });
    }

    private void updateTokenRemainingTime(CallbackContext callbackContext, JSONArray args) {
        // A missing or non-integer first argument leaves -1, which is passed on unchanged.
        int remainingTime = -1;

        try {
            remainingTime = args.getInt(0);
        } catch (Exception ex) {
            // ignore
        }

        CustomCordovaActivity activity = (CustomCordovaActivity)cordova.getActivity();
        activity.getViewModel().setTokenTimeout(remainingTime, true);

        callbackContext.success();
    }

    @Override
    public void onDestroy() {
        CustomCordovaActivity activity = (CustomCordovaActivity)cordova.getActivity();

        if (updateSessionObserver != null) {
            activity.getViewModel().getLoginState().removeObserver(updateSessionObserver);
        }

        super.onDestroy();
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return super.shouldAllowBridgeAccess(url);
    }
}
