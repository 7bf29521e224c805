/*
 * Loads one news item from the server and fills a scrolling view with its headline, body, date and
 * picture. onCreate shows the LoadingView first and starts AsyncNewsDetails only when there is a
 * connection; otherwise the LoadingView shows its buttons, and its listener later calls Refresh to
 * try again. The task fetches in the background, then onPostExecute hands the reply to FillValues
 * and swaps the LoadingView for the content, or returns to the retry state when the reply is
 * missing or unusable.
 */
package com.prisavan.sportapp;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * One news item, opened with its id under "Id". The reply of URL_NEWS_DETAILS + id is
 * {"News":{"Nid":int,"Con":headline,"Body":text,"D":date text,"Img":image url}}; "D" and "Img" may
 * be missing or empty.
 */
public class NewsDetailsActivity extends BaseActivity implements InActivity {

	/**
	 * Keys of the news object's body text and image address, read by FillValues.
	 */
	public static String TAG_BODY = "Body", TAG_IMG = "Img";

	private int newsId;
	private ProgressBar progressBar;
	private LoadingView loadingView;
	private ScrollView svNews;
	private TextView tvTitle, tvDate, tvBody;
	private ImageView imgNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_news_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		// A missing id becomes 0, which is still sent to the server.
		newsId = getIntent().getIntExtra(TAG_ID, 0);
		initialise();
		loadingView.setLoadingListener(this);
		loadingView.setVisibility(View.VISIBLE);
		if (!loadingView.checkInternetConnection()) {
			loadingView.Show(ProjectInfo.SHOW_ALLBUTTON);
		} else {
			executeAsyncTask(new AsyncNewsDetails());
		}
	}

	private void initialise() {
		loadingView = (LoadingView) findViewById(R.id.loading_frame);
		svNews = (ScrollView) findViewById(R.id.svNews);
		tvTitle = (TextView) findViewById(R.id.tvNewsTitle);
		tvDate = (TextView) findViewById(R.id.tvNewsDate);
		tvBody = (TextView) findViewById(R.id.tvNewsBody);
		imgNews = (ImageView) findViewById(R.id.imgNews);
		tvTitle.setTypeface(FONT_BYEKAN);
		tvDate.setTypeface(FONT_BYEKAN);
		tvBody.setTypeface(FONT_BYEKAN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateService.CheckMinForclose(this, getApplicationContext());
	}

	@Override
	public void Refresh() {
		// Called through InActivity by the LoadingView's buttons; it starts a fresh task, since an
		// AsyncTask instance runs only once.
		executeAsyncTask(new AsyncNewsDetails());
	}

	/**
	 * Fills the screen from the reply. Returns false when the reply is not a news item.
	 */
	private boolean FillValues(String json) {
		try {
			// A missing "News", "Con" or "Body" throws and makes the method return false; views
			// set before the throw keep their text but stay hidden behind the retry state.
			JSONObject news = new JSONObject(json).getJSONObject(TAG_NEWS);
			tvTitle.setText(news.getString(TAG_CON));
			tvBody.setText(news.getString(TAG_BODY));
			String date = news.optString(TAG_DATE, "");
			tvDate.setText(date);
			// An empty or missing date hides its line rather than leaving a blank gap.
			tvDate.setVisibility(date.length() > 0 ? View.VISIBLE : View.GONE);
			String img = news.optString(TAG_IMG, "");
			if (img.length() > 0) {
				imgNews.setVisibility(View.VISIBLE);
				// Picasso loads asynchronously and shows the placeholder both while loading and on
				// failure.
				Picasso.with(this).load(img).placeholder(R.drawable.placeholder_image)
						.error(R.drawable.placeholder_image).into(imgNews);
			} else {
				imgNews.setVisibility(View.GONE);
			}
			return true;
		} catch (Exception e) {
			Log.e("NewsDetails", "Error Json: " + e);
			return false;
		}
	}

	public class AsyncNewsDetails extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return JSONParser.getDataFromUrl(new ContentValues(), ProjectInfo.URL_NEWS_DETAILS + newsId, true);
		}

		@Override
		protected void onPostExecute(String json) {
			// The toolbar spinner is hidden whichever way the reply turns out.
			progressBar.setVisibility(View.INVISIBLE);
			// The literal text "null" counts as no reply, and FillValues runs only when both
			// checks pass.
			if (json != null && !json.equals("null") && FillValues(json)) {
				loadingView.setVisibility(View.GONE);
				svNews.setVisibility(View.VISIBLE);
			} else {
				svNews.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.Show(ProjectInfo.SHOW_RETRY);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
