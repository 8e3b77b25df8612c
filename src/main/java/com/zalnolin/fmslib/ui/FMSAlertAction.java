package com.zalnolin.fmslib.ui;

import android.content.DialogInterface;

/**
 * A button of an FMSAlertController: its title, style and click handler (may be null).
 */
public class FMSAlertAction {

    public enum FMSAlertActionStyle {
        FMSAlertActionStyleCancel
    }

    final int title;
    final FMSAlertActionStyle style;
    final DialogInterface.OnClickListener handler;

    public FMSAlertAction(int title, FMSAlertActionStyle style, DialogInterface.OnClickListener handler) {
        this.title = title;
        this.style = style;
        this.handler = handler;
    }
}
