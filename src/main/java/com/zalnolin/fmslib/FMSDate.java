package com.zalnolin.fmslib;

import java.util.Date;

public class FMSDate {

    /**
     * A date before any update: the start of the epoch.
     */
    public static Date distantPast() {
        return new Date(0);
    }
}
