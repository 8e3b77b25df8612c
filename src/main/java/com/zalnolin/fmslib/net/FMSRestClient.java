package com.zalnolin.fmslib.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests on the calling thread.
 */
public class FMSRestClient {

    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Never null: when nothing answers, an unsuccessful response (503) carries the error message.
     */
    public Response sendRequestSync(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(503).message(String.valueOf(e.getMessage())).build();
        }
    }
}
