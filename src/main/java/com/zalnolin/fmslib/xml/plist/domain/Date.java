/*
 * Holds a plist date that is set either directly or from text. Text whose first dash-separated
 * token is an integer is parsed with a fixed ISO-8601 pattern that has no zone, so the JVM default
 * time zone applies. Any other non-empty text goes through the legacy lenient date parser.
 */
package com.zalnolin.fmslib.xml.plist.domain;

import com.zalnolin.fmslib.FMSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;

public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {
    private static final java.lang.String TAG = Date.class.getSimpleName();
    private static final long serialVersionUID = 3846688440069431376L;

    protected java.util.Date date;

    private final SimpleDateFormat iso8601Format;

    public Date() {
        super();
        setType(PListObjectType.DATE);
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    @Override
    public java.util.Date getValue() {
        return date;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setValue(java.lang.String val) {
        if (val == null || val.length() < 1)
            date = null;
        else {
            // This only checks the leading token. For example, "2021-03-04T10:00:00" gives 2021
            // and takes the pattern path, while "Mar 4, 2021" does not.
            if ( new Scanner(val).useDelimiter("-").hasNextInt() ) {
                try {
                    // If parsing fails, the error is logged and date keeps whatever value it held
                    // before.
                    date = iso8601Format.parse(val);
                } catch (ParseException e) {
                    FMSLog.e(TAG+": "+new StringBuilder("#setValue - error parsing val=").append(val), e);
                }
            }
            else {
                date = new java.util.Date(java.util.Date.parse(val.trim()));
            }
        }
    }

    @Override
    public void setValue(java.util.Date val) {
        date = val;
    }

}
