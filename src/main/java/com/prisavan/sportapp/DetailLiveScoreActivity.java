/*
 * Shows one game's detail screen: a header box with teams, score, status and an alert checkbox,
 * the prediction percentages, and a list of match events. The header box is filled from the cached
 * live-scores JSON, which FillBox re-reads every 5 seconds. The detail data are fetched by
 * AsyncCustom, saved to the single GAME_DETAIL cache slot, and drawn by ShowDetailGame; a second
 * timer repeats this every minute after a one-minute delay. Prediction totals, team names and
 * logos live in static fields that the prediction screen's launch reads and Clear resets. An
 * optional ad banner is added when the game-detail ad placement is active and released after that
 * placement's time.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.GameDetail;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.FontAwesome;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailLiveScoreActivity extends BaseActivity implements InActivity,AdListener{

	private Context mContext;
	private Activity mActivity;
	/**
	 * Id names the game in the detail URL, the cache checks and every outgoing intent; the other
	 * strings are seeded from the launch extras. The scores default to "0" so Integer.valueOf in
	 * firstInitData can parse them when the extras lack them. T1ID and T2ID are filled only by
	 * FillBox, and the team-name click handlers check them.
	 */
	private String Id="",team1 = "",team2 = "",team1_result = "0",team2_result= "0",
			game_date="",game_time="",game_status="",T1ID="",T2ID="";
	/**
	 * Static, so these values outlive the activity instance and are reset only by Clear. They hold
	 * whole-number percentages rounded down by ShowDetailGame, or the values handed back by the
	 * prediction screen in onResume.
	 */
	private static Integer PreTeam1 = 0;
	private static Integer PreTeam2 = 0;
	private static Integer Eql =0  ;
	/**
	 * Also static; set by ShowDetailGame (names and logos) and FillBox (names), then read when
	 * building the prediction intent.
	 */
	private static String NameTeam1,NameTeam2,LogoTeam1,LogoTeam2;
	/**
	 * The user's own predicted scores, boxed Integers that stay null until ShowDetailGame or
	 * onResume assigns them.
	 */
	private static Integer PreUserT1,PreUserT2;
	
	private CheckBox chAlert;
	private TextView tvTeam1Percent,tvTeam2Percent,tvTeam1,
	tvTeam2,tvResult1,tvResult2,tvStatus,tvStartTime,tvDate,tvEqual,tvEventsBoxTitle,tvError ;
	private Button btnPrediction;
	private ListView lstDetail;
	private List<GameDetail> lstGameDetail;
	private CustomAdapter adapter;
	private LoadingView loadingview;
	/**
	 * Initial state of the alert checkbox, taken from the launch extras.
	 */
	private Boolean notify = false;
	private AsyncCustom asyntask;	
	private ProgressBar progressBar;
	
	/**
	 * Last raw detail response; the string "null" is the marker for "nothing usable", which
	 * doInBackground checks before caching.
	 */
	private String Data = "null";

	/**
	 * Both handlers are created while the activity is constructed on the main thread, so posting
	 * to them moves timer work from the Timer threads onto the UI thread, where the views may be
	 * touched.
	 */
	private final android.os.Handler handler = new android.os.Handler();
	private final android.os.Handler handlerBox = new android.os.Handler();
	/**
	 * Milliseconds: detail refresh every 60 s, header box refresh every 5 s, and a first detail
	 * refresh only after 60 s, since onCreate already starts a fetch.
	 */
	private int RefreshTime = 60000;
	private int RefreshTimeBox = 5000;
	private long Delay = 1000 * 60;
	
	/**
	 * Each Timer runs its task on its own background thread. A cancelled Timer cannot be scheduled
	 * again, and each TimerTask instance can be scheduled only once.
	 */
	private Timer timer = new Timer();
	private Timer timerBox = new Timer();
	private MyTimerTaskDetail TimerDetail = new MyTimerTaskDetail();
	private MyTimerTaskBox  TimerBox = new MyTimerTaskBox();
	
	private PrisavanUserProfile Profile;
	

	
	public RelativeLayout layout;

	private final Handler mHandler = new Handler();
	/**
	 * Posted by adRequest with the placement's delay. It releases the ad manager and banner and
	 * removes the banner from the layout. mManager is always set by adRequest before this is
	 * posted.
	 */
	private final Runnable mPendingLauncherRunnable = new Runnable() {
	@Override
	public void run() {
		mManager.release();
		if(mAdView!=null){
			mAdView.release();
			removeBanner();
		}
	}
};
	
	/**
	 * Order matters: initialise must run before firstInitData and the listeners because they use
	 * the views it finds. asyntask gets an instance up front so onPause and the back handlers can
	 * call getStatus even when no fetch was started. Everything game-related runs only when the
	 * intent has extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_detail_live_score);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		
		// The progress spinner is part of the toolbar layout, not the content view.
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
		
		mContext = this;
		mActivity = this;
		initialise();
		asyntask = new AsyncCustom();
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			Id = extras.getString(BaseActivity.TAG_ID);
			if(extras.containsKey(BaseActivity.TAG_TEAM1)){
				team1 = extras.getString(BaseActivity.TAG_TEAM1);
			}
			if(extras.containsKey(BaseActivity.TAG_TEAM2)){
				team2 = extras.getString(BaseActivity.TAG_TEAM2);
			}
			if(extras.containsKey(BaseActivity.TAG_TEAM1_RESULT)){
				team1_result = extras.getString(BaseActivity.TAG_TEAM1_RESULT);
			}
			if(extras.containsKey(BaseActivity.TAG_TEAM2_RESULT)){
				team2_result = extras.getString(BaseActivity.TAG_TEAM2_RESULT);
			}
			if(extras.containsKey(BaseActivity.TAG_DATE)){
				game_date = extras.getString(BaseActivity.TAG_DATE);
			}
			if(extras.containsKey(BaseActivity.TAG_TIME)){
				game_time = extras.getString(BaseActivity.TAG_TIME);
			}
			if(extras.containsKey(BaseActivity.TAG_NOTIFICATION)){
				notify= extras.getBoolean(BaseActivity.TAG_NOTIFICATION);
			}
			if(extras.containsKey(BaseActivity.TAG_STATUS)){
				game_status = extras.getString(BaseActivity.TAG_STATUS);
			}
			// Draws the extras' values at once, before either the cache or the network has
			// answered.
			firstInitData();
			if(getAuthentication()){
				Profile = getUserProfile();
			}
			// Starts the header refresh with no delay. From then on FillBox overwrites the extras'
			// values whenever the live-scores cache holds this game.
			timerBox.schedule(TimerBox, 0 ,RefreshTimeBox);
			tvTeam1.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// "none" or the empty default, which stays until FillBox finds a team id,
					// shows a message instead of opening the team page. Any other value is passed
					// on as a Long.
					if(T1ID.equals("none")||T1ID.equals("")){
						Crouton.makeText(mActivity, getString(R.string.MessageDontExistDetailTeam), Style.CONFIRM, R.id.frame_container).show();
					}else{
						Intent intent = new Intent(mContext, TeamViewActivity.class);
						intent.putExtra(ProjectInfo.TEAM_ID, Long.valueOf(T1ID));
						startActivity(intent);
					}
					
				}
			});

			tvTeam2.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(T2ID.equals("none")||T2ID.equals("")){
						Crouton.makeText(mActivity, getString(R.string.MessageDontExistDetailTeam), Style.CONFIRM, R.id.frame_container).show();
					}else{
						Intent intent = new Intent(mContext, TeamViewActivity.class);
						intent.putExtra(ProjectInfo.TEAM_ID, Long.valueOf(T2ID));
						startActivity(intent);
					}
				}
			});
			
			// Online: if the cached detail belongs to this game it is drawn at once and then
			// refreshed; otherwise the screen waits for the fetch. The periodic detail timer is
			// scheduled only in this branch. Offline: a matching cache is drawn; anything else
			// shows the loading view with its buttons, whose retry reaches Refresh through the
			// listener set below.
			if (loadingview.checkInternetConnection()) {
				if(Cache.IsCheckCache(mContext, ProjectInfo.GAME_DETAIL)){
					if(CheckID()){
						ShowDetailGame();
						asyntask = new AsyncCustom();
						asyntask.execute();
					}else{
						asyntask = new AsyncCustom();
						asyntask.execute();
					}
				}
				else
				{
					asyntask = new AsyncCustom();
					asyntask.execute();
				}
				timer.schedule(TimerDetail, Delay, RefreshTime);
			} 
			else
			{
				if(Cache.IsCheckCache(mContext, ProjectInfo.GAME_DETAIL))
				{
					if(CheckID()){
						ShowDetailGame();
					}else{
						loadingview.setVisibility(View.VISIBLE);
						loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
					}
				}else{
					loadingview.setVisibility(View.VISIBLE);
					loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
				}
			}
			
			
			
			loadingview.setLoadingListener(this);
			
			chAlert.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(((CheckBox)v).isChecked()){
						// The alert choice is stored per game Id in the map cache. IsCheckArray
						// reads those flags in onPause to decide whether the live alarm must be
						// cancelled.
						Cache.SetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, Id, true);
					}else{
						Cache.SetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, Id, false);
					}
				}
			});
			
			// Passes the static prediction state. Logo names are prefixed with the logo base URL.
			btnPrediction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PredictionPlayActivity.class);
					intent.putExtra(ProjectInfo.PRE_ID, Id);
					intent.putExtra(ProjectInfo.PRE_TEAM1, NameTeam1);
					intent.putExtra(ProjectInfo.PRE_TEAM2, NameTeam2);
					intent.putExtra(ProjectInfo.PRE_LOGO1, ProjectInfo.URL_LOGO_TEAMS+LogoTeam1);
					intent.putExtra(ProjectInfo.PRE_LOGO2, ProjectInfo.URL_LOGO_TEAMS+LogoTeam2);
					intent.putExtra(ProjectInfo.PRE_TOTAL_T1, PreTeam1);
					intent.putExtra(ProjectInfo.PRE_TOTAL_T2, PreTeam2);
					intent.putExtra(ProjectInfo.PRE_TOTAL_EQUAL, Eql);
					intent.putExtra(ProjectInfo.PRE_USER_T1, PreUserT1);
					intent.putExtra(ProjectInfo.PRE_USER_T2, PreUserT2);
					startActivity(intent);
				}
			});
			
		}
		
		// Requests an ad only when placements exist and the game-detail placement is active. Any
		// exception from the lookup or from adRequest is swallowed, so the screen still opens.
		try{
			if(AppUpdateService.getListAdPlacement().size()>0){
				if(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_GAMEDETAIL).getActive()){
					adRequest(AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_GAMEDETAIL).getUrl(), 
							  AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_GAMEDETAIL).getId(),
							  AppUpdateService.getListAdPlacement().get(PrisavanInfo.TAG_AD_GAMEDETAIL).getTime());
				}
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Returns true only when the cached detail's game-info id, trimmed, equals Id. GAME_DETAIL is
	 * one cache slot shared by all games, so this stops another game's details from being drawn.
	 * Unparsable JSON or missing keys give false.
	 */
	private boolean CheckID() {
		String json = Cache.GetDataCache(mContext, ProjectInfo.GAME_DETAIL);
		try {
			 JSONObject js = new JSONObject(json);
			 JSONObject InfoGame = js.getJSONObject(BaseActivity.TAG_GAME_INFO_D);
			 if(InfoGame.getString(BaseActivity.TAG_ID).trim().equals(Id)){
     			return true;
     		 }
		} catch (Exception e) {
			
		}
		
		return false;
	}
	
	/**
	 * Looks up the views and applies the custom typeface. A fresh empty profile is set here, and
	 * onCreate replaces it when the user is authenticated.
	 */
	private void initialise()
	{
		
		Profile = new PrisavanUserProfile();
		btnPrediction = (Button)findViewById(R.id.btnPredication);
		tvTeam1Percent = (TextView)findViewById(R.id.tvTeam1Percent);
		tvTeam2Percent = (TextView)findViewById(R.id.tvTeam2Percent);
		tvEqual = (TextView)findViewById(R.id.tvEqualPercent);
		
		tvTeam1 = (TextView)findViewById(R.id.tvBoxTeam1Name);
		tvTeam1.setTypeface(FONT_BYEKAN);
		tvTeam2 = (TextView)findViewById(R.id.tvBoxTeam2Name);
		tvTeam2.setTypeface(FONT_BYEKAN);
		tvResult1 = (TextView)findViewById(R.id.tvBoxTeam1Result);
		tvResult2 = (TextView)findViewById(R.id.tvBoxTeam2Result);
		tvStatus = (TextView)findViewById(R.id.tvBoxTitle);
		tvStatus.setTypeface(FONT_BYEKAN);
		tvStartTime = (TextView)findViewById(R.id.tvBoxStartTime);
		tvDate = (TextView)findViewById(R.id.tvBoxDate);
		tvEventsBoxTitle = (TextView)findViewById(R.id.tvEventsBoxTitle);
		tvEventsBoxTitle.setTypeface(FONT_BYEKAN);
		chAlert = (CheckBox)findViewById(R.id.chkStatus);
		lstDetail = (ListView)findViewById(R.id.lstDetail);
		tvError = (TextView)findViewById(R.id.tvAlertMessage);
		tvError.setTypeface(FONT_BYEKAN);
		loadingview = (LoadingView)findViewById(R.id.loading_frame);
		
		
		
		// The selected state is what lets a TextView scroll as a marquee when its layout asks for
		// marquee ellipsizing.
		tvTeam1.setSelected(true);
		tvTeam2.setSelected(true);
		
	}
	
    /**
     * Rebuilds the prediction percentages and the event list from the cached detail JSON. The
     * percentages use integer division: forecasts 7, 2 and 1 give a sum of 10 and 70, 20 and 10 %,
     * while 1, 1 and 1 give 33 % each, totalling 99. A zero sum sets all three to 0 to avoid
     * dividing by zero. On any parsing failure the list is hidden and an error text is shown
     * instead.
     */
    public void ShowDetailGame() {
    	
    	String json="";
		try {
			tvError.setVisibility(View.GONE);
			lstDetail.setVisibility(View.VISIBLE);
			json = Cache.GetDataCache(mContext, ProjectInfo.GAME_DETAIL);
			JSONObject js = new JSONObject(json);
			JSONObject jGameInfo = js.getJSONObject(BaseActivity.TAG_GAME_INFO_D);
			NameTeam1 = jGameInfo.getString(BaseActivity.TAG_TEAM1);
			NameTeam2 = jGameInfo.getString(BaseActivity.TAG_TEAM2);
			LogoTeam1 = jGameInfo.getString(BaseActivity.TAG_LOGO_TEAM1);
			LogoTeam2 = jGameInfo.getString(BaseActivity.TAG_LOGO_TEAM2);
			JSONObject jPrediction = js.getJSONObject(BaseActivity.TAG_FORECAST);
			int Sum = (jPrediction.getInt(BaseActivity.TAG_PREDICATION_TEAM1)+
					jPrediction.getInt(BaseActivity.TAG_PREDICATION_TEAM2)
					+
					jPrediction.getInt(BaseActivity.TAG_PREDICATION_EQUAL));
			if(Sum!=0){
				PreTeam1 = (jPrediction.getInt(BaseActivity.TAG_PREDICATION_TEAM1) * 100) / Sum;
				PreTeam2 = (jPrediction.getInt(BaseActivity.TAG_PREDICATION_TEAM2) * 100) / Sum;
				Eql = (jPrediction.getInt(BaseActivity.TAG_PREDICATION_EQUAL) * 100) / Sum;
			}else{
				PreTeam1 = 0;
				PreTeam2 = 0;
				Eql =0;
			}
			tvTeam1Percent.setText(String.valueOf(PreTeam1)+" %");
			tvTeam2Percent.setText(String.valueOf(PreTeam2)+" %");
			tvEqual.setText(String.valueOf(Eql)+" %");
			// Read after the percentages are already shown, so a missing user forecast still
			// leaves the new percentages on screen but ends in the error path.
			JSONObject jUserForcast = js.getJSONObject(BaseActivity.TAG_USER_FORECAST);
			PreUserT1 = jUserForcast.getInt(BaseActivity.TAG_PREDICATION_TEAM1);
			PreUserT2 = jUserForcast.getInt(BaseActivity.TAG_PREDICATION_TEAM2);
			JSONArray Event = js.getJSONArray(BaseActivity.TAG_EVENTS_DETAIL_D);
			lstGameDetail = new ArrayList<GameDetail>();
			for (int i = 0; i < Event.length(); i++) {
				GameDetail item = new GameDetail();
				JSONObject jObject = Event.getJSONObject(i);
				item.setTeam(jObject.getString(BaseActivity.TAG_TEAM_D));
				item.setTime(jObject.getString(BaseActivity.TAG_TIME_D));
				item.setPlayer(jObject.getString(BaseActivity.TAG_PLAYER_D));
				item.setEImg(jObject.getString(BaseActivity.TAG_EIMG_D));
				lstGameDetail.add(item);
			}
			adapter = new CustomAdapter(mActivity, lstGameDetail);
			adapter.setNotifyOnChange(true); 
			// Saving and restoring the list state around setAdapter keeps the scroll position when
			// the minute refresh swaps in a new adapter.
			Parcelable state = lstDetail.onSaveInstanceState();
			lstDetail.setAdapter(adapter);
			lstDetail.onRestoreInstanceState(state);
			btnPrediction.setEnabled(true);
		} catch (Exception e) {
			Log.e("Failed Json Detail1", e.toString());
			lstDetail.setVisibility(View.GONE);
			tvError.setVisibility(View.VISIBLE);
			// Tells the two failure cases apart: if the JSON and its game info parse, only the
			// events are missing, so the "no game detail" text stays and prediction stays enabled.
			// Otherwise the text becomes the generic data error.
			try {
				tvError.setText(getString(R.string.MessageNotGameDetail));
				JSONObject js = new JSONObject(json);
				JSONObject jGameInfo = js.getJSONObject(BaseActivity.TAG_GAME_INFO_D);
				btnPrediction.setEnabled(true);	
			} catch (Exception ex) {
				tvError.setText(getString(R.string.MessageErrorData));
			}
		} 
    }
	
	/**
	 * One fetch of the game detail. AsyncTask instances run only once, so every caller creates a
	 * new one. When a task is cancelled, AsyncTask skips onPostExecute.
	 */
	public class AsyncCustom extends AsyncTask<String, String, Boolean> 
	{
		private int mUserId = 0;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// VISIBLE is 0, while INVISIBLE and GONE are larger. So the toolbar spinner shows only
			// when the full-screen loading view is hidden and not already signalling work.
			if(loadingview.getVisibility()>View.VISIBLE){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Runs off the main thread. The user id is 0 when there is no profile. The URL is the
		 * detail base plus Id plus "&userId=" and that id. Any response other than the "null"
		 * marker is cached before the cancel check. So a cancelled fetch still updates the cache
		 * but reports false.
		 */
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean status = false;

			ContentValues values = new ContentValues();
			if(Profile!=null)
				mUserId = Profile.getUserId();
			Data = JSONParser.getDataFromUrl(values, ProjectInfo.URL_GAME_DETAIL+ Id + "&userId=" +
						mUserId, true);

			try {
				if(!Data.equals("null"))
				{
					Cache.SaveCache(mContext, ProjectInfo.GAME_DETAIL, Data);
					status = true;
				}
				
				if (asyntask.isCancelled()) {
					status = false;
				}

			} catch(Exception e) {
				Log.e("TAG Error Connect", e.toString()+"");
			}
			
			return status;
		}

		/**
		 * On success the loading view is hidden and the fresh cache drawn. On failure a cache that
		 * still belongs to this game is drawn instead. Otherwise the error text and zero
		 * percentages are shown.
		 */
		@Override
		protected void onPostExecute(Boolean result) 
		{	
			progressBar.setVisibility(View.INVISIBLE);
			if (result) {
				loadingview.setVisibility(View.GONE);
				ShowDetailGame();
			}else if(!result){
				if(Cache.IsCheckCache(mContext, ProjectInfo.GAME_DETAIL)){
					if(CheckID()){
						loadingview.setVisibility(View.GONE);
						ShowDetailGame();
					}else{
						tvError.setVisibility(View.VISIBLE);
						tvError.setText(getString(R.string.MessageErrorData));
						tvTeam1Percent.setText("0 %");
						tvTeam2Percent.setText("0 %");
						tvEqual.setText("0 %");
					}
					
				}else{
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(getString(R.string.MessageErrorData));
					tvTeam1Percent.setText("0 %");
					tvTeam2Percent.setText("0 %");
					tvEqual.setText("0 %");
				}
			}
		}
	}
	
	/**
	 * Row views are recycled. The holder is stored in the view's tag so findViewById runs once per
	 * inflated row.
	 */
	public class CustomAdapter extends ArrayAdapter<GameDetail> {
		private final Activity context;

		public CustomAdapter(Activity context, List<GameDetail> array) {
			super(context, android.R.layout.simple_list_item_1, array);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = convertView;
			HolderGameDetail holder;
			GameDetail item = getItem(position);

			if (rowview == null) {
				rowview = context.getLayoutInflater().inflate(R.layout.item_detail_list, null, false);
				holder = new HolderGameDetail(rowview);
				rowview.setTag(holder);
			} else {
				holder = (HolderGameDetail) rowview.getTag();
			}

			holder.Populate(item, position);
			
			// Resetting to transparent first is needed because a recycled odd row would otherwise
			// keep its tint. Positions 1, 3, 5 get the translucent white, and 0, 2, 4 stay clear.
			holder.llItemBg.setBackgroundColor(Color.TRANSPARENT);

			if (position % 2 == 1) {
				holder.llItemBg.setBackgroundColor(Color.parseColor("#33ffffff"));
			}
			
			return rowview;
		}

		
		
		/**
		 * Caches one row's views. The player texts get the custom typeface and are selected for
		 * marquee scrolling.
		 */
		public class HolderGameDetail {
			private LinearLayout llItemBg;
			private TextView tvEventT1, tvEventT2,tvMinute;
			private ImageView imgEvent1,imgEvent2;

			public HolderGameDetail(View view) {
				llItemBg = (LinearLayout)view.findViewById(R.id.llItemBg);
				tvEventT1 = (TextView)view.findViewById(R.id.tvEventT1);
				tvEventT1.setTypeface(FONT_BYEKAN);
				tvEventT2 = (TextView)view.findViewById(R.id.tvEventT2);
				tvEventT2.setTypeface(FONT_BYEKAN);
				tvMinute = (TextView)view.findViewById(R.id.tvMinute);
				imgEvent1 = (ImageView)view.findViewById(R.id.imgEvent1);
				imgEvent2 = (ImageView)view.findViewById(R.id.imgEvent2);
				tvEventT1.setSelected(true);
				tvEventT2.setSelected(true);
			}

			/**
			 * Texts and both images are cleared first because a recycled row may still show the
			 * previous event, possibly on the other side. Team "T1" fills the left side and "T2"
			 * the right. Any other team value leaves both sides blank. Picasso tags the loads with
			 * the context and shows a grey shield while loading and on error.
			 */
			public void Populate(final GameDetail item, final int position) {
				tvEventT1.setText("");
				tvEventT2.setText("");
				
				//In order to clear images . Do not delete this
				imgEvent1.setImageBitmap(null);
				imgEvent1.setImageDrawable(null);
				imgEvent1.setImageResource(0);
				imgEvent2.setImageBitmap(null);
				imgEvent2.setImageDrawable(null);
				imgEvent2.setImageResource(0);
				
				if (item.getTeam().trim().equals("T1")) {
					tvEventT1.setText(item.getPlayer());
					tvMinute.setText(item.getTime());
					imgEvent1.setVisibility(View.VISIBLE);
					Picasso.with(mContext)
					.load(ProjectInfo.URL_ICON_EVENT + item.getEImg())
					.placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.tag(mContext)
					.into(imgEvent1);
				} else if (item.getTeam().trim().equals("T2")) {
					tvEventT2.setText(item.getPlayer());
					tvMinute.setText(item.getTime());
					imgEvent2.setVisibility(View.VISIBLE);
					Picasso.with(mContext)
					.load(ProjectInfo.URL_ICON_EVENT + item.getEImg())
					.placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.tag(mContext)
					.into(imgEvent2);
				}

			}
		}
	}
	
	/**
	 * Cancels a running fetch and both timers and resets the static prediction state, so the next
	 * game opened starts without it.
	 */
	@Override
	public void onBackPressed() {
		 super.onBackPressed(); 
		 if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
				asyntask.cancel(true);
			}
		 timer.cancel();
		 timerBox.cancel();
		 Clear();
		 finish();
	}
	
	/**
	 * Stops a running fetch while the screen is hidden. If no game in the live-scores cache has
	 * its alert flag set, the live-score alarm is cancelled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
			asyntask.cancel(true);
		}
		if(!IsCheckArray()){
			ServiceTools.SetCancelALarm(mContext,LIVE_BRODCAST_ID );
		}
	}
	
	/**
	 * Reloads the profile in case the user signed in meanwhile. If the prediction screen reported
	 * success through its static flag, its new totals and the user's picks are copied in. The flag
	 * is then cleared so they are applied only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(getAuthentication()){
			Profile = getUserProfile();
		}
		if(PredictionPlayActivity.Success){
			PreTeam1 = PredictionPlayActivity.t1Pre;
			PreTeam2 = PredictionPlayActivity.t2Pre;
			Eql =PredictionPlayActivity.eql;
			tvTeam1Percent.setText(String.valueOf(PreTeam1)+" %");
			tvTeam2Percent.setText(String.valueOf(PreTeam2)+" %");
			tvEqual.setText(String.valueOf(Eql)+" %");
			PreUserT1 = PredictionPlayActivity.PreUserT1; 
			PreUserT2 = PredictionPlayActivity.PreUserT2;
			PredictionPlayActivity.Success = false;
		}
	}

	/**
	 * Called back through InActivity by the loading view's retry.
	 */
	@Override
	public void Refresh() {
		asyntask = new AsyncCustom();
		asyntask.execute();
	}
	
	/**
	 * Draws the header from the launch extras. Single-digit scores are padded: "3" becomes "03",
	 * while "12" stays. The leading team's name turns green, so 2 vs 1 colours team 1; a draw
	 * leaves both white. Both results must be numeric strings for Integer.valueOf.
	 */
	public void firstInitData() {
		chAlert.setChecked(notify);
		tvTeam1.setText(team1);
		tvTeam1.setTextColor(getResources().getColor(R.color.White));
		tvTeam2.setText(team2);
		tvTeam2.setTextColor(getResources().getColor(R.color.White));
		tvStartTime.setText(game_time);
		tvDate.setText(game_date);
		if(game_status.equals("n")){
			tvStatus.setText(getString(R.string.DontPlay));
		}else{
			tvStatus.setText(game_status);
		}
		
		if(team1_result.length() == 1)
		{
			tvResult1.setText("0"+team1_result);
		}else{
			tvResult1.setText(team1_result);
		}
		
		if(team2_result.length() == 1)
		{
			tvResult2.setText("0"+team2_result);
		}else{
			tvResult2.setText(team2_result);
		}
		
		if(Integer.valueOf(team1_result) > Integer.valueOf(team2_result))
		{
			tvTeam1.setTextColor(getResources().getColor(R.color.Green));
		}else{
			if(Integer.valueOf(team1_result) < Integer.valueOf(team2_result)){
				tvTeam2.setTextColor(getResources().getColor(R.color.Green));
			}
		}

	}
	
	/**
	 * The live-scores cache is a JSON object whose values are arrays of games. The names() index
	 * and the keys() iterator advance together to walk every key. The first game whose id equals
	 * Id refreshes the header, and both loops stop there. A result such as "2 - 1" splits on "-"
	 * into "02" and "01" with team 1 in green. Team ids change only when their keys are present,
	 * and any failure is logged with the box left as it was.
	 */
	public void FillBox() {
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.LIVE_SCORES);
			JSONObject jsonObject = new JSONObject(valData);
			JSONArray ArrayTag = jsonObject.names();
			Iterator<String> iter = jsonObject.keys();
			boolean check = false;
			for (int i = 0; i < ArrayTag.length(); i++) {
				String key = iter.next();
				Object value = jsonObject.get(key);
				JSONArray arr = new JSONArray(value.toString());
				for (int j = 0; j < arr.length(); j++) {
					JSONObject obj = arr.getJSONObject(j);

					if (obj.getString(TAG_ID).equals(Id)) {
						check = true;
					
							String[] sResult = obj.getString(TAG_RESULT)
									.split("-");
							String ResultTeam1 = sResult[0].trim();
							String ResultTeam2 = sResult[1].trim();
							if(obj.has(TAG_TEAM1_ID))
								T1ID = obj.getString(TAG_TEAM1_ID);
							if(obj.has(TAG_TEAM2_ID))
								T2ID = obj.getString(TAG_TEAM2_ID);
							
							chAlert.setChecked(Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, Id));
							tvTeam1.setText(obj.getString(TAG_TEAM1));
							NameTeam1 = obj.getString(TAG_TEAM1);
							tvTeam1.setTextColor(getResources().getColor(
									R.color.White));
							tvTeam2.setText(obj.getString(TAG_TEAM2));
							NameTeam2 = obj.getString(TAG_TEAM2);
							tvTeam2.setTextColor(getResources().getColor(
									R.color.White));
							tvStartTime.setText(obj.getString(TAG_STARTTIME));
							tvDate.setText(obj.getString(TAG_DATE));
							if(obj.getString(TAG_STATUS).equals("n")){
								tvStatus.setText(getString(R.string.DontPlay));
							}else{
								tvStatus.setText(obj.getString(TAG_STATUS));
							}

							if (ResultTeam1.length() == 1) {
								tvResult1.setText("0" + ResultTeam1);
							} else {
								tvResult1.setText(ResultTeam1);
							}

							if (ResultTeam2.length() == 1) {
								tvResult2.setText("0" + ResultTeam2);
							} else {
								tvResult2.setText(ResultTeam2);
							}

							if (Integer.valueOf(ResultTeam1) > Integer
									.valueOf(ResultTeam2)) {
								tvTeam1.setTextColor(getResources().getColor(
										R.color.Green));
							} else {

								if (Integer.valueOf(ResultTeam1) < Integer
										.valueOf(ResultTeam2)) {
									tvTeam2.setTextColor(getResources()
											.getColor(R.color.Green));
								}
							}
					}
					if (check) {
						break;
					}
				}
				if (check) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e("Failed Create view : ", e.toString());
		}
	}
	
	/**
	 * Resets the static state shared with the prediction screen. Called on every exit path except
	 * the hardware back key in onKeyDown.
	 */
	public void Clear(){
		PreTeam1 = 0;
		PreTeam2 = 0;
		Eql =0  ;
		NameTeam1="";
		NameTeam2="";
		LogoTeam1="";
		LogoTeam2="";
		PreUserT1 = 0;
		PreUserT2 = 0;
	}
	
	/**
	 * Posts to the main thread because it touches views. It redraws from the cache only after the
	 * first successful draw has created an adapter, then starts a new fetch if online.
	 */
	private class MyTimerTaskDetail extends TimerTask {

		@Override
		public void run() {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (adapter != null) {
							ShowDetailGame();
						}
						if (loadingview.checkInternetConnection()) {
							asyntask = new AsyncCustom();
							asyntask.execute();
						}

					} catch (Exception e) {
						
					}
				}

			});
		}
	}
	
	/**
	 * Refreshes the header box on the main thread every 5 s; exceptions are dropped so the timer
	 * keeps running.
	 */
	private class MyTimerTaskBox extends TimerTask {

		@Override
		public void run() {
			
			handlerBox.post(new Runnable() {
				@Override
				public void run() {
					try {
						FillBox();
					} catch (Exception e) {
						
					}
				}

			});
		}
	}

	/**
	 * Used when the running activity receives a new intent. The game id is read from the literal
	 * "Id" extra, the header is refreshed, and the same cache-or-network choice as onCreate
	 * follows. The timers are not rescheduled; they keep running and read the new Id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    setIntent(intent);
	    Bundle extras = new Bundle();
	    Id = getIntent().getExtras().getString("Id"); 
	    FillBox();
	    if (loadingview.checkInternetConnection()) {
			if(Cache.IsCheckCache(mContext, ProjectInfo.GAME_DETAIL)){
				if(CheckID()){
					ShowDetailGame();
					asyntask = new AsyncCustom();
					asyntask.execute();
				}else{
					asyntask = new AsyncCustom();
					asyntask.execute();
				}
			}
			else
			{
				asyntask = new AsyncCustom();
				asyntask.execute();
			}
		} 
		else
		{
			if(Cache.IsCheckCache(mContext, ProjectInfo.GAME_DETAIL))
			{
				if(CheckID()){
					ShowDetailGame();
				}else{
					loadingview.setVisibility(View.VISIBLE);
					loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
				}
			}else{
				loadingview.setVisibility(View.VISIBLE);
				loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
			}
		}
	}
	
	/**
	 * True as soon as any game in the live-scores cache has its alert flag set. Unparsable cache
	 * data are logged and give false.
	 */
	private boolean IsCheckArray() {
		boolean b = false;
		try {
			String valData = Cache.GetDataCache(mContext, ProjectInfo.LIVE_SCORES);
			JSONObject jsonObject = new JSONObject(valData);
			JSONArray ArrayTag = jsonObject.names();
			Iterator<String> iter = jsonObject.keys();
			for (int i = 0; i < ArrayTag.length(); i++) {
				String key = iter.next();
				Object value = jsonObject.get(key);
				JSONArray arr = new JSONArray(value.toString());
				for (int j = 0; j < arr.length(); j++) {
					JSONObject obj = arr.getJSONObject(j);
					if(Cache.GetMapDataCache(mContext, ProjectInfo.ID_LIST_LIVE, obj.getString(TAG_ID))){
						b = true;
						break;
					}
				}
				if(b){
					break;
				}
			}
		}
		catch (Exception e) {
			Log.e("Failed check ListId:", e.toString());
			
		}
		return b;
	}
	
	/**
	 * Item ids 0 (share) and 1 (comment) are the cases matched in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, 0, 0, R.string.Share)
		.setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share).color(Color.WHITE).sizeDp(24))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(0, 1, 1, R.string.Comment)
		.setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_comment).color(Color.WHITE).sizeDp(24))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);


		return true;
	}
	
	/**
	 * Share builds "status", then "Team1  2 : 1  Team2" and the link; the Integer round trip
	 * strips the padding, so "02" becomes "2". Home tears the screen down the same way as
	 * onBackPressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			String status = tvStatus.getText().toString();
			
			String scoreLine = tvTeam1.getText().toString() + "  "+
							   String.valueOf(Integer.valueOf(tvResult1.getText().toString())) + " : "+
							   String.valueOf(Integer.valueOf(tvResult2.getText().toString())) + "  "+
							   tvTeam2.getText().toString();
			
			String shareUrl = ProjectInfo.URL_SHARE_GAME_RESULT + getHashId(String.valueOf(Id));
			String source = getString(R.string.Source);
			String softToop = getString(R.string.SoftToop);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							status + "\n"
									+ scoreLine
									+ "\n"
									+ shareUrl
									+ "\n\n"
									+ source + " : " + softToop);
			startActivity(Intent.createChooser(sendIntent, getResources()	.getText(R.string.send_to)));
			break;
		case 1:
			Intent in = new Intent(this, CommentListActivity.class);
			in.putExtra(ID, Id);
			startActivity(in);
			break;
		case android.R.id.home:
			if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
				asyntask.cancel(true);
			}
			timer.cancel();
			timerBox.cancel();
			Clear();
			finish();
			break;

		}
		return true;
	}
	
	/**
	 * The hardware back key cancels work and finishes but does not call Clear, then still hands
	 * the event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (asyntask.getStatus() == AsyncTask.Status.RUNNING) {
					asyntask.cancel(true);
				}
		        timer.cancel();
		        timerBox.cancel();
		        finish();
			}
		        
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void adClicked() {
	    		
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
	   
	}

	/**
	 * The interstitial is shown only once the manager reports it loaded.
	 */
	@Override
	public void adLoadSucceeded(Ad ad) {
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
	
	/**
	 * The Id parameter is the ad placement id and shadows the game Id field. The manager and the
	 * banner use the same URL and id, and any previous banner is removed first. Time is in
	 * seconds: 30 schedules the release after 30000 ms.
	 */
	public void adRequest(String Url , String Id , int Time){
    	
    	layout = (RelativeLayout) findViewById(R.id.adsdkContent);
    	
    	mManager = new AdManager(this, Url, Id, true);
    	mManager.setListener(this);
    	
    	if(mAdView!=null)
			removeBanner();
    	
    	mAdView = new AdView(this, Url, Id, true, true);
    	mAdView.setAdListener(this);
    	layout.addView(mAdView);
    	
    	// Remove Ad from the screen delayed
		mHandler.postDelayed(mPendingLauncherRunnable, (Time * 1000));
		
    }
	
    /**
     * Nulling mAdView after removal keeps later null checks from acting on a banner that is no
     * longer shown.
     */
    private void removeBanner() {
    	if(mAdView!= null){
    		layout.removeView(mAdView);
            mAdView = null;
    	}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers and the delayed ad release end with the screen, however it is left; the ad
		// is released here in place of that delayed release.
		timer.cancel();
		timerBox.cancel();
		// Dropping the pending release keeps it from running after the manager has been released
		// here.
		mHandler.removeCallbacks(mPendingLauncherRunnable);
		if(mManager!=null){
			mManager.release();
			if(mAdView!=null)
				mAdView.release();
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is paired: started here and stopped in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Both stay null until adRequest runs, which is why onDestroy and removeBanner check them.
	 */
	public AdView mAdView;
	public AdManager mManager;
}
