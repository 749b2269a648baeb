/*
 * Holds the current token string and a lifecycle state as LiveData, and turns a validity period in
 * seconds into timed state changes. setTokenTimeout clears pending timers and then posts UNSET,
 * INVALID, or VALID with an end time. For a positive period it also schedules WARNING,
 * ABOUT_TO_EXPIRE and INVALID callbacks on main-looper handlers. Each callback reads the current
 * state, skips when it is null or already its own state, and otherwise posts its state and
 * notifies the listener. The onlyInternal flag silences only the immediate listener calls in
 * setTokenTimeout; the scheduled callbacks always notify a registered listener.
 */
package com.rentaVel.customLauncher.data.token;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class TokenRepo implements TokenRepoInterface {

    /**
     * The token lives in LiveData so observers of getTokenLive see each change. setToken uses
     * setValue, so it must be called on the main thread, and getToken then reads the new value at
     * once.
     */
    private final MutableLiveData<String> token = new MutableLiveData<>();
    private final MutableLiveData<TokenState> tokenState = new MutableLiveData<>();
    /**
     * End time of the current validity period, exposed through getTokenInvalidDate;
     * cancelTokenTimer posts null here.
     */
    private final MutableLiveData<DateTime> tokenTimeStamp = new MutableLiveData<>();
    /**
     * Optional; while it is null, state changes reach only LiveData observers.
     */
    private TokenRepoListener tokenRepoListener;

    public TokenRepo() {
    }

    @Override
    public LiveData<TokenState> getTokenState() {
        return tokenState;
    }

    @Override
    public LiveData<DateTime> getTokenInvalidDate() {
        return tokenTimeStamp;
    }

    @Override
    public void setTokenRepoListener(TokenRepoListener tokenRepoListener) {
        this.tokenRepoListener = tokenRepoListener;
    }

    @Override
    public String getToken() {
        return token.getValue();
    }

    @Override
    public void setToken(String token) {
        this.token.setValue(token);
    }

    @Override
    public LiveData<String> getTokenLive() {
        return token;
    }

    /**
     * Each handler carries only its own runnable, so removing all callbacks with a null token
     * drops every pending warning, refresh and timeout.
     */
    public void cancelTokenTimer() {
        Timber.v("canceled token times");
        tokenTimeStamp.postValue(null);
        tokenRefreshHandler.removeCallbacksAndMessages(null);
        tokenTimeoutWarningHandler.removeCallbacksAndMessages(null);
        tokenTimeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setTokenTimeout(int tokenValidForSeconds, boolean onlyInternal) {
        Timber.v("setTokenTimeout %d", tokenValidForSeconds);

        // Cancelling first means a new period replaces the timers left from an earlier call
        // instead of adding to them.
        cancelTokenTimer();

        // A negative value returns here without scheduling anything. Zero also schedules nothing
        // but falls through to the end of the method.
        if (tokenValidForSeconds < 0) {
            //Token is not yet called, wait
            tokenState.postValue(TokenState.UNSET);
            if (tokenRepoListener != null) {
                if (!onlyInternal) tokenRepoListener.onStateUpdated(TokenState.UNSET);
            }
            return;
        } else if (tokenValidForSeconds == 0) {
            //Token is called but is invalid
            tokenState.postValue(TokenState.INVALID);
            if (tokenRepoListener != null) {
                if (!onlyInternal) tokenRepoListener.onStateUpdated(TokenState.INVALID);
            }
        } else {
            DateTime now = new DateTime();
            DateTime tokenEndAt = now.plusSeconds(tokenValidForSeconds);
            // Example: 900 seconds puts the end 900 s from now and the warning point 300 s from
            // now, since the warning lead is 600 s.
            DateTime tokenEndWarningAt = tokenEndAt.minusSeconds(TOKEN_END_WARNING_SECS_BEFORE_TIMEOUT);

            Seconds secondsRemain = Seconds.secondsBetween(now, tokenEndAt);
            // This is secondsRemain minus 600, and it is negative when the period is under 600 s.
            Seconds secondsUntilEndWarning = Seconds.secondsBetween(now, tokenEndWarningAt);

            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss").withLocale(Locale.getDefault());

            Timber.i("Token time update. Remaining: %d s | Warning: %s | End Date: %s", secondsRemain.getSeconds(), tokenEndWarningAt.toString(fmt), tokenEndAt.toString(fmt));

            tokenState.postValue(TokenState.VALID);
            if (tokenRepoListener != null) {
                if (!onlyInternal) tokenRepoListener.onStateUpdated(TokenState.VALID);
            }
            tokenTimeStamp.postValue(tokenEndAt);

            if (tokenRepoListener != null) {
                if (!onlyInternal) tokenRepoListener.onTimeUpdated(secondsRemain.getSeconds());
            }

            // Periods shorter than 600 s get no warning; exactly 600 s posts it with zero delay.
            if (secondsRemain.getSeconds() >= TOKEN_END_WARNING_SECS_BEFORE_TIMEOUT) {
                tokenTimeoutWarningHandler.postDelayed(tokenTimeoutWarningRunnable, (long) secondsUntilEndWarning.getSeconds() * 1000);
            }
            // ABOUT_TO_EXPIRE is scheduled 30 s before the end, but only when more than 30 s would
            // pass first. With 900 s it fires at 870 s. With 60 s the difference is 30, which is
            // not above the threshold, so nothing is scheduled.
            if ((secondsRemain.getSeconds() - TOKEN_REFRESH_INTERVAL_SECS) > REFRESH_THRESHOLD) {
                int refreshDelay = secondsRemain.getSeconds() - TOKEN_REFRESH_INTERVAL_SECS;
                tokenRefreshHandler.postDelayed(tokenRefreshRunnable, (long) refreshDelay * 1000);
            }
            // For any positive period the timeout is always scheduled, and it moves the state to
            // INVALID at the end.
            tokenTimeoutHandler.postDelayed(tokenTimeoutRunnable, (long) secondsRemain.getSeconds() * 1000);
        }
    }

    public interface TokenRepoListener {
        void onStateUpdated(TokenState tokenState);
        void onTimeUpdated(int seconds);
    }

    /**
     * Each state carries a fixed integer code from 0 to 4, returned by getState.
     */
    public enum TokenState {
        UNSET(0),
        WARNING(1),
        VALID(2),
        ABOUT_TO_EXPIRE(3),
        INVALID(4);

        private final int mType;

        TokenState(int type) {
            mType = type;
        }

        public int getState() {
            return mType;
        }
    }

    /**
     * Lead time before the end at which WARNING is scheduled.
     */
    public static final int TOKEN_END_WARNING_SECS_BEFORE_TIMEOUT = 600;
    /**
     * Lead time before the end at which ABOUT_TO_EXPIRE is scheduled.
     */
    public static final int TOKEN_REFRESH_INTERVAL_SECS = 30;
    private static final int REFRESH_THRESHOLD = 30;

    /**
     * All three handlers post to the main looper, so the runnables below run on the main thread;
     * separate handlers let each timer be cleared independently.
     */
    private final Handler tokenTimeoutWarningHandler = new Handler(Looper.getMainLooper());
    private final Handler tokenTimeoutHandler = new Handler(Looper.getMainLooper());
    private final Handler tokenRefreshHandler = new Handler(Looper.getMainLooper());

    private final Runnable tokenTimeoutWarningRunnable = () -> {
        // Skips when no state has been set yet or WARNING is already current, so the listener is
        // not notified twice for the same state.
        if (tokenState.getValue() != null && tokenState.getValue() != TokenState.WARNING) {
            tokenState.postValue(TokenState.WARNING);
            if (tokenRepoListener != null) {
                tokenRepoListener.onStateUpdated(TokenState.WARNING);
            }
        }
    };

    private final Runnable tokenTimeoutRunnable = () -> {
        // Same guard as the warning: fires only if a state exists and it is not already INVALID.
        if (tokenState.getValue() != null && tokenState.getValue() != TokenState.INVALID) {
            tokenState.postValue(TokenState.INVALID);
            if (tokenRepoListener != null) {
                tokenRepoListener.onStateUpdated(TokenState.INVALID);
            }
        }
    };

    private final Runnable tokenRefreshRunnable = () -> {
        // Same guard: fires only if a state exists and it is not already ABOUT_TO_EXPIRE.
        if (tokenState.getValue() != null && tokenState.getValue() != TokenState.ABOUT_TO_EXPIRE) {
            tokenState.postValue(TokenState.ABOUT_TO_EXPIRE);
            if (tokenRepoListener != null) {
                tokenRepoListener.onStateUpdated(TokenState.ABOUT_TO_EXPIRE);
            }
        }
    };
}
