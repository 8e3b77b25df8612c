/*
 * Shows the HTML content of a vaccine, info item or condition in a WebView, jumps to sections in
 * it, and routes its links elsewhere. onCreateView inflates the layout once, and onViewCreated
 * sets up the WebView and its clients, reads the arguments, loads the content and sets up the
 * title bar. Jumping to a section calls the page's own showSection script. On phones the first
 * request is held in sectionInQueue until onPageFinished replays it; on tablets every finished
 * load jumps to the item's first section. Mail links open an email chooser. http and https links
 * are first fetched on a worker thread so the Content-Type can choose between a PDF reader and
 * WebActivity, and any other link opens WebActivity.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.fmslib.ui.FMSWebView;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.WebActivity;
import com.zalnolin.immunizations.bll.BaseTargetInstance;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.InfoItem;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.VaccineInformation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.StringReader;

public class VaccinesWebViewFragment extends BaseFragment {

	View mInflateView;
	private String title;
	RelativeLayout rl_titleBar;
	FMSWebView wv_main;
	Context mContext;
	/**
	 * Holds a section requested on a phone before the page is ready. onPageFinished runs it and
	 * clears it.
	 */
	private String sectionInQueue = null;
	/**
	 * The id of the loaded item's first section, or null when it has none.
	 */
	private String section = null;
	/**
	 * Set when the loaded item has sections. initTitleBar uses it once, and only on non-phone
	 * devices.
	 */
	private boolean needToShowSectionTitle = false;

	public VaccinesWebViewFragment() {
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.vaccines_bytype_fragment,
					container, false);
			mContext = getActivity();
		} else if (mInflateView.getParent() != null) {
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}

		return mInflateView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rl_titleBar = (RelativeLayout) mInflateView
				.findViewById(R.id.titlebar);
		wv_main = mInflateView.findViewById(R.id.wv_VaccinesByType);
		wv_main.setBackgroundColor(getResources().getColor(R.color.right_fragment_background));
		setUpWebViewDefaults(wv_main);
		if (savedInstanceState != null) {
			wv_main.restoreState(savedInstanceState);
		}
		wv_main.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// sectionInQueue is still non-null while showSection(sectionInQueue) runs, so
				// showSection runs the script rather than queuing it again. It is cleared only
				// afterwards.
				if (FMSDevice.isTablet() && section != null) {
					showSection(section);
				}
				if (sectionInQueue != null) {
					showSection(sectionInQueue);
					sectionInQueue = null;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url_to_load) {
				// The mailto URL is turned into an ACTION_SEND intent carrying its to, cc, subject
				// and body. Returning true stops the WebView from loading the URL itself.
				if (url_to_load.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url_to_load);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_EMAIL,
							new String[] { mt.getTo() });
					i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					i.putExtra(Intent.EXTRA_CC, mt.getCc() != null ? new String[] { mt.getCc() } : null);
					i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					startActivity(Intent.createChooser(i,
							getString(R.string.device_choose_email_client)));
					view.reload();
					return true;
				} else if (url_to_load.startsWith("http:")
						|| url_to_load.startsWith("https:")) {
					// Network calls are not allowed on the main thread, so the fetch runs on a new
					// thread and the method returns true at once. Only the headers are used, which
					// is why the body is closed immediately.
					new Thread(new Runnable() {
						public void run() {
							try {
								Request.Builder builder = new Request.Builder();
								builder.url(url_to_load);
								Request request = builder
										.build();
								OkHttpClient client = new OkHttpClient();
								Response response = client
										.newCall(request).execute();
								response.body().close();
								// For an unsuccessful status or any exception, nothing is opened.
								if (response.isSuccessful()) {
									final String contentType = response
											.header("Content-Type");
									// Activities are started back on the UI thread.
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													// "application/pdf" ends with "/pdf" and goes to the
													// PDF reader. "text/html; charset=utf-8" does not,
													// so it opens in WebActivity.
													boolean isPDF = contentType != null
															&& contentType
																	.endsWith("/pdf");
													if (isPDF) {
														BaseTargetInstance
																.getInstance()
																.startPdfReaderActivity(
																		getActivity(),
																		"",
																		url_to_load);
													} else {
														Intent webIntent = new Intent(
																getActivity(),
																WebActivity.class);
														webIntent
																.putExtra(
																		"urlToShow",
																		url_to_load);
														startActivity(webIntent);
													}
												}
											});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					return true;
				}

				// open this link in a new activity
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("urlToShow", url_to_load);
				startActivity(intent);
				return true;
			}
		});

		wv_main.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming at once and returning true means no dialog is shown and the page
				// script does not wait.
				result.confirm();
				return true;
			}
		});

		String vaccineIdStr = null;
		String infoIdStr = null;
		String conditionId = null;

		Bundle arguments = getArguments();
		// Unlike the list fragment, all three ids are checked independently. If several are
		// present, the later blocks overwrite content and section: condition wins over info, which
		// wins over vaccine.
		if (arguments != null && arguments.containsKey("vaccine_id")) {
			vaccineIdStr = arguments.getString("vaccine_id");
		}
		if (arguments != null && arguments.containsKey("info_id")) {
			infoIdStr = arguments.getString("info_id");
		}
		if (arguments != null && arguments.containsKey("condition_id")) {
			conditionId = arguments.getString("condition_id");
		}

		String content = null;

		if (vaccineIdStr != null && !vaccineIdStr.isEmpty()) {

			Vaccine vaccineModel = ImmunisationManager.getInstance(getActivity())
					.getModel().getVaccineById(vaccineIdStr);
			VaccineInformation vaccineInfo = vaccineModel.getInformation();
			content = vaccineInfo != null ? vaccineInfo.getContent() : null;
			if (vaccineInfo != null && vaccineInfo.getSections() != null && vaccineInfo.getSections().size() > 0) {
				section = vaccineInfo.getSections().get(0).getId();
				needToShowSectionTitle = true;
			}
			title = vaccineModel.getShortName();
		}
		if (infoIdStr != null && !infoIdStr.isEmpty()) {

			InfoItem info = ImmunisationManager.getInstance(getActivity())
					.getInfoItemById(infoIdStr);
			content = info != null ? info.getContent() : null;
			if (info != null && info.getSections() != null && info.getSections().size() > 0) {
				section = info.getSections().get(0).getId();
				needToShowSectionTitle = true;
			}
			// If the info item is missing, the earlier title is kept, but content has already been
			// set to null.
			title = info != null ? info.getTitle() : title;
		}
		if (conditionId != null && !conditionId.isEmpty()) {
			InfoItem conditionItem = ImmunisationManager
					.getInstance(getActivity())
					.getConditionItemById(
							conditionId,
							Condition.ConditionCategory
									.getTypeByName(
											getActivity(),
											((Immunisation_SplitActivity) getActivity())
													.getSelectedConditionCategoryName()));
			content = conditionItem != null ? conditionItem.getContent() : null;
			if (conditionItem != null && conditionItem.getSections() != null && conditionItem.getSections().size() > 0) {
				section = conditionItem.getSections().get(0).getId();
				needToShowSectionTitle = true;
			}
			title = conditionItem != null ? conditionItem.getTitle() : title;
		}
		if (content != null) {
			// The HTML is loaded as UTF-8 with no base URL. If no item gave content, nothing is
			// loaded.
			wv_main.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null);
		}
		initTitleBar();
	}

	public void showSection(String section) {
		// On a phone the first call only queues the id, and onPageFinished replays it. A second
		// call made while one is queued runs the script at once.
		if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone && sectionInQueue == null) {
			sectionInQueue = section;
		} else {
			if (section != null && section.length() > 0) {
				// escape the id so it stays inside the JavaScript string literal
				String escapedSection = section.replace("\\", "\\\\").replace("'", "\\'");
				loadJavascript("showSection('" + escapedSection + "');");
			}
		}
	}

	/**
	 * On phones the title bar has a back button and the fragment title is the item title.
	 * Elsewhere the back button is hidden. An item with sections shows its title on up to two
	 * lines in the bar, and the fragment title becomes the sections title. The flag is reset so
	 * this happens only once.
	 */
	private void initTitleBar() {
		if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) {
			setFragmentTitle(title);
			rl_titleBar.setVisibility(View.VISIBLE);
			mInflateView.findViewById(R.id.backButton).setVisibility(
					View.VISIBLE);
			mInflateView.findViewById(R.id.backButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getActivity().onBackPressed();
						}
					});
		} else {
			mInflateView.findViewById(R.id.backButton).setVisibility(
					View.INVISIBLE);
			if (needToShowSectionTitle) {
				rl_titleBar.setVisibility(View.VISIBLE);
				TextView txt_titleBar = (TextView) mInflateView
						.findViewById(R.id.TextView01_TitleBar);
				txt_titleBar.setText(title);
				txt_titleBar.setMaxLines(2);
				txt_titleBar.setPadding(10, 0, 10, 0);
				setFragmentTitle(getString(R.string.sections_title));
				mInflateView.findViewById(R.id.resetButton).setVisibility(
						View.GONE);
				mInflateView.findViewById(R.id.backButton).setVisibility(
						View.GONE);
				needToShowSectionTitle = false;
			}
		}
	}

	private void setUpWebViewDefaults(WebView wv_main) {
		// Enable Javascript
		WebSettings webSettings = wv_main.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		// Remote debugging is for debuggable builds only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// This static setting applies to every WebView in the app process.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * evaluateJavascript exists only from KitKat and returns the script result. Older versions run
	 * the script through a javascript: URL, which returns no result.
	 */
	public void loadJavascript(String js) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv_main.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					// The result comes as JSON text, such as "null" or a quoted string. Lenient
					// mode lets the reader accept such a single top-level value.
					JsonReader reader = new JsonReader(new StringReader(value));
					// Must set lenient to parse single values
					reader.setLenient(true);
					try {
						if (reader.peek() != JsonToken.NULL) {
							if (reader.peek() == JsonToken.STRING) {
								String msg = reader.nextString();
								if (msg != null) {
									Log.e("test", "msg" + msg);
								}
							}
						}
					} catch (IOException e) {
						Log.e("TAG", "MainActivity: IOException", e);
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
							// NOOP
						}
					}
				}
			});
		} else {
			wv_main.loadUrl("javascript:" + js);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(wv_main != null) {
			// Loading a blank page when the view is destroyed stops the old page's content.
			wv_main.loadUrl("about:blank");
		}
	}
}
