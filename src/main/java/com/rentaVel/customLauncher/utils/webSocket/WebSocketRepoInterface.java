package com.rentaVel.customLauncher.utils.webSocket;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.utils.EventWrapper;

/**
 * The server's web socket, over which it pushes system messages to the signed-in client.
 */
public interface WebSocketRepoInterface {

    /**
     * Each message the server sends, wrapped so that it is shown once.
     */
    LiveData<EventWrapper<String>> getMessageEvent();

    LiveData<WebSocketRepo.ConnectionState> getConnectionState();

    void startWebSocket(String url, String accessToken);

    void reStartWebSocket(String url, String accessToken);

    void stopWebSocket(boolean shouldResubscribe);
}
