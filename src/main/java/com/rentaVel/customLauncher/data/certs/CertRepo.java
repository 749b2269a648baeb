/*
 * Loads a certificate's private key and chain from the Android KeyChain by alias on a background
 * executor and returns the result on the main thread. Callers pass a CertRepoCallback and receive
 * an AsyncResult that is either a Success holding a CertInfo or an Error holding the exception. A
 * null alias fails at once, before any work is queued.
 */
package com.rentaVel.customLauncher.data.certs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyChain;

import com.rentaVel.customLauncher.data.model.CertInfo;
import com.rentaVel.customLauncher.utils.AsyncResult;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import timber.log.Timber;

public class CertRepo implements CertRepoInterface {

    private final Executor executor;
    private final Context context;

    public interface CertRepoCallback<T> {
        void onComplete(AsyncResult<T> data);
    }

    public CertRepo(Executor executor, Context context) {
        this.executor = executor;
        this.context = context;
    }

    @Override
    public void getCertInfo(final String alias, final CertRepoCallback<CertInfo> callback) {
        // This early Error is delivered synchronously on the calling thread, while the paths below
        // post to the main looper.
        if (alias == null) {
            Timber.w("cert alias null");
            callback.onComplete(new AsyncResult.Error<>(new Exception("no alias")));
            return;
        }

        // KeyChain lookups may block and must not run on the main thread, so both calls are made
        // on the executor.
        executor.execute(() -> {
            try {
                PrivateKey key = KeyChain.getPrivateKey(context, alias);
                X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);
                ArrayList<X509Certificate> certList = new ArrayList<>();
                for (X509Certificate item : chain) {
                    certList.add((X509Certificate) item);
                }
                X509Certificate[] certificates = certList.toArray(new X509Certificate[0]);
                final CertInfo certInfo = new CertInfo(alias, key, certificates);
                // The result is posted to the main looper so the callback can update UI. Any
                // exception, for example from a null chain in the loop above, is caught and sent
                // to the Error branch instead.
                new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(new AsyncResult.Success<>(certInfo)));
            } catch (Exception ex) {
                Timber.e(ex,"error reading cert info");
                new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(new AsyncResult.Error<>(ex)));
            }
        });
    }
}
