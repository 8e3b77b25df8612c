/*
 * Runs one OkHttp request on its own thread through the application's shared client and reports
 * the outcome to a listener. A successful response passes its body stream, plus headers for a
 * ResponseListenerV2, to the listener; a failed call, a non-success status or a thrown exception
 * reports an error message instead.
 */
package com.zalnolin.fmslib.net;

import com.zalnolin.fmslib.FMSApplication;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkhttpAsynchronousSender extends Thread {

    private Request request;
    private ResponseListener responseListener;

    protected OkhttpAsynchronousSender(Request request, ResponseListener responseListener) {
        super();

        this.request = request;
        this.responseListener = responseListener;
    }

    @Override
    public void run() {
        // Checked before the call, so a sender interrupted before it ran skips the network
        // entirely.
        if (currentThread().isInterrupted()) {
            return;
        }

        try {

            Response response = null;
            OkHttpClient client = FMSApplication.getInstance().sharedHttpClient();

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
                responseListener.onResponseReceivedError(e.getMessage());
                return;
            }


            // If interrupted during the call, the body is closed and no listener is told.
            if (currentThread().isInterrupted()) {
                response.body().close();
                return;
            }

            if (response != null && response.isSuccessful()) {
                if (responseListener instanceof ResponseListenerV2) {
                    ((ResponseListenerV2) responseListener).onResponseReceivedSuccess(response.body().byteStream(), response.headers());
                } else {
                    responseListener.onResponseReceivedSuccess(response.body().byteStream());
                }
            } else {
                // Closed here because the listener gets only a message, never the stream.
                response.body().close();
                responseListener.onResponseReceivedError("Bad request");
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseListener.onResponseReceivedError(e.getMessage());
        }
    }

}
