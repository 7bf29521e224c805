/*
 * Shows a league's standings table and its match schedule on one screen with two tabs, reading
 * both from cached JSON files whose names and download URLs arrive in the launching Intent.
 * onCreate binds the views through init. If both files are cached it displays them at once through
 * ShowInformation. Otherwise it starts AsyncCustom, which downloads both feeds, saves them to the
 * cache and then calls ShowInformation. ShowInformation builds the day groups for
 * ExpandListAdapter and fills the fields jarrayTeam, jarrayHeader, jarrayTeamsId, Url and
 * CountColoumn, which TableAdapter reads when it draws cells. A banner ad is requested at creation
 * when its placement is active, and it is released by a delayed runnable or in onDestroy.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ExpandListChild;
import com.prisavan.sportapp.common.ExpandListGroup;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanInfo;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.FontAwesome;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresh is the InActivity callback, and the activity registers itself with the loading view
 * through setLoadingListener. The AdListener methods receive the ad SDK's load events.
 */
public class LeagueTableActivity extends BaseActivity implements
		InActivity, AdListener {

	/**
	 * Chooses the panel changeScreen shows: true for the standings table, false for the match
	 * schedule. The screen starts on the table.
	 */
	private Boolean isTableMode = true;
	/**
	 * Rows of the standings. Each inner array holds the team name at index 0, the displayed values
	 * after it, and the logo file name at index CountColoumn.
	 */
	private JSONArray jarrayTeam;
	/**
	 * Header row of the standings. Index 0 is the corner label, and index c + 1 labels data column
	 * c.
	 */
	private JSONArray jarrayHeader;
	/**
	 * Team ids in the same row order as jarrayTeam. A click on row r's name cell reads entry r.
	 */
	private JSONArray jarrayTeamsId;

	/**
	 * Index of the logo entry in each team row, which is the length of the first row minus one.
	 * The table's column count is derived from it.
	 */
	private int CountColoumn;

	private TableFixHeaders tablefixedheade;
	private RelativeLayout panelTable;
	private RelativeLayout panelProgram;
	/**
	 * Full logo URL for each standings row, indexed by row. It is rebuilt in ShowInformation and
	 * read by TableAdapter.getView.
	 */
	private String[] Url;
	private ExpandableListView ExpandList;
	/**
	 * Day groups for the schedule list. The same list instance is cleared and refilled on each
	 * ShowInformation call and then handed to a new adapter.
	 */
	private List<ExpandListGroup> ArrayGroup;
	private List<ExpandListChild> ArrayChild;
	private ExpandListAdapter expanlistadapter;
	private LoadingView loadingview;
	private TextView tvAlertMessageLeagueProgram;
	private TextView tvAlertMessagLeagueTable;
	private AsyncCustom asynccustom;

	private ImageView imgHeaderLogo;
	private TextView tvWeek;
	/**
	 * The cache file names and download URLs come from the Intent extras. They stay null when the
	 * Intent carries no extras.
	 */
	private String FileLeagueTable;
	private String FileProgramTable;
	private String UrlLeagueTable;
	private String UrlProgramTable;
	private String Week;

	private LinearLayout btnTable;
	private LinearLayout btnProgram;

	private ImageView imgTable;
	private ImageView imgProgram;
	private TextView tvTable;
	private TextView tvProgram;
	private ProgressBar progressBar;

	private Context mContext;
	private Activity mActivity;

	/**
	 * Header logos chosen by the LEAGUE_NUMBER extra, so that extra must be in the range 0 to 6.
	 */
	private int[] HeaderLogosId = new int[] { R.drawable.img_main_ic_1_header,
			R.drawable.img_main_ic_2_header, R.drawable.img_main_ic_3_header,
			R.drawable.img_main_ic_4_header, R.drawable.img_main_ic_5_header,
			R.drawable.img_main_ic_6_header, R.drawable.img_main_ic_7_header };

	// ========= Start Ads Config =========
	public AdView mAdView;
	/**
	 * Created in adRequest. It is released by mPendingLauncherRunnable after the placement's
	 * delay, or in onDestroy.
	 */
	public AdManager mManager;
	public RelativeLayout layout;

	/**
	 * Posts the delayed ad release. onDestroy removes the pending post so the runnable does not
	 * run after teardown.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leagues_table);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar)toolbar.findViewById(R.id.progress_spinner);
		mContext = this;
		mActivity = this;
		// init must run before any view field is touched. changeScreen then applies the initial
		// isTableMode, so the table panel is visible first.
		init();
		changeScreen();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			FileLeagueTable = extras.getString(MODEFILE_LEAGUE_TABLE);
			FileProgramTable = extras.getString(MODEFILE_LEAGUE_PROGRAM);
			UrlLeagueTable = extras.getString(MODEURL_LEAGUE_TABLE);
			UrlProgramTable = extras.getString(MODEURL_LEAGUE_PROGRAM);
			imgHeaderLogo.setImageResource(HeaderLogosId[extras.getInt(LEAGUE_NUMBER)]);
		}
		// Cached data is shown here only when both files are cached. Otherwise the loading view
		// covers the screen: it offers all its buttons when there is no connection, or the
		// download starts.
		if (Cache.IsCheckCache(mContext, FileLeagueTable)
				&& Cache.IsCheckCache(mContext, FileProgramTable)) {
			ShowInformation(FileProgramTable, FileLeagueTable);
		} else {
			loadingview.setVisibility(View.VISIBLE);
			if (!loadingview.checkInternetConnection()) {
				loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
			} else {
				asynccustom = new AsyncCustom();
				asynccustom.execute();
			}
		}
		loadingview.setLoadingListener(this);
		// The initial tab styling matches isTableMode being true: the table icon is green with
		// primary text, and the program icon and text are gray.
		imgTable.setImageDrawable(new IconicsDrawable(this,
				FontAwesome.Icon.faw_trophy).sizeDp(20).color(getResources().getColor(R.color.accent_green_normal)));
		tvTable.setTextColor(getResources().getColor(R.color.color_Primary));
		tvTable.setTypeface(FONT_BYEKAN);
		imgProgram.setImageDrawable(new IconicsDrawable(this,
				FontAwesome.Icon.faw_futbol_o).sizeDp(20).color(getResources().getColor(R.color.tab_bar_gray_content)));
		tvProgram.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
		tvProgram.setTypeface(FONT_BYEKAN);
		btnProgram.setSelected(false);
		btnTable.setSelected(true);
		// Selecting the table tab swaps the panel and the highlight colours. btnProgram's listener
		// below mirrors it with the colours reversed.
		btnTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTableMode = true;
				changeScreen();
				btnProgram.setSelected(false);
				btnTable.setSelected(true);
				imgTable.setImageDrawable(new IconicsDrawable(LeagueTableActivity.this,
						FontAwesome.Icon.faw_trophy).sizeDp(20).color(getResources().getColor(R.color.accent_green_normal)));
				tvTable.setTextColor(getResources().getColor(R.color.color_Primary));
				imgProgram.setImageDrawable(new IconicsDrawable(LeagueTableActivity.this,
						FontAwesome.Icon.faw_futbol_o).sizeDp(20).color(getResources().getColor(R.color.tab_bar_gray_content)));
				tvProgram.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
			}
		});
		btnProgram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTableMode = false;
				changeScreen();
				btnProgram.setSelected(true);
				btnTable.setSelected(false);
				imgTable.setImageDrawable(new IconicsDrawable(LeagueTableActivity.this,
						FontAwesome.Icon.faw_trophy).sizeDp(20).color(getResources().getColor(R.color.tab_bar_gray_content)));
				tvTable.setTextColor(getResources().getColor(R.color.tab_bar_gray_content));
				imgProgram.setImageDrawable(new IconicsDrawable(LeagueTableActivity.this,
						FontAwesome.Icon.faw_futbol_o).sizeDp(20).color(getResources().getColor(R.color.accent_green_normal)));
				tvProgram.setTextColor(getResources().getColor(R.color.color_Primary));
			}
		});
		// Any exception from the placement lookup or the ad request is swallowed, so the screen
		// still opens, just without an ad.
		try {
			if (AppUpdateService.getListAdPlacement().size() > 0) {
				if (AppUpdateService.getListAdPlacement().get(
						PrisavanInfo.TAG_AD_LEAGUETABLE).getActive()) {
					// The placement's URL, id and time go to adRequest. The time is the number of
					// seconds before the ad is released.
					adRequest(AppUpdateService.getListAdPlacement().get(
							PrisavanInfo.TAG_AD_LEAGUETABLE).getUrl(),
							AppUpdateService.getListAdPlacement().get(
									PrisavanInfo.TAG_AD_LEAGUETABLE).getId(),
							AppUpdateService.getListAdPlacement().get(
									PrisavanInfo.TAG_AD_LEAGUETABLE).getTime());
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Exactly one of the two panels is visible, and the other is GONE so it takes no layout space.
	 */
	public void changeScreen() {
		if (isTableMode) {
			panelTable.setVisibility(View.VISIBLE);
			panelProgram.setVisibility(View.GONE);
		} else {
			panelTable.setVisibility(View.GONE);
			panelProgram.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
		AppUpdateService.CheckMinForclose(mActivity,
				getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
	}

	/**
	 * Looks up every view that later code uses and sets the custom font on both alert texts.
	 * ArrayGroup is created here because ShowInformation clears it before filling it.
	 */
	private void init() {
		btnTable = (LinearLayout) findViewById(R.id.btnTable);
		btnProgram = (LinearLayout) findViewById(R.id.btnProgram);
		panelTable = (RelativeLayout) findViewById(R.id.panelTable);
		panelProgram = (RelativeLayout) findViewById(R.id.panelProgram);
		tablefixedheade = (TableFixHeaders) findViewById(R.id.table);
		tvWeek = (TextView) findViewById(R.id.tvWeek);
		ExpandList = (ExpandableListView) findViewById(R.id.ExpList);
		imgHeaderLogo = (ImageView) findViewById(R.id.imgHeaderLogo);
		loadingview = (LoadingView) findViewById(R.id.loading_frame);
		tvAlertMessageLeagueProgram = (TextView) findViewById(R.id.tvAlertMessageLeagueProgram);
		tvAlertMessagLeagueTable = (TextView) findViewById(R.id.tvAlertMessageLeagueTable);
		tvAlertMessageLeagueProgram.setTypeface(FONT_BYEKAN);
		tvAlertMessagLeagueTable.setTypeface(FONT_BYEKAN);
		ArrayGroup = new ArrayList<ExpandListGroup>();
		imgTable = (ImageView) findViewById(R.id.imgTable);
		imgProgram = (ImageView) findViewById(R.id.imgProgram);
		tvTable = (TextView) findViewById(R.id.tvTable);
		tvProgram = (TextView) findViewById(R.id.tvProgram);
	}

	/**
	 * Parses two cached documents separately. file1 is the schedule and file2 is the standings;
	 * the callers pass FileProgramTable and then FileLeagueTable. A failure in one part shows that
	 * part's alert text without stopping the other part.
	 */
	public void ShowInformation(String file1, String file2) {
		String Data = Cache.GetDataCache(mContext, file1);
		// Both alerts are hidden first, so a successful reload clears an error shown by an earlier
		// attempt.
		tvAlertMessageLeagueProgram.setVisibility(View.GONE);
		tvAlertMessagLeagueTable.setVisibility(View.GONE);
		// Cleared so that a refresh does not append the days a second time.
		ArrayGroup.clear();
		try {
			// The schedule is an object with a week title and an array of days. Each day has a
			// title and an array of games.
			JSONObject jObject = new JSONObject(Data);
			Week = jObject.getString(TAG_WEEK);
			JSONArray jArrayDay = jObject.getJSONArray(TAG_DAYS);
			for (int i = 0; i < jArrayDay.length(); i++) {
				JSONObject jobjectDay = jArrayDay.getJSONObject(i);
				ExpandListGroup Group = new ExpandListGroup();
				Group.setName(jobjectDay.getString(TAG_DAY_TITLE));
				// A new list per day, so each group gets only its own games.
				ArrayChild = new ArrayList<ExpandListChild>();
				JSONArray jArrayGames = jobjectDay
						.getJSONArray(TAG_GAMES);
				for (int j = 0; j < jArrayGames.length(); j++) {
					JSONObject jobjectGame = new JSONObject();
					ExpandListChild Child = new ExpandListChild();
					jobjectGame = jArrayGames.getJSONObject(j);
					Child.setTime(jobjectGame.getString(TAG_TIME));
					Child.setTeam1(jobjectGame.getString(TAG_TEAM1));
					Child.setTeam2(jobjectGame.getString(TAG_TEAM2));
					Child.setResult1(jobjectGame
							.getString(TAG_RESULT));
					Child.setLogoTeam1(jobjectGame
							.getString(TAG_LOGO_TEAM1));
					Child.setLogoTeam2(jobjectGame
							.getString(TAG_LOGO_TEAM2));
					ArrayChild.add(Child);
				}
				Group.setItems(ArrayChild);
				ArrayGroup.add(Group);
			}
			tvWeek.setText(Week);
			tvWeek.setTypeface(FONT_BYEKAN);
			expanlistadapter = new ExpandListAdapter(mContext, ArrayGroup);
			ExpandList.setAdapter(expanlistadapter);
			// Every group starts expanded once the adapter is set.
			for (int i = 0; i < expanlistadapter.getGroupCount(); i++) {
				ExpandList.expandGroup(i);
			}

		} catch (Exception e) {
			Log.e("Tag", "Error json LeagueProgram");
			tvAlertMessageLeagueProgram.setVisibility(View.VISIBLE);
		}
		// The standings are an object holding the team rows, the header row and the team id array.
		Data = Cache.GetDataCache(mContext, file2);
		try {
			JSONObject jObject = new JSONObject(Data);
			jarrayTeam = jObject.getJSONArray(TAG_TEAMS);
			jarrayHeader = jObject.getJSONArray(TAG_HEAD);
			jarrayTeamsId = jObject.getJSONArray(TAG_TEAMS_ID);
			// For example, with first-row entries of 10, CountColoumn is 9. The logo file name is
			// then at index 9 and the values are at indices 1 to 8.
			CountColoumn = jarrayTeam.getJSONArray(0).length() - 1;
			int row = jarrayTeam.length();
			Url = new String[row];
			for (int i = 0; i < row; i++) {
				// The logo base URL is joined with row i's entry at index CountColoumn.
				Url[i] = ProjectInfo.URL_LOGO_TEAMS
						+ jarrayTeam.getJSONArray(i).get(CountColoumn);
			}
			// A new adapter is built on each call, so the table reads the arrays that were just
			// parsed.
			tablefixedheade.setAdapter(new TableAdapter(mContext));
			tablefixedheade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			Log.e("Tag", "Error json LeagueTable");
			tvAlertMessagLeagueTable.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the refresh item added in onCreateOptionsMenu. It uses the same offline and
		// online branching as onCreate, but always shows the loading view first. Every item
		// returns true.
		switch (item.getItemId()) {
			case 0:
				if (!loadingview.checkInternetConnection()) {
					loadingview.setVisibility(View.VISIBLE);
					loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
				} else {
					loadingview.setVisibility(View.VISIBLE);
					asynccustom = new AsyncCustom();
					asynccustom.execute();
				}
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly before the default key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the refresh action with item id 0, which onOptionsItemSelected matches on.
		menu.add(0, 0, 0, R.string.Refrash)
				.setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh)
						.color(Color.WHITE).sizeDp(19))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public void Refresh() {
		asynccustom = new AsyncCustom();
		asynccustom.execute();
	}

	/**
	 * Downloads the schedule and the standings off the UI thread, saves each response that passes
	 * its check into its cache file, and then redisplays from the cache on the UI thread.
	 */
	public class AsyncCustom extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The toolbar spinner stays visible while the task runs, and onPostExecute hides it.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			// One empty ContentValues is passed as the request values for both downloads.
			ContentValues values = new ContentValues();
			String json1 = JSONParser.getDataFromUrl(values, UrlProgramTable, true);
			String json2 = JSONParser.getDataFromUrl(values, UrlLeagueTable, true);
			// Separate try blocks, so a failure saving one file still lets the other file be
			// saved.
			try {
				if (json1 != "null") {
					Cache.SaveCache(mContext, FileProgramTable, json1);
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect LeagueProgram", e.toString());
			}
			try {
				if (json2 != "null") {
					Cache.SaveCache(mContext, FileLeagueTable, json2);
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect LeagueTable", e.toString());
			}
			// True when either file was saved.
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.INVISIBLE);
			// This needs only one cached file, unlike onCreate, which needs both. ShowInformation
			// then shows the alert for any part that fails to parse.
			if (Cache.IsCheckCache(mContext, FileProgramTable)
					|| Cache.IsCheckCache(mContext, FileLeagueTable)) {
				loadingview.setVisibility(View.GONE);
				ShowInformation(FileProgramTable, FileLeagueTable);
			} else {
				// With neither file cached, the loading view offers a retry.
				loadingview.Show(ProjectInfo.SHOW_RETRY);
			}
		}
	}

	/**
	 * Adapts the day groups as list groups and their games as children. The TextView and ImageView
	 * fields are scratch slots that hold the views of the row most recently bound.
	 */
	public class ExpandListAdapter extends BaseExpandableListAdapter {

		private Context context;
		TextView lblTime;
		TextView lblTeam1;
		TextView lblTeam2;
		TextView lblResult;
		TextView lblGroup;
		ImageView imgTeam1;
		ImageView imgTeam2;
		ImageView imgExpandList;

		private List<ExpandListGroup> Arraygroups = new ArrayList<ExpandListGroup>();

		public ExpandListAdapter(Context context,
				List<ExpandListGroup> groupses) {
			this.context = context;
			this.Arraygroups = groupses;
		}

		/**
		 * Returns the ExpandListChild at that position, which getChildView casts back.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return Arraygroups.get(groupPosition).getItems().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ExpandListChild child = (ExpandListChild) getChild(
					groupPosition, childPosition);
			// A view is inflated only when no recycled one is given. Every field is then rebound,
			// so a recycled row shows the current game and not the previous one.
			if (convertView == null) {
				final LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						com.prisavan.sportapp.R.layout.expandlist_child_item,
						null);
			}
			lblTime = (TextView) convertView.findViewById(R.id.lblTime);
			lblTeam1 = (TextView) convertView.findViewById(R.id.lblTeam1);
			lblTeam2 = (TextView) convertView.findViewById(R.id.lblTeam2);
			lblResult = (TextView) convertView.findViewById(R.id.lblResult);
			imgTeam1 = (ImageView) convertView.findViewById(R.id.imgTeam1);
			imgTeam2 = (ImageView) convertView.findViewById(R.id.imgTeam2);
			lblTeam1.setTypeface(LeagueTableActivity.FONT_BYEKAN);
			lblTeam2.setTypeface(LeagueTableActivity.FONT_BYEKAN);
			lblTeam1.setSelected(true);
			lblTeam2.setSelected(true);
			lblTime.setText(child.getTime().toString());
			lblTeam1.setText(child.getTeam1().toString());
			lblTeam2.setText(child.getTeam2().toString());
			lblResult.setText(child.getResult1().toString());

			// ===== imgTeam1 =========
			Picasso.with(mContext)
					.load(ProjectInfo.URL_LOGO_TEAMS
							+ child.getLogoTeam1())
					.placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
							.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
							.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.tag(mContext)
					.into(imgTeam1);

			// =======imgTeam2=========

			Picasso.with(mContext)
					.load(ProjectInfo.URL_LOGO_TEAMS
							+ child.getLogoTeam2())
					.placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
							.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
							.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
					.tag(mContext)
					.into(imgTeam2);
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return Arraygroups.get(groupPosition).getItems().size();
		}

		public Object getGroup(int groupPosition) {
			return Arraygroups.get(groupPosition);
		}

		public int getGroupCount() {
			return Arraygroups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.expandlist_group_item, null);
			}
			lblGroup = (TextView) convertView.findViewById(R.id.lblGroup);
			imgExpandList = (ImageView) convertView.findViewById(R.id.imgExpandedList);
			lblGroup.setText(group.getName());
			lblGroup.setTypeface(LeagueTableActivity.FONT_BYEKAN);
			// The group is expanded again each time its header is drawn, so a collapsed day
			// reopens at the next redraw.
			ExpandableListView eLV = (ExpandableListView) parent;
			eLV.expandGroup(groupPosition);
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return (true);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed release is dropped and done here, whether or not an ad has loaded.
		mHandler.removeCallbacks(mPendingLauncherRunnable);
		if (this.mManager != null) {
			this.mManager.release();
			if (mAdView != null) {
				mAdView.release();
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics activity tracking, which pairs with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Feeds the fixed-header table. Row -1 is the header row and column -1 is the team-name
	 * column, which stays fixed while the rest scrolls. Cell text and logos come from the fields
	 * that ShowInformation fills.
	 */
	public class TableAdapter extends BaseTableAdapter {

		private final Context context;
		private final LayoutInflater inflater;
		private final int width;
		private final int height;
		private final int width_header;

		public TableAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			final Resources res = context.getResources();
			// Cell sizes are read from dimension resources in pixels. The name column uses
			// width_header, and every other column uses width.
			width = res.getDimensionPixelSize(R.dimen.table_width);
			height = res.getDimensionPixelSize(R.dimen.table_height);
			width_header = res.getDimensionPixelSize(R.dimen.table_width_header);
		}

		public Context getContext() {
			return context;
		}

		public LayoutInflater getInflater() {
			return inflater;
		}

		@Override
		public View getView(int row, int column, View converView,
				ViewGroup parent) {
			final View view;
			if (converView == null) {
				view = inflater.inflate(getLayoutResource(row, column), parent,
						false);
			} else {
				view = converView;
			}
			// These three views are used only when row != -1, so the header-row layout does not
			// need to contain them.
			LinearLayout llItem = (LinearLayout) view.findViewById(R.id.lin);
			ImageView imgTeamIcon = (ImageView) view.findViewById(R.id.img);
			TextView tvRowNumber = (TextView) view.findViewById(R.id.lblRow);
			final int rowId = row;
			getCellString(view, row, column);
			// Body rows are striped: rows 0 and 2 get item_table_bg and row 1 gets
			// item_table_alt_bg. The header row keeps its layout background.
			if (row % 2 == 0 && row != -1) {
				llItem.setBackgroundColor(getResources().getColor(R.color.item_table_bg));
			} else if (row != -1) {
				llItem.setBackgroundColor(getResources().getColor(R.color.item_table_alt_bg));
			}
			// Recycled views can come from a cell of the other kind, so both branches set the icon
			// and row-number visibility, and the click listener, explicitly.
			if (column == -1 && row != -1) {
				imgTeamIcon.setVisibility(View.VISIBLE);
				tvRowNumber.setVisibility(View.VISIBLE);
				Picasso.with(mContext)
						.load(Url[row])
						.placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
								.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
						.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield)
								.sizeDp(40).color(getResources().getColor(R.color.default_gray_icon)))
						.tag(mContext)
						.into(imgTeamIcon);
				// Ranks are shown 1-based, so row 0 shows 1.
				tvRowNumber.setText(String.valueOf(row + 1));
				llItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (row != -1 && column != -1) {
				imgTeamIcon.setVisibility(View.GONE);
				tvRowNumber.setVisibility(View.GONE);
				llItem.setGravity(Gravity.CENTER);
				llItem.setOnClickListener(null);
			}
			// A click on a team-name cell opens TeamViewActivity with the id from jarrayTeamsId at
			// the same row. rowId is the final copy that the listener captures.
			if (row != -1 && column == -1) {
				llItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							long id = jarrayTeamsId.getLong(rowId);
							Intent intent = new Intent(mContext,
									TeamViewActivity.class);
							intent.putExtra(ProjectInfo.TEAM_ID, id);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return view;
		}

		/**
		 * Maps a cell to its JSON entry. Column -1 reads index 0, and data column c reads index c
		 * + 1 of the row or of the header. With CountColoumn 9, columns 0 to 7 read indices 1 to
		 * 8, so the logo at index 9 is never shown as text. Any lookup failure leaves the text
		 * empty.
		 */
		public void getCellString(View view, int row, int column) {
			String Str = "";
			try {
				if (row != -1 && column == -1) {
					Str = jarrayTeam.getJSONArray(row).get(0).toString();
				} else if (row != -1 && column != -1) {
					Str = jarrayTeam.getJSONArray(row).get(column + 1)
							.toString();
				} else if (row == -1 && column != -1) {
					Str = jarrayHeader.get(column + 1).toString();
				} else if (row == -1 && column == -1) {
					Str = jarrayHeader.get(0).toString();
				}
			} catch (Exception e) {

			}
			((TextView) view.findViewById(android.R.id.text1)).setText(Str);
			((TextView) view.findViewById(android.R.id.text1)).setSelected(true);
			((TextView) view.findViewById(android.R.id.text1)).setTypeface(LeagueTableActivity.FONT_BYEKAN);
		}

		/**
		 * getItemViewType returns only 0 or 1. Type 0, the header row including the corner cell,
		 * uses the header layout, and type 1 uses the body layout.
		 */
		public int getLayoutResource(int row, int column) {
			final int layoutResource;
			switch (getItemViewType(row, column)) {
				case 0:
					layoutResource = R.layout.item_table1_header;
					break;
				case 1:
					layoutResource = R.layout.item_table1;
					break;
				default:
					throw new RuntimeException("wtf?");
			}
			return layoutResource;
		}

		@Override
		public int getRowCount() {
			// Counts the teams only, because the header row is row -1 and sits outside this count.
			return jarrayTeam.length();
		}

		@Override
		public int getColumnCount() {
			// Leaves out the name column, which is column -1, and the logo entry. For example,
			// first-row entries of 10 give CountColoumn 9 and 8 scrolling columns.
			return (CountColoumn - 1);
		}

		@Override
		public int getWidth(int column) {
			return column == -1 ? width_header : width;
		}

		@Override
		public int getHeight(int row) {
			return height;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Any negative row, meaning the header row, is type 0, and this includes the corner
			// cell at column -1.
			return row < 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

	}

	/**
	 * Creates an AdManager and a banner AdView for the placement, adds the banner to the
	 * adsdkContent layout, and schedules both for release. Time is in seconds, so 30 gives a delay
	 * of 30000 ms.
	 */
	public void adRequest(String Url, String Id, int Time) {
		layout = (RelativeLayout) this.findViewById(R.id.adsdkContent);
		mManager = new AdManager(this, Url, Id, true);
		mManager.setListener(this);
		// An existing banner is detached first, so the layout never holds two of them.
		if (mAdView != null) {
			removeBanner();
		}
		mAdView = new AdView(this, Url, Id, true, true);

		mAdView.setAdListener(this);

		layout.addView(mAdView);
		mHandler.postDelayed(mPendingLauncherRunnable, Time * 1000);
	}

	/**
	 * Runs after the placement's delay. It releases the manager and the banner, then detaches the
	 * banner.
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
	public void adClicked() {

	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		// The manager's ad is shown only once the SDK reports it loaded and the manager still
		// exists.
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
	 * Detaches the banner and clears mAdView, so later null checks skip it.
	 */
	private void removeBanner() {
		if (mAdView != null) {
			layout.removeView(mAdView);
			mAdView = null;
		}
	}
}
