/*
 * Shows a grid of media entries (sections, photos and videos) built from a JSON string. onCreate
 * takes the string from saved state or from the static mData. parseData then runs AsyncParseData,
 * which fills meds in the background, and initData binds meds to the grid. Tapping a section opens
 * a nested instance of this screen; tapping a photo or video opens a viewer with that item's
 * metadata. If an ad placement for this screen is active, a banner and an ad manager run for the
 * placement's time and are then released.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.prisavan.sportapp.common.MediaObj;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.sml.ui.widgets.SmlExpandableGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaListActivity extends BaseActivity implements com.adsdk.sdk.AdListener {

	/**
	 * The caller sets this static before starting the screen. A section tap overwrites it with the
	 * child's metadata before launching the next instance, which reads it in onCreate. An instance
	 * keeps its own copy in metaData, saved with its state, so a recreated screen shows its own
	 * data. An empty value leaves the grid empty.
	 */
	public static String mData = "";
	/**
	 * Replaced as a whole by AsyncParseData; initData hands this same list to the adapter and uses
	 * it in the click listener.
	 */
	public ArrayList<MediaObj> meds = new ArrayList<MediaObj>();
	private SmlExpandableGridView grvMenu;
	private MediaActivity.AsyncLoadData loadData;
	Context mContext;
	Activity mActivity;
	private ParallaxScrollView mainScroll;
	public RelativeLayout layout;
	public com.adsdk.sdk.banner.AdView mAdView;
	public AdManager mManager;
	private int Delay = 5000, RefreshTime = 5000;
	private ProgressBar progressBar;
	/**
	 * Overwritten in onCreate before use; it is the value saved by onSaveInstanceState.
	 */
	private String metaData = "null";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

		mContext = this;
		mActivity = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String pTitle = extras.getString(TAG_TITLE);
			// The title extra is applied, in FONT_BYEKAN, only when it is non-empty.
			if (!pTitle.equals("")) {
				TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
				tvToolbarTitle.setText(pTitle);
				tvToolbarTitle.setTypeface(FONT_BYEKAN);
			}
		}
		
		// Must run before parseData, because initData uses grvMenu and mainScroll once parsing
		// finishes.
		init();

		metaData = savedInstanceState != null ? savedInstanceState.getString(TAG_MEDIA_METADATA) : mData;
		if (!metaData.equals("")) {
			parseData(metaData);
		}

		try{
			// The ad runs only when the placement list is non-empty and this screen's placement is
			// active. Any exception while reading the placement is swallowed, so the screen still
			// opens without an ad.
			if (AppUpdateService.getListAdPlacement().size() > 0 && AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA_LIST).getActive()) {
				adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA_LIST).getUrl(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA_LIST).getId(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA_LIST).getTime());
			}
		}catch (Exception e){}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TAG_MEDIA_METADATA, metaData);
	}

	public void init() {
		grvMenu = (SmlExpandableGridView) findViewById(R.id.grvMenu);
		mainScroll = (ParallaxScrollView) findViewById(R.id.mainScroll);
	}

	public void parseData(String json) {
		AsyncParseData asyncParseData = new AsyncParseData(json);
		// The task gets its JSON from the constructor, so it is started with no arguments.
		executeAsyncTask(asyncParseData, new String[0]);
	}

	public class AsyncParseData extends AsyncTask<String, String, Boolean> {

		String json = "";

		public AsyncParseData(String json) {
			this.json = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... par) {
			Boolean result = false;
			try {
				JSONObject main = new JSONObject(json);
				// Expects a top-level object whose TAG_MEDIA_SECTIONS value is a string holding a
				// JSON array. If parsing throws, result stays false and meds keeps its previous
				// contents.
				meds = ServiceTools.parseMediaSections(new JSONArray(main.getString(TAG_MEDIA_SECTIONS)));
				result = true;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.INVISIBLE);
			if (result) {
				initData();
			} else {
				// On failure, a toast is shown and the grid is left as it was.
				Toast.makeText(mContext, getString(R.string.MessageErrorData), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void initData(){
		grvMenu.setExpanded(true);
		grvMenu.setAdapter(new ItemsAdapter(getApplicationContext(), meds));
		
		grvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Types are matched by equality with the three constants; a tap on any other type
				// does nothing. For a section, mData is set before startActivity so that the new
				// instance reads it in its onCreate.
				if(meds.get(position).getType().equals(MEDIA_TYPE_SECTION)){
					mData = meds.get(position).getMetaData();
					Intent i = new Intent(mContext, MediaListActivity.class);
					i.putExtra(TAG_TITLE, meds.get(position).getTitle());
					startActivity(i);
				}else if(meds.get(position).getType().equals(MEDIA_TYPE_PHOTO)){
					Intent i = new Intent(mContext, PhotoViewerActivity.class);
					i.putExtra(TAG_MEDIA_METADATA, meds.get(position).getMetaData());
					startActivity(i);
				}else if(meds.get(position).getType().equals(MEDIA_TYPE_VIDEO)){
					Intent i = new Intent(mContext, VideoPlayerActivity.class);
					i.putExtra(TAG_MEDIA_METADATA, meds.get(position).getMetaData());
					startActivity(i);
				}
			}

		});
		// Returns the parallax scroll to the top after the grid is filled.
		this.mainScroll.smoothScrollTo(0,0);
	}

	public class ItemsAdapter extends BaseAdapter {
		private ArrayList<MediaObj> items = new ArrayList<MediaObj>();
		ImageView imgThumb, icType;
		TextView tvTitle;
		private Context context;
		LayoutInflater inflater;

		public ItemsAdapter(Context context, ArrayList<MediaObj> meds) {
			this.context = context;
			items = meds;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_grid_menu, null);
			}
			imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(FONT_BYEKAN);
			icType = (ImageView) convertView.findViewById(R.id.icType);
			// The type icon is a white 20dp glyph: a library icon for sections, zoom for photos,
			// and play for videos.
			if(items.get(position).getType().equals(MEDIA_TYPE_SECTION)){
				icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_photo_library).sizeDp(20).color(Color.WHITE));
			}else if(items.get(position).getType().equals(MEDIA_TYPE_PHOTO)){
				icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_zoom_in).sizeDp(20).color(Color.WHITE));
			}else if(items.get(position).getType().equals(MEDIA_TYPE_VIDEO)){
				icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow).sizeDp(20).color(Color.WHITE));
			}
			// The same default image serves as placeholder and error image. Requests are tagged
			// with the context.
			Picasso.with(context).load(items.get(position).getThumbLink()).placeholder(R.drawable.img_default_empty_image)
					.error(R.drawable.img_default_empty_image).tag(context).into(imgThumb);
			// A title arriving as the text "null" is shown blank, and a blank title hides the title
			// view.
			tvTitle.setText(items.get(position).getTitle().equals("null") ? "" : items.get(position).getTitle().trim());
			tvTitle.setVisibility(items.get(position).getTitle().trim().equals("") ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
		AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
	}

	/**
	 * Time is in seconds. For example, a Time of 30 schedules the release runnable after 30 × 1000
	 * = 30,000 ms. An existing banner is removed before the new one is added, and both the manager
	 * and the banner report to this activity as listener.
	 */
	public void adRequest(String Url, String Id, int Time) {
		// Setting Up Advertising Layout
		layout = (RelativeLayout) findViewById(R.id.adsdkContent);
		mManager = new AdManager(this, Url, Id, true);
		mManager.setListener(this);
		// Banner
		if (mAdView != null) {
			removeBanner();
		}
		mAdView = new com.adsdk.sdk.banner.AdView(this, Url, Id, true, true);
		mAdView.setAdListener(this);
		layout.addView(mAdView);
		mHandler.postDelayed(mPendingLauncherRunnable, Time * 1000);
	}

	private final Handler mHandler = new Handler();
	/**
	 * When the placement's time is up, releases the ad manager, then releases the banner and
	 * removes it from the layout.
	 */
	private final Runnable mPendingLauncherRunnable = new Runnable() {
		@Override
		public void run() {
			mManager.release();
			if (mAdView != null) {
				// remove old ads
				mAdView.release();
				removeBanner();
			}
		}
	};

	/**
	 * The null check makes repeated calls harmless; clearing mAdView marks that no banner is
	 * attached.
	 */
	private void removeBanner() {
		if (mAdView != null) {
			layout.removeView(mAdView);
			mAdView = null;
		}
	}

	@Override
	public void adClicked() {
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
	}

	/**
	 * Shows the manager's ad only once it reports an ad as loaded.
	 */
	@Override
	public void adLoadSucceeded(Ad ad) {
		if (mManager != null && mManager.isAdLoaded()) {
			this.mManager.showAd();
		}
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
	}

	@Override
	public void noAdFound() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releasing ad sources and timers
		mHandler.removeCallbacks(mPendingLauncherRunnable);
		if (mManager != null) {
			mManager.release();
			if (mAdView != null) {
				mAdView.release();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
