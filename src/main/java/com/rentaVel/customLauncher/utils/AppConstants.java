/*
 * Holds constant strings and numbers shared across the app. These include the preference store and
 * database names, and the key names written to the native shared preferences. It also holds
 * default values, the key names in the Intune group, theme style names, JavaScript log level names
 * and key names from an earlier preferences layout. Apart from the Themes lookup and a few
 * products of literals nothing is computed, so groups stay consistent only through matching names,
 * such as a Prefs key and its DefaultSettings value.
 */
package com.rentaVel.customLauncher.utils;

import com.rentaVel.customLauncher.data.model.Resolution;

public class AppConstants {
    /**
     * prefName and old_prefName are distinct strings, so each one addresses its own store.
     */
    public static final String prefName = "SimplifierV2";
    public static final String old_prefName = "com.rentaVel.Simplifier";
    public static final String dbName = "simplifier_database";
    /**
     * Five minutes in milliseconds: 1000 × 60 × 5 = 300000. Unlike the fields above it is not
     * final, so any code can change it at runtime.
     */
    public static int matomoDispatchInterval = 1000 * 60 * 5;
    /**
     * Pixel bound for decoded icons. AppIconDecoder scales an icon only when its width or height
     * exceeds this value, so an icon of exactly 200 is left as is. This field is not final either.
     */
    public static int maxIconSize = 200;

    /**
     * Names for Keys used in the Native Shared Preferences
     */
    public static class Prefs {

        /**
         * Each constant is the literal key string. Changing a value orphans whatever is already
         * stored under the old string, while renaming the constant itself changes nothing stored.
         */
        public static final String PREF_USE_INTERNAL_CAMERA_APP = "PREF_USE_INTERNAL_CAMERA_APP";

        public static final String PREF_KEY_THEME_NAME = "PREF_KEY_THEME_NAME";
        public static final String AUTO_START_APP = "autoStartApp";
        public static final String AUTO_START_DELAY = "autoStartDelay";
        /**
         * A single key holds the whole resolution here.
         */
        public static final String RESOLUTION = "resolution";
        public static final String REMOTE_RESOLUTION = "remoteResolution";
        public static final String DEFAULT_REMOTE_CALL = "defaultRemoteCallSettings";
        public static final String FPS = "fps";
        public static final String REMOTE_FPS = "remoteFps";
        public static final String VIDEO_CODEC = "videoCodec";
        public static final String AUDIO_CODEC = "audioCodec";
        public static final String REMOTE_BITRATE = "remoteBitrate";
        public static final String MAX_VIDEO_BANDWIDTH = "maxVideoBandwidth";
        public static final String MAX_AUDIO_BANDWIDTH = "maxAudioBandwidth";
        public static final String ACTIVE_CACHING = "activeCaching";
        public static final String ACTIVE_WEBVIEW_DEBUG = "enableWebviewDebugging";
        public static final String ACTIVE_SECURE_APP_FILES = "activeSecureAppFiles";
        public static final String AUTOMATIC_RENEW_AUTH = "automaticRenewAuth";
        public static final String AUTOMATIC_LOGIN = "automaticLogin";
        public static final String PREF_TARGET_NETWORK_INTERFACE = "PREF_TARGET_NETWORK_INTERFACE";
        public static final String PREF_TARGET_NETWORK_INTERFACE_NAME = "PREF_TARGET_NETWORK_INTERFACE_NAME";
        public static final String AUTOMATIC_UPDATES = "automaticUpdates";
        public static final String SHOW_LOGOUT_WARNING = "showLogOutWarning";
        public static final String PREF_KEY_IS_DEV_MODE_ACTIVE = "PREF_KEY_IS_DEV_MODE_ACTIVE";
        public static final String PREF_KEY_IS_AUTO_LOGIN = "PREF_KEY_IS_AUTO_LOGIN";
        public static final String PREF_KEY_SAVE_LOGIN = "PREF_KEY_SAVE_LOGIN";

