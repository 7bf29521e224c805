/*
 * Builds one tab of a team detail screen. It loads a team record by id from the local database and
 * uses the layout resource id it was given to decide what to fill in. The record's data string is
 * parsed as JSON, and the tab then does one of four things: lists the team's matches; groups its
 * players by role into grids; shows per-role card and goal stats with a summed row and a strip
 * marking each finished match by result; or shows general info plus up to five recent finished
 * matches. The page id and team id go into the instance-state bundle and are restored in onCreate,
 * before onCreateView reads them. The private adapters turn the parsed lists into rows and load
 * team logos and player photos through Picasso. If the record is missing or its JSON fails to
 * parse, the tab hides its content and shows an error text.
 */
package com.prisavan.sportapp.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.InfoTeam;
import com.prisavan.sportapp.common.Matches;
import com.prisavan.sportapp.common.Players;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.Stats;
import com.prisavan.sportapp.common.Teams;
import com.prisavan.sportapp.libs.FontAwesome;
import com.prisavan.sportapp.libs.Ionicons;
import com.prisavan.sportapp.storage.DbAdapter;
import com.sml.ui.widgets.SmlExpandableListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because of the constructor that takes arguments. When
 * the system recreates this fragment it calls the no-argument constructor, so _PAGEID and _mTeamId
 * then come only from the bundle read in onCreate.
 */
@SuppressLint("ValidFragment")
public final class TabFragment extends Fragment {
    /**
     * Bundle key for the saved page layout id. Its presence is also the test for whether saved
     * state exists, and the team id is read only when it is found.
     */
    private static final String KEY_CONTENT = "Tabs";
    /**
     * Layout resource id with two jobs: it is inflated in onCreateView and compared against the
     * four tab layouts to choose which content to build. The default of -1 matches none of them,
     * so only the inflate step would run.
     */
    private int _PAGEID = -1;
    /**
     * Id handed to DbAdapter.GetTeams to fetch the team record whose JSON every tab parses.
     */
    private long _mTeamId = 0;
    /**
     * Context used for icon drawables and Picasso requests, in the fragment and in the adapters'
     * rows. onCreateView replaces it with the host activity each time it runs.
     */
    private Context mContext;
    private DbAdapter db;
    /**
     * The inflated page returned from onCreateView; every view lookup in the four tab branches
     * goes through it.
     */
    private ViewGroup view;
    /**
     * Error label shared by all four tabs. A tab shows it with a message, and hides its own
     * content, when the team record is missing or parsing throws.
     */
    private TextView tvErrorData;

    /**
     * Used when the system recreates the fragment. The ids keep their field defaults until
     * onCreate copies them from the saved bundle.
     */
    public TabFragment() {
    }


    /**
     * setRetainInstance(true) keeps this instance, with its fields, across configuration changes.
     * mContext is set again from the activity the fragment is attached to in onCreateView.
     */
    public TabFragment(int PAGEID, Context context, long TeamId) {
        _PAGEID = PAGEID;
        mContext = context;
        _mTeamId = TeamId;
        setRetainInstance(true);
    }

    /**
     * JSON keys of the team record. The root holds name, logo and details, and details holds the
     * matches, players, stats and gen_info arrays plus a leagueInfo object.
     */
    private static String DETAILS = "details";
    private static String PLAYERS = "players";
    private static String MATCHES = "matches";
    private static String GEN_INFO = "gen_info";
    private static String STATS = "stats";

