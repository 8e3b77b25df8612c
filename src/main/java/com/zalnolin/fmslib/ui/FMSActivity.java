package com.zalnolin.fmslib.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the library's screens.
 */
public class FMSActivity extends AppCompatActivity {
}
