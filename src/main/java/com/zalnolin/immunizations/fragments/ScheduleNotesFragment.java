/*
 * Shows a schedule note in a dialog: the note string is merged into an HTML template read from the
 * app's assets with Mustache and loaded into a web view. Links tapped in the note are intercepted.
 * Mailto links open an email chooser; http and https links are fetched on a background thread to
 * read their Content-Type, then opened in a PDF reader or WebActivity; any other link goes
 * straight to WebActivity. The note survives recreation through the saved-instance bundle. On
 * resume the dialog is sized, normally to fit the note's measured text, then placed beside the
 * source view or centred, with width and height carrying the size between those steps.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.fmslib.ui.FMSWebView;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.WebActivity;
import com.zalnolin.immunizations.bll.BaseTargetInstance;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Modal pop-up to display Notes from a Schedule.
 */

public class ScheduleNotesFragment extends DialogFragment implements View.OnClickListener{

    public ScheduleNotesFragment() {
    }
    private Button mConfirmationButton;
    private View mInflateView;
    private boolean fullscreen = false;
    private View source;
    /**
     * Window size in pixels, set by setDialogSize or calculateWidthAndHeigthOfTextView and read by
     * setDialogPosition.
     */
    int width, height;

    public void setSourceView(View source){
        this.source = source;
    }

    //Holds Notes text.
    String text;

    //Container to hold data.
    FMSWebView dataContainer;
    /**
     * Must be called before the view is created for the note to appear on first display;
     * afterwards only the saved bundle supplies it.
     */
    public void setData(String data){
        text = data;
    }

