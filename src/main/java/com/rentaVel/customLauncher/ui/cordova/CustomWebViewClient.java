/*
 * Customizes how a Cordova web view loads content and handles trust. It ignores SSL errors when
 * trustAllCerts is set, and it answers client certificate requests for one host. It also serves
 * files of secure business apps and modules from an IOCipher file system instead of the normal
 * loader. Each intercepted request path is matched against the app name and its module names. A
 * secure match is read fully into memory and returned as a WebResourceResponse, while anything
 * else yields null so the superclass loads it. It also keeps focus on the web view, and when the
 * render process dies it removes the view and shows a dialog that finishes the activity.
 */
package com.rentaVel.customLauncher.ui.cordova;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.rentaVel.customLauncher.data.model.CertInfo;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;

import info.guardianproject.iocipher.File;
import info.guardianproject.iocipher.FileInputStream;
import info.guardianproject.iocipher.IOCipherFileChannel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import timber.log.Timber;

public class CustomWebViewClient extends SystemWebViewClient {
    /**
     * The host that a client certificate request must match exactly before certInfo is offered.
     */
    private final String host;
    private final boolean trustAllCerts;
    private final CertInfo certInfo;
    /**
     * The launched app; when it is null, no request is intercepted.
     */
    private final BusinessAppDB appItem;

