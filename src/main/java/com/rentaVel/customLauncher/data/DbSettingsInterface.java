package com.rentaVel.customLauncher.data;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.Resolution;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.UserDB;

/**
 * Per-user settings. Every getter returns LiveData, so observers receive later changes without
 * polling again. Getters take no user, while every setter takes the UserDB the value is written
 * for; isAutomaticLoginEnabled also has an overload that reads for an explicit session. Units
 * follow the parameter names: audio and video bandwidth are in kbps; the auto start delay, the JS
 * log send interval and the token timeout warning time are in seconds. The remote bitrate is a
 * float with no unit stated here, so callers must agree on one with the implementation. The local
 * display and the remote display keep separate resolution and FPS values, so changing one does not
 * change the other. The codec and log level settings are plain strings and are not checked by this
 * interface. Callers must pass the same string form the implementation expects.
 * deleteNotRequiredSettings removes stored entries that are no longer needed.
 */
public interface DbSettingsInterface {
    /**
     * Returns if caching is enabled
     **/
    LiveData<Boolean> isCachingEnabled();

    /**
     * Activate or deactivate Caching
     */
    void enableCaching(boolean enabled, UserDB currentUser);

    /**
     * Get the maximum frame rate (FPS)
     **/
    LiveData<Integer> getFPS();

    /**
     * Set the maximum frame rate (FPS)
     */
    void setFPS(int fps, UserDB currentUser);

    /**
     * Get the current screen resolution
     **/
    LiveData<Resolution> getResolution();

    /**
     * Set the current screen resolution
     */
    void setResolution(Resolution resolution, UserDB currentUser);

    /**
     * Get the current screen resolution for the remote display
     **/
    LiveData<Resolution> getRemoteResolution();

    /**
     * Set the current screen resolution for the remote display
     */
    void setRemoteResolution(Resolution resolution, UserDB currentUser);

    /**
     * Get the maximum frame rate (FPS) for the remote display
     **/
    LiveData<Integer> getRemoteFPS();

    /**
     * Set the maximum frame rate (FPS) for the remote display
     */
    void setRemoteFPS(int fps, UserDB currentUser);

    /**
     * Get the maximum bitrate for the remote display
     **/
    LiveData<Float> getRemoteBitrate();

    /**
     * Set the maximum bitrate for the remote display
     */
    void setRemoteBitrate(float bitrate, UserDB currentUser);

    /**
     * If any default remote settings are used
     **/
    LiveData<Boolean> isDefaultRemoteCallSettingsEnabled();

    /**
     * Activate or deactivate default remote call settings
     */
    void enableDefaultRemoteCallSettings(boolean enabled, UserDB currentUser);

    /**
     * Get the maximum audio bandwidth
     **/
    LiveData<Integer> getMaxAudioBandwidth();

    /**
     * Set the maximum audio bandwidth
     */
    void setMaxAudioBandwidth(int kbps, UserDB currentUser);

    /**
     * Get the maximum video bandwidth
     **/
    LiveData<Integer> getMaxVideoBandwidth();

    /**
     * Set the maximum video bandwidth
     */
    void setMaxVideoBandwidth(int kbps, UserDB currentUser);

    /**
     * Get the audio codec
     **/
    LiveData<String> getAudioCodec();

    /**
     * Set the audio codec
     */
    void setAudioCodec(String audioCodec, UserDB currentUser);

    /**
     * Get the video codec for remote display
     **/
    LiveData<String> getVideoCodec();

    /**
     * Set the video codec for remote display
     */
    void setVideoCodec(String videoCodec, UserDB currentUser);

    /**
     * Returns if force auto login is enabled
     **/
    LiveData<Boolean> isAutomaticLoginEnabled();

    /**
     * Activate or deactivate force auto login
     */
    void enableAutomaticLogin(boolean enabled, UserDB currentUser);

    /**
     * Returns if force auto login is enabled for the given session
     */
    LiveData<Boolean> isAutomaticLoginEnabled(UserSession currentSession);

    /**
     * Returns if force updates for apps are enabled
     **/
    LiveData<Boolean> isAutomaticUpdatesEnabled();

    /**
     * Enable or disable forced automatic updates for apps
     */
    void enableAutomaticUpdates(boolean enabled, UserDB currentUser);

    /**
     * Returns if forced renewal of auth tokens is enabled
     **/
    LiveData<Boolean> isAutomaticRenewAuthEnabled();

    /**
     * Enable or disable forced renewal of auth tokens
     */
    void enableAutomaticRenewAuth(boolean enabled, UserDB currentUser);

    /**
     * Returns the app package that is auto started
     **/
    LiveData<String> getAutoStartApp();

    /**
     * Enable / activate auto start for the given app package
     */
    void setAutoStartApp(String packageBundleName, UserDB currentUser);

    /**
     * Returns the delay in seconds until an app is auto started
     **/
    LiveData<Integer> getAutoStartDelay();

    /**
     * Sets the auto start delay
     */
    void setAutoStartDelay(int seconds, UserDB currentUser);

    /**
     * Returns if WebView debugging is enabled.
     */
    LiveData<Boolean> isWebViewDebuggingEnabled();

    /**
     * Enabled or disables WebView debugging.
     */
    void enableWebViewDebugging(boolean enabled, UserDB currentUser);

    /**
     * Returns if auto send log data is enabled
     **/
    LiveData<Boolean> isSendJSLogsEnabled();

    /**
     * Enable or disable auto sending of log data
     */
    void enableSendJSLogs(boolean enabled, UserDB currentUser);

    /**
     * Get interval to send logs in seconds
     **/
    LiveData<Integer> getSendJSLogsInterval();

    /**
     * Set interval in seconds to send logs
     */
    void setSendJSLogsInterval(int seconds, UserDB currentUser);

    /**
     * Get Log level to send logs
     **/
    LiveData<String> getSendJSLogsLevel();

    /**
     * set log level to send logs
     */
    void setSendJSLogsLevel(String logLevel, UserDB currentUser);

    /**
     * Returns if automatic showing of the log console is enabled.
     */
    LiveData<Boolean> isShowJSLogsEnabled();

    /**
     * Enable or disable automatic showing of the log console.
     */
    void enableShowJSLogs(boolean enabled, UserDB currentUser);

    /**
     * Returns if vfs is enabled
     **/
    LiveData<Boolean> isVfsEnabled();

    /**
     * Enable or disable vfs feature
     */
    void enableVfs(boolean enabled, UserDB currentUser);

    /**
     * Get the time before token gets expired which the user should be asked to exit app
     **/
    LiveData<Integer> getTokenTimeoutWarningDialogTime();

    /**
     * Set in seconds when user should be asked to exit before token expires
     */
    void setTokenTimeoutWarningDialogTime(int seconds, UserDB currentUser);

    /**
     * Delete the not required settings entries from the database.
     */
    void deleteNotRequiredSettings();
}
