/*
 * Shows newspaper pages in a swipeable pager. The page list is a JSON file kept in a local cache
 * and refreshed from a URL in the background. On start, cached data is shown right away if there
 * is any, and a download then runs only when the device is online. With no cache, the loading view
 * covers the page until the download ends, or shows its buttons when offline. AsyncCustom stores
 * the download only when there is no cache or its date is newer, then FillArray rebuilds the
 * shared ProjectInfo.arrayNewspaper list that NewspaperAdapter reads page by page. An ad banner
 * may be added and is released after a configured number of seconds.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.Newspaper;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *  Newspaper reading page
 */
public class NewspaperActivity extends BaseActivity implements InActivity,AdListener {

	/**
	 * Both static fields are set to the newest instance in onCreate; mContext is the context
	 * FillArray and AsyncCustom pass to Cache.
	 */
	private static Activity mActivity;
	private static Context mContext;
	/**
	 * Data holds the raw cached JSON last read by FillArray.
	 */
	private String json , Data;
	private AsyncCustom asynccustom;
	private ViewPager mpager;
	private ProgressBar progressBar;
	private CircleIndicator indicator;
	private LoadingView loadingview;
	private TextView tvMessageAlert;
	public RelativeLayout layout;
	/**
	 * Shared by every page the adapter builds; it is rebuilt on each onCreate.
	 */
	public static DisplayImageOptions options;
	public AdView mAdView;
	public AdManager mManager;
	// auto remove ads
	private final Handler mHandler = new Handler();
    /**
     * adRequest posts this after the placement's delay. It releases the manager, then releases the
     * banner and detaches it if one still exists. onDestroy cancels it if it has not run yet.
     */
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        @Override
        public void run() {
            mManager.release();
            if (mAdView != null) {
                mAdView.release();
                removeBanner();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		
		setContentView(R.layout.activity_newspaper);

		//** Init Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		// Spinner inside the toolbar; it is visible only while AsyncCustom runs.
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

		// Create global configuration and initialize ImageLoader with this configuration
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// Must run before FillArray, because building pages calls ImageLoader.displayImage.
		initImageLoader(getApplicationContext());

		// Must precede the cache check, which uses loadingview and, through FillArray, the pager,
		// indicator and alert text.
		initialise();

		// Check Cache
		if (!Cache.IsCheckCache(mContext, ProjectInfo.NEWSPAPER)) {
			loadingview.setVisibility(View.VISIBLE);
			if (!loadingview.checkInternetConnection()) {
				loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
			} else {
				asynccustom = new AsyncCustom();
				asynccustom.execute();
			}
		} else {
			FillArray(ProjectInfo.NEWSPAPER);
			// Check internet connection after fill array
			if (loadingview.checkInternetConnection()) {
				asynccustom = new AsyncCustom();
				asynccustom.execute();
			}
		}
		// Refresh by Retry Button
		loadingview.setLoadingListener(this);

		try{
			// The banner is requested only when the placement list is non-empty and the newspaper
			// placement is active. Any exception from the lookup or the request is ignored, so the
			// page still opens without ads.
			if (AppUpdateService.getListAdPlacement().size() > 0 && AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_NEWSPAPER).getActive()) {
				adRequest (AppUpdateService.getListAdPlacement().get (
					PrisavanInfo.TAG_AD_NEWSPAPER).getUrl (),AppUpdateService.getListAdPlacement().get (
					PrisavanInfo.TAG_AD_NEWSPAPER).getId(),
					AppUpdateService.getListAdPlacement().get (
					PrisavanInfo.TAG_AD_NEWSPAPER).getTime());
			}
		}catch (Exception e){}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateService.CheckMinForclose (mActivity, getApplicationContext ());
	}
	
	private void initialise() {
		mpager = (ViewPager) findViewById(R.id.pager);
		loadingview = (LoadingView) findViewById(R.id.loading_frame);
		tvMessageAlert = (TextView) findViewById(R.id.tvAlertMessage);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
	}