    public void setFullscreen(boolean fullscreen){
        this.fullscreen = fullscreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Title removal is requested before the dialog gets its content view, since a Window
        // accepts feature requests only before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The inflated view is reused, and a reused view is first detached from its old parent,
        // because a view can have only one parent.
        if (mInflateView == null) {
            mInflateView = inflater.inflate(R.layout.schedule_notes_layout, container, false);
        } else if ((mInflateView != null) && (mInflateView.getParent() != null)) {
            ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
        }

        mConfirmationButton = mInflateView.findViewById(R.id.button_ok);
        mConfirmationButton.setOnClickListener(this);

        dataContainer = mInflateView.findViewById(R.id.container);

        // Settings and link handling are installed before setViewData loads the note, so the first
        // load already uses them.
        setUpWebViewDefaults(dataContainer);

        // On recreation the note comes back from the bundle written by onSaveInstanceState. A
        // bundle without that key dismisses the dialog, though the view is still built and
        // returned below.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey("text")){
                text = savedInstanceState.getString("text");
            }else{
                dismiss();
            }
        }

        setViewData();

        if(fullscreen){
            mInflateView.findViewById(R.id.triangle).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mInflateView.findViewById(R.id.main_layout).setLayoutParams(params);
            mInflateView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.imm_bg_color));
        }
        return mInflateView;
    }

    /**
     * The HTML is rebuilt from the current text on each call, so calling it after setData shows
     * the new note.
     */
    public void setViewData(){
        //Load note.
        dataContainer.loadDataWithBaseURL(null, getFullHtmlForNote(text), "text/html; charset=utf-8", "UTF-8", null);
    }

    /**
     * Returns null when the template asset cannot be read or is empty. HTML escaping is off, so
     * tags in the note, put in under the key note, render as markup rather than as text.
     */
    private String getFullHtmlForNote(String note) {
        String html = null;
        String  note_template = ImmunisationManager.getStringFromAssetsFile(getActivity(), "components/Immunizations/templates/note_template.html");
        if (note_template != null && !note_template.isEmpty()) {
            Template template = Mustache.compiler().escapeHTML(false).compile(note_template);
            Map<String, Object> templateParams = new HashMap<>();
            templateParams.put("note", note);
            html = template.execute(templateParams);
        }
        return html;
    }

    /**
     * Make default settings for WebView.
     *
     * @param webView
     *            WebView
     */
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

        // Enable remote debugging via chrome://inspect, in debuggable builds only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Set web view client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                super.onPageFinished(webView, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url_to_load) {
                // Every branch returns true, so the web view never navigates by itself; each link
                // is handed to an intent or activity instead.
                if (url_to_load.startsWith("mailto:")) {
                    // The parsed address supplies to, subject, cc and body for an ACTION_SEND
                    // intent shown through a chooser; cc stays null when the link has none.
                    MailTo mt = MailTo.parse(url_to_load);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc() != null ? new String[] { mt.getCc() } : null);
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(Intent.createChooser(i, getString(R.string.device_choose_email_client)));
                    view.reload();
                    return true;
                } else if (url_to_load.startsWith("http:") || url_to_load.startsWith("https:")) {

                    // Network calls run on a new thread because Android forbids them on the main
                    // thread. Only the headers are needed, so the body is closed at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //fetch the URL to find out its content type
                                Request.Builder builder = new Request.Builder();
                                builder.url(url_to_load);
                                Request request = builder.build();

                                OkHttpClient httpClient = new OkHttpClient();
                                final Response response = httpClient.newCall(request).
                                        execute();
                                response.body().close();
                                // An unsuccessful response or any exception ends with nothing
                                // opened.
                                if(response.isSuccessful()){
                                    final String contentType = response.header("Content-Type");
                                    // Opening the target goes back to the UI thread. A
                                    // Content-Type ending in /pdf starts the PDF reader with an
                                    // empty string and the URL; anything else, including a missing
                                    // header, opens WebActivity.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (contentType != null && (contentType.endsWith("/pdf"))) {
                                                BaseTargetInstance.getInstance().
                                                        startPdfReaderActivity(getActivity(), "", url_to_load);
                                            } else {
                                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                                intent.putExtra("urlToShow", url_to_load);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    return true;
                }else{
                    // Links of any other scheme go to WebActivity without a fetch.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("urlToShow", url_to_load);
                    startActivity(intent);
                    return true;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-running onResume resizes and repositions the dialog for the new screen dimensions.
        onResume();
    }

    @Override
    public void onClick(View v) {
        // Close dialog
        dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passing 1 fits a non-fullscreen dialog to the note text; sizing comes first because
        // setDialogPosition reads the width and height it sets.
        setDialogSize(1);
        setDialogPosition();
    }

    private void setDialogSize(){
        setDialogSize(0);
    }
    private void setDialogSize(int fitToText){
        Window window = getDialog().getWindow();
        //Calculate width and height
        width = getResources().getDisplayMetrics().widthPixels - 100;
        height = getResources().getDisplayMetrics().heightPixels - 100;

        // Fullscreen wins over fitting; fitToText 0 gives a fixed 250 x 300 dp.
        if(fullscreen){
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }else if(fitToText!=0){
            calculateWidthAndHeigthOfTextView(text);
        }else{
            width = dpToPx(250);
            height = dpToPx(300);
        }
        window.setLayout(width, height);

        WindowManager.LayoutParams param = window.getAttributes();
        //Dim the content behind the dialog
        param.dimAmount = 0.6f;
        window.setAttributes(param);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setDialogPosition(){
        Window window = getDialog().getWindow();
        if(source == null){
            window.setGravity(Gravity.CENTER);
            return;
        }else {
            int[] location = new int[2];
            source.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            // With TOP|LEFT gravity these are offsets from the screen's top-left. The window's
            // right edge sits 35 dp right of the source's left edge, and its middle sits 10 dp
            // above the source's top.
            params.x = x - width + dpToPx(35);
            params.y = y - height / 2 - dpToPx(10);
            window.setAttributes(params);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getActivity().getResources().getDisplayMetrics());
    }

    //convert pixel to density pixel
    private int pxToDp(int px) {
        return (int)Math.ceil((px/getResources().getDisplayMetrics().density));
    }

    /**
     * Estimates a size from the raw note string, tags included, measured as a TextView at 21 sp.
     * Zero measure specs are unspecified, so each line takes its natural unwrapped width.
     */
    private void calculateWidthAndHeigthOfTextView(String textToShow) {

        TextView textView = new TextView(getActivity());
        textView.setText(textToShow);
        textView.setTextSize(21);
        textView.measure(0, 0);

        int heightDevice = getResources().getDisplayMetrics().heightPixels;
        int widthDevice = getResources().getDisplayMetrics().widthPixels;

        width = textView.getMeasuredWidth();
        height = textView.getMeasuredHeight();

        // A margin in dp taken off the screen size: 50 on phones, 100 on tablets and 150 in
        // landscape.
        int screenMarginDp;
        if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) //if is Phone
            screenMarginDp = 50;
        else //if is Tablet
            screenMarginDp = 100;

        // Lower bound for the height: a third of the screen on phones and a quarter on tablets.
        int minDialogHeight;
        if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) //if is Phone
            minDialogHeight = heightDevice / 3;
        else //if is Tablet
            minDialogHeight = heightDevice / 4;

        int lineBreakPaddingDp = 2;
        // Landscape overrides all three values whatever the device class, and the minimum height
        // becomes a third of the screen.
        if (widthDevice > heightDevice) {
            screenMarginDp = 150;
            minDialogHeight = heightDevice / 3;
            lineBreakPaddingDp = 20;
        }

        // Text wider than the screen is treated as wrapping into a column of the screen width less
        // the margin. The height is scaled by the overflow in whole percent, then 20 dp and the
        // tag padding are added. For a 1080 x 1920 px phone at density 3, a 3000 x 80 px
        // measurement and two tags: the column is 930 px, the ratio is 322, and the height is 257
        // + 60 + 12 = 329, raised to the 640 minimum.
        if(width > widthDevice) {
            height = height * (width * 100 / (widthDevice - dpToPx(screenMarginDp))) / 100 + dpToPx(20);
            // Each counted tag adds lineBreakPaddingDp, which is 2 in portrait and 20 in
            // landscape.
            height = height + dpToPx(lineBreakPaddingDp) * getCountOfLineBreaks(textToShow);
            width = widthDevice - dpToPx(screenMarginDp);
            if (height < minDialogHeight) {
                height = minDialogHeight;
            }
        }

        // The height is capped at the screen less the margin, then held to the minimum. Raising it
        // also resets the width, to half the screen in landscape or to the screen less the margin
        // otherwise.
        if (height > heightDevice - dpToPx(screenMarginDp)) {
            height = heightDevice - dpToPx(screenMarginDp);
        }
        if (height < minDialogHeight) {
            height = minDialogHeight;
            if (widthDevice > heightDevice) {
                width = widthDevice / 2;
            } else {
                width = widthDevice - dpToPx(screenMarginDp);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the note lets onCreateView restore it when the dialog is recreated.
        outState.putString("text", text);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only these exact lowercase forms are counted, so a tag with attributes such as <p
     * class="x">, or <br/>, adds nothing.
     */
    private int getCountOfLineBreaks(String textToShow){
        int countOfLineBreaks = 0;
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("<p>", textToShow);
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("</p>", textToShow);
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("<br>", textToShow);
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("</br>", textToShow);
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("<li>", textToShow);
        countOfLineBreaks = countOfLineBreaks + countOfSubStrings("<ul>", textToShow);

        return countOfLineBreaks;
    }

    /**
     * Counts non-overlapping matches by resuming the search just past each one: "aaaa" holds "aa"
     * twice.
     */
    private int countOfSubStrings(String substring, String string){
        int lastIndex = 0;
        int count = 0;

        while(lastIndex != -1){
            lastIndex = string.indexOf(substring,lastIndex);
            if(lastIndex != -1){
                count ++;
                lastIndex += substring.length();
            }
        }
        return count;
    }
}