        public static final String PREF_KEY_NATIVE_LOG_LEVEL = "PREF_KEY_NATIVE_LOG_LEVEL";
        public static final String PREF_KEY_USER_NAME = "PREF_KEY_USER_NAME";
        public static final String PREF_KEY_USER_PW = "PREF_KEY_USER_PW";
        public static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
        public static final String PREF_KEY_USER_LOGGED_IN_STATE = "PREF_KEY_USER_LOGGED_IN_STATE";
        public static final String PREF_KEY_USER_LOGGED_IN_TYPE = "PREF_KEY_USER_LOGGED_IN_TYPE";
        public static final String PREF_KEY_SHOW_TRUST_HTTP_DIALOG = "PREF_KEY_SHOW_TRUST_HTTP_DIALOG";
        public static final String PREF_KEY_TRUST_HTTP = "PREF_KEY_TRUST_HTTP";
        public static final String PREF_KEY_TRUST_ALL_CERTS = "PREF_KEY_TRUST_ALL_CERTS";
        public static final String PREF_KEY_SSO_SERVICE_NAME = "PREF_KEY_SSO_SERVICE_NAME";
        public static final String PREF_KEY_CERT_ALIAS = "PREF_KEY_CERT_ALIAS";
        public static final String PREF_KEY_SERVER_NAME = "PREF_KEY_SERVER_NAME";
        public static final String PREF_MULTI_USER_APPS = "PREF_MULTI_USER_APPS";

        public static final String PREF_PREVIOUS_CLIENT_VERSION = "PREF_PREVIOUS_CLIENT_VERSION";


        public static final String SEND_JS_LOGS = "sendJSLogs";
        public static final String SHOW_JS_LOGS = "showJSLogs";
        public static final String SEND_JS_LOGS_LEVEL = "sendJSLogsLevel";
        public static final String SEND_JS_LOGS_INTERVAL = "sendJSLogsInterval";
    }

    /**
     * Default values; most names mirror a Prefs constant, e.g. FPS pairs with Prefs.FPS.
     */
    public static class DefaultSettings {
        //Prefs
        public static final String AUTO_START_APP = "";
        public static final int AUTO_START_DELAY = 3;
        /**
         * Both resolutions default to 640 × 480. The same numbers appear again as separate ints at
         * the end of this class, so change both places together to keep them in step.
         */
        public static final Resolution RESOLUTION = new Resolution(640, 480);
        public static final Resolution REMOTE_RESOLUTION = new Resolution(640, 480);
        public static final boolean DEFAULT_REMOTE_CALL = true;
        public static final int FPS = 30;
        public static final int REMOTE_FPS = 30;
        public static final String VIDEO_CODEC = "H264";
        public static final String AUDIO_CODEC = "OPUS";
        public static final float REMOTE_BITRATE = 1.0f;
        public static final int MAX_VIDEO_BANDWIDTH = 5000;
        public static final int MAX_AUDIO_BANDWIDTH = 200;
        public static final boolean ACTIVE_CACHING = true;
        public static final boolean ACTIVE_WEBVIEW_DEBUG = false;
        public static final boolean ACTIVE_SECURE_APP_FILES = false;
        public static final boolean AUTOMATIC_RENEW_AUTH = false;
        public static final boolean AUTOMATIC_LOGIN = false;
        public static final int TARGET_NETWORK_INTERFACE = -1;
        public static final boolean AUTOMATIC_UPDATES = false;
        public static final int SHOW_LOGOUT_WARNING_TIME = 10 * 60; //10 min as seconds
        public static final boolean DEV_MODE = false;
        public static final String NATIVE_LOG_LEVEL = "error_native_log_level";
        /**
         * These String defaults are null, so code that falls back to them must handle null.
         */
        public static final String ACCESS_TOKEN = null;
        public static final String SERVER_NAME = null;
        public static final String USERNAME = null;
        public static final String SSO_SERVICE_NAME = null;
        public static final String CERT_ALIAS = null;
        public static final boolean AUTO_LOGIN = false;
        public static final boolean SAVE_LOGIN = false;
        /**
         * Resolves to the LIGHT style name, "SimplifierTheme.Light".
         */
        public static final String THEME = Themes.LIGHT.getType();
        public static final boolean SHOW_TRUST_HTTP_DIALOG = true;
        public static final boolean TRUST_HTTP = false;
        public static final boolean TRUST_ALL_CERTS = false;
        public static final boolean MULTI_USER_APPS = false;
        public static final boolean SEND_JS_LOGS = false;
        public static final boolean SHOW_JS_LOGS = false;
        public static final int SEND_JS_LOGS_INTERVAL = 15;
        /**
         * Same string as JsLogs.JS_LOG_LEVEL_ERROR, so the default level is the error level.
         */
        public static final String SEND_JS_LOGS_LEVEL = "error_js_log_level";
        public static final int TOKEN_REFRESH_OFFSET = 30;
        public static final boolean USE_INTERNAL_CAMERA_APP = false;
        public static final int RESOLUTION_HEIGHT = 480;
        public static final int RESOLUTION_WIDTH = 640;
        public static final int REMOTE_RESOLUTION_HEIGHT = 480;
        public static final int REMOTE_RESOLUTION_WIDTH = 640;

    }

