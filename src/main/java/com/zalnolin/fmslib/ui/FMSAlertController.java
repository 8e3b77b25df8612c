package com.zalnolin.fmslib.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * An alert dialog with a title, a message and the added actions as its buttons.
 */
public class FMSAlertController {

    public enum FMSAlertControllerStyle {
        FMSAlertControllerStyleAlert
    }

    private final AlertDialog.Builder builder;

    public FMSAlertController(Activity activity, String title, String message, FMSAlertControllerStyle style) {
        builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
    }

    /**
     * A cancel action is the dialog's negative button; a tap closes the dialog.
     */
    public void addAction(FMSAlertAction action) {
        builder.setNegativeButton(action.title, action.handler);
    }

    public void show() {
        builder.show();
    }
}
