/*
 * Type and length come straight from the wrapped body, and bytes are counted by a forwarding sink
 * placed between the wrapped body and OkHttp's sink; DownloadUtil.uploadFile wraps its body this
 * way.
 */
package com.valterix.tools;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports how many of its bytes have been written, on the thread that
 * sends the request.
 */
public class ProgressBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A body that reports -1 (unknown length) passes -1 to the listener as total.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long current = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // current adds up over one writeTo call: writes of 8192 and then 100 bytes report
                // 8192 and then 8292.
                current += byteCount;
                listener.transferred(current, total);
            }
        });
        body.writeTo(counting);
        // Without this flush, bytes still held in the counting buffer would never reach sink, and
        // the body would be cut short.
        counting.flush();
    }

    public interface ProgressListener {
        void transferred(long current, long total);
    }
}
