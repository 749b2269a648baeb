/*
 * OkHttp EventListener that traces each stage of a call by logging only the event's name at debug
 * priority through Timber. Every override first calls the base implementation and then logs. None
 * of the call, address, handshake, byte counts or exceptions passed in are written out. The log
 * therefore shows the sequence of stages, but cannot tell concurrent calls apart or say why a
 * stage failed.
 */
package com.rentaVel.customLauncher.data.rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Has no fields; each method only forwards to super and logs one fixed word.
 */
public class PrintingEventListener extends EventListener {
    @Override
    public void callEnd(Call call)
    {
        super.callEnd(call);
        Timber.d("callEnd");
    }

    /**
     * Logged in place of callEnd when the call ends with an IOException; the exception itself is
     * not written.
     */
    @Override
    public void callFailed(Call call, IOException ioe)
    {
        super.callFailed(call, ioe);
        Timber.d("callFailed");
    }

    @Override
    public void callStart(Call call)
    {
        super.callStart(call);
        Timber.d("callStart");
    }

    /**
     * connectStart and connectEnd appear only when a new connection is opened; a pooled connection
     * goes straight to connectionAcquired.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol)
    {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Timber.d("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe)
    {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Timber.d("connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy)
    {
        super.connectStart(call, inetSocketAddress, proxy);
        Timber.d("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection)
    {
        super.connectionAcquired(call, connection);
        Timber.d("connectionAcquired");
    }

    /**
     * In a normal call this follows the response body events and precedes callEnd.
     */
    @Override
    public void connectionReleased(Call call, Connection connection)
    {
        super.connectionReleased(call, connection);
        Timber.d("connectionReleased");
    }

    /**
     * Like the connect events, DNS events are skipped when a pooled connection is reused.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList)
    {
        super.dnsEnd(call, domainName, inetAddressList);
        Timber.d("dnsEnd");
    }

    @Override
    public void dnsStart(Call call, String domainName)
    {
        super.dnsStart(call, domainName);
        Timber.d("dnsStart");
    }

    @Override
    public void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies)
    {
        super.proxySelectEnd(call, url, proxies);
        Timber.d("proxySelectEnd");
    }

    @Override
    public void proxySelectStart(Call call, HttpUrl url)
    {
        super.proxySelectStart(call, url);
        Timber.d("proxySelectStart");
    }

    /**
     * The count of request body bytes sent is dropped; body events fire only for requests that
     * have a body.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount)
    {
        super.requestBodyEnd(call, byteCount);
        Timber.d("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call)
    {
        super.requestBodyStart(call);
        Timber.d("requestBodyStart");
    }

    /**
     * As with the other failure callbacks, only the name is logged, not the IOException.
     */
    @Override
    public void requestFailed(Call call, IOException ioe)
    {
        super.requestFailed(call, ioe);
        Timber.d("requestFailed");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request)
    {
        super.requestHeadersEnd(call, request);
        Timber.d("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call)
    {
        super.requestHeadersStart(call);
        Timber.d("requestHeadersStart");
    }

    /**
     * The count of response body bytes received is not logged.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount)
    {
        super.responseBodyEnd(call, byteCount);
        Timber.d("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call)
    {
        super.responseBodyStart(call);
        Timber.d("responseBodyStart");
    }

    @Override
    public void responseFailed(Call call, IOException ioe)
    {
        super.responseFailed(call, ioe);
        Timber.d("responseFailed");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response)
    {
        super.responseHeadersEnd(call, response);
        Timber.d("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call)
    {
        super.responseHeadersStart(call);
        Timber.d("responseHeadersStart");
    }

    /**
     * Secure-connect events occur only for TLS connections, between connectStart and connectEnd.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake)
    {
        super.secureConnectEnd(call, handshake);
        Timber.d("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call)
    {
        super.secureConnectStart(call);
        Timber.d("secureConnectStart");
    }
}
