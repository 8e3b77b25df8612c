package com.zalnolin.fmslib.xml.plist.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole stream into a StringBuilder.
 */
public class Stringer {

    private final StringBuilder builder = new StringBuilder();

    /**
     * An empty encoding reads UTF-8. The stream is closed when done.
     */
    public static Stringer convert(InputStream in, String encoding) throws IOException {
        Stringer stringer = new Stringer();
        try (Reader reader = new InputStreamReader(in, encoding.isEmpty() ? "UTF-8" : encoding)) {
            char[] buffer = new char[2048];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                stringer.builder.append(buffer, 0, read);
            }
        }
        return stringer;
    }

    public StringBuilder getBuilder() {
        return builder;
    }
}
