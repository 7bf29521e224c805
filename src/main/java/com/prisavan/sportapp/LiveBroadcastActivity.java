/*
 * Shows a list of live TV channels read from a cached JSON reply and refreshes it from the TV
 * service. onCreate fills the list from the cache when one exists and starts AsyncCustomIRIB when
 * online. The task saves a valid reply to the cache, and its onPostExecute clears list and calls
 * initData, which rebuilds AdapterList from the fresh cache. Tapping a row reads the channel's
 * broadcast URLs and either plays the single one or lets the user pick; runChannel hands the URL
 * to an external player or opens DialogPlayerActivity. LoadingView covers the screen while there
 * is nothing to show, and the toolbar refresh item repeats the fetch.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As the loading view's listener, this activity receives Refresh through InActivity.
 */
public class LiveBroadcastActivity extends BaseActivity implements InActivity {

    /**
     * Parsed channel objects, shared by parseData, initData, the adapter built on this same list,
     * and the row click handlers, which look items up by position at tap time.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

    private LoadingView loadingview;
    private Context mContext;
    private Activity mActivity;
    private AsyncCustomIRIB asyncCustomIRIB;
    private ListView lstChannels;
    /**
     * True while btnTv shows the animated noise image; TvOn and TvOff set it, and the button's
     * click toggles between them.
     */
    private boolean TvStatus = false;
    private ImageButton btnTv;
    private ImageButton btnBall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(R.layout.activity_live_broadcast);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        initialise();


        // With no cache, the loading view covers the screen and shows SHOW_ALLBUTTON offline or
        // fetches. With a cache, the cached list shows at once and is refreshed in the background
        // when online.
        if (!Cache.IsCheckCache(mContext, ProjectInfo.TVPROGRAM)) {
            loadingview.setVisibility(View.VISIBLE);
            if (!loadingview.checkInternetConnection()) {
                loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
            } else {
                asyncCustomIRIB = new AsyncCustomIRIB();
                executeAsyncTask(asyncCustomIRIB);
            }
        } else {
            initData();
            if (loadingview.checkInternetConnection()) {
                asyncCustomIRIB = new AsyncCustomIRIB();
                executeAsyncTask(asyncCustomIRIB);
            }
        }

        loadingview.setLoadingListener(this);
        // The TV button starts out animated each time the screen is created.
        TvOn();


        btnTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TvStatus)
                    TvOn();
                else
                    TvOff();
            }
        });

        btnBall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateAnimation _tAnim;
                // Starts the ball 40 px above its place and drops it back with a bounce over one
                // second; x stays at 0.
                _tAnim = new TranslateAnimation(0.0f, 0.0f, -40.0f, 0.0f);
                _tAnim.setInterpolator(new BounceInterpolator());
                _tAnim.setDuration(1000);
                btnBall.startAnimation(_tAnim);
            }
        });
    }

    private void initialise() {
        loadingview = (LoadingView) findViewById(R.id.loading_frame);
        btnBall = (ImageButton) findViewById(R.id.btnBall);
        btnTv = (ImageButton) findViewById(R.id.btnTv);
        lstChannels = (ListView) findViewById(R.id.lstChannels);

    }

    /**
     * The cache is read only when the list is empty. After a fetch, onPostExecute empties the list
     * so that it is refilled from the fresh cache. Missing or unparsable cache leaves the list
     * empty and sets no adapter.
     */
    public void initData() {
        if (list.size() == 0) {
            String json = Cache.GetDataCache(mContext, ProjectInfo.TVPROGRAM);
            parseData(json);
        }

        if (list.size() > 0) {
            AdapterList adapter = new AdapterList(mActivity, list);
            lstChannels.setAdapter(adapter);
        }

    }

    public void runChannel(String Url) {
        ServiceTools service = new ServiceTools(mContext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without a suitable video player, open the player dialog instead.
        if (service.checkPlayer())
            intent.setData(Uri.parse(Url));
        else
            intent = new Intent(this, DialogPlayerActivity.class);
        // The player-dialog intent carries no URL; only the ACTION_VIEW intent receives it.
        startActivity(intent);
    }

    /**
     * Expects an object whose TAG_CONTENT object holds a "tvLive" array. list is cleared only
     * after both lookups succeed, so malformed JSON keeps the previous list, and a bad element
     * mid-array leaves the elements before it.
     */
    public void parseData(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray jArray = jObj.getJSONObject(TAG_CONTENT).getJSONArray("tvLive");
            list.clear();
            for (int i = 0; i < jArray.length(); i++) {
                // Each element is read as text and parsed again, so both nested objects and
                // strings holding JSON are accepted.
                String Data = jArray.getString(i);
                JSONObject object = new JSONObject(Data);
                list.add(object);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one onOptionsItemSelected treats as refresh.
        menu.add(0, 0, 0, R.string.Refrash)
                .setIcon(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(19))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case 0:
                // Refresh from the menu: offline shows the loading view's all-buttons state, while
                // online shows the loading view and fetches; onPostExecute hides the view again on
                // success.
                if (!loadingview.checkInternetConnection()) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
                } else {
                    loadingview.setVisibility(View.VISIBLE);
                    asyncCustomIRIB = new AsyncCustomIRIB();
                    executeAsyncTask(asyncCustomIRIB);
                }
                break;
            case android.R.id.home:
                finish();

                break;
        }
        return true;
    }

    public void TvOn() {
        ImageButton tv = (ImageButton) findViewById(R.id.btnTv);
        tv.setImageResource(R.drawable.gif_tv_noise);
        // gif_tv_noise must be a frame-animation drawable for this cast. The start is posted to
        // the button's queue so the animation begins once the view is attached, because a start
        // made in onCreate itself may not play.
        final AnimationDrawable frameAnimation = (AnimationDrawable) tv.getDrawable();

        tv.post(new Runnable() {
            public void run() {
                frameAnimation.start();
            }
        });

        TvStatus = true;
    }

    public void TvOff() {
        ((ImageButton) findViewById(R.id.btnTv)).setImageResource(R.drawable.tv_off);
        TvStatus = false;
    }

    @Override
    public void Refresh() {
        asyncCustomIRIB = new AsyncCustomIRIB();
        // Unlike the other fetch paths, this calls execute() directly and leaves the loading view
        // as it is until onPostExecute.
        asyncCustomIRIB.execute();
    }

    public class AdapterList extends ArrayAdapter<JSONObject> {
        private final Activity mActivity;


        public AdapterList(Activity mActivity, ArrayList<JSONObject> array) {
            super(mActivity, android.R.layout.simple_list_item_1, array);
            // Kept for its layout inflater in getView.
            this.mActivity = mActivity;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowview = convertView;
            final JSONObject item = this.getItem(position);

            Holder holder;
            // Rows are inflated only when no recycled view is offered. The Holder is kept in the
            // tag so recycled rows skip the view lookups.
            if (rowview == null) {
                rowview = mActivity.getLayoutInflater().inflate(
                        R.layout.item_list_live_broadcast, null, false);
                holder = new Holder(rowview);


                rowview.setTag(holder);
            } else {
                holder = (Holder) rowview.getTag();
            }

            // Every bind re-sets the text, the image and the click listener, so a recycled row
            // shows only the current item.
            holder.Populate(position, item);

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

        private class Holder {
            private TextView tvTitle;
            private ImageView imgLogo;
            private LinearLayout btnItem;

            public Holder(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
                // Applied once per inflated row, not on each bind.
                tvTitle.setTypeface(FONT_BYEKAN);
                btnItem = (LinearLayout) v.findViewById(R.id.btnItem);
            }

            /**
             * The name and logo URL are read each on its own; a missing one stays an empty string.
             * The TV icon shows while the logo loads, if it fails, and when there is no logo URL.
             */
            public void Populate(final int pos, JSONObject item) {
                String name = "";
                String url = "";
                try {
                    name = item.optString("name");
                    url = item.optString("logoUrl");
                } catch (Exception e) {
                }

                tvTitle.setText(name);
                Picasso.with(mContext)
                        .load(url.isEmpty() ? null : url)
                        .placeholder(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_live_tv).sizeDp(22).color(mContext.getResources().getColor(android.R.color.white)))
                        .error(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_live_tv).sizeDp(22).color(mContext.getResources().getColor(android.R.color.white)))
                        .into(imgLogo);

                btnItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The item is fetched again from list by position when tapped, so a
                            // list refilled since the bind gives the current entry at that
                            // position. Each broadcast entry needs "url" and "title", and any
                            // missing key or bad JSON ends the tap silently in the catch below.
                            JSONObject object = list.get(pos);
                            JSONArray jArray = object.getJSONArray("liveBroadcastUrls");
                            final ArrayList<String> titles = new ArrayList<String>();
                            final ArrayList<String> urls = new ArrayList<String>();

                            for (int i = 0; i < jArray.length(); i++) {
                                String Data = jArray.getString(i);
                                JSONObject jObj = new JSONObject(Data);
                                urls.add(jObj.getString("url"));
                                titles.add(jObj.getString("title"));
                            }

                            String[] items = titles.toArray(new String[titles.size()]);
                            // One URL plays at once, several open a chooser, and an empty array
                            // does nothing. With titles ["HD","SD"], choosing the second row plays
                            // urls.get(1).
                            if (items.length == 1)
                                runChannel(urls.get(0));
                            else if (items.length > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LiveBroadcastActivity.this);
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int pos) {
                                                // This pos is the dialog's chosen index, which
                                                // shadows the row position. titles and urls share
                                                // indexes because both were filled in the same loop.
                                                runChannel(urls.get(pos));
                                            }
                                        }
                                );
                                builder.show();
                            }
                        } catch (Exception e) {
                        }


                    }
                });
            }
        }
    }

    public class AsyncCustomIRIB extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            // An empty ContentValues is passed, so this code adds no request parameters.
            ContentValues values = new ContentValues();
            String json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_TV, true);
            try {

                // Any reply other than the literal "null" that holds the channel array is cached
                // and counts as success; another throws here and the last cache stays. The list is
                // refilled from it in onPostExecute, on the UI thread its adapter runs on.
                if (!json.equals("null")) {
                    // Parsed only to check the shape; the result is discarded, and the raw reply
                    // string is what gets cached.
                    new JSONObject(json).getJSONObject(TAG_CONTENT).getJSONArray("tvLive");
                    Cache.SaveCache(mContext, ProjectInfo.TVPROGRAM, json);
                    status = true;
                }
            } catch (Exception e) {
                // Only logs; status stays false, so onPostExecute shows the retry state.
                Log.e("TAG Error Connect", e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the loading view stays up with SHOW_RETRY. On success the list is refilled
            // from the cache, the adapter rebuilt and the view hidden.
            if (!result)
                loadingview.Show(ProjectInfo.SHOW_RETRY);
            else if (result) {
                // Clearing is needed because initData reads the cache only into an empty list.
                list.clear();
                initData();
                loadingview.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);
        AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