	// Fill Cache Newspaper
	private void FillArray(String file) {
		// The shared list is emptied first. On any parse exception the alert text is shown and the
		// pager gets no new adapter.
		ProjectInfo.arrayNewspaper.clear();
		tvMessageAlert.setVisibility(View.GONE);
		try {

			// Read From File Cache
			Data = Cache.GetDataCache(mContext, file);

			JSONObject jsonoject = new JSONObject(Data);
			// The value is discarded, but getLong throws when the date is missing, so a cache
			// without a date is handled as a failure.
			jsonoject.getLong(TAG_DATE);
			JSONArray jarray = jsonoject.getJSONArray(TAG_DATA);

			for (int i = 0; i < jarray.length(); i++) {

				JSONObject jobject = jarray.getJSONObject(i);
				Newspaper newspaper = new Newspaper();

				// Each label is the localized word plus a space plus the JSON name, e.g.
				// "<Newspaper> 12".
				newspaper.setName(getString(R.string.Newspaper) + " "
						+ jobject.getString(TAG_NAME));
				newspaper.setPic(jobject.getString(TAG_PIC));
				ProjectInfo.arrayNewspaper.add(newspaper);

			}

			// A fresh adapter is set on each fill, and the indicator is rebound so its dots match
			// the new page count.
			NewspaperAdapter adapter = new NewspaperAdapter(mContext);
			mpager.setAdapter(adapter);
			indicator.setViewPager(mpager);

		} catch (Exception e) {
			tvMessageAlert.setVisibility(View.VISIBLE);
		}
	}

	// Get date from cache
	private long getDateCache() {

		String json = "";
		// Returns 0 when the cache is absent or unreadable, so any download with a positive date
		// then counts as newer.
		long date = 0;

		try {

			// Read From File Cache
			json = Cache.GetDataCache(mContext, ProjectInfo.NEWSPAPER);
			JSONObject jobject = new JSONObject(json);
			date = jobject.getLong(TAG_DATE);

		} catch (Exception e) {
		}
		return date;
	}

	private long getDateJson(String json) {

		
		// Same rule as getDateCache, but for a given string: 0 when parsing fails or the date is
		// absent.
		long date = 0;

		try {

			JSONObject jobject = new JSONObject(json);
			date = jobject.getLong(TAG_DATE);

		} catch (Exception e) {
		}
		return date;
	}
	

