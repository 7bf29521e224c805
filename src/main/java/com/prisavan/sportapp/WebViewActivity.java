/*
 * Loads one address in a JavaScript-enabled WebView, keeps navigation inside it, and mirrors load
 * progress and the page title in the toolbar. Back walks the page history before closing, while Up
 * closes at once.
 */
package com.prisavan.sportapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;

/**
 * Shows the page given under "Url" (ProjectInfo.URL). Links open inside the same view.
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private TextView tvToolbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
		tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_web_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		// The online premium purchase opens this page with FLAG_ACTIVITY_FORWARD_RESULT, so the
		// result reaches the screen that started PurchasePremiumActivity. RESULT_OK makes it re-read
		// the profile, where the server alone tells whether the purchase went through.
		if (getCallingActivity() != null) {
			// Set before anything loads, so the same result is returned however the page is left.
			setResult(RESULT_OK);
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every clicked link itself instead of
				// handing it to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start, including links followed inside the view.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
				// A page without a title keeps the previous one, at first the screen's own title.
				if (view.getTitle() != null && view.getTitle().length() > 0) {
					tvToolbarTitle.setText(view.getTitle());
				}
			}
		});
		String url = getIntent().getStringExtra(ProjectInfo.URL);
		// Without an address the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateService.CheckMinForclose(this, getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Only the hardware back key walks the history; Up in onOptionsItemSelected finishes
		// regardless.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item returns true, so none is passed on.
		return true;
	}
}
