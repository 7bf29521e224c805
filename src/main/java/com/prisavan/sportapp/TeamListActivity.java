/*
 * Shows every team grouped by league in an expandable list and lets the user toggle any team as a
 * favorite. Team data comes from the cache under ALL_TEAMS, or from a background download that
 * stores it there first. RefreshView then parses that cache into league groups and team children
 * for ExpandListAdapter. Favorites are read from cache into arrayFavorite once, at startup, and
 * the adapter checks that list to draw each heart icon. Tapping a heart runs AsynAddRemoveTeams,
 * which posts the request, applies the server's add or remove to arrayFavorite, writes the list
 * back to cache and redraws the rows.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.ExpandTeamChild;
import com.prisavan.sportapp.common.ExpandTeamGroup;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.SharedPreferencesHelper;
import com.prisavan.sportapp.libs.FontAwesome;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamListActivity extends BaseActivity implements InActivity
{

	private Context mContext;
	private Activity mActivity;

	private ExpandableListView expandTeamsList;
	private TextView tvAlert;
	private ExpandListAdapter adapter;
	/**
	 * Favorite teams held in memory. The list is filled from cache at startup, changed only after
	 * a successful server reply, and written back to cache after each change.
	 */
	private ArrayList<ExpandTeamChild> arrayFavorite;
	private PrisavanUserProfile Profile;
	private LoadingView loadingView;
	/**
	 * The current favorite task; its status is checked so that only one request runs at a time.
	 */
	private AsynAddRemoveTeams asynAddRemove;
	private AsynAllTeams asynAllTeams;
	/**
	 * Copy of the team whose heart was last tapped; onPostExecute adds or removes it, so it must
	 * be set before the task starts. Its logo holds the team logo URL prefix joined to the team's
	 * logo.
	 */
	private ExpandTeamChild mChild;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_team);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);

		// Spinner inside the toolbar, shown while a download or favorite request runs.
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

		mContext = this;
		mActivity = this;

		init();

		// Favorites must be loaded before the list is built, because each row's heart icon is
		// chosen by IsFavorite when the row is bound.
		getFavoriteTeams();

		// Created unstarted so its status reads PENDING, not RUNNING. This lets the first heart
		// tap pass the status check instead of reading a null field.
		asynAddRemove = new AsynAddRemoveTeams();

		// Without cached teams, the loading view covers the screen: with no connection it shows
		// its buttons, otherwise the download runs. With cached teams the list is drawn at once
		// and nothing is fetched until the user refreshes.
		if (!Cache.IsCheckCache(mContext, ProjectInfo.ALL_TEAMS))
		{
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.checkInternetConnection())
			{
				loadingView.Show(ProjectInfo.SHOW_ALLBUTTON);
			}
			else
			{
				tvAlert.setVisibility(View.GONE);
				asynAllTeams = new AsynAllTeams();
				asynAllTeams.execute();
			}
		}
		else
		{
			RefreshView(ProjectInfo.ALL_TEAMS);
		}

		// Registers this activity, as an InActivity, with the loading view; Refresh is the method
		// here that restarts the download.
		loadingView.setLoadingListener(this);
	}

	private void init()
	{
		expandTeamsList = (ExpandableListView) findViewById(R.id.ExpandlistTeams);
		loadingView = (LoadingView) findViewById(R.id.loading_frame);
		tvAlert = (TextView) findViewById(R.id.tvAlertMessage);
		arrayFavorite = new ArrayList<ExpandTeamChild>();
		Profile = new PrisavanUserProfile();
		// Replaces the empty profile created just above; the user id from this profile goes into
		// every favorite request.
		Profile = getUserProfile();
	}

	/**
	 * Builds the list from the cached ALL_TEAMS JSON, not from the argument. The cache must hold
	 * an array of leagues, each with a name, an optional logo and a teams array whose items have
	 * id, name and logo. For example, two leagues of 3 and 5 teams give 2 groups holding 3 and 5
	 * children, all expanded.
	 */
	private void RefreshView(String json)
	{
		tvAlert.setVisibility(View.GONE);
		expandTeamsList.setVisibility(View.VISIBLE);
		String valData;
		valData = Cache.GetDataCache(mContext, ProjectInfo.ALL_TEAMS);

		try
		{
			JSONArray jData = new JSONArray(valData);

			ArrayList<ExpandTeamGroup> arrayGroup = new ArrayList<ExpandTeamGroup>();

			for (int i = 0; i < jData.length(); i++)
			{
				ExpandTeamGroup group = new ExpandTeamGroup();

				JSONObject jLeague = jData.getJSONObject(i);

				group.setName(jLeague.getString(TAG_ALL_TEAMS_NAME));

				// A league without a logo still appears, with an empty logo string.
				try
				{
					group.setLogo(jLeague.getString(TAG_ALL_TEAMS_LOGO));
				}
				catch (Exception e)
				{
					group.setLogo("");
				}

				JSONArray jTeams = jLeague.getJSONArray(TAG_ALL_TEAMS_TEAMS);

				ArrayList<ExpandTeamChild> arrayChild = new ArrayList<ExpandTeamChild>();

				for (int j = 0; j < jTeams.length(); j++)
				{
					JSONObject jTeam = jTeams.getJSONObject(j);
					ExpandTeamChild child = new ExpandTeamChild();
					child.setId(jTeam.getLong(TAG_ALL_TEAMS_ID));
					child.setName(jTeam.getString(TAG_ALL_TEAMS_NAME));
					child.setLogo(jTeam.getString(TAG_ALL_TEAMS_LOGO));
					arrayChild.add(child);
				}

				group.setArray(arrayChild);

				arrayGroup.add(group);
			}
			adapter = new ExpandListAdapter(mContext, arrayGroup);
			expandTeamsList.setAdapter(adapter);
			// Opens every league at first; getGroupView also re-expands each group whenever it is
			// drawn.
			for (int i = 0; i < adapter.getGroupCount(); i++)
				expandTeamsList.expandGroup(i);

		}
		catch (Exception e)
		{
			// Any other missing key or malformed JSON drops the whole list and shows the alert
			// text instead.
			Log.e("Failed Tag All Teams", e.getMessage());
			tvAlert.setVisibility(View.VISIBLE);
			expandTeamsList.setVisibility(View.GONE);
		}
	}

	@Override
	public void Refresh()
	{
		asynAllTeams = new AsynAllTeams();
		asynAllTeams.execute();
	}

	/**
	 * Downloads all teams and stores the raw reply in the cache; the list is then rebuilt from the
	 * cache rather than from the reply.
	 */
	public class AsynAllTeams extends AsyncTask<String, String, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			// The toolbar spinner is shown only when a cached list is already on screen; on first
			// load the loading view covers the screen instead.
			if (Cache.IsCheckCache(mContext, ProjectInfo.ALL_TEAMS))
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean status = false;
			ContentValues values = new ContentValues();
			String json;

			try
			{
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_ALLTEAMS, true);
				// A reply of the text null counts as failure and leaves the old cache untouched.
				if (!json.equals("null"))
				{
					Cache.SaveCache(mContext, ProjectInfo.ALL_TEAMS, json);
					status = true;
				}

			}
			catch (Exception e)
			{
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			progressBar.setVisibility(View.INVISIBLE);

			// Retry appears only when the download failed and no cached list exists. A failed
			// refresh over a cached list keeps the old list and only hides the spinner.
			if ((!result) && !Cache.IsCheckCache(mContext, ProjectInfo.ALL_TEAMS))
			{
				loadingView.Show(ProjectInfo.SHOW_RETRY);
			}

			if (result)
			{
				loadingView.setVisibility(View.GONE);
				RefreshView(ProjectInfo.ALL_TEAMS);
			}
		}
	}

	/**
	 * Appends cached favorites to arrayFavorite, reading id, name and logo from each item. If the
	 * cache is missing or malformed, the error is logged and the items parsed before the failure
	 * are kept, so the list may be empty or partial.
	 */
	public void getFavoriteTeams()
	{
		try
		{
			String Data = Cache.GetDataCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS);

			JSONArray jTeams = new JSONArray(Data);
			for (int i = 0; i < jTeams.length(); i++)
			{
				JSONObject jItem = jTeams.getJSONObject(i);
				ExpandTeamChild Child = new ExpandTeamChild();

				Child.setId(jItem.getLong("id"));
				Child.setName(jItem.getString("name"));
				Child.setLogo(jItem.getString("logo"));
				arrayFavorite.add(Child);
			}

		}
		catch (Exception e)
		{
			Log.e("Tag failed favorite Teams", e.getMessage());
		}
	}

	/**
	 * Linear search by team id; an empty list returns false.
	 */
	public boolean IsFavorite(long id)
	{
		if (arrayFavorite.size() != 0)
		{
			for (int i = 0; i < arrayFavorite.size(); i++)
			{
				if (arrayFavorite.get(i).getId() == id)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 0 is what onOptionsItemSelected matches to reload the teams.
		menu.add(0, 0, 0, R.string.Refrash)
		.setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(19))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every item is reported as handled by returning true. Home closes the screen, and item 0
		// starts a new download each time it is tapped.
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.finish();

				break;
			case 0:
				asynAllTeams = new AsynAllTeams();
				asynAllTeams.execute();
				break;
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Groups are leagues and children are teams. The adapter keeps the list built by RefreshView,
	 * so changes to that list appear after notifyDataSetChanged.
	 */
	public class ExpandListAdapter extends BaseExpandableListAdapter
	{
		private Context mContext;
		private List<ExpandTeamGroup> Arraygroups;

		public ExpandListAdapter(Context context, List<ExpandTeamGroup> groups)
		{
			mContext = context;
			Arraygroups = groups;
		}

		/**
		 * Finds the group with contains and indexOf, so matching follows ExpandTeamGroup.equals. A
		 * group with no match is appended before the item joins its children.
		 */
		public void addItem(ExpandTeamChild item, ExpandTeamGroup group)
		{
			if (!Arraygroups.contains(group))
			{
				Arraygroups.add(group);
			}
			int index = Arraygroups.indexOf(group);
			List<ExpandTeamChild> ch = Arraygroups.get(index).getArray();
			ch.add(item);
			Arraygroups.get(index).setArray(ch);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return Arraygroups.get(groupPosition).getArray().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		/**
		 * Listeners are set on every bind, not only when the row is inflated, because a recycled
		 * row must act on the team it now shows.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent)
		{
			final ExpandTeamChild child = (ExpandTeamChild) getChild(groupPosition, childPosition);
			HolderChild holder;

			if (view == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.item_list_favorite_team, null);
				holder = new HolderChild(view);
				view.setTag(holder);
			}
			else
			{
				holder = (HolderChild) view.getTag();
			}

			holder.Populate(child);

			holder.getDelete().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only one favorite request runs at a time; a tap during a request shows a
					// wait message instead.
					if (asynAddRemove.getStatus() != AsyncTask.Status.RUNNING)
					{
						mChild = new ExpandTeamChild();
						mChild.setId(child.getId());
						mChild.setLogo(ProjectInfo.URL_LOGO_TEAMS + child.getLogo());
						mChild.setName(child.getName());

						// The server decides whether this is an add or a remove; the action field
						// in the reply tells onPostExecute which to apply.
						asynAddRemove = new AsynAddRemoveTeams(child.getId());
						asynAddRemove.execute();

					}
					else
					{
						Crouton.makeText(mActivity, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO, R.id.frame_container).show();
					}
				}
			});

			holder.getllTeams().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(TeamListActivity.this, TeamViewActivity.class);
					intent.putExtra(ProjectInfo.TEAM_ID, child.getId());
					startActivity(intent);
				}
			});

			return view;
		}

		public class HolderChild
		{
			private TextView tvTeam;
			private ImageView imgLogo;
			private ImageView btnDelete;
			private LinearLayout llTeams;

			public HolderChild(View view)
			{
				tvTeam = (TextView) view.findViewById(R.id.tvTeam);
				imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
				btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
				llTeams = (LinearLayout) view.findViewById(R.id.llTeams);
				tvTeam.setTypeface(FONT_BYEKAN);

			}

			public void Populate(ExpandTeamChild item)
			{
				tvTeam.setSelected(true);
				tvTeam.setText(item.getName());
				Picasso.with(mContext).load(ProjectInfo.URL_LOGO_TEAMS + item.getLogo())
				.placeholder(
				new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
				.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
				.tag(mContext).into(imgLogo);
				// The border icon is set first so that a recycled row which showed a favorite is
				// reset; only favorites then get the filled red icon.
				btnDelete.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_favorite_border).sizeDp(23).color(
				getResources().getColor(R.color.default_gray_icon)));
				if (IsFavorite(item.getId()))
				{
					btnDelete.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_favorite).sizeDp(23).color(
					getResources().getColor(android.R.color.holo_red_dark)));
				}
			}

			public ImageView getDelete()
			{
				return btnDelete;
			}

			public LinearLayout getllTeams()
			{
				return llTeams;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return Arraygroups.get(groupPosition).getArray().size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return Arraygroups.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return Arraygroups.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		public class HolderGroup
		{
			private TextView tvLeague;
			private ImageView imgLogo;
			private LinearLayout llLeague;

			public HolderGroup(View view)
			{
				tvLeague = (TextView) view.findViewById(R.id.tvBoxTitle);
				imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
				llLeague = (LinearLayout) view.findViewById(R.id.llLeague);
				tvLeague.setTypeface(FONT_BYEKAN);

			}

			public void Populate(ExpandTeamGroup item, boolean Expanded)
			{
				tvLeague.setText(item.getName());

				// The league logo is loaded as given, without the team logo URL prefix.
				Picasso.with(mContext).load(item.getLogo())
				.placeholder(
				new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
				.error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
				.tag(mContext).into(imgLogo);
			}
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
		{
			ExpandTeamGroup group = (ExpandTeamGroup) getGroup(groupPosition);
			HolderGroup holder;

			if (view == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.item_league_box_with_image, null);
				holder = new HolderGroup(view);
				view.setTag(holder);
			}
			else
			{
				holder = (HolderGroup) view.getTag();
			}

			holder.Populate(group, isExpanded);
			// Expanding again on every draw keeps each league open, so a league cannot stay
			// collapsed.
			ExpandableListView elv = (ExpandableListView) parent;
			elv.expandGroup(groupPosition);

			return view;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition)
		{
			super.onGroupExpanded(groupPosition);
		}

	}

	/**
	 * Posts the favorite toggle for one team and applies the result to arrayFavorite, the cache
	 * and the list.
	 */
	public class AsynAddRemoveTeams extends AsyncTask<String, String, Boolean>
	{
		private String mMode = "";
		/**
		 * Stays 0 when the task is built with the no-argument constructor, which onCreate uses
		 * only so the click handler has a task status to check.
		 */
		private long mTeamId = 0;
		/**
		 * Holds the reply for onPostExecute; it starts as the text null, the same value the
		 * failure check looks for.
		 */
		private String json = "null";

		public AsynAddRemoveTeams()
		{

		}

		public AsynAddRemoveTeams(long TeamId)
		{
			this.mTeamId = TeamId;
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean status = false;
			Decoder dc = new Decoder();
			ContentValues values = new ContentValues();
			String postAddRemovePackage;
			try
			{
				// Builds the request from the stored GCM id (default -1), the user id, the app
				// version code, the request type and the team id. The request is then encrypted
				// and sent as a single parameter.
				postAddRemovePackage = ServiceTools.GetAddOrRemoveFavoriteTeamPackage(SharedPreferencesHelper.getPrefGcm(mContext, "-1"), Profile.getUserId(),
				ServiceTools.getAppCodeVersion(mContext), ProjectInfo.REQUEST_ADD_REMOVE_FAVORITE_TEAMS, String.valueOf(mTeamId));

				values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(postAddRemovePackage));
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_AllFAVORITE_TEAMS, true);

				if (!json.equals("null"))
				{
					status = true;
				}

			}
			catch (Exception e)
			{
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			progressBar.setVisibility(View.INVISIBLE);

			if (result)
			{
				JSONObject jObj;
				try
				{
					jObj = new JSONObject(json);
					JSONObject data = jObj.getJSONObject(TAG_ADD_REMOVE_DATA);
					// Nothing changes locally unless the server reports success. A success whose
					// action is neither add nor remove only saves the list again and redraws.
					if (jObj.getBoolean(TAG_ADD_REMOVE_SUCCESS))
					{
						if (data.getString(TAG_ADD_REMOVE_ACTION).equals("add"))
						{
							arrayFavorite.add(mChild);
						}
						else if (data.getString(TAG_ADD_REMOVE_ACTION).equals("remove"))
						{
							for (int i = 0; i < arrayFavorite.size(); i++)
							{
								if (arrayFavorite.get(i).getId() == mChild.getId())
								{
									arrayFavorite.remove(i);
								}
							}
						}
						// The whole favorites list is serialized with Gson and saved, so
						// getFavoriteTeams reads the change on the next launch.
						Gson gson = new Gson();
						JsonElement element = gson.toJsonTree(arrayFavorite, new TypeToken<ArrayList<ExpandTeamChild>>()
						{ }.getType());
						JsonArray jsonArray = element.getAsJsonArray();

						Cache.SaveCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS, jsonArray.toString());
						// Redrawing runs Populate again, which reads arrayFavorite to switch the
						// heart icons.
						adapter.notifyDataSetChanged();
						Crouton.makeText(mActivity, jObj.getString(TAG_ADD_REMOVE_MESSAGE), Style.CONFIRM, R.id.frame_container).show();

					}

				}
				catch (Exception e)
				{
					Log.e("tag", e.getMessage());

				}

			}
			else
			{
				// A network failure or a null reply shows a connection error and leaves the local
				// favorites unchanged.
				Crouton.makeText(mActivity, getString(R.string.MessageErrorConnect), Style.ALERT, R.id.frame_container).show();
			}
		}
	}
}
