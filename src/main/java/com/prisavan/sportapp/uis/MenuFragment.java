/*
 * Builds the side menu: three stat rows that each open the top-stats screen, a favorite-teams row,
 * and a list of the user's cached favorite teams. Views are looked up in onCreateView, then styled
 * and given click handlers in onActivityCreated. The favorites list is rebuilt from the cache on
 * every onResume: getFavoriteTeams parses the cached JSON into ExpandTeamChild items, and
 * AdapterFavTeam shows them. Tapping a row opens that team's page with its id. The list, progress
 * bar and adapter sit in static fields, so they always point at the views of the most recently
 * created instance.
 */
package com.prisavan.sportapp.uis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.LoginActivity;
import com.prisavan.sportapp.MainActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.TeamListActivity;
import com.prisavan.sportapp.TeamViewActivity;
import com.prisavan.sportapp.TopStatsActivity;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ExpandTeamChild;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuFragment extends Fragment {

	/**
	 * Assigned in onCreateView and null before it, so anything touching these views must run after
	 * that callback.
	 */
	private TextView tvSectionStats, tvAddFavorite, tvTopGoals, tvTopPass,
			tvTopCards;
	private LinearLayout llTopGoal, llTopPass, llTopCard, llTeamFavorite;
	private Context mContext;
	/**
	 * Static and shared: each new fragment view overwrites them, so outside readers see only the
	 * latest instance's list, progress bar and adapter.
	 */
	public static ListView lstFavorite;
	public static ProgressBar progress;
	public static AdapterFavTeam adapter;
	/**
	 * Reused by the favorite-teams click; it only holds the last intent that click built.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here because getFavoriteTeams reads the cache through it, and it runs before
		// any view exists.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		tvSectionStats = (TextView) view.findViewById(R.id.tvSectionStats);
		tvAddFavorite = (TextView) view.findViewById(R.id.tvAddFavorite);
		tvTopGoals = (TextView) view.findViewById(R.id.tvTopGoals);
		tvTopPass = (TextView) view.findViewById(R.id.tvTopPass);
		tvTopCards = (TextView) view.findViewById(R.id.tvTopCards);
		llTopGoal = (LinearLayout) view.findViewById(R.id.llTopGoal);
		llTopPass = (LinearLayout) view.findViewById(R.id.llTopPass);
		llTopCard = (LinearLayout) view.findViewById(R.id.llTopCard);
		llTeamFavorite = (LinearLayout) view.findViewById(R.id.llTeamFavorite);
		lstFavorite = (ListView) view.findViewById(R.id.lstFavorite);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Safe here because onActivityCreated always follows onCreateView, so the text views are
		// already found.
		intialise();

		llTopGoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopStatsActivity.class);
				// The three stat rows differ only in the ProjectInfo value put under
				// BaseActivity.__Key_State; TopStatsActivity is the same target for all of them.
				intent.putExtra(BaseActivity.__Key_State,
						ProjectInfo.TOP_GOALS);
				startActivity(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			}
		});

		llTopPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopStatsActivity.class);
				intent.putExtra(BaseActivity.__Key_State, ProjectInfo.TOP_PASS);
				startActivity(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			}
		});

		llTopCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopStatsActivity.class);
				intent.putExtra(BaseActivity.__Key_State, ProjectInfo.TOP_CARD);
				startActivity(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			}
		});

		llTeamFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three outcomes. Signed in with favorites cached opens the team list.
				// Signed in with no cache does nothing. Not signed in starts login through the
				// host activity, so the result with LOGIN_PAGE_REQUEST_CODE reaches the activity's
				// onActivityResult, not this fragment.
				if (BaseActivity.getAuthentication()) {
					if (Cache.IsCheckCache(getActivity(),
							ProjectInfo.ALL_FAVORITE_TEAMS)) {
						intent = new Intent(getActivity(),
								TeamListActivity.class);
						getActivity().startActivity(intent);
					}
				} else {
					intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent,
							MainActivity.LOGIN_PAGE_REQUEST_CODE);
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so favorites changed on another screen appear on return. With no
		// cache, the previous adapter, if any, stays in place.
		if (Cache.IsCheckCache(getActivity(), ProjectInfo.ALL_FAVORITE_TEAMS)) {
			adapter = new AdapterFavTeam(getActivity(),
					android.R.layout.simple_list_item_1, getFavoriteTeams());
			lstFavorite.setAdapter(adapter);
			ServiceTools.setListViewHeightBasedOnChildren(lstFavorite);
		}

	}

	private void intialise() {

		tvTopGoals.setTypeface(BaseActivity.FONT_BYEKAN);
		tvTopPass.setTypeface(BaseActivity.FONT_BYEKAN);
		tvTopCards.setTypeface(BaseActivity.FONT_BYEKAN);
		tvSectionStats.setTypeface(BaseActivity.FONT_BYEKAN);
		tvAddFavorite.setTypeface(BaseActivity.FONT_BYEKAN);

	}

	/**
	 * Expects a JSON array of objects with a long "id" and string "name" and "logo". Parsing stops
	 * at the first error, which is logged, and the teams read so far are returned. For example,
	 * [{"id":5,"name":"A","logo":"x"},{"id":6}] yields one team, because the second object has no
	 * "name".
	 */
	public ArrayList<ExpandTeamChild> getFavoriteTeams() {
		ArrayList<ExpandTeamChild> array = new ArrayList<ExpandTeamChild>();
		try {
			String Data = Cache.GetDataCache(mContext,
					ProjectInfo.ALL_FAVORITE_TEAMS);
			JSONArray jTeams = new JSONArray(Data);
			for (int i = 0; i < jTeams.length(); i++) {
				JSONObject jItem = jTeams.getJSONObject(i);
				ExpandTeamChild Child = new ExpandTeamChild();
				Child.setId(jItem.getLong("id"));
				Child.setName(jItem.getString("name"));
				Child.setLogo(jItem.getString("logo"));
				array.add(Child);

			}
			return array;
		} catch (Exception e) {
			Log.e("Tag failed favorite Teams", e.getMessage());
		}
		return array;

	}

	/**
	 * The layout resource is only handed to the superclass; getView inflates item_list_team
	 * itself.
	 */
	public class AdapterFavTeam extends ArrayAdapter<ExpandTeamChild> {

		public AdapterFavTeam(Activity context, int resource,
				ArrayList<ExpandTeamChild> arrayTeams) {
			super(context, resource, arrayTeams);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			LayoutInflater inflater = getActivity().getLayoutInflater();
			final ExpandTeamChild item = getItem(position);
			HolderFaveTeams holder;
			// This is the holder pattern: a holder is built once per inflated row and stored as
			// its tag, and recycled rows reuse it rather than searching for the views again.
			if (rowView == null) {

				rowView = inflater.inflate(R.layout.item_list_team, null);

				holder = new HolderFaveTeams(rowView);
				rowView.setTag(holder);
			} else {
				holder = (HolderFaveTeams) rowView.getTag();
			}

			// Set again on every bind because a recycled row may now show a different team; the
			// final item makes the click use this position's team id.
			holder.getLinear().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									TeamViewActivity.class);
							intent.putExtra(ProjectInfo.TEAM_ID, item.getId());
							getActivity().startActivity(intent);
						}
					});
			holder.Populate(item);

			return rowView;
		}

		private class HolderFaveTeams {
			private TextView tvName;
			private ImageView imgLogo;
			private LinearLayout llTeams;

			public HolderFaveTeams(View view) {
				tvName = (TextView) view.findViewById(R.id.tvTeam);
				// Set once when the holder is created, since recycled rows keep their typeface.
				tvName.setTypeface(BaseActivity.FONT_BYEKAN);
				imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
				llTeams = (LinearLayout) view.findViewById(R.id.llTeams);
			}

			public void Populate(final ExpandTeamChild item) {
				// Only the name text is bound from the item.
				tvName.setText(item.getName());
			}

			public LinearLayout getLinear() {
				return llTeams;
			}
		}

	}
}