	// Close the page on back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes, yet the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	public class AsyncCustom extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			// Runs on a worker thread. A result of "null" leaves the cache untouched and returns
			// false; any exception is logged and also returns false.
			Boolean status = false;
			ContentValues values = new ContentValues();
			String json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_NEWSPAPER,
					true);
			long datecache = getDateCache();
			try {				
				
				if (!json.equals("null")) {
					long datejson = getDateJson(json);					
					// Saves when no cache exists, or when the server date is newer. E.g. cached
					// 100 and downloaded 100: nothing is saved, yet status is still true, so the
					// unchanged cache is shown again.
					if (!Cache.IsCheckCache(mContext, ProjectInfo.NEWSPAPER)) {
						Cache.SaveCache(mContext, ProjectInfo.NEWSPAPER, json);
					}
					else if (Cache.IsCheckCache(mContext,
							ProjectInfo.NEWSPAPER) && datejson > datecache) {
						Cache.SaveCache(mContext, ProjectInfo.NEWSPAPER, json);
					}
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure, any cached pages stay on screen and retry is offered only when nothing
			// is cached. On success the pages are rebuilt from the cache file, not from the
			// downloaded string.
			progressBar.setVisibility(View.INVISIBLE);
			if (!result) {				
				if (!Cache.IsCheckCache(mContext, ProjectInfo.NEWSPAPER)) {
					loadingview.Show(ProjectInfo.SHOW_RETRY);	
				}
				
			} else if (result) {
				loadingview.setVisibility(View.GONE);
				FillArray(ProjectInfo.NEWSPAPER);
			}
		}
	}

	@Override
	public void Refresh() {
		// A new task is made each time, since an AsyncTask instance can execute only once.
		asynccustom = new AsyncCustom();
		asynccustom.execute();
	}
	
	// Newspaper Adapter
	public class NewspaperAdapter extends PagerAdapter {
		private Context context;
		private LayoutInflater layoutInflater;

		public NewspaperAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return ProjectInfo.arrayNewspaper.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's root is cast to LinearLayout here and in destroyItem, so the item
			// layout's root must be one.
			return view == ((LinearLayout) object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// Inflates one page, attaches it to the container and returns the root view as the
			// page key.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = layoutInflater.inflate(R.layout.item_newspaper_fragment, (ViewGroup) container, false);

			TextView lblName = (TextView) layout.findViewById(R.id.lblNameNewspaper);
			final ImageView imgNewspare = (ImageView) layout.findViewById(R.id.imgGallary);
			final ProgressBar progress = (ProgressBar) layout.findViewById(R.id.loading);
			lblName.setText(ProjectInfo.arrayNewspaper.get(position).getName());
			lblName.setTypeface(FONT_BYEKAN);

			imgNewspare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The zoom page gets the bitmap through the static ProjectInfo.BitmapNewspaper
					// rather than through the intent. Before the page has loaded there is none.
					if (!(imgNewspare.getDrawable() instanceof BitmapDrawable))
						return;
					BitmapDrawable bitmapDrawable = ((BitmapDrawable) imgNewspare.getDrawable());
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null) {
						ProjectInfo.BitmapNewspaper = bitmap;
						Intent intent = new Intent(context, ZoomNewspaperActivity.class);
						startActivity(intent);
					}
				}
			});
			
			// The listener shows the page spinner while loading and hides it only on success. The
			// tag records "Error" or "DontError" for the last load.
			ImageLoader.getInstance().displayImage(ProjectInfo.arrayNewspaper.get(position).getPic(), 
					imgNewspare, options, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingStarted (String imageUri, View view) {
					progress.setVisibility (View.VISIBLE);
				}

				@Override
				public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
					progress.setVisibility (View.VISIBLE);
					imgNewspare.setTag ("Error");
				}

				@Override
				public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility (View.GONE);
					imgNewspare.setTag ("DontError");
				}
			});

			((ViewGroup) container).addView(layout);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);

		}
	}

	/**
	 * Time is in seconds, e.g. 30 gives a 30000 ms delay before the release runnable runs. Any
	 * existing banner is detached before the new one is added.
	 */
	public void adRequest (String Url, String Id, int Time) {
		layout = (RelativeLayout) findViewById (R.id.adsdkContent);
		mManager = new AdManager (this, Url, Id, true);
		mManager.setListener (this);

		if (mAdView != null) {
			removeBanner ();
		}

		mAdView = new AdView (this, Url, Id, true, true);
		mAdView.setAdListener (this);
		layout.addView (mAdView);
		mHandler.postDelayed (mPendingLauncherRunnable, Time * 1000);
	}

	/**
	 * Detaches the banner and clears the field, so later calls do nothing.
	 */
	private void removeBanner () {
		if (mAdView != null) {
			layout.removeView (mAdView);
			mAdView = null;
		}
	}

	@Override
	public void adClicked () {

	}

	@Override
	public void adClosed (Ad ad, boolean completed) {

	}

	@Override
	public void adLoadSucceeded (Ad ad) {
		// The manager's ad is shown only once it reports itself loaded.
		if (mManager != null && mManager.isAdLoaded ()) {
			mManager.showAd ();
		}
	}

	@Override
	public void adShown (Ad ad, boolean succeeded) {

	}

	@Override
	public void noAdFound () {

	}
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		// The pending release is dropped and the manager and banner are released here.
		mHandler.removeCallbacks (mPendingLauncherRunnable);
		if (mManager != null) {
			mManager.release();

			if (mAdView != null) {
				mAdView.release();

			}
		}
	}

	/**
	 * Images are cached on disk under MD5 file names, up to 100 MiB, and decoded at NORM_PRIORITY
	 * - 2 (3). LIFO order loads the most recently requested page first. It is called on each
	 * onCreate.
	 */
	public static void initImageLoader(Context context) {
		// UNIVERSAL IMAGE LOADER SETUP
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the page, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
            	this.finish();
                break;  
            default:  
                break;
        }
        return true;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance (this).activityStart (this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance (this).activityStop (this);
	}
}
