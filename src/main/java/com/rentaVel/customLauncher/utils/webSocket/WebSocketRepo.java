package com.rentaVel.customLauncher.utils.webSocket;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.utils.EventWrapper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import timber.log.Timber;

/**
 * Holds the connection to the server's web socket ("/websocket" on the server; OkHttp upgrades the
 * http or https request), opened with the session token. It uses the session's HTTP client, so
 * client certificate and trust settings apply as for every other request. Each text message is a
 * system message.
 */
public class WebSocketRepo implements WebSocketRepoInterface {

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    private static final String WEB_SOCKET_PATH = "websocket";
    private static final int NORMAL_CLOSURE = 1000;

    private final AppDataManager dataManager;
    private final MutableLiveData<EventWrapper<String>> messageEvent = new MutableLiveData<>();
    private final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>(ConnectionState.DISCONNECTED);
    private WebSocket webSocket;
    /**
     * While set, startWebSocket opens no new connection; stopWebSocket clears it only when asked to
     * let the next start subscribe again.
     */
    private boolean subscribed = false;

    public WebSocketRepo(Context context, AppDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public LiveData<EventWrapper<String>> getMessageEvent() {
        return messageEvent;
    }

    @Override
    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    @Override
    public synchronized void startWebSocket(String url, String accessToken) {
        if (subscribed) {
            Timber.d("web socket already subscribed");
            return;
        }
        subscribed = true;
        Request request = new Request.Builder()
                .url(getWebSocketUrl(url))
                .addHeader("SimplifierToken", accessToken != null ? accessToken : "")
                .build();
        OkHttpClient client = dataManager.getRestRepository().getOkHttpClient();
        connectionState.postValue(ConnectionState.CONNECTING);
        webSocket = client.newWebSocket(request, new Listener());
    }

    @Override
    public synchronized void reStartWebSocket(String url, String accessToken) {
        stopWebSocket(true);
        startWebSocket(url, accessToken);
    }

    @Override
    public synchronized void stopWebSocket(boolean shouldResubscribe) {
        if (webSocket != null) {
            webSocket.close(NORMAL_CLOSURE, null);
            webSocket = null;
        }
        if (shouldResubscribe) {
            subscribed = false;
        }
        connectionState.postValue(ConnectionState.DISCONNECTED);
    }

    private static String getWebSocketUrl(String serverUrl) {
        return Uri.parse(serverUrl).buildUpon().appendPath(WEB_SOCKET_PATH).build().toString();
    }

    /**
     * The server ended the connection, so the next start may subscribe again.
     */
    private synchronized void dropped() {
        webSocket = null;
        subscribed = false;
        connectionState.postValue(ConnectionState.DISCONNECTED);
    }

    /**
     * Reports only for the socket that is current, so a closed predecessor cannot change the state.
     */
    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
            if (socket != webSocket) return;
            Timber.i("web socket connected");
            connectionState.postValue(ConnectionState.CONNECTED);
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
            Timber.v("web socket message of %d chars", text.length());
            messageEvent.postValue(new EventWrapper<>(text));
        }

        /**
         * The server ends the connection: the close is answered, so that it completes in onClosed.
         */
        @Override
        public void onClosing(@NonNull WebSocket socket, int code, @NonNull String reason) {
            socket.close(NORMAL_CLOSURE, null);
        }

        @Override
        public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
            if (socket != webSocket) return;
            Timber.i("web socket closed: %d %s", code, reason);
            dropped();
        }

        @Override
        public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, Response response) {
            synchronized (WebSocketRepo.this) {
                if (socket != webSocket) return;
                Timber.w(t, "web socket failed");
                dropped();
            }
        }
    }
}
