/*
 * Runs the media screen: a grid of media items under a cover slider or single header image,
 * switched between a video group and a photo group by two tab buttons. At start, any cached media
 * list is parsed and shown at once. When online, a version check follows, and the full list is
 * downloaded, cached and parsed only if the server's version is newer or no cached list exists.
 * The three AsyncTasks share the flags isGettingVersion, isLoadingData and isParsing, which
 * together decide when the toolbar spinner hides. Each parse replaces types, and initData rebuilds
 * grid and covers from types.get(type); a timed ad banner is also requested when the media ad
 * placement is active.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.prisavan.sportapp.common.AdPlacement;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.MediaObj;
import com.prisavan.sportapp.common.MediaTypeObj;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.sml.ui.widgets.SmlExpandableGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself for slider clicks and ad events; of these callbacks only adLoadSucceeded does
 * any work, the rest are empty.
 */
public class MediaActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener,AdListener
{

	// Declare Variables
	Context mContext;
	/**
	 * mContext and mActivity both point at this activity, set in onCreate before init, and are
	 * used by the tasks and click handlers.
	 */
	Activity mActivity;

	/**
	 * One MediaTypeObj per tab, indexed by type; it is empty until the first successful parse,
	 * which is why the tab handlers check its size before calling initData.
	 */
	public ArrayList<MediaTypeObj> types = new ArrayList<MediaTypeObj>();

	private SmlExpandableGridView grvMenu ;
	private ImageView imgHeader ;
	private SliderLayout slider;
	private RelativeLayout ImagePanel;
	private RelativeLayout SliderPanel;
	private ParallaxScrollView mainScroll;

	private ViewPager newsSlider;
	private LinearLayout newsPanel;

	private LinearLayout btnPhoto;
	private LinearLayout btnVideo;
	private ImageView imgPhoto;
	private ImageView imgVideo;
	private TextView tvPhoto;
	private TextView tvVideo;

	private int Delay = 5000;
	private int RefreshTime = 5000 ;
	/**
	 * Server version from the latest successful check; it stays 0 until a check succeeds and is
	 * stored by AsyncLoadData only after the new list is cached.
	 */
	private long mediaVersion = 0 ;
	/**
	 * Index of the selected tab into types; it starts on video, matching the button marked
	 * selected in onCreate.
	 */
	private int type = type_video ;
	/**
	 * Each flag is true while its task runs; the spinner hides only when all three are false.
	 */
	private Boolean isParsing = false ;
	private Boolean isLoadingData = false ;
	private Boolean isGettingVersion = false ;

	private ProgressBar progressBar ;

	/**
	 * A new AsyncGetVersion is built for every check, since an AsyncTask instance runs only once.
	 */
	private AsyncGetVersion getVersion;
	private AsyncLoadData loadData;

