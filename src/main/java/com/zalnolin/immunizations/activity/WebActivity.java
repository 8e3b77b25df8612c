/*
 * Shows one page, taken from the "urlToShow" and "title" extras, in an FMSWebView with back,
 * forward, refresh, close and optional share controls. A boolean resource decides whether the
 * controls sit in a top bar or a bottom bar under a titled top bar. LinkWebViewClient sends mailto
 * links to an email chooser and, while the view loads http(s) links, checks each one in the
 * background and hands PDFs to the PDF reader. The chrome client drives the progress indicator,
 * the navigation buttons and full-screen custom views. The destroyed flag and the nulled web view
 * stop work after teardown, and onBackPressed and onDestroy both release the view.
 */
package com.zalnolin.immunizations.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.zalnolin.fmslib.FMSApplication;
import com.zalnolin.fmslib.ui.FMSActivity;
import com.zalnolin.fmslib.ui.FMSWebView;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.BaseTargetInstance;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class WebActivity extends FMSActivity  {

	private FMSWebView customWebView;
	private ProgressBar progressBar;
	private ImageView refresh;
	private View backArrow;
	private View nextArrow;
	private View shareButton;
	private String loadUrl;
	/**
	 * Set in onDestroy and cleared in onStart; while it is true the progress methods leave the
	 * views untouched.
	 */
	private boolean destroyed;
	private String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_layout);
	
		ActionBar mActionBar = getSupportActionBar();
		
		if (mActionBar != null) {
			mActionBar.hide();
		}
		
		Bundle bundleReceived = getIntent().getExtras();
		loadUrl = bundleReceived.getString("urlToShow");
		title = bundleReceived.getString("title");
		
		// Runs before the button lookups below because it inflates the web_actionbar layout, which
		// holds the close button, into the screen.
		initCustomActionBar();
		
		customWebView = findViewById(R.id.WebView_Component);
		progressBar = findViewById(R.id.progressBarLoading);
		
		refresh = findViewById(R.id.ImageButtonWeb_refresh);
		
		// Starts loading before frameLayoutWeb is assigned. The chrome client reads that field
		// only when a custom view is shown, after onCreate has finished.
		initWebView(loadUrl);
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				customWebView.reload();
				redraw();
			}
		});
		
		findViewById(R.id.ImageButtonWeb_close).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		backArrow = findViewById(R.id.ImageButtonWeb_back);
		backArrow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				customWebView.goBack();
				redraw();
			}
		});
		
		nextArrow = findViewById(R.id.ImageButtonWeb_next);
		nextArrow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				customWebView.goForward();
				redraw();
			}
		});
		
		frameLayoutWeb = findViewById(R.id.Frame_layout_web);
		// init buttons state.
		redraw();
	    
	}

	@Override
	protected void onStart(){
		destroyed = false;
		super.onStart();
	}
	
	/**
	 * Enables back and forward from the web view's history. The chrome client calls this again
	 * when a load reaches 100%, so the buttons catch up after navigation finishes.
	 */
	public void redraw(){
		if (customWebView != null) {
		    backArrow.setEnabled(customWebView.canGoBack());
		    nextArrow.setEnabled(customWebView.canGoForward());
		}
	}
	
	private class LinkWebViewClient extends WebViewClient {
	
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	    {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        Log.v(FMSApplication.APP_LOG_TAG, "Error: "+description);
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, final String url_to_load) 
	    {
	    	Log.v(FMSApplication.APP_LOG_TAG, "inner link: "+url_to_load);
	        
	        // The mailto address, subject, cc and body are copied into a plain-text ACTION_SEND
	        // shown through a chooser. Returning true keeps the web view from loading the mailto
	        // URL itself; the reload redraws the current page.
	        if(url_to_load.startsWith("mailto:"))
	        {
	        	MailTo mt = MailTo.parse(url_to_load);
	            Intent i = new Intent(Intent.ACTION_SEND);
	            i.setType("text/plain");
	            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
	            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
	            i.putExtra(Intent.EXTRA_CC, mt.getCc() != null ? new String[] { mt.getCc() } : null);
	            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
	            WebActivity.this.startActivity(Intent.createChooser(i,  WebActivity.this.getString(R.string.device_choose_email_client)));
	            view.reload();
	            return true;
	        }
	        else if(url_to_load.startsWith("http:") || url_to_load.startsWith("https:"))
            {
                // Check the content type in the background and open PDFs in the reader
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            Request.Builder builder = new Request.Builder();
                            builder.url(url_to_load);
                            Request request = builder.build();

                            OkHttpClient client = new OkHttpClient();
                            Response response = client.newCall(request).execute();
                            response.body().close();

                            if (response.isSuccessful()) {
                                final String contentType = response.header("Content-Type");
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        boolean isPdf = (contentType != null && contentType.endsWith("/pdf"));
                                        if (isPdf) {
                                            BaseTargetInstance.getInstance().startPdfReaderActivity(WebActivity.this, getTitle().toString(), url_to_load);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

	        // Links that are neither mailto nor http(s), and all http(s) links, are left for the
	        // web view to load.
	        return false;
	    }
	}

    /**
     * Swaps the refresh button for the spinner only when the spinner is hidden, so repeated
     * progress callbacks change nothing after the first.
     */
    public void showLoadingProgress(){
        if(!destroyed && progressBar.getVisibility() == View.GONE){
            progressBar.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides the spinner at once but brings the refresh button back one second later, and only if
     * the spinner is still hidden. A load that restarts within that second keeps refresh hidden.
     */
    public void hideLoadingProgress(){
    	if(!destroyed){
    		progressBar.setVisibility(View.GONE);
    		progressBar.postDelayed(new Runnable() {
				public void run() {
					if(progressBar.getVisibility() == View.GONE){
		        		refresh.setVisibility(View.VISIBLE);
		        	}
				}
			}, 1000);
    	}
    }
    
    /**
     * With the top-bar resource true, the controls bar goes on top and the bottom container is
     * hidden. Otherwise a title bar goes on top, showing the title extra when it is non-empty, and
     * the controls bar goes in the bottom container with the share button enabled. The share
     * button is set up only in this second layout.
     */
    public void initCustomActionBar(){
		
		boolean topActionBar = 
				getResources().getBoolean(R.bool.webComponentActivity_TopActionBar);
		
		if(topActionBar){
			
			RelativeLayout topActionBarContainer = 
					findViewById(R.id.topActionBarContainer);
			
			View topTitleBarView = LayoutInflater.from(this).inflate(
					R.layout.web_actionbar, 
					topActionBarContainer, false);
			
			topTitleBarView.setBackground(ContextCompat.getDrawable(
                    this, R.drawable.lancher_title_gradient_bg));
			
			Button closeButton = topTitleBarView.findViewById(R.id.ImageButtonWeb_close);
			closeButton.setTextColor(getResources().getColor(R.color.text_btn_color));
			
			topActionBarContainer.addView( topTitleBarView );
			findViewById(R.id.bottomActionBarContainer).setVisibility(View.GONE);
			
		} else {
			
			RelativeLayout topActionBarContainer = 
					findViewById(R.id.topActionBarContainer);
			
			View topTitleBarView = LayoutInflater.from(this).inflate(
					R.layout.immunisation_titlebar, 
					topActionBarContainer, false);
			
			topTitleBarView.setBackground(ContextCompat.getDrawable(
			        this, R.drawable.lancher_title_gradient_bg));
			
			if(title != null && !title.isEmpty()) {
				TextView v = topTitleBarView.findViewById(R.id.TextView01_TitleBar);
				v.setText(title);
			}
			
			topActionBarContainer.addView(topTitleBarView);
			
			RelativeLayout bottomActionBarContainer = 
					findViewById(R.id.bottomActionBarContainer);
			
			View bottomTitleBarView = LayoutInflater.from(this).inflate(
					R.layout.web_actionbar, 
					bottomActionBarContainer, false);
			
			bottomTitleBarView.setBackground(ContextCompat.getDrawable(
                    this, R.drawable.lancher_tab_gradient_bg));

			bottomActionBarContainer.addView(bottomTitleBarView);
			
			initShareButton();
		}
	}
	
	/**
	 * Shares loadUrl, the URL the activity was opened with, not the page currently shown.
	 */
	public void initShareButton(){
		shareButton = findViewById(R.id.ImageButtonWeb_share);
		
		shareButton.setVisibility(View.VISIBLE);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,  loadUrl );
				
				startActivity(sharingIntent);
			}
		});		
	}
		
	public void initWebView(String loadUrl){
		
		showLoadingProgress();
		
		customWebView.getSettings().setJavaScriptEnabled(true);
		customWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		customWebView.getSettings().setBuiltInZoomControls(true);
		customWebView.getSettings().setDisplayZoomControls(false);
		customWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		customWebView.setScrollbarFadingEnabled(true);

		// URLs containing this host string start at 50% scale with a wide viewport. All others use
		// overview mode without a wide viewport and get DOM storage.
		if (loadUrl.contains("www.partner-site.example")) {
			customWebView.setInitialScale(50);
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			customWebView.getSettings().setUseWideViewPort(true);
		} else {
			
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			customWebView.getSettings().setLoadWithOverviewMode(true);
			customWebView.getSettings().setUseWideViewPort(false);
			customWebView.getSettings().setDomStorageEnabled(true);
		}
		
		customWebView.setWebViewClient(new LinkWebViewClient());
		
		// An empty URL gets no chrome client and no load, and the spinner shown above is hidden at
		// once.
		if (loadUrl.length() > 0) {
			customWebView.setWebChromeClient(new WebChromeClient(){
				
				public void onProgressChanged(WebView view, int newProgress) {
						
						// A finished load hides the spinner only when the view has a URL, and then
						// refreshes the navigation buttons. Every other progress value shows the
						// spinner.
						if(newProgress == 100){							
				        	if (view.getUrl() != null) {
				        		hideLoadingProgress();
				        	}
				        	redraw();
					} else {
						showLoadingProgress();
					}
				};
				
				@Override
				public void onShowCustomView(View view,
						CustomViewCallback callback) {
					// Only one custom view is kept. A second request is refused at once through
					// its own callback.
					if (mCustomView != null) {
						callback.onCustomViewHidden();
						return;
					}

					mCustomView = view;
					mCustomViewCallback = callback;
					
					((ViewGroup)customWebView.getParent()).setVisibility(View.GONE);
					
					frameLayoutWeb.addView(view, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
				}

				@Override
				public void onHideCustomView() {
					if (mCustomView == null)
						return;
					
					frameLayoutWeb.removeView(mCustomView);
					mCustomViewCallback.onCustomViewHidden();
					mCustomView = null;
					
					((ViewGroup)customWebView.getParent()).setVisibility(View.VISIBLE);
				}				
			});
			customWebView.loadUrl(loadUrl);
		} else hideLoadingProgress();
	}
	
	/**
	 * frameLayoutWeb hosts full-screen content from the chrome client. mCustomView and
	 * mCustomViewCallback are non-null only while that content is shown.
	 */
	private FrameLayout frameLayoutWeb;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public boolean isCustomViewShow(){
		return mCustomView != null;
	}

	public void hideCustomViewShow(){
		if(mCustomView != null){
			frameLayoutWeb.removeView(mCustomView);
			mCustomViewCallback.onCustomViewHidden();
			mCustomView = null;
			((ViewGroup)customWebView.getParent()).setVisibility(View.VISIBLE);
		} 
	}
	
	@Override
	public void onBackPressed() {
		
		// While full-screen content is shown, back only closes it and the page stays open.
		if(isCustomViewShow()){
			hideCustomViewShow();
			return;
		}
		
		super.onBackPressed();
		
		overridePendingTransition(R.anim.top_to_bottom, R.anim.hold);
		
		// Clears cache and history, stops loading and destroys the view. Nulling it makes
		// onDestroy skip a second destroy and makes redraw do nothing.
		customWebView.clearCache(true);
		customWebView.clearHistory();
		customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	
		customWebView.stopLoading();
		
		customWebView.destroy();
		customWebView = null;
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Set first so that delayed progress callbacks arriving after teardown leave the views
		// alone.
		destroyed = true;
		if(customWebView != null){
			customWebView.stopLoading();
			customWebView.removeAllViews();
			customWebView.destroy();
			customWebView = null;
		}
		super.onDestroy();
	}
	
}
