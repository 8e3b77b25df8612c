package com.zalnolin.fmslib.net;

import com.squareup.okhttp.Request;

public class OkhttpClientServerFactory {

    /**
     * Holds only the latest sender, so stopRequest cannot stop earlier requests.
     */
    OkhttpAsynchronousSender sender;

    public void sendRequest(Request request, ResponseListener responseListener) {
        sender = new OkhttpAsynchronousSender(request, responseListener);
        sender.start();
    }

    public void sendRequestSynch(Request requst, ResponseListener responseListener) {
        sendRequest(requst, responseListener);
        try {
            // Blocks until every callback has finished; an interrupted join returns early and
            // keeps the interrupt for the caller.
            sender.join();
        } catch (Exception ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void stopRequest() {
        if (null != sender)
            if (sender.isAlive())
                sender.interrupt();

        sender = null;
    }
}
