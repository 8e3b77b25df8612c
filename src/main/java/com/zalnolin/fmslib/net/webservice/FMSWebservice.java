package com.zalnolin.fmslib.net.webservice;

/**
 * Where the library's web service is reached.
 */
public class FMSWebservice {

    public static String FMSWebserviceProtocol() {
        return "https";
    }

    public static String FMSWebserviceHostname() {
        return "localhost";
    }
}
