/*
 * Shows one team's details: a header with name and logo above four tabs. onCreate reads the team
 * id and looks for a stored row through DbAdapter. A stored row fills the header from its JSON.
 * Otherwise AsyncCustom posts an encrypted details request when online, and SaveToDb fills the
 * header and inserts or updates the row, with the teams field tracking the stored row. RefreshView
 * rebuilds the tabs as one TabFragment per layout, each given the team id. The static progress
 * flag is false while a request runs and true once one has ended or stored data is shown.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.Teams;
import com.prisavan.sportapp.storage.DbAdapter;
import com.prisavan.sportapp.uis.TabFragment;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DetailTeamActivity extends BaseActivity implements InActivity{

	/**
	 * Set in onCreate before super.onCreate, so initialise and the tasks can use them.
	 */
	private Context		mContext;
	private Activity	mActivity;
	private PrisavanUserProfile pProfile	= null;
	private Teams teams 				= null;
	
	private static String SUCCESS = "success";
	private static String DATA = "data";
	private static String TIME = "time";
	private static String MESSAGES = "messages";
	private static String ID = "id";
	private static String NAME = "name";
	private static String LOGO = "logo";
	private static String FAVORITE = "favorite";
	private static String DETAILS = "details";
	private static String USER_FAVORITE = "user_fav";
	
	/**
	 * Static, so every instance of this screen and any other class read and write the same value.
	 */
	public static boolean progress = false;

	/**
	 * Filled with localized tab titles in each onCreate, and read by TabPagerAdapter by tab
	 * position.
	 */
	private static String[] CONTENT ;

	/**
	 * Indexed by tab position, so its order must match PAGES and CONTENT.
	 */
	private static final int[] ICONS = new int[] {
			R.drawable.ic_tab_ball,
			R.drawable.ic_tab_tshirt,
			R.drawable.ic_tab_stats,
			R.drawable.ic_tab_info};

	private TabPageIndicator indicator;
	private FragmentPagerAdapter adapter;
	private ViewPager pager;

	private TextView tvTeamName;
	private TextView tvCount;
	private ImageView imgLogo;
	
	private Bundle Extras;
	
	private DbAdapter db;
	
	/**
	 * Stays 0 when the intent has no extras. In that case no lookup or request is made, but the
	 * tabs are still built.
	 */
	private long TeamId = 0;
	
	private AsyncCustom asynTask;
	
	private LoadingView loadingview;
	
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		mContext = this;
		mActivity = this;
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_PageIndicatorDefaults);
		setContentView(R.layout.activity_detail_team);

		// The order must match ICONS and the PAGES layouts in TabPagerAdapter: matches, players,
		// stats, information.
		CONTENT = new String[] { getString(R.string.Matches), getString(R.string.Players), getString(R.string.Stats), getString(R.string.Information)};

		setSupportProgressBarIndeterminateVisibility(false);

		// Creates a first AsyncCustom so asynTask is not null for the menu, back and home handlers
		// before any fetch runs.
		initialise();
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_alerts_inverse)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		
		loadingview.setLoadingListener(this);

		Extras = getIntent().getExtras();
		if(Extras!=null){
			TeamId = Extras.getLong(ProjectInfo.TEAM_ID);
			
			// Opened only around the lookup. SaveToDb opens the database again for its own writes.
			db.open();
			teams = db.GetTeams(TeamId);
			if(teams == null){
				if(loadingview.checkInternetConnection()){
					asynTask = new AsyncCustom(); //Get data from Server
					asynTask.execute();
				}
				else
				{
					loadingview.setVisibility(View.VISIBLE);
					loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
				}
			}
			else{
				// Stored data is shown without a request, and progress is set true before the tabs
				// are built.
				progress = true;
				SetData(teams.getData()); //Get Data From DB
				RefreshView();
			}
			db.close();
		}

		// Runs in every case, also without extras, so the pager always has its tabs. With stored
		// data this builds them a second time.
		RefreshView();
	}

	private void initialise() {
		
		pProfile = new PrisavanUserProfile();
		
		db = new DbAdapter(mContext);
		pager = (ViewPager)findViewById(R.id.pager);
		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		tvTeamName = (TextView)findViewById(R.id.tvTeamName);
		tvCount = (TextView)findViewById(R.id.tvCountFavorite);
		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		loadingview = (LoadingView)findViewById(R.id.loading_frame);
		asynTask = new AsyncCustom();
	}

	public class AsyncCustom extends AsyncTask<String, String, Boolean>
	{
		private String json = "";
		private int mUserId = 0; //0 = Guest
		
		public AsyncCustom() {
			// The login state is read when the task is constructed, not when it runs, so each new
			// task picks up the current user, or 0 for a guest.
			if(getAuthentication()) //If Login
			{
				pProfile = getUserProfile();
				mUserId = pProfile.getUserId();
			}
			else
				mUserId = 0; //Guest
		}
		
		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
			// Set false before the request, and set true again in onPostExecute.
			progress = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			boolean status = false;
			Decoder dc = new  Decoder();
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	       
	        try
	        {
	    		// The package holds the user id, the app code version, the details request code
	    		// and the team id as text. It is then encrypted into the single user-request
	    		// parameter.
	    		String postTeamDetailPackage = ServiceTools.GetTeamDetailsPackage(mUserId, ServiceTools.getAppCodeVersion(mContext),
    					ProjectInfo.REQUEST_TEAMS_DETAILS, String.valueOf(TeamId));

	        	//Post
	        	nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(postTeamDetailPackage)));
		    	//Get Json
	    		json = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_AllFAVORITE_TEAMS, true);
		    	// true unless the reply text is the string "null" or an exception occurs. A reply
		    	// whose success flag is false is handled later by SaveToDb.
		    	if(!json.equals("null"))
		    		status = true;
	        }catch(Exception e)
	        {
	        	Log.e("Failed in Get FavoriteTeams", e.toString());
	        	
	        	status = false;
	        }
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setSupportProgressBarIndeterminateVisibility(false);
			
			// On a failed request only an alert is shown. In both cases progress ends true and the
			// tabs are rebuilt, so they read whatever the database holds.
			if(result){
				loadingview.setVisibility(View.GONE);
				SaveToDb(json);//Get Data
			}
			else
				Crouton.makeText(mActivity, getString(R.string.MessageErrorConnect), Style.ALERT).show();

			progress = true;
			RefreshView();
		}

	}

	/**
	 * Stores the whole data object as JSON text. It adds a row if none is stored for the team yet
	 * and otherwise updates the row.
	 */
	private void SaveToDb(String data){
		
		// Opened before the try and closed after the catch, so a parse failure still closes the
		// database.
		db.open();
		
		try {	
			JSONObject jObj = new JSONObject(data);

			if(jObj.getBoolean(SUCCESS)){

				JSONObject jData = jObj.getJSONObject(DATA);
				
				// The header is updated before the details object is read. A reply without details
				// still changes the header, but the exception skips the save.
				SetData(jData.toString());
				
				JSONObject jDetails = jData.getJSONObject(DETAILS);
				
				Teams item = new Teams();

				item.setTeamId(TeamId);
				item.setData(jData.toString());
				// The update time comes from the time field at the top of the reply, not from the
				// data object.
				item.setLastUpdate(jObj.getLong(TIME));
				
				// The first save keeps the new row in teams, so a later refresh updates that row.
				if(teams==null){
					item.setId(db.AddTeams(item));
					teams = item;
				}else {
					// The row is matched by its id, loaded with teams in onCreate or kept by the first save.
					item.setId(teams.getId());
					db.UpdateTeams(item);
				}
			}
			else{
				// When the success flag is false, the server's messages text is shown and nothing
				// is stored.
				Crouton.makeText(mActivity, jObj.getString(MESSAGES), Style.ALERT).show();
			}

		} catch (Exception e) {
			Log.e("Failed Parss json", e.getMessage());			
			Crouton.makeText(mActivity, getString(R.string.MessageErrorData), Style.ALERT).show();
		}
		
		db.close();
	}
	
	private void RefreshView(){
		// Each call makes a new adapter and new fragments with the current TeamId, and selects the
		// first tab.
		adapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.setCurrentItem(0);
		indicator.setCurrentItem(0);
		
	}
	
	/**
	 * Reads the name and logo from the data object. The logo value is appended to the logo base
	 * URL. Any parse error is only logged, and the header keeps its previous content.
	 */
	private void SetData(String data){
		try{
			JSONObject jData = new JSONObject(data);
			
			tvTeamName.setText(jData.getString(NAME));
			
			ImageLoader.getInstance().displayImage(ProjectInfo.URL_LOGO_TEAMS+jData.getString(LOGO), imgLogo, options);
			
		}catch(Exception ex){
			Log.e("", ex.getMessage());
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {  

		// Item id 0 is the value onOptionsItemSelected handles as refresh.
		menu.add(0, 0, 0, R.string.Refrash) 
		.setIcon(R.drawable.ic_refresh_reverse) 
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 0:
			// A task that is not running has finished or never started, so a new instance is made.
			// A running task gets a please-wait notice instead of a second request.
			if(asynTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				progress = false;
				asynTask = new AsyncCustom();
				asynTask.execute();
			}
			else
				Crouton.makeText(mActivity, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO).show();
			break;

		case android.R.id.home:
			// cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute,
			// so nothing is saved or shown.
			asynTask.cancel(false);
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	private class TabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		/**
		 * Tab order: matches, players, stats, information.
		 */
		private final int[] PAGES = new int[] {
				R.layout.tab_item_team_detail_matches,
				R.layout.tab_item_team_detail_players,
				R.layout.tab_item_team_detail_stats,
				R.layout.tab_item_team_detail_info};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			// Fragments are created once per adapter, and RefreshView makes a new adapter each
			// time.
			for(int page : PAGES)
				mFragments.add(new TabFragment(page, mContext, TeamId));
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within CONTENT.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Cancelling after finish still stops onPostExecute from running for the closed screen.
		asynTask.cancel(false);
	}

	@Override
	public void Refresh() {
		// Starts a new task without the running check that the menu refresh uses.
		asynTask = new AsyncCustom(); //Get data from Server
		asynTask.execute();
	}
}
