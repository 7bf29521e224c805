/*
 * Polls the live-scores URL in the background, compares each freshly fetched match with the copy
 * kept in the cache, and raises a notification when a watched match kicks off or its score
 * changes. onHandleIntent runs the inner task's doInBackground and then onPostExecute directly, in
 * that order. The first step parses both the fetched and the cached JSON into LiveScores lists and
 * compares them. The second saves the fetched JSON as the new cache. The ctx and json fields carry
 * state from the first step to the second, so the cache is written only after the comparison has
 * read the old copy.
 */
package com.prisavan.sportapp.common;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.DetailLiveScoreActivity;
import com.prisavan.sportapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIntentService extends IntentService {
	/**
	 * Set at the start of doInBackground and read by onPostExecute, so onPostExecute must not run
	 * first.
	 */
	private Context ctx;

	public MyIntentService() {
		super("MyNameIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The task's steps run here, on the service's worker thread, so the service stops only
		// once the poll and its cache save are done.
		AsyncGetData asyncGetData = new AsyncGetData();
		asyncGetData.onPostExecute(asyncGetData.doInBackground());

	}

	/**
	 * onHandleIntent calls the two steps itself, not through execute, so onPreExecute is not part
	 * of that path.
	 */
	public class AsyncGetData extends AsyncTask<String, String, Boolean> {
		/**
		 * Holds the fetched body. The text "null" is both its start value and the value taken to
		 * mean no data, and onPostExecute saves it only when it differs.
		 */
		String json = "null";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			try {
				Log.e("service", "test");
				ctx = getApplicationContext();
				List<LiveScores> lstTeamsIn = new ArrayList<LiveScores>();
				List<LiveScores> lstTeamsCache = new ArrayList<LiveScores>();
				ContentValues values = new ContentValues();
				// Fetches with empty parameters, and the result is compared below with "null" to
				// decide whether to go on.
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_LIVES_SCORES, true);
				// When the fetch gives "null", the comparison is skipped and the cache keeps the
				// last scores.
				if (!json.equals("null")) {
					Log.e("service", "json");
					try {
						// The body is an object whose values are arrays of match objects. The loop
						// walks the keys as many times as there are names and flattens every array
						// into lstTeamsIn.
						JSONObject jsonObjectIN = new JSONObject(json);
						JSONArray TagNameIN = jsonObjectIN.names();
						java.util.Iterator<String> iter = jsonObjectIN.keys();
						lstTeamsIn.clear();
						for (int i = 0; i < TagNameIN.length(); i++) {
							String key = iter.next();
							Object valueEN = jsonObjectIN.get(key);
							JSONArray josnArrayEN = new JSONArray(valueEN.toString());
							for (int j = 0; j < josnArrayEN.length(); j++) {
								JSONObject objJsonEN = josnArrayEN.getJSONObject(j);
								LiveScores item = new LiveScores();
								item.setId(objJsonEN.getString(BaseActivity.TAG_ID));
								item.setTeam1(objJsonEN.getString(BaseActivity.TAG_TEAM1));
								item.setTeam2(objJsonEN.getString(BaseActivity.TAG_TEAM2));
								item.setResult(objJsonEN.getString(BaseActivity.TAG_RESULT));
								// The result must look like "a-b". A match whose result has no
								// hyphen is skipped, and the matches after it are still read.
								String[] Result = objJsonEN.getString(BaseActivity.TAG_RESULT).trim().split("-");
								if (Result.length < 2)
									continue;
								item.setResult1(Result[0].trim());
								item.setResult2(Result[1].trim());
								item.setStatus(objJsonEN.getString(BaseActivity.TAG_STATUS));
								lstTeamsIn.add(item);
							}
						}
					} catch (Exception ex) {
						Log.e("Internet", ex.toString());
					}

					try {
						// The cached copy is parsed the same way, so the two lists can be matched
						// by id.
						String valDataJsonCache = Cache.GetDataCache(ctx, ProjectInfo.LIVE_SCORES);
						JSONObject jsonObjectCache = new JSONObject(valDataJsonCache);
						JSONArray TagNameCache = jsonObjectCache.names();
						java.util.Iterator<String> iter = jsonObjectCache.keys();
						lstTeamsCache.clear();
						for (int i = 0; i < TagNameCache.length(); i++) {
							String key = iter.next();
							Object valueCache = jsonObjectCache.get(key);
							JSONArray josnArrayCache = new JSONArray(valueCache.toString());
							for (int j = 0; j < josnArrayCache.length(); j++) {
								JSONObject objJsonCache = josnArrayCache.getJSONObject(j);
								LiveScores item = new LiveScores();
								item.setId(objJsonCache.getString(BaseActivity.TAG_ID));
								item.setTeam1(objJsonCache.getString(BaseActivity.TAG_TEAM1));
								item.setTeam2(objJsonCache.getString(BaseActivity.TAG_TEAM2));
								item.setResult(objJsonCache.getString(BaseActivity.TAG_RESULT));
								String[] Result = objJsonCache.getString(BaseActivity.TAG_RESULT).trim().split("-");
								if (Result.length < 2)
									continue;
								item.setResult1(Result[0].trim());
								item.setResult2(Result[1].trim());
								item.setStatus(objJsonCache.getString(BaseActivity.TAG_STATUS));
								lstTeamsCache.add(item);
							}
						}

					} catch (Exception ex) {
						// If the cached text cannot be parsed, lstTeamsCache stays empty or
						// partial. Fetched matches then find no partner and raise no notice, and
						// the fresh JSON still replaces the cache.
						Log.e("Cache", ex.toString());
					}
					// Each fetched match is checked against every cached match with the same id,
					// and only when Cache.GetMapDataCache returns true for that id under
					// ID_LIST_LIVE.
					for (int i = 0; i < lstTeamsIn.size(); i++) {
						for (int j = 0; j < lstTeamsCache.size(); j++) {
							if (lstTeamsIn.get(i).getId().equals(lstTeamsCache.get(j).getId())) {
								boolean IsAddNotedIDi = Cache.GetMapDataCache(ctx, ProjectInfo.ID_LIST_LIVE, lstTeamsIn
										.get(i).getId());
								if (IsAddNotedIDi) {
									// Kick-off notice: the cached status was "n", and the new
									// status contains the R.string.min text with its second
									// space-separated word equal to one of min1 to min5.
									if (lstTeamsCache.get(j).getStatus().equals("n")
											&& lstTeamsIn.get(i).getStatus().contains(getString(R.string.min))) {
										String[] min = lstTeamsIn.get(i).getStatus().split(" ");
										if (min[1].trim().equals(getString(R.string.min1))
												|| min[1].trim().equals(getString(R.string.min2))
												|| min[1].trim().equals(getString(R.string.min3))
												|| min[1].trim().equals(getString(R.string.min4))
												|| min[1].trim().equals(getString(R.string.min5))) {
											// Shows both teams with the current score, e.g. Team1
											// on 0 and Team2 on 0 gives "Team1  0:0  Team2".
											String result = lstTeamsIn.get(i).getTeam1() + "  "
													+ lstTeamsIn.get(i).getResult1() + ":"
													+ lstTeamsIn.get(i).getResult2() + "  "
													+ lstTeamsIn.get(i).getTeam2();
											NotificationData notification = new NotificationData(ctx);
											notification.SetNotification(R.drawable.ic_notification_whistle,
													ctx.getString(R.string.GameStart), result,
													DetailLiveScoreActivity.class, Integer.valueOf(lstTeamsIn.get(i)
															.getId()), "", R.raw.whistle);
										}
									}
									// Goal notice: the match is not "n", at least one score is
									// nonzero, and the result text differs from the cached one. A
									// score that is not a whole number makes Integer.valueOf
									// throw, and the outer catch then leaves status false, so the
									// cache is not saved.
									if (!lstTeamsIn.get(i).getStatus().equals("n")
											&& (Integer.valueOf(lstTeamsIn.get(i).getResult1()) != 0 || Integer
													.valueOf(lstTeamsIn.get(i).getResult2()) != 0)) {
										if (!lstTeamsIn.get(i).getResult().equals(lstTeamsCache.get(j).getResult())) {
											String title;
											if (lstTeamsIn.get(i).getStatus().equals("n")) {
												title = ctx.getString(R.string.DontPlay);
											} else
												title = lstTeamsIn.get(i).getStatus();
											String result = "";
											// The team whose score changed is put in brackets.
											// E.g. cached "1-0" and new "2-0" change result1 and
											// give "Team2  0 : 2  (Team1)". If neither half
											// changed, the text stays empty.
											if (!lstTeamsIn.get(i).getResult1().equals(lstTeamsCache.get(j).getResult1())) {
												result = lstTeamsIn.get(i).getTeam2() + "  "
														+ lstTeamsIn.get(i).getResult2() + " : " + lstTeamsIn.get(i).getResult1() + "  "
														+ "(" + lstTeamsIn.get(i).getTeam1() + ")";
											} else if (!lstTeamsIn.get(i).getResult2()
													.equals(lstTeamsCache.get(j).getResult2())) {
												result = "(" + lstTeamsIn.get(i).getTeam2() + ")"+"  " + lstTeamsIn.get(i).getResult2()
														+ " : " + lstTeamsIn.get(i).getResult1() + "  "
														+ lstTeamsIn.get(i).getTeam1();
											}
											NotificationData notification = new NotificationData(ctx);
											// The match id is also the notification id, so a later
											// notice for the same match replaces the earlier one.
											notification.SetNotification(R.drawable.ic_notification_ball, title, result,
													DetailLiveScoreActivity.class, Integer.valueOf(lstTeamsIn.get(i).getId()), "", R.raw.goal);
										}
									}
								}

							}
						}
					}
				}
				// Reached only if nothing threw outside the two inner catches, and onPostExecute
				// saves the cache only when this is true.
				status = true;
			} catch (Exception ex) {
				Log.e("service", ex.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			if (status && !json.equals("null")) {
				Cache.SaveCache(ctx, ProjectInfo.LIVE_SCORES, json);
			}
		}

	}

}
