/*
 * Shows a list of televised sports broadcasts and adds an optional ad placement. The JSON saved in
 * the cache under ProjectInfo.TVPROGRAM is the only data the list is built from. asyncCustom
 * downloads fresh JSON in the background and writes it to that cache, and its onPostExecute then
 * calls FillValues to rebuild the list from the cache. When a cache already exists, onCreate shows
 * it at once and refreshes it if online. When there is no cache, the loading view stays up until
 * the first fetch succeeds. The AdManager and banner are released after a number of seconds taken
 * from the placement, or when the activity is destroyed.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.TvProgram;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loading view calls back into this activity through InActivity, since onCreate registers it
 * with setLoadingListener. The ad SDK reports to it through AdListener.
 */
public class TVProgramActivity extends BaseActivity implements InActivity,AdListener {
	private List<TvProgram> arrayTvProgram;
	private ListView lstBoroadcastTv;
	private AdapterTvProgram adapterTvProgram;
	private ImageButton btnBall;
	private ImageButton btnTv;
	/**
	 * Holds which image btnTv shows. TvOn sets it to true and TvOff sets it to false, and the
	 * button's click handler reads it to toggle between them.
	 */
	private boolean TvStatus = false;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Holds the latest fetch. Each fetch builds a new task because an AsyncTask instance can run
	 * only once.
	 */
	private asyncCustom asynccustom;
	private TextView tvAlertMessage;
	private LoadingView loadingView;
	public AdManager mManager;
	public AdView mAdView;
	public RelativeLayout layout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvprogram);
		// The title-bar spinner starts hidden; asyncCustom shows it only while refreshing over an
		// existing cache.
		setProgressBarIndeterminateVisibility(false);
		// Toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		// These references are what the async task, the adapter and Picasso use as their
		// context.
		mActivity = this;
		mContext = this;
		initialise();
		// With no cache the loading view covers the screen until a fetch succeeds. With a cache
		// the saved list is shown at once and silently replaced if a new fetch succeeds.
		if (!Cache.IsCheckCache(mContext, ProjectInfo.TVPROGRAM)) {
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.checkInternetConnection()) {
				// SHOW_ALLBUTTON is shown with no connection; SHOW_RETRY is shown after a failed
				// fetch with nothing cached.
				loadingView.Show(ProjectInfo.SHOW_ALLBUTTON);
			} else {
				tvAlertMessage.setVisibility(View.GONE);
				asynccustom = new asyncCustom();
				executeAsyncTask(asynccustom);
			}
		} else {
			FillValues(ProjectInfo.TVPROGRAM);
			if (loadingView.checkInternetConnection()) {
				asynccustom = new asyncCustom();
				executeAsyncTask(asynccustom);
			}
		}
		loadingView.setLoadingListener(this);
		// The TV button starts animated, which matches TvStatus becoming true.
		TvOn();
		btnTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TvStatus == false) {
					TvOn();
				} else {
					TvOff();
				}
			}
		});
		btnBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ball starts 40 pixels above its place and bounces back down over one second.
				TranslateAnimation _tAnim = new TranslateAnimation(0, 0, -40, 0);
				_tAnim.setInterpolator(new BounceInterpolator());
				_tAnim.setDuration(1000);
				btnBall.startAnimation(_tAnim);
			}
		});
		// Any exception while reading the placement is swallowed, so the screen still opens, just
		// without an ad.
		try {
			if (AppUpdateService.getListAdPlacement().size() > 0) {
				if (AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TVPROGRAM).getActive()) {
					adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TVPROGRAM).getUrl(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TVPROGRAM).getId(), AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TVPROGRAM).getTime());
				}
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set State Pause & Resume
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
		AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set State Pause & Resume
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
	}

	/**
	 * Binds the views and creates the empty list. It must run before anything in onCreate touches
	 * loadingView or tvAlertMessage.
	 */
	private void initialise() {
		lstBoroadcastTv = (ListView) findViewById(R.id.lstTvPrograms);
		btnBall = (ImageButton) findViewById(R.id.btnBall);
		btnTv = (ImageButton) findViewById(R.id.btnTv);
		tvAlertMessage = (TextView) findViewById(R.id.tvAlertMessage);
		tvAlertMessage.setTypeface(FONT_BYEKAN);
		arrayTvProgram = new ArrayList<TvProgram>();
		loadingView = (LoadingView) findViewById(R.id.loading_frame);
	}

	/**
	 * Parameters are ignored. The result is true only when a response was saved to the cache.
	 */
	public class asyncCustom extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			// Without a cache the full loading view already shows progress, so the small spinner
			// is only needed for a refresh over shown data.
			if (Cache.IsCheckCache(mContext, ProjectInfo.TVPROGRAM)) {
				setProgressBarIndeterminateVisibility(true);
			} else {
				setProgressBarIndeterminateVisibility(false);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The empty ContentValues means no request parameters are sent.
			ContentValues values = new ContentValues();
			Boolean status = false;
			String json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_TV, true);
			try {
				// The literal text "null" counts as no data. A Java null throws here instead,
				// which the catch logs, leaving status false.
				if (!json.equals("null")) {
					// The cache is written on the background thread, so it is complete before
					// onPostExecute reads it on the UI thread.
					Cache.SaveCache(mContext, ProjectInfo.TVPROGRAM, json);
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setProgressBarIndeterminateVisibility(false);
			// When a fetch fails but a cache exists, the list already on screen is kept, no
			// error view is shown and the loading view a refresh put up is hidden.
			if (!result) {
				if (!Cache.IsCheckCache(mContext, ProjectInfo.TVPROGRAM)) {
					loadingView.Show(ProjectInfo.SHOW_RETRY);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
			// Hides the loading view and rebuilds the list from the JSON just saved.
			if (result) {
				loadingView.setVisibility(View.GONE);
				FillValues(ProjectInfo.TVPROGRAM);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads content.tvTimes from the cached JSON and maps each entry's time, eventName,
	 * chanelName, tournament and chanelLogoUrl onto a TvProgram. For example, three entries give
	 * three rows, and an empty array shows the NoData text instead of the list. A missing key
	 * makes getString throw, so the whole fill fails rather than skipping one entry.
	 */
	private void FillValues(String FileName) {
		String json = Cache.GetDataCache(mContext, ProjectInfo.TVPROGRAM);
		// Clearing first keeps the rows from doubling when the cached list is filled and then
		// refilled after a refresh.
		arrayTvProgram.clear();
		tvAlertMessage.setVisibility(View.GONE);
		try {
			JSONObject jObj = new JSONObject(json);
			JSONObject jobj = jObj.getJSONObject(TAG_CONTENT);
			JSONArray jarray = jobj.getJSONArray("tvTimes");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jsonobject = new JSONObject();
				TvProgram broadcasttv = new TvProgram();
				jsonobject = jarray.getJSONObject(i);
				broadcasttv.setDate(jsonobject.getString("time"));
				broadcasttv.setPlay(jsonobject.getString("eventName"));
				broadcasttv.setChannel(jsonobject.getString("chanelName"));
				broadcasttv.setGroup(jsonobject.getString("tournament"));
				broadcasttv.setLogo(jsonobject.getString("chanelLogoUrl"));
				arrayTvProgram.add(broadcasttv);
			}
			if (arrayTvProgram.size() > 0) {
				// A new adapter is built on each fill, so a refresh does not rely on change
				// notifications.
				adapterTvProgram = new AdapterTvProgram(mActivity, arrayTvProgram);
				lstBoroadcastTv.setAdapter(adapterTvProgram);
				tvAlertMessage.setVisibility(View.GONE);
				lstBoroadcastTv.setVisibility(View.VISIBLE);
			} else {
				tvAlertMessage.setVisibility(View.VISIBLE);
				tvAlertMessage.setText(getString(R.string.NoData));
				lstBoroadcastTv.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// Any parse failure ends here, and the error text is shown without changing the list's
			// visibility.
			Log.e("TAG JSON", "Error Json");
			tvAlertMessage.setVisibility(View.VISIBLE);
			tvAlertMessage.setText(getString(R.string.MessageErrorData));
		}
	}

	/**
	 * The drawable resource must be an animation list, because the cast to AnimationDrawable fails
	 * for anything else.
	 */
	public void TvOn() {
		ImageButton tv = (ImageButton) findViewById(R.id.btnTv);
		tv.setImageResource(R.drawable.gif_tv_noise);
		final AnimationDrawable frameAnimation = (AnimationDrawable) tv.getDrawable();
		// Starting is posted to the button's queue because an AnimationDrawable started during
		// onCreate may not animate before its view is attached.
		tv.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});
		TvStatus = true;
	}

	public void TvOff() {
		ImageButton tv = (ImageButton) findViewById(R.id.btnTv);
		// Swapping in the static image replaces the animated drawable, which ends the noise
		// effect.
		tv.setImageResource(R.drawable.tv_off);
		TvStatus = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes on Back, and the key is still passed on to the default
			// handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rows use the holder pattern. The layout passed to super is never inflated, because getView
	 * inflates item_tvprogram itself.
	 */
	public class AdapterTvProgram extends ArrayAdapter<TvProgram> {
		private final Activity context;

		public AdapterTvProgram(Activity context, List<TvProgram> array) {
			super(context, android.R.layout.simple_list_item_1, array);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = convertView;
			TvProgram item = getItem(position);
			Holder holder;
			// Only new rows are inflated and given a holder. Recycled rows reuse the holder stored
			// in their tag.
			if (rowview == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowview = inflater.inflate(R.layout.item_tvprogram, null,
						false);
				holder = new Holder(rowview);
				rowview.setTag(holder);
			} else {
				holder = (Holder) rowview.getTag();
			}
			holder.Populate(item);
			return rowview;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Looks up the five row views once per inflated row and sets their typeface, so scrolling
		 * only rebinds text and the logo.
		 */
		private class Holder {
			private TextView lblDate;
			private TextView lblPlay;
			private TextView lblChannel;
			private ImageView imgLogo;
			private TextView lblGroup;

			public Holder(View v) {
				this.lblDate = (TextView) v.findViewById(R.id.lblDate);
				this.lblPlay = (TextView) v.findViewById(R.id.lblPlay);
				this.lblChannel = (TextView) v.findViewById(R.id.lblChannal);
				this.imgLogo = (ImageView) v.findViewById(R.id.imgChannal);
				lblGroup = (TextView) v.findViewById(R.id.lblGroup);
				lblDate.setTypeface(FONT_BYEKAN);
				lblPlay.setTypeface(FONT_BYEKAN);
				lblChannel.setTypeface(FONT_BYEKAN);
				lblGroup.setTypeface(FONT_BYEKAN);
			}

			/**
			 * Maps an empty URL to null because Picasso rejects an empty path. With null it shows
			 * the placeholder instead.
			 */
			public void Populate(TvProgram item) {
				lblDate.setText(item.getDate());
				lblPlay.setText(item.getPlay());
				lblChannel.setText(item.getChannel());
				lblGroup.setText(item.getGroup());
				// Load channel logo, with a TV icon while loading, on error and without a logo URL
				Picasso.with(mContext).load(item.getLogo().isEmpty() ? null : item.getLogo())
						.placeholder(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_live_tv).sizeDp(50).color(mContext.getResources().getColor(R.color.default_gray_icon)))
						.error(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_live_tv).sizeDp(50).color(mContext.getResources().getColor(R.color.default_gray_icon)))
						.into(imgLogo);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the refresh action matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.Refrash).setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(19))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow closes the screen.
		case android.R.id.home:
			finish();
			break;
		// Refresh shows the loading view either way: with the offline buttons when there is no
		// connection, otherwise as cover while the task runs.
		case 0:
			if (!loadingView.checkInternetConnection()) {
				loadingView.setVisibility(View.VISIBLE);
				loadingView.Show(ProjectInfo.SHOW_ALLBUTTON);
			} else {
				loadingView.setVisibility(View.VISIBLE);
				asynccustom = new asyncCustom();
				executeAsyncTask(asynccustom);
			}
			break;
		}
		return true;
	}

	@Override
	public void Refresh() {
		asynccustom = new asyncCustom();
		asynccustom.execute();
	}
	
	/**
	 * Sets up both an AdManager and a banner for the same placement, with this activity as
	 * listener for each. Time is in seconds: Time 30 posts the release 30000 ms later.
	 */
	public void adRequest(String Url, String Id, int Time) {
		layout = (RelativeLayout) findViewById(R.id.adsdkContent);
		mManager = new AdManager(this, Url, Id, true);
		mManager.setListener(this);
		// Removing an earlier banner keeps at most one in the ad container.
		if (mAdView != null) {
            	removeBanner();
            }
		mAdView = new AdView(this, Url, Id , true, true);
		mAdView.setAdListener(this);
		layout.addView(mAdView);
        mHandler.postDelayed(mPendingLauncherRunnable, Time*1000);
	}
	
    /**
     * Created with the activity on the main thread, so the release runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * The null check makes repeated calls do nothing after the first.
     */
    private void removeBanner() {
    	if (mAdView != null) {
			layout.removeView(mAdView);
			mAdView = null;
    	}
    }
	/**
	 * Posted only by adRequest after mManager is set, so mManager is non-null when this runs.
	 */
	private final Runnable mPendingLauncherRunnable = new Runnable() {
		@Override
		public void run() {
			// Release the ads once the placement time has elapsed
	        mManager.release();
            if (mAdView != null) {
            	mAdView.release();
            	removeBanner();
            }
		}
	};
	@Override
	public void adClicked() {
		
	}
	
	@Override
	public void adClosed(Ad ad, boolean completed) {
		
	}
	
	@Override
	public void adLoadSucceeded(Ad ad) {
	    // Both the manager and the banner report here. The full ad is shown only once the manager
	    // reports it loaded.
	    if ( mManager != null && mManager.isAdLoaded() ) {
	        mManager.showAd();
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
        
        // The pending release is dropped and the ad objects are released here, whether or not
        // the manager holds a loaded ad.
        mHandler.removeCallbacks(mPendingLauncherRunnable);
        // mManager and mAdView are both set in adRequest, so the banner only needs releasing when
        // a manager exists.
        if ( mManager != null) {
            mManager.release();
            
            if ( mAdView != null ) {
                mAdView.release();
            }
        }
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with the stop call in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