    /**
     * Shared keys: NAME is read from the root for the team name and from each player entry; ID and
     * ROLE are read from several kinds of entries.
     */
    private static String ID = "id";
    private static String NAME = "name";
    private static String ROLE = "role";
    private static String PHOTO = "photo";
    //****matches********
    private static String WEEK = "week";
    /**
     * Keys of one entry in details.matches. The points are read as strings; the stats tab parses
     * them to numbers for its result strip, while the match lists show them as text.
     */
    private static String HOME_GAME = "home_game";
    private static String TEAM_POINT = "team_point";
    private static String OPPENET_POINT = "opponent_point";
    private static String OPPENET_TEAM = "opponent_team";
    private static String OPPENET_TEAM_LOGO = "opponent_team_logo";
    private static String DATE = "date";
    private static String START_TIME = "start_time";
    private static String FINISHED = "finished";
    private static String STADIUM = "stadium";
    private static String LOGO = "logo";
    //******stats*********
    private static String YELLOW_CARDS = "yellow_cards";
    private static String GOALS = "goals";
    private static String RED_CARDS = "red_cards";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the bundle carries the page key. A first creation through the
        // argument constructor has no bundle and keeps the values set there.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            _PAGEID = savedInstanceState.getInt(KEY_CONTENT);
            _mTeamId = savedInstanceState.getLong("TeamId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        view = (ViewGroup) inflater.inflate(_PAGEID, container, false);
        // The attached activity replaces whatever context the constructor stored, so the icons and
        // image loads below use the current activity.
        mContext = getActivity();
        tvErrorData = (TextView) view.findViewById(R.id.tvErrorData);

        // The database is opened only for this one lookup and closed before any parsing. A null
        // result, meaning no record for _mTeamId, selects each tab's "does not exist" message
        // instead of the parse-error message.
        db = new DbAdapter(getActivity());
        db.open();
        Teams teams = db.GetTeams(_mTeamId);
        db.close();
        //Matches
        if (_PAGEID == R.layout.tab_item_team_detail_matches) {
            ListView lstMatches = (ListView) view.findViewById(R.id.lstMatches);
            // Starts in the content state; the catch and else branches below switch back to the
            // error label.
            tvErrorData.setVisibility(View.GONE);
            lstMatches.setVisibility(View.VISIBLE);

            if (teams != null) {
                try {
                    JSONObject jData = new JSONObject(teams.getData());
                    JSONObject jDetail = jData.getJSONObject(DETAILS);
                    JSONArray jMatches = jDetail.getJSONArray(MATCHES);

                    // The team's own name and full logo URL are copied into every match, so the
                    // adapter can put the team on either side of the row.
                    String NameTeam1 = jData.getString(NAME);
                    // Logo values in the JSON are file names appended to the shared base URL.
                    // Player photos below are used without this prefix.
                    String Logo = ProjectInfo.URL_LOGO_TEAMS + jData.getString(LOGO);

                    ArrayList<Matches> array = new ArrayList<Matches>();
                    // Matches keep their JSON array order; nothing here sorts them.
                    for (int i = 0; i < jMatches.length(); i++) {
                        JSONObject jobj = jMatches.getJSONObject(i);
                        Matches matches = new Matches();
                        matches.setId(jobj.getInt(ID));
                        matches.setDate(jobj.getString(DATE));
                        matches.setFinished(jobj.getBoolean(FINISHED));
                        matches.setHome(jobj.getBoolean(HOME_GAME));
                        matches.setTeam1(NameTeam1);
                        matches.setTeam2(jobj.getString(OPPENET_TEAM));
                        matches.setLogo1(Logo);
                        matches.setLogo2(ProjectInfo.URL_LOGO_TEAMS + jobj.getString(OPPENET_TEAM_LOGO));
                        matches.setRes1(jobj.getString(TEAM_POINT));
                        matches.setRes2(jobj.getString(OPPENET_POINT));
                        matches.setStadium(jobj.getString(STADIUM));
                        matches.setStart_time(jobj.getString(START_TIME));
                        matches.setWeek(jobj.getString(WEEK));
                        array.add(matches);
                    }

                    // The adapter is attached only after every entry has parsed. If one entry is
                    // bad, the catch hides the list, so no partial list is shown.
                    MatchesAdapter adapter = new MatchesAdapter(getActivity(), array);
                    lstMatches.setAdapter(adapter);
                } catch (Exception e) {
                    Log.e("Faild Detail Team Matches", e.getMessage());
                    tvErrorData.setText(getActivity().getString(R.string.MessageErrorData));
                    tvErrorData.setVisibility(View.VISIBLE);
                    lstMatches.setVisibility(View.GONE);
                }
            } else {
                tvErrorData.setText(getActivity().getString(R.string.MessageDontExistDetailTeam));
                tvErrorData.setVisibility(View.VISIBLE);
                lstMatches.setVisibility(View.GONE);
            }

        }//end Matches
        //Players
        else if (_PAGEID == R.layout.tab_item_team_detail_players) {
            // Role sections are added into this panel. When the team is missing or parsing fails,
            // the whole panel is hidden and the error label shown.
            LinearLayout panelPlayer = (LinearLayout) view.findViewById(R.id.panelContent);
            if (teams != null) {
                try {
                    tvErrorData.setVisibility(View.GONE);

                    JSONObject jData = new JSONObject(teams.getData());
                    JSONObject jDetail = jData.getJSONObject(DETAILS);
                    JSONArray jPlayer = jDetail.getJSONArray(PLAYERS);

                    ArrayList<Players> players = new ArrayList<Players>();
                    for (int i = 0; i < jPlayer.length(); i++) {
                        JSONObject jobj = jPlayer.getJSONObject(i);
                        Players player = new Players();
                        player.setId(jobj.getInt(ID));
                        player.setName(jobj.getString(NAME));
                        player.setPhoto(jobj.getString(PHOTO));
                        player.setRole(jobj.getString(ROLE));
                        players.add(player);
                    }
                    // Groups players by their exact role string; two roles that differ only in
                    // letter case form separate groups. Within a group, players keep their JSON
                    // order.
                    HashMap<String, ArrayList<Players>> hashMap = new HashMap<String, ArrayList<Players>>();
                    ArrayList<Players> item;
                    for (Players player : players) {
                        if (!hashMap.containsKey(player.getRole())) {
                            item = new ArrayList<Players>();
                            item.add(player);
                            hashMap.put(player.getRole(), item);
                        } else {
                            hashMap.get(player.getRole()).add(player);
                        }
                    }
                    // HashMap iteration order is unspecified, so the role sections appear in no
                    // fixed order and can differ from the order in the JSON.
                    Iterator<String> myIterator = hashMap.keySet().iterator();
                    View item_List;

                    while (myIterator.hasNext()) {
                        // Each role gets one inflated section: a title set to the role string and
                        // a grid of that role's players, appended to panelPlayer in iteration
                        // order.
                        item_List = inflater.inflate(R.layout.item_list_grid_player, null);

                        TextView tvTitle = (TextView) item_List.findViewById(R.id.tvTitle);
                        tvTitle.setTypeface(BaseActivity.FONT_BYEKAN);
                        GridViewNoScroll grvPlayer = (GridViewNoScroll) item_List.findViewById(R.id.grvPlayer);

                        String key = myIterator.next();
                        tvTitle.setText(key);

                        // Copies the group's list, so each grid adapter holds its own list object
                        // rather than the one stored in the map.
                        item = new ArrayList<Players>(hashMap.get(key));

                        PlayerAdapter adapter = new PlayerAdapter(getActivity(), item);
                        grvPlayer.setAdapter(adapter);
                        panelPlayer.addView(item_List);
                    }

                } catch (Exception e) {
                    Log.e("Faild Detail Team Players", e.getMessage());
                    tvErrorData.setText(getActivity().getString(R.string.MessageErrorData));
                    tvErrorData.setVisibility(View.VISIBLE);
                    panelPlayer.setVisibility(View.GONE);
                }
            } else {
                tvErrorData.setText(getActivity().getString(R.string.MessageDontExistDetailTeam));
                tvErrorData.setVisibility(View.VISIBLE);
                panelPlayer.setVisibility(View.GONE);
            }
        }//end Players
        //Stats
        else if (_PAGEID == R.layout.tab_item_team_detail_stats) {

            SmlExpandableListView lstStats = (SmlExpandableListView) view.findViewById(R.id.lstStats);
            lstStats.setExpanded(true);

            LinearLayout panel = (LinearLayout) view.findViewById(R.id.panel);
            // The summary row is built from the same item_list_stats layout as the per-role rows
            // and labelled with the Sum string. It is added to panel only after the stats loop
            // finishes.
            View vStatItem = inflater.inflate(R.layout.item_list_stats, null);
            TextView tvCountRedCard = (TextView) vStatItem.findViewById(R.id.tvCountRedCard);
            TextView tvCountYellowCard = (TextView) vStatItem.findViewById(R.id.tvCountYellowCard);
            TextView tvCountGoal = (TextView) vStatItem.findViewById(R.id.tvCountGoal);
            TextView tvRole = (TextView) vStatItem.findViewById(R.id.tvRole);
            tvRole.setText(getString(R.string.Sum));
            tvRole.setTypeface(BaseActivity.FONT_BYEKAN);
            ImageView imgGoal = (ImageView) vStatItem.findViewById(R.id.imgGoal);
            // IconicsDrawable draws a font glyph as a 19dp gray drawable. StatsAdapter puts the
            // same two icons on every per-role row, so the summary row matches them.
            imgGoal.setImageDrawable(new IconicsDrawable(mContext, Ionicons.Icon.ion_ios_football).color(Color.GRAY).sizeDp(19));
            ImageView imgStats = (ImageView) vStatItem.findViewById(R.id.imgStats);
            imgStats.setImageDrawable(new IconicsDrawable(mContext, Ionicons.Icon.ion_tshirt).color(Color.GRAY).sizeDp(19));

            // These section titles only get the custom typeface; their text comes from the layout.
            TextView tvTeamStatTitle = (TextView) view.findViewById(R.id.tvTeamStatTitle);
            tvTeamStatTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            TextView tvGamesResultsTitle = (TextView) view.findViewById(R.id.tvGamesResultsTitle);
            tvGamesResultsTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            TextView tvTablePosStatTitle = (TextView) view.findViewById(R.id.tvTablePosStatTitle);
            tvTablePosStatTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            TextView tvTablePosTitle = (TextView) view.findViewById(R.id.tvTablePosTitle);
            tvTablePosTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            TextView tvDiffGoalTitle = (TextView) view.findViewById(R.id.tvDiffGoalTitle);
            tvDiffGoalTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            LinearLayout panelGamesGraph = (LinearLayout) view.findViewById(R.id.panelGamesGraph);
            TextView tvDiffGoal = (TextView) view.findViewById(R.id.tvDiffGoal);
            TextView tvTablePos = (TextView) view.findViewById(R.id.tvTablePos);

            if (teams != null) {
                try {
                    tvErrorData.setVisibility(View.GONE);
                    lstStats.setVisibility(View.VISIBLE);
                    JSONObject jData = new JSONObject(teams.getData());
                    JSONObject jDetail = jData.getJSONObject(DETAILS);
                    JSONArray jStats = jDetail.getJSONArray(STATS);

                    JSONArray jMatches = jDetail.getJSONArray(MATCHES);
                    // leagueInfo supplies the table position and goal difference, both shown
                    // exactly as the strings given, with no numeric check.
                    JSONObject jInfo = jDetail.getJSONObject("leagueInfo");

                    String posInTable = jInfo.getString("positionInTable");
                    tvTablePos.setText(posInTable);
                    String goalDiff = jInfo.getString("goalDiff");
                    tvDiffGoal.setText(goalDiff);
                    JSONObject jobj;
                    // Running totals across all roles. The labels are rewritten on every pass, so
                    // after the loop they hold the full sums; for example, goals "3" then "5" show
                    // "3" and then "8". With an empty stats array the labels keep the layout's own
                    // text.
                    int sumGoals = 0, sumYCards = 0, sumRCards = 0;
                    ArrayList<Stats> array = new ArrayList<Stats>();
                    for (int i = 0; i < jStats.length(); i++) {
                        jobj = jStats.getJSONObject(i);
                        Stats stats = new Stats();

                        stats.setConutYellowCard(jobj.getString(YELLOW_CARDS));
                        // Integer.valueOf throws NumberFormatException on a non-numeric count, and
                        // the catch below turns that into the error message.
                        sumYCards += Integer.valueOf(stats.getConutYellowCard());
                        tvCountYellowCard.setText(String.valueOf(sumYCards));
                        stats.setCountgoals(jobj.getString(GOALS));
                        sumGoals += Integer.valueOf(stats.getCountgoals());
                        tvCountGoal.setText(String.valueOf(sumGoals));
                        stats.setCountRedCard(jobj.getString(RED_CARDS));
                        sumRCards += Integer.valueOf(stats.getCountRedCard());
                        tvCountRedCard.setText(String.valueOf(sumRCards));

                        stats.setRoles(jobj.getString(ROLE));
                        array.add(stats);
                    }
                    // Reached only when every stats entry has parsed; on a failure the summary row
                    // is never added.
                    panel.addView(vStatItem);

                    StatsAdapter adapter = new StatsAdapter(getActivity(), array);
                    lstStats.setAdapter(adapter);

                    // Only the four fields the result strip needs are read here; the other match
                    // fields are ignored in this tab.
                    ArrayList<Matches> mArray = new ArrayList<Matches>();
                    for (int i = 0; i < jMatches.length(); i++) {
                        jobj = jMatches.getJSONObject(i);
                        Matches matches = new Matches();
                        matches.setFinished(jobj.getBoolean(FINISHED));
                        matches.setTeam2(jobj.getString(OPPENET_TEAM));
                        matches.setRes1(jobj.getString(TEAM_POINT));
                        matches.setRes2(jobj.getString(OPPENET_POINT));
                        mArray.add(matches);
                    }
                    // One strip item per finished match, in JSON array order; unfinished matches
                    // add nothing.
                    for (int i = 0; i < mArray.size(); i++) {

                        if (mArray.get(i).getFinished() == true) {
                            // Every item gets the same weight of 1.0f, so the items share the
                            // panel's free space equally.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                            if (Integer.valueOf(mArray.get(i).getRes1()) == Integer.valueOf(mArray.get(i).getRes2())) {

                                View graph_item = inflater.inflate(R.layout.item_list_matches_graph, null);
                                View v = graph_item.findViewById(R.id.center);
                                v.setVisibility(View.VISIBLE);
                                graph_item.setLayoutParams(param);
                                panelGamesGraph.addView(graph_item);
                            } else if (Integer.valueOf(mArray.get(i).getRes1()) > Integer.valueOf(mArray.get(i).getRes2())) {

                                // The team's parsed score is higher than the opponent's, so the
                                // item shows its up marker.
                                View graph_item = inflater.inflate(R.layout.item_list_matches_graph, null);
                                View v = graph_item.findViewById(R.id.up);
                                v.setVisibility(View.VISIBLE);
                                graph_item.setLayoutParams(param);
                                panelGamesGraph.addView(graph_item);
                            } else if (Integer.valueOf(mArray.get(i).getRes1()) < Integer.valueOf(mArray.get(i).getRes2())) {

                                // The team's parsed score is lower than the opponent's, so the
                                // item shows its bottom marker.
                                View graph_item = inflater.inflate(R.layout.item_list_matches_graph, null);
                                View v = graph_item.findViewById(R.id.bottom);
                                v.setVisibility(View.VISIBLE);
                                graph_item.setLayoutParams(param);
                                panelGamesGraph.addView(graph_item);
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e("Faild Detail Team Stats", e.getMessage());
                    tvErrorData.setText(getActivity().getString(R.string.MessageErrorData));
                    tvErrorData.setVisibility(View.VISIBLE);
                    lstStats.setVisibility(View.GONE);
                }
            } else {
                tvErrorData.setText(getActivity().getString(R.string.MessageDontExistDetailTeam));
                tvErrorData.setVisibility(View.VISIBLE);
                lstStats.setVisibility(View.GONE);
            }
        }//end Stats
        //start Info
        else if (_PAGEID == R.layout.tab_item_team_detail_info) {
            // Both lists use the same widget and are put in expanded mode before data arrives.
            SmlExpandableListView lstInfo = (SmlExpandableListView) view.findViewById(R.id.lstInfo);
            lstInfo.setExpanded(true);
            SmlExpandableListView lstLastMatches = (SmlExpandableListView) view.findViewById(R.id.lstLastMatches);
            lstLastMatches.setExpanded(true);


            ImageView imgTeamLogo = (ImageView) view.findViewById(R.id.imgTeamLogo);
            TextView tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
            tvTeamName.setTypeface(BaseActivity.FONT_BYEKAN);

            TextView tvInformationTitle = (TextView) view.findViewById(R.id.tvInformationTitle);
            tvInformationTitle.setTypeface(BaseActivity.FONT_BYEKAN);
            TextView tvLastMachesTitle = (TextView) view.findViewById(R.id.tvLastMachesTitle);
            tvLastMachesTitle.setTypeface(BaseActivity.FONT_BYEKAN);

            if (teams != null) {
                try {
                    tvErrorData.setVisibility(View.GONE);
                    lstInfo.setVisibility(View.VISIBLE);

                    JSONObject jData = new JSONObject(teams.getData());
                    JSONObject jDetail = jData.getJSONObject(DETAILS);
                    JSONArray jGenInfo = jDetail.getJSONArray(GEN_INFO);

                    JSONArray jMatches = jDetail.getJSONArray(MATCHES);
                    String NameTeam1 = jData.getString(NAME);
                    String Logo = ProjectInfo.URL_LOGO_TEAMS + jData.getString(LOGO);

                    tvTeamName.setText(NameTeam1);

                    // Loads the team logo into the header. The gray shield icon shows while
                    // loading and if the load fails, and tag(mContext) groups this request with
                    // the other requests tagged by the same activity.
                    Picasso.with(mContext).load(Logo)
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgTeamLogo);

                    // Each gen_info entry is a two-element array: index 0 is the title and index 1
                    // the value. A shorter entry throws, and the tab ends in its error state.
                    JSONArray jobj;
                    ArrayList<InfoTeam> array = new ArrayList<InfoTeam>();
                    for (int i = 0; i < jGenInfo.length(); i++) {
                        jobj = jGenInfo.getJSONArray(i);
                        InfoTeam info = new InfoTeam();
                        info.setTitle(jobj.getString(0));
                        info.setValue(jobj.getString(1));
                        array.add(info);
                    }

                    InfoAdapter adapter = new InfoAdapter(getActivity(), array);
                    lstInfo.setAdapter(adapter);

                    JSONObject jMobj;
                    ArrayList<Matches> mArray = new ArrayList<Matches>();
                    // Walks matches from the last entry back to the first, keeping finished ones
                    // only. count runs 1 to 5, and the break fires when a match is added while
                    // count is 5. With seven finished matches, the last five in array order are
                    // kept, the last one first.
                    int count = 1;
                    for (int i = jMatches.length() - 1; i >= 0; i--) {
                        jMobj = jMatches.getJSONObject(i);
                        // Only finished matches count toward the five.
                        if (jMobj.getBoolean(FINISHED)) {
                            Matches matches = new Matches();
                            matches.setId(jMobj.getInt(ID));
                            matches.setDate(jMobj.getString(DATE));
                            matches.setFinished(jMobj.getBoolean(FINISHED));
                            matches.setHome(jMobj.getBoolean(HOME_GAME));
                            matches.setTeam1(NameTeam1);
                            matches.setTeam2(jMobj.getString(OPPENET_TEAM));
                            matches.setLogo1(Logo);
                            matches.setLogo2(ProjectInfo.URL_LOGO_TEAMS + jMobj.getString(OPPENET_TEAM_LOGO));
                            matches.setRes1(jMobj.getString(TEAM_POINT));
                            matches.setRes2(jMobj.getString(OPPENET_POINT));
                            matches.setStadium(jMobj.getString(STADIUM));
                            matches.setStart_time(jMobj.getString(START_TIME));
                            matches.setWeek(jMobj.getString(WEEK));
                            mArray.add(matches);
                            if (count < 5) {
                                count++;
                            } else {
                                break;
                            }
                        }
                    }
                    // Attached only after the loop, so the recent-matches list is either complete
                    // or, after a throw, never set.
                    LastMatchesAdapter mAdapter = new LastMatchesAdapter(getActivity(), mArray);
                    lstLastMatches.setAdapter(mAdapter);
                } catch (Exception e) {
                    Log.e("Faild Detail Team Info", e.getMessage());
                    tvErrorData.setText(getActivity().getString(R.string.MessageErrorData));
                    tvErrorData.setVisibility(View.VISIBLE);
                    lstInfo.setVisibility(View.GONE);
                }
            } else {
                tvErrorData.setText(getActivity().getString(R.string.MessageDontExistDetailTeam));
                tvErrorData.setVisibility(View.VISIBLE);
                lstInfo.setVisibility(View.GONE);
            }
        }//end Info

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are saved together, so onCreate restores them as a pair under the page-key
        // check.
        outState.putInt(KEY_CONTENT, this._PAGEID);
        outState.putLong("TeamId", this._mTeamId);
    }

    /**
     * Adapter for the full match list. Each match gets one item_list_matches row, and rows are
     * reused through a ViewHolder stored in the row's tag.
     */
    private class MatchesAdapter extends ArrayAdapter<Matches> {
        private ArrayList<Matches> lst = new ArrayList<>();
        private LayoutInflater inflater = null;
        private final Activity context;

        public MatchesAdapter(Activity context, ArrayList<Matches> lst) {
            // The simple_list_item_1 resource passed to super is not used for rows, because
            // getView inflates its own layout.
            super(context, android.R.layout.simple_list_item_1, lst);
            this.context = context;
            this.lst = lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Matches item = getItem(position);
            ViewHolder holder;

            // A null convertView means there is no recycled row, so a new one is inflated and
            // given a holder. Otherwise the holder stored in the tag supplies the cached views.
            if (convertView == null) {
                inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_list_matches, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // fill data
            holder.Populate(item);

            return rowView;
        }

        /**
         * Caches the row's view lookups and applies the custom typeface to its text fields once,
         * when the row is created rather than on every bind.
         */
        private class ViewHolder {
            private TextView tvWeek, tvDate, tvTeamName1, tvTeamName2, tvRes1, tvTime, tvStadium;
            private ImageView imgLogo1, imgLogo2, imgHome;

            public ViewHolder(View view) {
                tvWeek = (TextView) view.findViewById(R.id.tvWeek);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvTeamName1 = (TextView) view.findViewById(R.id.lblTeam1);
                tvTeamName2 = (TextView) view.findViewById(R.id.lblTeam2);
                tvRes1 = (TextView) view.findViewById(R.id.lblResult);
                tvTime = (TextView) view.findViewById(R.id.lblTime);
                imgLogo1 = (ImageView) view.findViewById(R.id.imgTeam1);
                imgLogo2 = (ImageView) view.findViewById(R.id.imgTeam2);
                imgHome = (ImageView) view.findViewById(R.id.imgHome);
                tvStadium = (TextView) view.findViewById(R.id.tvStadium);
                tvStadium.setTypeface(BaseActivity.FONT_BYEKAN);
                tvWeek.setTypeface(BaseActivity.FONT_BYEKAN);
                tvDate.setTypeface(BaseActivity.FONT_BYEKAN);
                tvTeamName1.setTypeface(BaseActivity.FONT_BYEKAN);
                tvTeamName2.setTypeface(BaseActivity.FONT_BYEKAN);
            }

            /**
             * For a home game the team goes on the left; otherwise the opponent goes there, and
             * names, logos and score swap to match. For example, an away match with team_point "2"
             * and opponent_point "1" shows the opponent first and "1-2". An unfinished match shows
             * "?-?".
             */
            public void Populate(Matches item) {

                tvWeek.setText(item.getWeek());
                tvDate.setText(item.getDate());
                tvTime.setText(item.getStart_time());
                // Clears the logos left on a recycled row before the new image loads start.
                imgLogo1.setImageBitmap(null);
                imgLogo2.setImageBitmap(null);
                tvStadium.setText(item.getStadium());
                // The home icon drawable is rebuilt on every bind but is visible only for home
                // games.
                imgHome.setImageDrawable(new IconicsDrawable(mContext,
                        FontAwesome.Icon.faw_home)
                        .sizeDp(20)
                        .color(getResources().getColor(R.color.color_Primary)));
                if (item.getHome()) {
                    tvTeamName1.setText(item.getTeam1());
                    tvTeamName2.setText(item.getTeam2());
                    if (item.getFinished()) {
                        tvRes1.setText(item.getRes1() + "-" + item.getRes2());
                    } else {
                        tvRes1.setText("?-?");
                    }
                    imgHome.setVisibility(View.VISIBLE);

                    Picasso.with(mContext).load(item.getLogo1())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo1);

                    Picasso.with(mContext).load(item.getLogo2())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo2);
                } else {
                    tvTeamName1.setText(item.getTeam2());
                    tvTeamName2.setText(item.getTeam1());
                    if (item.getFinished()) {
                        tvRes1.setText(item.getRes2() + "-" + item.getRes1());
                    } else {
                        tvRes1.setText("?-?");
                    }
                    imgHome.setVisibility(View.GONE);

                    Picasso.with(mContext).load(item.getLogo2())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo1);

                    Picasso.with(mContext).load(item.getLogo1())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo2);
                }
            }
        }
    }//end MatchesAdapter

    /**
     * Compact row adapter for the info tab's recent matches, showing only names, score and logos.
     * The only list this class gives it holds finished matches, so its "?-?" text is not reached
     * from there.
     */
    private class LastMatchesAdapter extends ArrayAdapter<Matches> {
        private ArrayList<Matches> lst = new ArrayList<>();
        private LayoutInflater inflater = null;
        private final Activity context;

        public LastMatchesAdapter(Activity context, ArrayList<Matches> lst) {
            super(context, android.R.layout.simple_list_item_1, lst);
            this.context = context;
            this.lst = lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Matches item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_list_simple_match, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // fill data
            holder.Populate(item);

            return rowView;
        }

        private class ViewHolder {
            private TextView tvTeamName1, tvTeamName2, tvRes1;
            private ImageView imgLogo1, imgLogo2;

            public ViewHolder(View view) {
                tvTeamName1 = (TextView) view.findViewById(R.id.lblTeam1);
                tvTeamName2 = (TextView) view.findViewById(R.id.lblTeam2);
                tvRes1 = (TextView) view.findViewById(R.id.lblResult);
                imgLogo1 = (ImageView) view.findViewById(R.id.imgTeam1);
                imgLogo2 = (ImageView) view.findViewById(R.id.imgTeam2);
                tvTeamName1.setTypeface(BaseActivity.FONT_BYEKAN);
                tvTeamName2.setTypeface(BaseActivity.FONT_BYEKAN);
            }

            /**
             * Same side swap as the full match rows: a home game keeps the team on the left, and
             * an away game puts the opponent on the left with the score reversed.
             */
            public void Populate(Matches item) {
                imgLogo1.setImageBitmap(null);
                imgLogo2.setImageBitmap(null);
                if (item.getHome()) {
                    tvTeamName1.setText(item.getTeam1());
                    tvTeamName2.setText(item.getTeam2());
                    if (item.getFinished()) {
                        tvRes1.setText(item.getRes1() + "-" + item.getRes2());
                    } else {
                        tvRes1.setText("?-?");
                    }

                    Picasso.with(mContext).load(item.getLogo1())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo1);

                    Picasso.with(mContext).load(item.getLogo2())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo2);
                } else {
                    tvTeamName1.setText(item.getTeam2());
                    tvTeamName2.setText(item.getTeam1());
                    if (item.getFinished()) {
                        tvRes1.setText(item.getRes2() + "-" + item.getRes1());
                    } else {
                        tvRes1.setText("?-?");
                    }

                    Picasso.with(mContext).load(item.getLogo2())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo1);

                    Picasso.with(mContext).load(item.getLogo1())
                            .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                            .tag(mContext)
                            .into(imgLogo2);
                }
            }
        }
    }//end LastMatchesAdapter

    /**
     * Per-role stat rows. Each count is shown as the string parsed from the JSON; the summing
     * happens only in the fragment's summary row.
     */
    private class StatsAdapter extends ArrayAdapter<Stats> {

        private LayoutInflater inflater = null;
        private final Activity context;

        public StatsAdapter(Activity context, ArrayList<Stats> lst) {
            super(context, android.R.layout.simple_list_item_1, lst);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Stats item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                inflater = getActivity().getLayoutInflater();
                // Same layout as the fragment's summary row, so totals and per-role rows line up
                // visually.
                rowView = inflater.inflate(R.layout.item_list_stats, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // fill data
            holder.Populate(item);

            return rowView;
        }

        private class ViewHolder {

            private TextView tvRole, tvCountYellowCard, tvCountRedCard, tvCountGoals;
            private ImageView imgGoal, imgStats;

            public ViewHolder(View view) {
                tvRole = (TextView) view.findViewById(R.id.tvRole);
                tvCountYellowCard = (TextView) view.findViewById(R.id.tvCountYellowCard);
                tvCountRedCard = (TextView) view.findViewById(R.id.tvCountRedCard);
                tvCountGoals = (TextView) view.findViewById(R.id.tvCountGoal);
                imgGoal = (ImageView) view.findViewById(R.id.imgGoal);
                tvRole.setTypeface(BaseActivity.FONT_BYEKAN);
                imgStats = (ImageView) view.findViewById(R.id.imgStats);
            }

            public void Populate(Stats item) {
                tvRole.setText(item.getRoles());
                tvCountYellowCard.setText(item.getConutYellowCard());
                tvCountRedCard.setText(item.getCountRedCard());
                tvCountGoals.setText(item.getCountgoals());

                // Both icons are rebuilt on every bind, matching the summary row's gray 19dp
                // icons.
                imgGoal.setImageDrawable(new IconicsDrawable(mContext, Ionicons.Icon.ion_ios_football).color(Color.GRAY).sizeDp(19));
                imgStats.setImageDrawable(new IconicsDrawable(mContext, Ionicons.Icon.ion_tshirt).color(Color.GRAY).sizeDp(19));

            }
        }
    }//end StatsAdapter

    /**
     * Two-column rows built from the gen_info title and value pairs.
     */
    private class InfoAdapter extends ArrayAdapter<InfoTeam> {

        private LayoutInflater inflater = null;
        private final Activity context;

        public InfoAdapter(Activity context, ArrayList<InfoTeam> lst) {
            super(context, android.R.layout.simple_list_item_1, lst);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            InfoTeam item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_list_info, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // fill data
            holder.Populate(item);

            return rowView;
        }

        private class ViewHolder {

            private TextView tvTitle, tvValue;

            public ViewHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvValue = (TextView) view.findViewById(R.id.tvValue);
                // A TextView must be selected for a marquee ellipsize to scroll, so long values
                // can scroll if the layout sets that ellipsize mode.
                tvValue.setSelected(true);
                tvTitle.setTypeface(BaseActivity.FONT_BYEKAN);
                tvValue.setTypeface(BaseActivity.FONT_BYEKAN);
            }

            public void Populate(InfoTeam item) {
                tvTitle.setText(item.getTitle());
                tvValue.setText(item.getValue());
            }
        }
    }//end InfoAdapter

    /**
     * Plain BaseAdapter for one role's player grid. Its own mContext field is the context passed
     * in, and it shadows the fragment's field of the same name inside this class.
     */
    private class PlayerAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<Players> arrayDetail;

        public PlayerAdapter(Context context, ArrayList<Players> list) {
            mContext = context;
            arrayDetail = list;
        }

        @Override
        public int getCount() {
            return arrayDetail.size();
        }

        @Override
        public Players getItem(int position) {
            return arrayDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every position; nothing in this class looks players up by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Players item = getItem(position);
            ViewHolder holder;
            if (view == null) {
                // A new grid cell is inflated only when no recycled view is given, and its holder
                // is stored in the tag for reuse.
                view = getActivity().getLayoutInflater().inflate(R.layout.item_grid_players, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // fill data
            holder.Populate(item);
            return view;
        }

        private class ViewHolder {
            private ImageView imgPlayer;
            private TextView tvName;
            private Target target;

            public ViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.tvName);
                imgPlayer = (ImageView) view.findViewById(R.id.imgPlayer);
                tvName.setTypeface(BaseActivity.FONT_BYEKAN);
                // Selected so the name can marquee-scroll if the layout enables it.
                tvName.setSelected(true);
            }

            public void Populate(Players item) {
                tvName.setText(item.getName());

                // This Target ignores the drawable Picasso hands it. It shows the blank avatar
                // both while loading and on failure, so the shield placeholder and error drawables
                // given below never reach imgPlayer.
                // Picasso holds its target only weakly, so the holder keeps it; reusing it for
                // the cell's next photo also cancels the load of the photo before.
                if (target == null) target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        imgPlayer.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        imgPlayer.setImageResource(R.drawable.img_default_blank_avatar);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        imgPlayer.setImageResource(R.drawable.img_default_blank_avatar);
                    }
                };

                // The photo value is used as the full URL, unlike team logos, which are prefixed
                // with the base URL.
                Picasso.with(mContext).load(item.getPhoto())
                        .placeholder(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                        .error(new IconicsDrawable(mContext, FontAwesome.Icon.faw_shield).sizeDp(40).color(mContext.getResources().getColor(R.color.default_gray_icon)))
                        .tag(mContext)
                        .into(target);

            }
        }
    }//end PlayerAdapter
}