    CustomWebViewClient(SystemWebViewEngine parentEngine,
                        String host,
                        boolean trustAllCerts,
                        CertInfo certInfo,
                        BusinessAppDB appItem) {
        super(parentEngine);
        this.certInfo = certInfo;
        this.trustAllCerts = trustAllCerts;
        this.host = host;
        this.appItem = appItem;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Timber.e("Got SSL error - handler: %s | error: %s", handler.toString(), error.toString());

        // With trustAllCerts set, the page loads despite the SSL error; otherwise the superclass
        // decides.
        if (trustAllCerts) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Only the configured host gets the stored private key and certificate chain. Any other
        // host, or a missing certInfo, falls back to the superclass.
        if (certInfo != null && request.getHost().equals(this.host)) {
            request.proceed(certInfo.getPrivateKey(), certInfo.getCertificates());
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * String-URL variant for older WebView versions. Both overloads share interceptRequest and
     * fall back to the superclass when it returns null.
     */
    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Timber.v("intercepting: %s", Uri.decode(url));
        WebResourceResponse response = interceptRequest(view, Uri.parse(url));

        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Timber.v("intercepting: %s", request.getUrl().toString());
        WebResourceResponse response = interceptRequest(view, request.getUrl());

        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    /**
     * A null result means the request is not intercepted and Cordova loads it normally. The app
     * name derived from the path picks the branch. For the app itself, a non-secure app or a read
     * error gives null. For any other path, the module name from the path is looked up among
     * appItem's modules, and only a secure match is read from the encrypted store. For example, a
     * matching module with isSecure true is served from the vfs, while the same module with
     * isSecure false falls through to null.
     */
    private WebResourceResponse interceptRequest(WebView view, Uri uri) {
        if (null == appItem) {
            return null;
        }

        String from = uri.getPath();

        if (appItem.getName().equals(PathBuilder.getBusinessAppName(view.getContext(), from))) {
            if (!appItem.isSecure()) {
                return null;
            }

            try {
                return createSecureWebViewResponse(from);
            } catch (IOException e) {
                Timber.e(e, "error requesting file from vfs");
            }

            return null;
        } else {
            String moduleName = PathBuilder.getModuleName(view.getContext(), from);

            // An empty module name means the path belongs to no module, so no module is searched.
            if (!moduleName.isEmpty()) {
                Timber.v("Intercepting module");
                for (ModuleDB item : appItem.getModules()) {
                    if (item.getName().equals(moduleName) && item.isSecure()) {
                        try {
                            return createSecureWebViewResponse(from);
                        } catch (IOException ignored) {
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the request path directly as a path inside the encrypted file system. The MIME type
     * comes from the file extension and is null for an unknown extension, and the body is always
     * labelled UTF-8. A missing file is logged and yields null.
     */
    private WebResourceResponse createSecureWebViewResponse(String from) throws IOException {
        Uri uri = Uri.parse(from);
        File file = new File(uri.getPath());

        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        if (file.exists()) {
            byte[] vfsData = getVfsDataViaFileChannel(file);

            return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(vfsData));
        } else {
            Timber.e("File not found: %s", file.getPath());
        }

        return null;
    }

    /**
     * Same steps as the String variant, but the path comes from the request's URL.
     */
    private WebResourceResponse createSecureWebViewResponse(WebResourceRequest request)
            throws IOException {
        Uri uri = Uri.parse(request.getUrl().toString());
        File file = new File(uri.getPath());

        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        if (file.exists()) {
            byte[] vfsData = getVfsDataViaFileChannel(file);

            return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(vfsData));
        } else {
            Timber.e("File not found: %s", file.getPath());
        }

        return null;
    }

    /**
     * Allocates file.length() bytes, cast to int, and fills them with a single read call on a
     * buffered stream.
     */
    private byte[] getVfsDataViaBufferedInputStream(File file) throws IOException {
        int size = (int) file.length();
        byte data[] = new byte[size];

        try (FileInputStream fis = new FileInputStream(file)) {
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(fis)) {
                bufferedInputStream.read(data, 0, data.length);

                return data;
            }
        }
    }

    /**
     * Allocates a buffer of file.length() bytes, cast to int, and reads until the buffer is full
     * or read returns 0 or less. The whole backing array is returned, so any bytes not reached
     * stay zero.
     */
    private byte[] getVfsDataViaFileChannel(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            IOCipherFileChannel channel = fis.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) file.length());

            while (byteBuffer.hasRemaining() && channel.read(byteBuffer) > 0) {
                // keep reading until the buffer is full or the end of file is reached
            }

            channel.close();

            return byteBuffer.array();
        }
    }

    /**
     * Reads a first chunk into data and, if it came up short, reads the remaining count into block
     * and copies each piece into the gap. Example: for a 10-byte file whose first read returns 6,
     * offset is 4, and the next read of up to 4 bytes is copied to index 6.
     */
    private byte[] getVfsDataViaFileInputStream(File file) throws IOException {
        int size = (int) file.length();

        byte data[] = new byte[size];
        byte block[] = new byte[size];
        int length;

        try (FileInputStream fis = new FileInputStream(file)) {
            length = fis.read(data, 0, data.length);
            if (length < data.length) {
                int blockLength;
                int offset = data.length - length;

                while (offset > 0) {
                    blockLength = fis.read(block, 0, offset);
                    System.arraycopy(block, 0, data, (data.length - offset), blockLength);
                    offset -= blockLength;
                }
            }
            return data;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash and rendererPriorityAtExit are read only from API 26 (O); older versions log
        // the detail's string form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.e("onRenderProcessGone: crash %s - prio@exit %s",
                    detail.didCrash(),
                    detail.rendererPriorityAtExit());
        } else {
            Timber.e("onRenderProcessGone: %s", detail);
        }

        // Only the engine's own web view is handled here, by removing it from its parent and
        // destroying it. Any other web view goes to the superclass.
        if (((SystemWebView) parentEngine.getView()).equals(view)) {
            // detach and destroy the dead webview
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();

            showRuntimeFailure();

            return true; //prevent from app getting killed
        } else {
            return super.onRenderProcessGone(view, detail);
        }
    }

    /**
     * A dialog that cannot be cancelled and whose only button finishes the hosting activity, so
     * the user cannot go back to the destroyed view. It casts the view's context to Activity.
     */
    private void showRuntimeFailure() {
        new AlertDialog.Builder(parentEngine.getView().getContext())
                .setMessage(R.localize(parentEngine.getView().getContext(), "report_cdv_runtime_failure"))
                .setCancelable(false)
                .setPositiveButton(R.localize(parentEngine.getView().getContext(), "ok"), (dd, ii) -> {
                    ((Activity) parentEngine.getView().getContext()).finish();
                })
                .show();
    }

    /**
     * Only logs the error; the superclass is not called, so its own error handling does not run.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Timber.v("onReceivedError - code %d \nrequest: %s\ndescription: %s",
                error.getErrorCode(),
                request.getUrl(),
                error.getDescription());
    }

    /**
     * Gives focus back to the web view after every page load, before the superclass runs.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        webView.requestFocus();

        super.onPageFinished(webView, url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        // Requests focus only when nothing inside the web view holds it, so focus set by the page
        // is kept while resources load.
        if (null == webView.findFocus()) {
            webView.requestFocus();
        }

        super.onLoadResource(webView, url);
    }

    /**
     * Logs the challenge and leaves it to the superclass; no credentials are supplied here.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Timber.e("webview auth request not handled | host: %s | realm: %s", host, realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
