/*
 * Wraps an OkHttp response body so that every read of its body goes through a counting source.
 * source() builds the buffered source once, over a ForwardingSource whose read() adds up the
 * bytes, works out the fraction and the rate, and calls the listener. The listener gets one call
 * for each read, and one more at the end of the stream, when done is true. Type and length are
 * taken from the wrapped body as they are.
 */
package com.rentaVel.customLauncher.data.rest;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Passes a response body through and reports to the listener, while it is read, the share read so
 * far (0 to 1; 0 while the length is unknown) and the transfer rate in bytes per second.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller reads the same stream; a second wrapper would
        // start again from zero bytes and a new start time.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            private final long startTime = SystemClock.elapsedRealtime();
            private long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                // At the end of the stream bytesRead is -1; it is not added to the total, but the
                // listener still gets a last call with done set.
                long bytesRead = super.read(sink, byteCount);
                boolean done = bytesRead == -1;
                totalBytesRead += done ? 0 : bytesRead;
                // Read again on each call; a length of -1 or 0 keeps progress at 0, and 2500 of
                // 10000 bytes gives 0.25.
                long contentLength = responseBody.contentLength();
                float progress = contentLength > 0 ? (float) totalBytesRead / contentLength : 0f;
                // At least 1 ms, so the rate never divides by zero; 50000 bytes after 250 ms gives
                // 50000 * 1000 / 250 = 200000 bytes per second.
                long elapsedMillis = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                progressListener.update(progress, totalBytesRead * 1000 / elapsedMillis, done);
                return bytesRead;
            }
        };
    }
}