    /**
     * Key names grouped by value type: Strings holds the server URL key and Bools holds the
     * enforce-server-URL flag key.
     */
    public static class Intune {
        public static class Strings {
            public static final String SERVER_URL = "simServerUrl";
        }

        public static class Bools {
            public static final String ENFORCE_SERVER_URL = "simEnforceServerUrl";

        }
    }

    /**
     * Enum for different Themes
     */
    public enum Themes {
        /**
         * The constructor argument is the style name stored in mType, not the constant's name.
         * Both fromString and getType work on that style name.
         */
        LIGHT("SimplifierTheme.Light"),
        DARK("SimplifierTheme.Dark");

        private String mType;

        Themes(String type) {
            mType = type;
        }

        /**
         * Matches case-insensitively against each style name in declaration order. For example,
         * "simplifiertheme.dark" returns DARK, but "DARK" returns LIGHT because the constant name
         * is never compared.
         */
        public static Themes fromString(String parameterName) {
            if (parameterName != null) {
                for (Themes type : Themes.values()) {
                    if (parameterName.equalsIgnoreCase(type.mType)) {
                        return type;
                    }
                }
            }
            // Null and unmatched input both fall back to LIGHT, so this method never returns null.
            return Themes.LIGHT;
        }

        public String getType() {
            return mType;
        }
    }

    public static class JsLogs {
        public static final String JS_LOG_LEVEL_ERROR = "error_js_log_level";
        public static final String JS_LOG_LEVEL_INFO = "info_js_log_level";
        public static final String JS_LOG_LEVEL_WARNING = "warning_js_log_level";

    }

    /**
     * Key names of the earlier layout. Several strings, such as autoStartDelay and fps, are
     * identical to the Prefs keys, so within one store both constants address the same entry.
     * Others, such as activeDevMode and theme, differ from their Prefs counterparts.
     */
    public static class OldPrefs {
        public static final String AUTO_START_DELAY = "autoStartDelay";
        /**
         * Width and height were separate keys in this layout, while Prefs keeps one resolution
         * key.
         */
        public static final String RESOLUTION_WIDTH = "resolutionWidth";
        public static final String RESOLUTION_HEIGHT = "resolutionHeight";
        public static final String REMOTE_RESOLUTION_WIDTH = "remoteResolutionWidth";
        public static final String REMOTE_RESOLUTION_HEIGHT = "remoteResolutionHeight";
        public static final String DEFAULT_REMOTE_CALL = "defaultRemoteCallSettings";
        public static final String FPS = "fps";
        public static final String REMOTE_FPS = "remoteFps";
        public static final String VIDEO_CODEC = "videoCodec";
        public static final String AUDIO_CODEC = "audioCodec";
        public static final String REMOTE_BITRATE = "remoteBitrate";
        public static final String MAX_VIDEO_BANDWIDTH = "maxVideoBandwidth";
        public static final String MAX_AUDIO_BANDWIDTH = "maxAudioBandwidth";
        public static final String ACTIVE_CACHING = "activeCaching";
        public static final String ENABLE_WEBVIEW_DEBUG = "enableWebviewDebugging";
        public static final String AUTOMATIC_RENEW_AUTH = "automaticRenewAuth";
        public static final String AUTOMATIC_LOGIN = "automaticLogin";
        public static final String TARGET_NETWORK_INTERFACE = "targetNetworkInterface";
        public static final String AUTOMATIC_UPDATES = "automaticUpdates";
        public static final String DEV_MODE = "activeDevMode";
        public static final String SAVED_USERNAME = "savedUsername";
        public static final String SAVED_PASSWORD = "savedPassword";
        public static final String SAVED_AUTH_PROVIDER = "providerPrefKey";
        public static final String SAVED_SERVER = "savedServer";
        public static final String DARK_THEME = "theme";
        public static final String SEND_JS_LOGS = "sendJSLogs";
        public static final String SHOW_JS_LOGS = "showJSLogs";
        public static final String SEND_JS_LOGS_LEVEL = "sendJSLogsLevel";
        public static final String SEND_JS_LOGS_INTERVAL = "sendJSLogsInterval";

    }


}