	private LinearLayout btnSelectLanguage;
	private LinearLayout btnAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);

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
		// init binds every view before the listeners and styling below touch them.
		init();

		// getData is posted to run 100 ms later on the main thread, after onCreate has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 100);

		// Initial tab look: video in the accent and primary colours, photo in grey, matching type
		// starting as type_video.
		imgVideo.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_videocam).sizeDp(20).color(getResources().getColor(R.color.accent_green_normal)));
		tvVideo.setTextColor(getResources().getColor(R.color.color_Primary));
		tvVideo.setTypeface(BaseActivity.FONT_BYEKAN);

		imgPhoto.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(20).color( getResources().getColor(R.color.tab_bar_gray_content)));
		tvPhoto.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
		tvPhoto.setTypeface(BaseActivity.FONT_BYEKAN);

		btnPhoto.setSelected(false);
		btnVideo.setSelected(true);

		// Switches to the video tab by swapping selected states and colours, then rebuilds the
		// grid. Before the first parse types is empty and types.get(type) would throw, so initData
		// is skipped until data exists.
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPhoto.setSelected(false);
				btnVideo.setSelected(true);
				imgVideo.setImageDrawable(new IconicsDrawable(MediaActivity.this, GoogleMaterial.Icon.gmd_videocam).sizeDp(20).color(getResources().getColor(R.color.accent_green_normal)));
				tvVideo.setTextColor(getResources().getColor(R.color.color_Primary));
				imgPhoto.setImageDrawable(new IconicsDrawable(MediaActivity.this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(20).color( getResources().getColor(R.color.tab_bar_gray_content)));
				tvPhoto.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
				type = type_video ;
				if ( types.size() > 0){
					initData();
				}
			}
		});

		// Same steps as the video handler, with the colours reversed and type set to type_photo.
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPhoto.setSelected(true);
				btnVideo.setSelected(false);
				imgVideo.setImageDrawable(new IconicsDrawable(MediaActivity.this, GoogleMaterial.Icon.gmd_videocam).sizeDp(20).color(getResources().getColor(R.color.tab_bar_gray_content)));
				tvVideo.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
				imgPhoto.setImageDrawable(new IconicsDrawable(MediaActivity.this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(20).color( getResources().getColor(R.color.accent_green_normal)));
				tvPhoto.setTextColor(getResources().getColor(R.color.color_Primary));
				type = type_photo ;
				if ( types.size() > 0){
					initData();
				}
			}
		});


		// The ad is requested only when placements exist and the media placement is active; any
		// exception from the lookup or the request is swallowed, and the screen then shows no ad.
		try{
			if ( AppUpdateService.getListAdPlacement().size() > 0 && AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA).getActive()){
				adRequest(
						AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA).getUrl(),
						AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA).getId(),
						AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_MEDIA).getTime()
				);
			}
		}catch (Exception e){}
	}

	/**
	 * Only binds views; no listeners or data are set here.
	 */
	public void init(){

		grvMenu = (SmlExpandableGridView)findViewById(R.id.grvMenu);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		slider = (SliderLayout)findViewById(R.id.slider);
		ImagePanel = (RelativeLayout)findViewById(R.id.ImagePanel);
		SliderPanel = (RelativeLayout)findViewById(R.id.SliderPanel);
		mainScroll = (ParallaxScrollView)findViewById(R.id.mainScroll);

		btnVideo = (LinearLayout)findViewById(R.id.btnVideo);
		btnPhoto = (LinearLayout)findViewById(R.id.btnPhoto);
		imgVideo = (ImageView)findViewById(R.id.imgVideo);
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		tvVideo = (TextView)findViewById(R.id.tvVideo);
		tvPhoto = (TextView)findViewById(R.id.tvPhoto);

	}

	/**
	 * Online, the cached list is shown right away and the version check then decides whether to
	 * download. Offline, the cache is the only source; with none, a no-internet toast appears and
	 * the grid stays empty. Example: online, stored version 5, server 7, cache present: the cache
	 * is parsed now, then the new list is fetched, cached, parsed again and 7 stored.
	 */
	public void getData(){

		if (ServiceTools.isOnline(mContext)) {
			if (Cache.IsCheckCache(mContext, ProjectInfo._CACHE_MEDIA_LIST)) {
				parseData(Cache.GetDataCache(mContext, ProjectInfo._CACHE_MEDIA_LIST));
			}
			getVersion = new AsyncGetVersion();
			executeAsyncTask(getVersion);
		} else {
			if (Cache.IsCheckCache(mContext, ProjectInfo._CACHE_MEDIA_LIST)) {
				parseData(Cache.GetDataCache(mContext, ProjectInfo._CACHE_MEDIA_LIST));
			} else {
				Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Parsing runs off the main thread; the result reaches the screen in
	 * AsyncParseData.onPostExecute, which replaces types and calls initData.
	 */
	public void parseData(String json){

		AsyncParseData asyncParseData = new AsyncParseData(json);
		executeAsyncTask(asyncParseData);

	}

	/**
	 * Rebuilds the grid and cover area for the selected tab. The click handlers read
	 * types.get(type) when clicked, so they always match the list last set. Requires types to have
	 * an entry at index type.
	 */
	public void initData(){
		grvMenu.setExpanded(true);
		grvMenu.setAdapter(new ItemsAdapter(getApplicationContext(),types.get(type).getSections()));
		grvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item's type picks the target: sections open MediaListActivity, photos the
				// photo viewer, videos the player; any other type does nothing.
				if ( types.get(type).getSections().get(position).getType().equals(BaseActivity.MEDIA_TYPE_SECTION) ){
					// MediaListActivity receives its metadata through this static field rather
					// than the intent, so it must be set before startActivity; only the title
					// travels as an extra.
					MediaListActivity.mData = types.get(type).getSections().get(position).getMetaData() ;
					Intent intent = new Intent(mContext, MediaListActivity.class);
					intent.putExtra(BaseActivity.TAG_TITLE,types.get(type).getSections().get(position).getTitle());
					startActivity(intent);
				}else if ( types.get(type).getSections().get(position).getType().equals(BaseActivity.MEDIA_TYPE_PHOTO) ) {
					Intent intent = new Intent(mContext, PhotoViewerActivity.class);
					intent.putExtra(BaseActivity.TAG_MEDIA_METADATA, types.get(type).getSections().get(position).getMetaData());
					startActivity(intent);
				}else if ( types.get(type).getSections().get(position).getType().equals(BaseActivity.MEDIA_TYPE_VIDEO) ){
					Intent intent = new Intent(mContext, VideoPlayerActivity.class);
					intent.putExtra(BaseActivity.TAG_MEDIA_METADATA, types.get(type).getSections().get(position).getMetaData());
					startActivity(intent);
				}
			}
		});

		// More than one cover builds a slider, exactly one shows a single header image, and none
		// hides both panels.
		if ( types.get(type).getCovers().size() > 1 ){
			// Clears sliders from an earlier call so switching tabs does not stack old covers.
			slider.removeAllSliders();
			ImagePanel.setVisibility(View.GONE);
			SliderPanel.setVisibility(View.VISIBLE);
			for (int i=0 ; i<types.get(type).getCovers().size() ; i++){
				// Copied to a final local so each slider's click handler refers to its own cover.
				final int coverIndex = i;
				TextSliderView textSliderView = new TextSliderView(this);
				textSliderView.image(types.get(type).getCovers().get(i).getThumbLink())
						.setScaleType(BaseSliderView.ScaleType.Fit)
						.setOnSliderClickListener(this)
						.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
							@Override
							public void onSliderClick(BaseSliderView slider) {
								// Cover clicks route like grid clicks plus a web type; a section
								// cover opens MediaListActivity without a title extra.
								if ( types.get(type).getCovers().get(coverIndex).getType().equals(BaseActivity.MEDIA_TYPE_SECTION) ){
									MediaListActivity.mData =types.get(type).getCovers().get(coverIndex).getMetaData();
									Intent intent = new Intent(mContext, MediaListActivity.class);
									startActivity(intent);
								}else if (types.get(type).getCovers().get(coverIndex).getType().equals(BaseActivity.MEDIA_TYPE_PHOTO) ) {
									Intent intent = new Intent(mContext, PhotoViewerActivity.class);
									intent.putExtra(BaseActivity.TAG_MEDIA_METADATA, types.get(type).getCovers().get(coverIndex).getMetaData());
									startActivity(intent);
								}else if (types.get(type).getCovers().get(coverIndex).getType().equals(BaseActivity.MEDIA_TYPE_VIDEO) ){
									Intent intent = new Intent(mContext, VideoPlayerActivity.class);
									intent.putExtra(BaseActivity.TAG_MEDIA_METADATA, types.get(type).getCovers().get(coverIndex).getMetaData());
									startActivity(intent);
								}else if (types.get(type).getCovers().get(coverIndex).getType().equals(BaseActivity.MEDIA_TYPE_WEB) ){
									Boolean inBrowser = false ;
									String link = "";
									// Web covers carry JSON metadata with an in-browser flag and a
									// link. If parsing fails, inBrowser stays false and link stays
									// empty, so WebViewActivity is opened with an empty URL.
									try {
										JSONObject jmeta = new JSONObject( types.get(type).getCovers().get(coverIndex).getMetaData());
										inBrowser = jmeta.getBoolean(BaseActivity.TAG_MEDIA_INBROWSER) ;
										link = jmeta.getString(BaseActivity.TAG_MEDIA_LINK) ;
									} catch (Exception e) {}
									// False opens the in-app WebViewActivity; true hands the link
									// to whichever app handles ACTION_VIEW.
									if( ! inBrowser ){
										Intent intent = new Intent(mContext, WebViewActivity.class);
										intent.putExtra(ProjectInfo.URL, link);
										startActivity(intent);
									}else {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(link));
										startActivity(intent);
									}

								}
							}
						});
				// The slider library keeps no bundle until one is given.
				textSliderView.bundle(new Bundle());
				textSliderView.getBundle()
						.putString("extra", types.get(type).getCovers().get(i).getTitle());
				slider.addSlider(textSliderView);
			}

		}else if (types.get(type).getCovers().size() == 1 ){
			SliderPanel.setVisibility(View.GONE);
			ImagePanel.setVisibility(View.VISIBLE);
			// Picasso shows the default image while loading and on error, and tags the request
			// with the context.
			Picasso.with(mContext).load(types.get(type).getCovers().get(0).getThumbLink()).placeholder(R.drawable.img_default_empty_image).error(R.drawable.img_default_empty_image).tag(mContext).into(imgHeader);
		}else {
			ImagePanel.setVisibility(View.GONE);
			SliderPanel.setVisibility(View.GONE);
		}

		// Scrolls back to the top after every rebuild.
		mainScroll.smoothScrollTo(0, 0);

	}

	/**
	 * Each task clears its own flag, then passes the other two here, so whichever task finishes
	 * last hides the spinner. Example: a parse ends while a download still runs; isLoadingData is
	 * true, so the spinner stays.
	 */
	public void dismissProgressBar(Boolean parsing,Boolean loading){
		if ( !parsing && !loading ){
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Single refresh item with id 0, handled in onOptionsItemSelected.
		menu.add(0,0,0,R.string.Refrash).setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(19)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId())
		{
		// Refresh reruns only the version check; the list is downloaded again only if the server
		// version is newer or the cache is gone.
		case 0:
			if ( ServiceTools.isOnline(mContext)){
				getVersion = new AsyncGetVersion();
				executeAsyncTask(getVersion);
			}else {
				Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
			break;
		// Home, shown as up in onCreate, closes the screen.
		case android.R.id.home:
			finish();
			break;
		default:

			break;
		}
		return true;
	}

	/**
	 * Empty; cover routing is done by the listener built for each slider in initData.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Marks the app as in the foreground on every resume; onPause clears the mark.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		((MainApplication)mContext.getApplicationContext()).setAppState(mContext,true);


		AppUpdateService.CheckMinForclose(mActivity,getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MainApplication)mContext.getApplicationContext()).setAppState(mContext,false);
	}

	//##################################################################################################################
	public AdManager mManager;
	/**
	 * Current banner, or null when none is attached; adRequest and removeBanner keep this in step
	 * with the ad container.
	 */
	public AdView mAdView = null  ;
	public RelativeLayout layout ;

	/**
	 * Creates the ad manager and a new banner, replacing any earlier banner, and adds it to the ad
	 * container. time is in seconds: with 30, the release below runs after 30000 ms and removes
	 * the banner.
	 */
	public void adRequest(String Url,String Id,int time){
		layout = (RelativeLayout)findViewById(R.id.adsdkContent);
		 mManager = new AdManager(this, Url, Id, true);
		mManager.setListener(this);

		if (mAdView != null){
			removeBanner();
		}

	     mAdView = new AdView(this, Url, Id, true, true);
		 mAdView.setAdListener(this);
		layout.addView(mAdView);

		mHandler.postDelayed(mPendingLauncherRunnable, time * 1000);

	}
	/**
	 * Final fields, so onDestroy cancels the same pending release that adRequest scheduled.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mPendingLauncherRunnable =
			new Runnable() {
				@Override
				public void run() {
					// The manager is always released here; the banner only if it is still
					// attached.
					mManager.release();
					if (mAdView != null){
						mAdView.release();
						removeBanner();
					}
				}
			};

	/**
	 * Clearing the field after removal keeps a later call or a new adRequest from removing it
	 * twice.
	 */
	private void removeBanner() {
		if (mAdView != null){
			layout.removeView(mAdView);
			mAdView = null ;
		}
	}

	@Override
	public void adClicked() {
	}
	@Override
	public void adClosed(Ad ad, boolean completed) {
	}
	/**
	 * Manager and banner both use this activity as listener, so either may call this; the
	 * manager's ad is shown only once it reports itself loaded.
	 */
	@Override
	public void adLoadSucceeded(Ad ad) {
		if ( mManager != null && mManager.isAdLoaded() ){
			mManager.showAd();
		}
	}
	@Override
	public void adShown(Ad ad, boolean fullscreen) {

	}
	@Override
	public void noAdFound() {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending release is dropped and the manager and banner are released here.
		mHandler.removeCallbacks(mPendingLauncherRunnable);
		// The banner is released only when a manager exists; adRequest always creates both
		// together.
		if ( mManager != null ){
			mManager.release();
			if (mAdView != null)
			{
				mAdView.release();
			}
		}
	}
	//##################################################################################################################

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, spanning the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Fetches the server's media version. json starts as the text "null", so a network exception
	 * leaves status false and onPostExecute does nothing more.
	 */
	public class AsyncGetVersion extends AsyncTask<String, String, Boolean> {
		String json = "null";
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no cached list a blocking progress dialog is shown; with one, the cached grid
			// stays usable under the toolbar spinner.
			if(!Cache.IsCheckCache(mContext,ProjectInfo._CACHE_MEDIA_LIST)){
				progress = ProgressDialog.show(mContext, "", getString(R.string.LoadingData), true);
			}else {
				progressBar.setVisibility(View.VISIBLE);
			}
			isGettingVersion = true ;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			ContentValues values = new ContentValues();

			try {
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_MEDIA_VERSION,true);
				// A response equal to the text "null" counts as failure.
				if (!json.equals("null")) {
					status = true;
				} else {
					status = false;
				}
			} catch (Exception e) {
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (progress != null) {
				progress.dismiss();
			}
			isGettingVersion = false ;

			// Hides the spinner only if parsing and downloading are also idle.
			dismissProgressBar(isParsing, isLoadingData);

			if (result) {
				try {
					JSONObject jObj = new JSONObject(json);
					// Expects a success boolean and a content object holding the version; a
					// missing key throws and is only logged.
					boolean jSuccess = jObj.getBoolean("success");

					if (jSuccess) {
						JSONObject jContent = jObj.getJSONObject(TAG_CONTENT);
						// Kept in the field so AsyncLoadData can store it once the list is cached.
						mediaVersion = jContent.getLong(TAG_VERSION);
						// The full list is downloaded when the server's version is strictly newer
						// than the stored one, or when the cached list is gone (ClearCache).
						if ( mediaVersion > getMediaVersion() || !Cache.IsCheckCache(mContext, ProjectInfo._CACHE_MEDIA_LIST) ){
							loadData = new AsyncLoadData() ;
							executeAsyncTask(loadData);
						}
					}
				} catch (Exception e) {
					Log.e("Toop", e.getMessage());
				}
			}
		}
	}

	/**
	 * Downloads the full media list; on success it caches the raw JSON, starts a parse and records
	 * mediaVersion as the stored version.
	 */
	public class AsyncLoadData extends AsyncTask<String, String, Boolean> {
		String json = "null";
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Cache.IsCheckCache(mContext,ProjectInfo._CACHE_MEDIA_LIST)){
				progress = ProgressDialog.show(mContext, "", getString(R.string.LoadingData), true);
			}else {
				progressBar.setVisibility(View.VISIBLE);
			}
			isLoadingData = true ;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			ContentValues values = new ContentValues();
			try {
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_MEDIA,true);
				if (!json.equals("null")) {
					status = true;
				} else {
					status = false;
				}
			} catch (Exception e) {
				Log.e("Toop", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progress != null) {
				progress.dismiss();
			}
			isLoadingData = false ;

			dismissProgressBar(isParsing, isGettingVersion);
			if (result) {
				try {
					JSONObject jObj = new JSONObject(json);
					boolean jSuccess = jObj.getBoolean("success");
					if (jSuccess) {
						// The cache is written before parsing, so the next offline start shows
						// this list even if the parse fails.
						Cache.SaveCache(mContext, ProjectInfo._CACHE_MEDIA_LIST, json);
						AsyncParseData asyncParseData = new AsyncParseData(json);
						executeAsyncTask(asyncParseData);

						// If this download fails, the stored version is unchanged, so the next
						// check sees a newer server version and downloads again.
						setMediaVersion(mediaVersion);

					}
				} catch (Exception e) {
					Log.e("Toop", e.getMessage());

				}
			}
		}
	}

	/**
	 * Turns one media JSON string into a MediaTypeObj list read from the media content key.
	 */
	public class AsyncParseData extends AsyncTask<String, String, Boolean> {

		String json = "";
		/**
		 * Filled in the background and read only in onPostExecute on the main thread.
		 */
		ArrayList<MediaTypeObj> parsed;

		public AsyncParseData(String json) {
			this.json = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner appears for every parse, including the cached parse at start.
			progressBar.setVisibility(View.VISIBLE);
			isParsing = true ;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false ;
			try{
				JSONObject main = new JSONObject(json);
				// The parsed list replaces types on the main thread, in onPostExecute. On any parse
				// failure, types keeps its previous contents and the grid is not rebuilt.
				parsed = ServiceTools.parseMedia(new JSONArray( main.getString(BaseActivity.TAG_MEDIA_CONTENT)));
				status =  true;
			}catch (Exception e){}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// types is replaced and the grid rebuilt only when the parse succeeded.
			isParsing = false ;
			dismissProgressBar(isLoadingData, isGettingVersion);
			if (result) {
				types = parsed;
				initData();
			}
		}
	}

	/**
	 * Binds one grid cell per MediaObj: thumbnail, title and a type icon.
	 */
	public class ItemsAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		private ArrayList<MediaObj> items = new ArrayList<MediaObj>();
		public ItemsAdapter(Context context, ArrayList<MediaObj> meds) {
			super();
			this.context = context;
			this.items = meds;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		ImageView imgThumb;
		TextView tvTitle;
		ImageView icType;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, but their children are looked up on every call; imgThumb,
			// tvTitle and icType hold only the last bound cell.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_grid_menu, null);
			}

				imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
				tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				tvTitle.setTypeface(FONT_BYEKAN);
				icType = (ImageView) convertView.findViewById(R.id.icType);

				// Sections get a library icon, photos zoom, videos play; for any other type the
				// cell keeps whatever icon its recycled view had.
				if ( items.get(position).getType().equals(BaseActivity.MEDIA_TYPE_SECTION) ){
					icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_photo_library).sizeDp(20).color(Color.WHITE));
				}else if ( items.get(position).getType().equals(BaseActivity.MEDIA_TYPE_PHOTO) ) {
					icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_zoom_in).sizeDp(20).color(Color.WHITE));
				}else if ( items.get(position).getType().equals(BaseActivity.MEDIA_TYPE_VIDEO) ){
					icType.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow).sizeDp(20).color(Color.WHITE));
				}

				Picasso.with(context).load(items.get(position).getThumbLink()).placeholder(R.drawable.img_default_empty_image).error(R.drawable.img_default_empty_image).tag(context).into(imgThumb);
				// Titles that arrive as the text "null" are shown blank.
				tvTitle.setText(items.get(position).getTitle().equals("null") ? "" : items.get(position).getTitle());
			return convertView;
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
			// Position doubles as the id; the grid click handler uses position, not this id.
			return position;
		}

	}
}
