/*
 * Shows three pages of top-player statistics, chosen by state 0 to 2, with a podium of up to three
 * photos and a ranked list below it, and can also show an ad banner. onCreate fills the screen
 * from the cached JSON first. If the device is online, it then starts AsyncCustom, which downloads
 * fresh JSON into the cache. onPostExecute reloads mainArray through SetArray and redraws the
 * current page through ShowTopSTATS. The current page is held in the shared field state, which the
 * arrow buttons change and the adapter reads to label each row.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.TopScorers;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.RoundedCornerBitmap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopStatsActivity extends BaseActivity implements InActivity, AdListener {

    /**
     * Cache key that onCreate, onPreExecute and onPostExecute check; the download saves under
     * ProjectInfo.TOP_STATS and SetArray reads back the same value.
     */
    private String file = ProjectInfo.TOP_STATS;
    private Activity mActivity;
    private Context mContext;
    private LoadingView loadingview;
    private ArrayList<String> mainArray;
    private ArrayList<TopScorers> listStats;
    private ListView listviewTopStats;
    private ImageButton btnNext, btnPrv;
    private TextView tvPageTitle, tvTop1, tvTop2, tvTop3;
    private ImageView imgTop1, imgTop2, imgTop3;
    /**
     * Index of the page in mainArray that is shown; the buttons keep it between 0 and 2.
     */
    private int state = ProjectInfo.TOP_GOALS;
    private AsyncCustom asynCustom;
    private AdapterTopScorers adapter;
	public AdView mAdView;
	public AdManager mManager;
	public RelativeLayout layout;
	private final Handler mHandler = new Handler();
	/**
	 * Scheduled by adRequest to tear down the ads after the placement's time has passed; it
	 * releases the manager unconditionally, so it only runs after adRequest has set mManager.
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
        // Window features must be requested before setContentView, so this comes ahead of the
        // layout being set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_top_stats);
        initialise();
        Bundle Extras = this.getIntent().getExtras();
        if (Extras != null) {
            // An extra lets the caller open a page other than the default TOP_GOALS.
            state = Extras.getInt(__Key_State);
        }
        asynCustom = new AsyncCustom();
        // With a cache, the cached page is drawn at once; when online, a background refresh then
        // replaces it. Offline, the cache is all that is shown.
        if (Cache.IsCheckCache(mContext, file)) {
            if (loadingview.checkInternetConnection()) {
                if (SetArray(file)) {
                    ShowTopSTATS(state);
                }
                asynCustom = new AsyncCustom();
                asynCustom.execute();
            } else {
                if (SetArray(file)) {
                    ShowTopSTATS(state);
                }
            }
        } else {
            // Without a cache there is nothing to draw, so the loading view stays up until the
            // download finishes; offline, it shows its buttons instead.
            loadingview.setVisibility(View.VISIBLE);
            if (loadingview.checkInternetConnection()) {
                asynCustom = new AsyncCustom();
                asynCustom.execute();
            } else {
                loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
            }
        }
        loadingview.setLoadingListener(this);
        // Hides the arrow that would leave the 0..2 range; for example, opening on page 2 hides
        // Next.
        if (state == 0) {
            btnPrv.setVisibility(View.INVISIBLE);
        } else if (state == 2) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnPrv.setVisibility(View.VISIBLE);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving from page 1 to 2 shows that page and hides Next; Prev is already visible
                // from the earlier step.
                if (state < 2) {
                    state += 1;
                    ShowTopSTATS(state);
                }
                if (state == 2) {
                    btnNext.setVisibility(View.INVISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrv.setVisibility(View.VISIBLE);
                }
            }
        });
        btnPrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state > 0) {
                    state -= 1;
                    ShowTopSTATS(state);
                }
                if (state == 0) {
                    btnPrv.setVisibility(View.INVISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrv.setVisibility(View.VISIBLE);
                }
            }
        });
        
    	// Ad placement lookup: any exception here, such as a missing placement entry, is swallowed
    	// so ads never stop the screen from opening.
    	try {
			if(AppUpdateService.getListAdPlacement().size() > 0)
			{
				if(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TOPSTATS).getActive())
				{
					adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TOPSTATS).getUrl(),AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TOPSTATS).getId(),AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_TOPSTATS).getTime());
				}
			}
			
		} catch (Exception e) {			
		}
    }

    private void initialise() {
        imgTop1 = (ImageView) findViewById(R.id.imgTop1);
        imgTop2 = (ImageView) findViewById(R.id.imgTop2);
        imgTop3 = (ImageView) findViewById(R.id.imgTop3);
        tvTop1 = (TextView) findViewById(R.id.tvTop1);
        // Selected text views are needed for marquee scrolling of long names.
        tvTop1.setSelected(true);
        tvTop2 = (TextView) findViewById(R.id.tvTop2);
        tvTop2.setSelected(true);
        tvTop3 = (TextView) findViewById(R.id.tvTop3);
        tvTop3.setSelected(true);

        tvTop1.setTypeface(FONT_BYEKAN);
        tvTop2.setTypeface(FONT_BYEKAN);
        tvTop3.setTypeface(FONT_BYEKAN);
        tvPageTitle = (TextView) findViewById(R.id.tvPageTitle);
        tvPageTitle.setTypeface(FONT_BYEKAN);

        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrv = (ImageButton) findViewById(R.id.btnPrev);
        loadingview = (LoadingView) findViewById(R.id.loading_frame);
        listviewTopStats = (ListView) findViewById(R.id.lstTopScorers);
        mainArray = new ArrayList<String>();
    }

    /**
     * Returns true only if the cached text parses as a JSON array; each element is read as a
     * string holding one page's JSON object. Parsing happens before the clear, so unreadable cache
     * data leaves the earlier pages in place.
     */
    private boolean SetArray(String file) {
        boolean S;
        try {
            String Data = Cache.GetDataCache(mContext, file);
            JSONArray jsArray = new JSONArray(Data);
            // replace any previously loaded pages with the fresh data
            mainArray.clear();
            for (int i = 0; i < jsArray.length(); i++) {
                mainArray.add(jsArray.getString(i));
            }
            S = true;
        } catch (Exception e) {
            Log.e("Failed Json Array Stats", e.toString());
            S = false;
        }
        return S;
    }

    /**
     * Builds the TopScorers list for one page, fills the podium and sets a new adapter. Any error,
     * including a State beyond mainArray's size, is only logged, and the screen keeps what it
     * showed before.
     */
    private void ShowTopSTATS(int State) {
        try {
            JSONObject jObj = new JSONObject(mainArray.get(State));
            JSONArray jArray = new JSONArray(jObj.getString(TAG_PLAYERS_T));
            listStats = new ArrayList<TopScorers>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                TopScorers tScorers = new TopScorers();
                tScorers.setImgPlayer(obj.getString(TAG_IMG_PLAYER_T));
                tScorers.setName(obj.getString(TAG_NAME_PALYER_T));
                tScorers.setStats(obj.getString(TAG_STATS_T));
                tScorers.setTeamName(obj.getString(TAG_TEAM_NAME_T));
                tScorers.setRole(obj.getString(TAG_ROLE_T));
                listStats.add(tScorers);
            }
            tvPageTitle.setText(jObj.getString(TAG_NAME_LEAGUE_T));
            //Top Player
			if( jArray.length() >= 3){
			
                // Podium order puts the second entry in slot 1, the first in slot 2 and the third
                // in slot 3. With two players slot 3 is not touched, and with one only slot 2 is
                // set, so untouched slots keep earlier content.
                Picasso.with(mContext).load(listStats.get(1).getImgPlayer()).tag(mContext).into(imgTop1);
				tvTop1.setText(listStats.get(1).getName());
				
                Picasso.with(mContext).load(listStats.get(0).getImgPlayer()).tag(mContext).into(imgTop2);
				tvTop2.setText(listStats.get(0).getName());
				
                Picasso.with(mContext).load(listStats.get(2).getImgPlayer()).tag(mContext).into(imgTop3);
				tvTop3.setText(listStats.get(2).getName());
				
			}else if(jArray.length() == 2 ){
			
                Picasso.with(mContext).load(listStats.get(1).getImgPlayer()).tag(mContext).into(imgTop1);
				tvTop1.setText(listStats.get(1).getName());
				
                Picasso.with(mContext).load(listStats.get(0).getImgPlayer()).tag(mContext).into(imgTop2);
				tvTop2.setText(listStats.get(0).getName());
			
			} else if(jArray.length() == 1) {
			
                Picasso.with(mContext).load(listStats.get(0).getImgPlayer()).tag(mContext).into(imgTop2);
				tvTop2.setText(listStats.get(0).getName());
			
			}
            // A new adapter is created per page because listStats is replaced rather than
            // modified.
            adapter = new AdapterTopScorers(mActivity, listStats);
            listviewTopStats.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("Failed Json Item of array", e.toString());
        }
    }

    @Override
    public void Refresh() {
        asynCustom = new AsyncCustom();
        asynCustom.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setProgressBarIndeterminateVisibility(false);
        // Stops a pending download so its onPostExecute does not redraw a finishing activity.
        if (asynCustom != null && asynCustom.getStatus() == AsyncTask.Status.RUNNING) {
            asynCustom.cancel(true);
        }
        this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setProgressBarIndeterminateVisibility(false);
                if (asynCustom != null && asynCustom.getStatus() == AsyncTask.Status.RUNNING) {
                    asynCustom.cancel(true);
                }
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
        return true;
    }

    /**
     * Downloads the stats JSON off the main thread and reports whether fresh data was cached.
     */
    public class AsyncCustom extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The small title-bar spinner is used only when cached data is already on screen;
            // otherwise the full loading view is showing.
            if(Cache.IsCheckCache(mContext, file))
            {
           	 setProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            ContentValues values = new ContentValues();
            String json;
            json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_TOP_STATS, true);
            try {
                // A literal "null" body counts as no data. A null return would throw here, be
                // logged, and leave status false.
                if (!json.equals("null")) {
                    Cache.SaveCache(mContext, ProjectInfo.TOP_STATS, json);
                    status = true;
                }
                // The response may already be cached, but a cancelled task reports false so the UI
                // is not redrawn.
                if (asynCustom.isCancelled()) {
                    status = false;
                }
            } catch (Exception e) {
                Log.e("Failed in Get TopScorers", e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setProgressBarIndeterminateVisibility(false);
            if (result) {
                loadingview.setVisibility(View.GONE);
                // Reloads from the cache just written, then redraws the page the user is on, which
                // may have changed during the download.
                SetArray(ProjectInfo.TOP_STATS);
                ShowTopSTATS(state);
            } else {
                // On failure, the retry screen appears only when there is no cached data to fall
                // back on; otherwise the cached page stays.
                if (!Cache.IsCheckCache(mContext, file)) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.Show(ProjectInfo.SHOW_RETRY);
                } else {
                   loadingview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Renders each TopScorers row, reusing recycled row views through a Holder kept in the view's
     * tag.
     */
    public class AdapterTopScorers extends ArrayAdapter<TopScorers> {

        private final Activity context;

        public AdapterTopScorers(Activity context, List<TopScorers> array) {
            super(context, android.R.layout.simple_list_item_1, array);
            this.context = context;
        }

        private class Holder {

            public Holder(View v) {
                imgPlayer = (ImageView) v.findViewById(R.id.imgPlayer);
                tvName = (TextView) v.findViewById(R.id.tvName);
                tvName.setSelected(true);
                tvTeam = (TextView) v.findViewById(R.id.tvTeam);
                tvTeam.setSelected(true);
                tvStats = (TextView) v.findViewById(R.id.tvStats);
                tvRole = (TextView) v.findViewById(R.id.tvRole);
                tvPosition = (TextView) v.findViewById(R.id.tvPosition);
                tvName.setTypeface(FONT_BYEKAN);
                tvTeam.setTypeface(FONT_BYEKAN);
                tvRole.setTypeface(FONT_BYEKAN);
                tvStats.setTypeface(FONT_BYEKAN);
            }

            public void Populate(
                final TopScorers item
            ) {
                tvName.setText(item.getName());
                String name = "";
                // The unit label follows the activity's current page, not the item. For example,
                // stats "12" on the goals page becomes "12 " plus the Goal string; an unmatched
                // state gives "12 " with a trailing space.
                if (state == ProjectInfo.TOP_GOALS) {
                    name = getString(R.string.Goal);
                } else if (state == ProjectInfo.TOP_PASS) {
                    name = getString(R.string.Pass);
                } else if (state == ProjectInfo.TOP_CARD) {
                    name = getString(R.string.Card);
                }
                tvStats.setText(new StringBuilder(
                    String.valueOf(item.getStats()))
                    .append(" ")
                    .append(name)
                    .toString());
                tvTeam.setText(item.getTeamName());
                tvRole.setText(item.getRole());
                // Picasso holds its target only weakly, so the holder keeps it; reusing it for
                // the row's next photo also cancels the load of the photo before.
                if (target == null) target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Photos are shown with corners rounded at radius 5.
                        Bitmap avatar = RoundedCornerBitmap.getRoundedCornerBitmap(bitmap, 5);
                        imgPlayer.setImageBitmap(avatar);
                    }
                    @Override
                    public void onBitmapFailed(Drawable placeholder) {

                    }
                    @Override
                    public void onPrepareLoad(Drawable placeholder) {
                        // The blank avatar is shown, rounded like real photos, while the download
                        // runs.
                        imgPlayer.setImageResource(R.drawable.img_default_blank_avatar);
                        BitmapDrawable drawable = (BitmapDrawable) imgPlayer.getDrawable();
                        Bitmap avatar = RoundedCornerBitmap.getRoundedCornerBitmap(drawable.getBitmap(), 5);
                        imgPlayer.setImageBitmap(avatar);
                    }
                };
                Picasso.with(mContext).load(item.getImgPlayer()).tag(mContext).into(target);
            }

            private ImageView imgPlayer;
            private Target target;
            private TextView tvName;
            private TextView tvTeam;
            private TextView tvStats;
            private TextView tvRole;
            private TextView tvPosition;
        }

        @Override
        public View getView(
            final int position,
            View view,
            final ViewGroup parent
        ) {
            View rowview = view;
            final TopScorers item = getItem(position);
            Holder holder = null;

            if (rowview == null) {
                rowview = context.getLayoutInflater().inflate(R.layout.item_list_topstats, null, false);
                holder = new Holder(rowview);
                rowview.setTag(holder);
            } else {
                holder = (Holder) rowview.getTag();
            }
            // Rank is 1-based: position 0 shows "1".
            holder.tvPosition.setText(String.valueOf(position + 1));
            holder.Populate(item);
            return rowview;
        }
    }
    
	/**
	 * Creates the ad manager and a fresh banner for one placement. Time is in seconds, so a Time
	 * of 30 schedules the teardown runnable 30000 ms later.
	 */
	public void adRequest(String Url,String Id,int Time)
	{
		layout = (RelativeLayout) findViewById(R.id.adsdkContent);

		mManager = new AdManager(this, Url, Id, true);
		mManager.setListener(this);
		// Removes an earlier banner first so the layout holds at most one AdView.
		if (mAdView != null) {
			removeBanner();
		}
				
	    mAdView = new AdView(this, Url, Id, true, true);
	    
	    mAdView.setAdListener(this);
	    
	    layout.addView(mAdView);
	    
	    mHandler.postDelayed(mPendingLauncherRunnable, Time*1000);
	
	}
	
	private void removeBanner() {
		if (mAdView != null) {
			// The field is cleared so the runnable and later calls do not remove or release it
			// twice.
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

	@Override
	public void adLoadSucceeded(Ad ad) {
	    	 
	         // The manager's ad is shown only once it reports itself loaded.
	         if (mManager != null && mManager.isAdLoaded()) {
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

	        // The delayed release is dropped and done here, whether or not an ad has loaded.
	        mHandler.removeCallbacks(mPendingLauncherRunnable);
	        // mManager is set only by adRequest, so ads are released only when a placement was
	        // requested.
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
	      // Reports screen start and stop to Google Analytics, paired across onStart and onStop.
	      EasyTracker.getInstance(this).activityStart(this); 
	    }

	    @Override
	    public void onStop() {
	      super.onStop();
	      EasyTracker.getInstance(this).activityStop(this); 
	    }
}
