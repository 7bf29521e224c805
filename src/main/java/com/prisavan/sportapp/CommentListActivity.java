/*
 * Shows a paged list of comments for one sub-section, whose id arrives in the launching intent. A
 * logged-in user can post a comment or report one, and posts are screened against a cached list of
 * banned words. onCreate wires the views and starts FetchDataAsync for page 0 and OperationsAsyc
 * for the banned words; showInformation parses each page. Later pages flow through
 * CommentAdapter's cacheInBackground and onItemsReady. Much of the state lives in static fields
 * shared with the static dialog, OperationsAsyc and ParseJson, so onCreate, onResume and
 * onBackPressed point mActivity and mContext at the live screen. Each request is built by
 * ServiceTools, encrypted by Decoder and posted through JSONParser, and a literal "null" reply
 * marks a failed fetch.
 */
package com.prisavan.sportapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.Comment;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.prisavan.sportapp.libs.TransparentPanel;
import com.prisavan.sportapp.swipelistview.SwipeListView;
import com.prisavan.sportapp.uis.MenuFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements InActivity {

	/**
	 * Request code passed to startActivityForResult for the login screen; onActivityResult acts
	 * only on results carrying this code.
	 */
	private int LOGIN_PAGE_REQUEST_CODE = 11;
	private SwipeListView lvComment;
	/**
	 * Static so the static HideLayoutPopupComment and ParseJson can reach these views without an
	 * instance.
	 */
	private static LinearLayout llComment, btnSend, btnHidPopup;
	private TextView tvComment, tvSend, tvCancel, tvSendComment;
	private static TextView tvAlertMessage;
	private static EditText txtComment;
	/**
	 * These fields share their type's name, so inside this class a bare FetchDataAsync,
	 * InsertAsync or OperationsAsyc in an expression reads the field.
	 */
	private FetchDataAsync FetchDataAsync;
	private InsertAsync InsertAsync;
	private OperationsAsyc OperationsAsyc;
	private static TransparentPanel popup;
	private static Animation animShow, animHide;
	private Bundle Extras;
	/**
	 * Public and static so the static dialog and the adapter can run the same connection check.
	 */
	public static LoadingView loadingview;
	/**
	 * Read from the intent extras under key ID and sent with every fetch and insert; it stays
	 * unchanged when the extras are missing.
	 */
	private static String SubSectionId;
	public static Context mContext;
	private ProgressBar progressBar;

	// Paging
	private static int PageNumber = 0;
	/**
	 * Number of comments asked for per page in each fetch request.
	 */
	private static int PageSize = 10;
	/**
	 * FetchDataAsync compares its page with this to tell a failed first page from a failed later
	 * one.
	 */
	private static int FirstPageNumber = 0;
	/**
	 * Copied from the server's next-page flag in showInformation; cacheInBackground starts a fetch
	 * only while it is true.
	 */
	private static boolean NextPage = false;

	// BadWords
	private static ArrayList<String> ArrayBadWords;
	/**
	 * Host for every Crouton and the marker FetchDataAsync checks to drop results meant for an
	 * older screen.
	 */
	private static Activity mActivity;

	/**
	 * The endless adapter over ArrayComment; built on the first page and set back to null when the
	 * screen is left.
	 */
	public static CommentAdapter Commentadapter = null;

	// Variable static
	private static PrisavanUserProfile Profile = new PrisavanUserProfile();
	/**
	 * Epoch millis before which a new post is refused; 0 means no wait.
	 */
	private static long TimeSend = 0;
	/**
	 * Index into ArrayComment of the row whose report button opened the dialog; the dialog reads
	 * it when the user confirms.
	 */
	private static int pos;
	/**
	 * The comment being posted: InsertAsync sends its content, and ParseJson fills in its id and
	 * time and adds it to the list on success.
	 */
	private static Comment NewComment;
	/**
	 * Backs CustomArrayAdapter, so first-page rows, later pages and newly posted comments all land
	 * in this one list.
	 */
	public static ArrayList<Comment> ArrayComment;

	/**
	 * Local tag that selects the banned-word branch in OperationsAsyc and ParseJson; it is
	 * compared, not sent to the server.
	 */
	private static String REQUEST_BADWORDS = "5";

	/**
	 * Avatar image options built in onCreate and used by every row in populate.
	 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

		mActivity = this;
		mContext = this;
		Extras = getIntent().getExtras();
		if (Extras != null) {
			SubSectionId = Extras.getString(ID);
		}

		// Avatars are cached in memory and on disk, respect EXIF rotation and fade in over 100 ms.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// Universal Loader cache
		initImageLoader(getApplicationContext());

		// Must run before loadingview and the lists are used, since it assigns them and replaces
		// the static lists with empty ones.
		Initialise();
		// PageNumber is static, so it is reset here or a new screen would continue from the page
		// an earlier one reached.
		PageNumber = 0;
		loadingview.setVisibility(View.VISIBLE);
		if (loadingview.checkInternetConnection()) {
			FetchDataAsync = new FetchDataAsync(PageNumber);
			FetchDataAsync.execute();
			// Background
			if (!Cache.IsCheckCache(mContext, ProjectInfo.BAD_WORDS)) {
				// No cached banned-word list yet, so it is fetched in the background; until it
				// arrives the list is empty and no comment is blocked.
				OperationsAsyc = new OperationsAsyc(REQUEST_BADWORDS,
						ProjectInfo.NO_ACTION, 0);
				OperationsAsyc.execute();
			} else {
				// A cached list exists, so it is loaded at once; the first argument is the cache
				// key that ParseJson reads through Cache.
				ParseJson(ProjectInfo.BAD_WORDS, REQUEST_BADWORDS,
						ProjectInfo.NO_ACTION);
				// Whole days since the cache was made; e.g. 47 hours gives 1 and keeps the cache,
				// while 48 hours gives 2 and fetches again.
				if (DifferentDay() >= 2) {
					OperationsAsyc = new OperationsAsyc(REQUEST_BADWORDS,
							ProjectInfo.NO_ACTION, 0);
					OperationsAsyc.execute();
				}
			}
		} else {
			// Offline: no fetch starts and the loading view shows all its buttons instead.
			loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
		}
		// Registers this activity as the loading view's listener, so the view can call back into
		// it, for example into Refresh.
		loadingview.setLoadingListener(this);

		// Rows can be swiped either way in choice mode.
		lvComment.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_CHOICE);
		lvComment.setSwipeActionRight(SwipeListView.SWIPE_ACTION_CHOICE);

		llComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posting needs a login; otherwise the login screen opens and onActivityResult
				// reloads the profile when it returns.
				if (getAuthentication()) {
					ShowLayoutPopupComment();
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, LOGIN_PAGE_REQUEST_CODE);
				}
			}
		});
		btnHidPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HideLayoutPopupComment();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date date = new Date();
				long Nowtime = date.getTime();
				Boolean result = false;
				// An empty field only shows a message; no request is made.
				if (txtComment.length() == 0) {
					Crouton.makeText(mActivity,
							getString(R.string.MessageFillComment),
							Style.ALERT, R.id.frame_container).show();
				} else {
					if (loadingview.checkInternetConnection()) {
						// TimeSend is one minute after the last accepted post (see getTime), so a
						// second comment within that minute is refused, as is one sent while the
						// last is still on its way. onResume resets TimeSend to 0, which lifts the
						// wait.
						if (Nowtime >= TimeSend && (InsertAsync == null
								|| InsertAsync.getStatus() == AsyncTask.Status.FINISHED)) {
							// Plain, case-sensitive substring test, so a banned word also matches
							// inside a longer word; the first hit ends the loop.
							for (String item : ArrayBadWords) {
								if (txtComment.getText().toString()
										.contains(item)) {
									result = true;
									break;
								}
							}
							if (result) {
								Crouton.makeText(mActivity,
										getString(R.string.MessageBadWord),
										Style.ALERT, R.id.frame_container)
										.show();
							} else {
								// Local copy of the new comment, shown in the list once the server
								// accepts it; its id and time come from the reply in ParseJson.
								NewComment = new Comment();
								// Newlines become spaces, so e.g. "a\nb" is sent as "a b".
								String Cmnt = txtComment.getText().toString()
										.replaceAll("\n", " ");
								NewComment.setContent(Cmnt);
								NewComment.setUsername(Profile.getUsername());
								NewComment.setWriterName(Profile.getNickname());
								NewComment.setIsPremium(Profile.isPremium());
								// A new comment starts with a zero rate, no reports and none of
								// the vote flags set.
								NewComment.setRate(0);
								NewComment.setReport(0);
								NewComment.setIsRateMinuse(false);
								NewComment.setIsRatePluse(false);
								NewComment.setIsReport(false);
								NewComment.setIsRate(false);
								NewComment.setAvatarUrl(Profile.getAvatarUrl());
								InsertAsync = new InsertAsync();
								InsertAsync.execute();
							}
						} else {
							Crouton.makeText(mActivity,
									getString(R.string.MessageCommentTime),
									Style.ALERT, R.id.frame_container).show();
						}
					} else {
						Crouton.makeText(mActivity,
								getString(R.string.MessageErrorConnect),
								Style.ALERT, R.id.frame_container).show();
					}
				}
			}
		});
	}

	/**
	 * Finds the views, applies the BYekan font and loads the popup animations; the fresh lists
	 * drop anything an earlier screen left in the static fields.
	 */
	public void Initialise() {
		lvComment = (SwipeListView) findViewById(R.id.lvComments);
		llComment = (LinearLayout) findViewById(R.id.llComment);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvComment.setTypeface(FONT_BYEKAN);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvSend.setTypeface(FONT_BYEKAN);
		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvSendComment.setTypeface(FONT_BYEKAN);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setTypeface(FONT_BYEKAN);
		tvAlertMessage = (TextView) findViewById(R.id.tvAlertMessage);
		tvAlertMessage.setTypeface(FONT_BYEKAN);
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		btnHidPopup = (LinearLayout) findViewById(R.id.btnHidepopup);
		txtComment = (EditText) findViewById(R.id.txtCommentMain);
		txtComment.setTypeface(FONT_BYEKAN);
		btnSend = (LinearLayout) findViewById(R.id.btnSend);
		loadingview = (LoadingView) findViewById(R.id.loading_frame);
		ArrayComment = new ArrayList<Comment>();
		ArrayBadWords = new ArrayList<String>();
		// The compose popup starts hidden; the comment bar is what the user taps first.
		popup.setVisibility(View.GONE);
		animShow = AnimationUtils
				.loadAnimation(CommentListActivity.this, R.anim.popup_show);
		animHide = AnimationUtils
				.loadAnimation(CommentListActivity.this, R.anim.popup_hide);
	}

	/**
	 * Slides the compose popup in while the comment bar slides out and is hidden.
	 */
	public void ShowLayoutPopupComment() {

		popup.setVisibility(View.VISIBLE);
		popup.startAnimation(animShow);
		llComment.startAnimation(animHide);
		llComment.setVisibility(View.GONE);
	}

	/**
	 * Reverses ShowLayoutPopupComment; static so ParseJson can close the popup after a successful
	 * post.
	 */
	public static void HideLayoutPopupComment() {

		popup.startAnimation(animHide);
		popup.setVisibility(View.GONE);
		llComment.setVisibility(View.VISIBLE);
		llComment.startAnimation(animShow);
	}

	/**
	 * Parses one page reply into Comment objects and hands them on, first page or later, as
	 * decided by whether a listener is given.
	 */
	private void showInformation(String json,
			final IItemsReadyListener listener) {
		final ArrayList<Comment> arrayTemp = new ArrayList<Comment>();
		// Hidden first; it is shown again only for an empty page or a parse error.
		tvAlertMessage.setVisibility(View.GONE);
		try {
			JSONObject jobject = new JSONObject(json);
			// When the server reports failure, nothing is added and NextPage and PageNumber keep
			// their values.
			Boolean success = jobject.getBoolean(TAG_SUCCESS);
			if (success) {
				JSONObject jobjectData = jobject.getJSONObject(TAG_DATA_COMMENT);
				JSONArray jArray = jobjectData.getJSONArray(TAG_COMMENTS);
				// An empty page shows the no-comments message, and on the first page an adapter
				// over the empty list is still set.
				if (jArray.length() == 0) {
					tvAlertMessage.setVisibility(View.VISIBLE);
					tvAlertMessage
							.setText(getString(R.string.MessageDontExistComment));
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jComment = jArray.getJSONObject(i);
						// one Json writer
						JSONObject jUserInfo = jComment
								.getJSONObject(TAG_USER_INFO);
						Comment comment = new Comment();
						comment.setWriterId(jUserInfo.getInt(TAG_USER_ID));
						comment.setWriterName(jUserInfo
								.getString(TAG_DISPLAY_NAME));
						comment.setUsername(jUserInfo.getString(TAG_USERTNAME));
						comment.setAvatarUrl(jUserInfo
								.getString(TAG_AVATAR_URL));
						comment.setIsPremium(jUserInfo
								.getBoolean(TAG_IS_PREMIUM));
						// one Json comment
						comment.setId(jComment.getInt(TAG_ID_COMMENT));
						comment.setContent(jComment.getString(TAG_CONTENT));
						comment.setRate(jComment.getInt(TAG_RATE_COMMENT));
						comment.setReport(jComment.getInt(TAG_REPORT));
						// The server time is in seconds and is multiplied by 1000 to millis before
						// formatting, e.g. 1500 becomes 1500000.
						comment.setTime(ServiceTools
								.ConvertTimestampToPersianFormat(
										mContext,
										jComment.getLong(TAG_TIME_COMMENT) * 1000));
						// Fetched comments start with no vote or report flags from this user.
						comment.setIsRateMinuse(false);
						comment.setIsRatePluse(false);
						comment.setIsReport(false);
						comment.setIsRate(false);
						arrayTemp.add(comment);
					}
				}
				// A later page, asked for by the adapter, goes to it. The first page (no listener)
				// builds a new adapter even when the static one outlives an earlier screen, as it
				// does after a rotation.
				if (listener != null) {
					listener.onItemsReady(arrayTemp);
				}

				// add to listview
				if (listener == null) {
					ArrayComment.addAll(arrayTemp);
					Commentadapter = new CommentAdapter(this, ArrayComment);
					Commentadapter.setRunInBackground(false);
					lvComment.setAdapter(Commentadapter);
				}
				// PageNumber moves on only when another page exists; e.g. after page 0 with the
				// flag true, the next fetch asks for page 1.
				NextPage = jobjectData.getBoolean(TAG_NEXTPAGE);
				if (NextPage) {
					PageNumber = PageNumber + 1;
				}
			}
		} catch (Exception e) {
			// Any missing key or bad JSON shows the data-error message and leaves the list as it
			// was.
			Log.e("Error", "Error Json FetchData");
			tvAlertMessage.setVisibility(View.VISIBLE);
			tvAlertMessage.setText(getString(R.string.MessageErrorData));
		}
	}

	/**
	 * Handles a reply by request tag: an insert reply updates the list, an update reply is only
	 * read, and for banned words the json argument is a cache key. Static so the static
	 * OperationsAsyc can call it.
	 */
	private static void ParseJson(String json, String request, String action) {
		Date date = new Date();
		try {
			if (request.equals(ProjectInfo.REQUEST_INSERT)) {
				JSONObject jobject = new JSONObject(json);
				Boolean success = jobject.getBoolean(TAG_SUCCESS);
				if (success) {
					JSONObject jobjectData = jobject.getJSONObject(TAG_DATA_COMMENT);
					// The server's id and time complete the local comment before it is shown.
					NewComment.setId(jobjectData.getLong(TAG_IDCOMMENT));
					NewComment
							.setTime(ServiceTools
									.ConvertTimestampToPersianFormat(
											mContext,
											jobject.getLong(TAG_TIME_COMMENT) * 1000));
					// Starts the one-minute wait from the moment the reply is handled; e.g.
					// handled at 1000 ms, TimeSend becomes 61000 ms.
					TimeSend = getTime(date.getTime());
					String Message = jobject.getString(TAG_MESSAGES);
					tvAlertMessage.setVisibility(View.GONE);
					Crouton.makeText(mActivity, Message, Style.CONFIRM,
							R.id.frame_container).show();
					ArrayComment.add(NewComment);
					// Sorts by id from high to low, since the comparator returns 1 when lhs has
					// the smaller id; e.g. ids 5, 9, 7 become 9, 7, 5.
					Collections.sort(ArrayComment, new Comparator<Comment>() {
						@Override
						public int compare(final Comment lhs, Comment rhs) {
							return lhs.getId() == rhs.getId() ? 0
									: (lhs.getId() < rhs.getId()) ? 1 : -1;
						}
					});

					// Redraws the rows, empties the field and closes the popup, in that order,
					// only after the comment is in the list.
					Commentadapter.notifyDataSetChanged();
					txtComment.setText("");
					HideLayoutPopupComment();
				} else {
					// A rejected post shows the server's message as an alert and keeps the text
					// and popup, so the user can edit and resend.
					String Message = jobject.getString(TAG_MESSAGES);
					Crouton.makeText(mActivity, Message, Style.ALERT,
							R.id.frame_container).show();
				}
			} else if (request.equals(ProjectInfo.REQUEST_UPDATE)) {
				// A report reply is read for its success flag and message; nothing on screen
				// changes here.
				JSONObject jobject = new JSONObject(json);
				Boolean success = jobject.getBoolean(TAG_SUCCESS);
				String Message = jobject.getString(TAG_MESSAGES);
			} else if (request.equals(REQUEST_BADWORDS)) {
				// The list is replaced as a whole, so words from an older list do not linger.
				String Data = Cache.GetDataCache(mContext, json);
				JSONArray jArray = new JSONArray(Data);
				ArrayBadWords = new ArrayList<String>();
				for (int i = 0; i < jArray.length(); i++) {
					ArrayBadWords.add(jArray.getString(i));
				}
			}
		} catch (Exception e) {
			// Every parse failure in this method is only logged; the screen is left as it was.
			Log.e("Error", "Error parse json opration");
		}
	}

	/**
	 * Adds one calendar minute to an epoch time, e.g. 0 becomes 60000.
	 */
	public static long getTime(long time) {
		Date date = new Date();
		date.setTime(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * Static helper that shows an alert Crouton on the current screen.
	 */
	public static void Crouton(String Message) {
		Crouton.makeText(mActivity, Message, Style.ALERT, R.id.frame_container)
				.show();
	}

	/**
	 * Whole days since the cache was created, truncated by integer division, e.g. 2.9 days gives
	 * 2; the cache time is treated as epoch millis.
	 */
	private long DifferentDay() {
		long DateCache = Cache.GetCreateAtCache(mContext,
				ProjectInfo.BAD_WORDS);
		Date date = new Date();
		long DateNow = date.getTime();
		long OneDay = 1000 * 60 * 60 * 24;
		return (DateNow - DateCache) / OneDay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login shows the profile's message, reloads Profile and then fetches
		// favorite teams to rebuild the side menu.
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (requestCode == LOGIN_PAGE_REQUEST_CODE) {
			// Make sure the login was successful
			if (resultCode == RESULT_OK) {
				Crouton.makeText(this, getUserProfile().getMessage(),
						Style.CONFIRM, R.id.frame_container).show();
				Profile = getUserProfile();
				// Update favorite team
				AsynFavorite asyncfavorit = new AsynFavorite();
				asyncfavorit.execute();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item. Home first closes an open popup; only a second press
		// cancels a running first-page fetch and leaves the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (popup.getVisibility() == View.VISIBLE) {
				HideLayoutPopupComment();
			} else {
				if (FetchDataAsync != null) {
					if (FetchDataAsync.getStatus() == AsyncTask.Status.RUNNING) {
						FetchDataAsync.cancel(true);
					}
				}
				// The static adapter is cleared; the next opening builds a fresh one in
				// showInformation.
				CommentListActivity.Commentadapter = null;
				finish();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Rebinds the static references before any static helper is used.
		mActivity = this;
		mContext = this;
		if (popup.getVisibility() == View.VISIBLE) {
			HideLayoutPopupComment();
		} else {
			if (FetchDataAsync != null) {
				if (FetchDataAsync.getStatus() == AsyncTask.Status.RUNNING) {
					FetchDataAsync.cancel(true);
				}
			}
			CommentListActivity.Commentadapter = null;
			finish();
		}
	}

	/**
	 * Rebinds the static references to this screen, lifts the posting wait and reloads the profile
	 * when logged in; otherwise Profile keeps its last value.
	 */
	protected void onResume() {
		mActivity = this;
		mContext = this;
		TimeSend = 0;
		if (getAuthentication()) {
			Profile = getUserProfile();
		}
		super.onResume();
	}

	/**
	 * Report confirmation; static, so it works only through the static fields, including pos set
	 * by the row's report button.
	 */
	@SuppressLint("ValidFragment")
	public static class dialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.Alert))
					.setMessage(getString(R.string.MessageReport))
					.setPositiveButton(getString(R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
										int id) {
									if (loadingview.checkInternetConnection()) {
										// The comment is marked reported locally before the
										// request, so its button is disabled on redraw whatever
										// the reply.
										ArrayComment.get(pos).setIsReport(true);
										Commentadapter.notifyDataSetChanged();
										// Sends an update carrying the report action and the
										// comment id; the reply goes to ParseJson's update branch.
										new OperationsAsyc(
												ProjectInfo.REQUEST_UPDATE,
												ProjectInfo.ACTION_REPORT,
												ArrayComment.get(pos).getId()).execute();
									} else {
										Crouton.makeText(
												getActivity(),
												getString(R.string.MessageErrorConnect),
												Style.ALERT,
												R.id.frame_container).show();
									}
								}
							})
					.setNegativeButton(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
										int id) {
									// No only closes the dialog; nothing is sent.
									dialog.this.dismiss();
								}
							});
			return builder.create();
		}
	}

	@Override
	public void Refresh() {
		FetchDataAsync = new FetchDataAsync(PageNumber);
		FetchDataAsync.execute();
	}

	// Code for load images with universal loader
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(100 * 1024 * 1024);
		// LIFO makes the most recently requested images, the rows just scrolled into view, load
		// first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Fetches the user's favorite teams after login, caches them and rebuilds the side menu.
	 */
	public class AsynFavorite extends AsyncTask<String, String, Boolean> {
		/**
		 * Stays "null" when the request fails, which makes the JSON parse in onPostExecute throw
		 * and be logged.
		 */
		private String json = "null";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			Decoder dc = new Decoder();
			ContentValues values = new ContentValues();

			// Request for the logged-in user's favorite teams, encrypted before posting.
			String PostFavoriteTeamsPackage = ServiceTools
					.GetAllFavoriteTeamPackage(getUserProfile().getUserId(),
							ServiceTools.getAppCodeVersion(mContext),
							ProjectInfo.REQUEST_GET_FAVORITE_TEAMS);
			try {
				values.put(ProjectInfo.PARAM_USER_REQUEST, dc
						.encrypt(PostFavoriteTeamsPackage));
				json = JSONParser.getDataFromUrl(values,
						ProjectInfo.URL_AllFAVORITE_TEAMS, true);
				if (!json.equals("null")) {
					status = true;
				}

			} catch (Exception e) {
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Runs whatever the result flag is; a failed request is caught here through the
				// parse of "null".
				JSONObject jObj = new JSONObject(json);
				boolean jSuccess = jObj.getBoolean("success");
				JSONObject jData = jObj.getJSONObject("data");

				if (jSuccess) {
					String jTeams = jData.getString("teams");
					// The teams are cached as a raw string, then a new MenuFragment replaces the
					// one in menu_frame.
					Cache.SaveCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS, jTeams);
					mFrag = null;
					FragmentTransaction t = getSupportFragmentManager().beginTransaction();
					mFrag = new MenuFragment();
					t.replace(R.id.menu_frame, mFrag);
					t.commit();
				}
			} catch (Exception e) {
				Log.e("Tag Failed Favorite", e.getMessage());
			}
		}

	}

	/************* Adapter */
	class CustomArrayAdapter extends ArrayAdapter<Comment> {
		/**
		 * Context used to inflate the rows.
		 */
		private final Context context;

		/**
		 * Wraps ArrayComment itself, so rows added to that list show after the adapter is
		 * notified; the simple layout is unused because getView inflates its own.
		 */
		public CustomArrayAdapter(Context context, ArrayList<Comment> array) {
			super(context, android.R.layout.simple_list_item_1, array);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			final Comment item = getItem(position);
			HolderComment holder = null;

			// A new row is inflated only when none is recycled; its HolderComment rides on the tag
			// so reused rows skip the view lookups.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				row = inflater.inflate(R.layout.item_comment_list, null, false);
				holder = new HolderComment(row);
				row.setTag(holder);
			} else {
				holder = (HolderComment) row.getTag();
			}
			holder.populate(item);

			ImageButton btnReport = holder.getbtnReport();

			// The listener is set on every bind so it captures this row's position and comment,
			// not those of the row's earlier use.
			btnReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reporting needs a login, and a comment already reported is ignored without a
					// message.
					if (getAuthentication()) {
						if (!item.getIsReport()) {
							pos = position;
							DialogFragment newFragment = new dialog();
							newFragment.show(getSupportFragmentManager(), "");
						}
					} else {
						Crouton.makeText(
								CommentListActivity.this,
								CommentListActivity.this
										.getString(R.string.MessageLogin),
								Style.ALERT, R.id.frame_container).show();
					}
				}
			});
			return row;
		}
	}

	/**
	 * Holds one row's views and binds a Comment to them.
	 */
	class HolderComment {
		LinearLayout llFront;
		private TextView lblDate, lblUsername, lblRate, lblMessage,
				lblNikname, tvNoAvatar;
		private ImageButton btnReport;
		private ImageView imgAvatar, imgPremiumBadge, imgLike;
		LinearLayout panelColorAvatar;

		public HolderComment(View view) {

			this.lblUsername = (TextView) view.findViewById(R.id.tvUsername);
			this.lblMessage = (TextView) view.findViewById(R.id.tvMessage);
			this.lblDate = (TextView) view.findViewById(R.id.tvDate);
			this.lblRate = (TextView) view.findViewById(R.id.tvRate);
			this.btnReport = (ImageButton) view.findViewById(R.id.btnReport);
			this.llFront = (LinearLayout) view.findViewById(R.id.llFront);
			this.lblNikname = (TextView) view.findViewById(R.id.tvNikname);
			this.tvNoAvatar = (TextView) view.findViewById(R.id.tvNoAvatar);
			this.imgLike = (ImageView) view.findViewById(R.id.imgLike);
			this.imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
			this.panelColorAvatar = (LinearLayout) view
					.findViewById(R.id.panelColorAvatar);
			this.imgPremiumBadge = (ImageView) view
					.findViewById(R.id.imgPremiumBadge);

			// Assign font BYEKAN
			lblUsername.setTypeface(FONT_BYEKAN);
			lblMessage.setTypeface(FONT_BYEKAN);
			lblDate.setTypeface(FONT_BYEKAN);
			lblRate.setTypeface(FONT_BYEKAN);
			lblNikname.setTypeface(FONT_BYEKAN);

		}

		/**
		 * Fills the row from a comment. The initials are the first two characters of the username
		 * upper-cased, e.g. "abc" gives "AB".
		 */
		public void populate(final Comment item) {
			lblNikname.setText(item.getWriterName());
			lblUsername.setText(item.getUsername());
			lblMessage.setText(item.getContent());
			lblRate.setText(String.valueOf(item.getRate()));
			lblDate.setText(item.getTime());
			tvNoAvatar.setText(Character.toString(item.getUsername()
					.toUpperCase().charAt(0))
					+ Character.toString(item.getUsername().toUpperCase()
							.charAt(1)));

			// Comments from other users get a coloured circle; the colour is picked at random once
			// and stored on the comment, so it stays the same on each redraw.
			if (!item.getUsername().equals(Profile.getUsername())) {
				if (item.getColor().equals("")) {
					String[] arr = getResources().getStringArray(
							R.array.avatar_colors);
					int min = 0;
					int max = arr.length - 1;

					Random r = new Random();
					// Uniform index from 0 to length - 1, e.g. 6 colours give 0 to 5.
					int rand = r.nextInt(max - min + 1) + min;
					item.setColor(arr[rand]);
				}

				Drawable mDrawable = mContext.getResources().getDrawable(
						R.drawable.circle_avatar_bg);
				mDrawable.setColorFilter(new PorterDuffColorFilter(Color
						.parseColor(item.getColor()), PorterDuff.Mode.SRC_IN));
				panelColorAvatar.setBackgroundDrawable(mDrawable);
			}

			// The initials show while the avatar loads and when it fails; only a loaded bitmap
			// swaps them for the image. An empty URL shows the initials directly.
			if (!item.getAvatarUrl().equals("")) {
				ImageLoader.getInstance().displayImage(item.getAvatarUrl(),
						imgAvatar, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								panelColorAvatar.setVisibility(View.VISIBLE);
								tvNoAvatar.setVisibility(View.VISIBLE);
								imgAvatar.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								panelColorAvatar.setVisibility(View.VISIBLE);
								tvNoAvatar.setVisibility(View.VISIBLE);
								imgAvatar.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									tvNoAvatar.setVisibility(View.INVISIBLE);
									panelColorAvatar
											.setVisibility(View.INVISIBLE);
									imgAvatar.setVisibility(View.VISIBLE);
									imgAvatar.setImageBitmap(loadedImage);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				panelColorAvatar.setVisibility(View.VISIBLE);
				tvNoAvatar.setVisibility(View.VISIBLE);
				imgAvatar.setVisibility(View.INVISIBLE);
			}

			// The premium badge uses INVISIBLE rather than GONE, so the row layout keeps its
			// space.
			if (item.getIsPremium()) {
				imgPremiumBadge.setVisibility(View.VISIBLE);
			} else {
				imgPremiumBadge.setVisibility(View.INVISIBLE);
			}

			// A reported comment's button is disabled, so it cannot be reported twice from this
			// screen.
			if (item.getIsReport()) {
				btnReport.setEnabled(false);
			} else {
				btnReport.setEnabled(true);
			}

			// The rate's sign picks the text colour and the icon: thumb up for zero or above,
			// thumb down below zero. The icon is green for the user's own plus vote, red for a
			// minus vote and dark otherwise.
			if (item.getRate() > 0) {
				lblRate.setTextColor(getResources().getColor(
						R.color.commentlist_positive_score));

				if (item.getIsRatePluse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_positive_score))
							.sizeDp(20));
				} else if (item.getIsRateMinuse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_negative_score))
							.sizeDp(20));
				} else {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_item_dark)).sizeDp(20));
				}

			} else if (item.getRate() < 0) {
				lblRate.setTextColor(getResources().getColor(
						R.color.commentlist_negative_score));
				if (item.getIsRatePluse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_down).color(
							getResources().getColor(
									R.color.commentlist_positive_score))
							.sizeDp(20));
				} else if (item.getIsRateMinuse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_down).color(
							getResources().getColor(
									R.color.commentlist_negative_score))
							.sizeDp(20));
				} else {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_down).color(
							getResources().getColor(
									R.color.commentlist_item_dark)).sizeDp(20));
				}
			} else {
				lblRate.setTextColor(getResources().getColor(
						R.color.commentlist_item_dark));

				if (item.getIsRatePluse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_positive_score))
							.sizeDp(20));
				} else if (item.getIsRateMinuse()) {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_negative_score))
							.sizeDp(20));
				} else {
					imgLike.setImageDrawable(new IconicsDrawable(mContext,
							GoogleMaterial.Icon.gmd_thumb_up).color(
							getResources().getColor(
									R.color.commentlist_item_dark)).sizeDp(20));
				}
			}
		}

		/**
		 * Used by getView to attach the report handler.
		 */
		public ImageButton getbtnReport() {
			return btnReport;
		}

	}

	/************* Asynctask */
	public class FetchDataAsync extends AsyncTask<String, String, Boolean> {
		/**
		 * This task's own page, which hides the static field of the same name; it decides whether
		 * a failure counts as the first page.
		 */
		int PageNumber;
		String json;
		/**
		 * Null for the first page or a refresh; set to the adapter for later pages, which sends
		 * the reply to onItemsReady.
		 */
		IItemsReadyListener Listener;

		/**
		 * Used by the adapter for later pages.
		 */
		public FetchDataAsync(IItemsReadyListener Listener, int pageNumber) {
			this.PageNumber = pageNumber;
			this.Listener = Listener;
		}

		/**
		 * Used for the first page and for Refresh.
		 */
		public FetchDataAsync(int pageNumber) {
			this.PageNumber = pageNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			Decoder dc = new Decoder();
			json = "null";
			ContentValues values = new ContentValues();

			// The request carries user id, app version, section, sub-section, page and page size,
			// and is encrypted before posting.
			String CommentPackage = ServiceTools
					.GetCommentsPakage(String.valueOf(Profile.getUserId()),
							ServiceTools.getAppCodeVersion(mContext),
							ProjectInfo.REQUEST_GET,
							ProjectInfo.SECTION_MATCH, SubSectionId,
							PageNumber, PageSize);
			try {
				values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(CommentPackage));
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_COMMENT, true);
				// The literal string "null" marks a request that gave no data.
				if (!json.equals("null")) {
					status = true;
				}
				// This reads the activity field, so it checks the task last stored there by
				// onCreate or Refresh, not a task the adapter started.
				if (FetchDataAsync.isCancelled()) {
					status = false;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect", e.toString());
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The static fields now serve a newer screen (this one was rebuilt), so a page
			// fetched for this one is dropped.
			if (mActivity != CommentListActivity.this) {
				return;
			}
			if (result) {
				// Success hides the loading view, then the page is parsed.
				loadingview.setVisibility(View.GONE);
				showInformation(json, Listener);
			} else {
				// A failed first page swaps the screen for the retry view. A failed later page
				// shows a message, keeps the rows already loaded and ends the paging, so the
				// adapter drops its pending row.
				if (PageNumber == FirstPageNumber) {
					loadingview.Show(ProjectInfo.SHOW_RETRY);
				} else {
					Crouton.makeText(mActivity,
							getString(R.string.MessageErrorConnect),
							Style.ALERT, R.id.frame_container).show();
					NextPage = false;
					Listener.onItemsReady(new ArrayList<Comment>());
				}
			}
			super.onPostExecute(result);
		}
	}

	public class InsertAsync extends AsyncTask<String, String, Boolean> {
		String json;

		@Override
		protected void onPreExecute() {
			// The toolbar spinner shows while the post is sent; onClick also refuses a new post
			// while this task runs.
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			json = "null";
			Decoder dc = new Decoder();
			ContentValues values = new ContentValues();

			try {
				// Content, username and nickname are passed through escapeJava, so e.g. a double
				// quote is sent as a backslash and a quote.
				String CommentPackage = ServiceTools.AddCommentPackage(
						Profile.getUserId(),
						ServiceTools.getAppCodeVersion(mContext),
						ProjectInfo.REQUEST_INSERT,
						StringEscapeUtils.escapeJava(NewComment.getContent()),
						ProjectInfo.SECTION_MATCH,
						StringEscapeUtils.escapeJava(Profile.getUsername()),
						StringEscapeUtils.escapeJava(Profile.getNickname()),
						SubSectionId);
				values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(CommentPackage));
				json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_COMMENT, true);
				if (!json.equals("null")) {
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect ", e.toString());
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The spinner hides whatever the result; a delivered reply can still be a rejection,
			// which ParseJson shows.
			progressBar.setVisibility(View.INVISIBLE);
			if (result) {
				ParseJson(json, ProjectInfo.REQUEST_INSERT,
						ProjectInfo.NO_ACTION);
			} else {
				Crouton.makeText(mActivity,
						getString(R.string.MessageErrorConnect), Style.ALERT,
						R.id.frame_container).show();
			}
		}
	}

	/**
	 * Static background task with two jobs chosen by tag: sending a report update and fetching the
	 * banned-word list.
	 */
	public static class OperationsAsyc extends AsyncTask<String, String, Boolean> {
		String Request_opration, json, Action;
		long CommentId;

		public OperationsAsyc(String request, String action, long commentid) {
			this.Request_opration = request;
			this.Action = action;
			this.CommentId = commentid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			json = "null";
			Decoder dc = new Decoder();
			ContentValues values = new ContentValues();
			try {
				if (Request_opration.equals(ProjectInfo.REQUEST_UPDATE)) {
					String CommentPackage = ServiceTools.UpdateCommentPackage(
							Profile.getUserId(),
							ServiceTools.getAppCodeVersion(mContext),
							ProjectInfo.REQUEST_UPDATE, Action, CommentId);
					values.put(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(CommentPackage));
					json = JSONParser
							.getDataFromUrl(values, ProjectInfo.URL_COMMENT, true);
				} else if (Request_opration.equals(REQUEST_BADWORDS)) {
					// The banned-word request posts no parameters; a reply other than "null" is
					// cached under BAD_WORDS before it is parsed.
					json = JSONParser.getDataFromUrl(values, ProjectInfo.URL_BADWORDS,
							true);
					if (!json.equals("null")) {
						Cache.SaveCache(mContext, ProjectInfo.BAD_WORDS, json);
					}
				}

				if (!json.equals("null")) {
					status = true;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect", e.toString());
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// For banned words, ParseJson is given the cache key, not the reply, and reads the
				// list from the cache.
				if (Request_opration.equals(REQUEST_BADWORDS)) {
					ParseJson(ProjectInfo.BAD_WORDS, Request_opration, Action);
				} else {
					ParseJson(json, Request_opration, Action);
				}
			} else {
				if (Request_opration.equals(REQUEST_BADWORDS)) {
					// A failed banned-word fetch falls back to an older cached list when there is
					// one; a failed report shows nothing.
					if (Cache.IsCheckCache(mContext, ProjectInfo.BAD_WORDS)) {
						ParseJson(ProjectInfo.BAD_WORDS, Request_opration,
								Action);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Endless list adapter over CustomArrayAdapter: it shows a pending row at the end and asks
	 * cacheInBackground for more.
	 */
	public class CommentAdapter extends EndlessAdapter implements
			IItemsReadyListener {

		private RotateAnimation rotate = null;
		private View pendingView = null;

		CommentAdapter(Context ctxt, ArrayList<Comment> list) {
			super(new CustomArrayAdapter(ctxt, list));
			// Spins a full turn about its centre every 600 ms, repeating without end.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {

			// The pending row reuses the comment layout, with the comment part hidden and the
			// loading image spinning; pendingView ends up pointing at that image.
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_comment_list, null);
			pendingView = row.findViewById(R.id.llFront);
			pendingView.setVisibility(View.GONE);

			pendingView = row.findViewById(R.id.imgLoading);
			pendingView.setVisibility(View.VISIBLE);
			pendingView.startAnimation(rotate);

			return row;
		}

		@Override
		protected boolean cacheInBackground() {
			// The return value tells the endless adapter whether to keep its pending row. The
			// fetch runs asynchronously and finishes through onItemsReady, not here. Offline,
			// no fetch starts and the paging ends, so the pending row goes.
			if (NextPage) {
				if (loadingview.checkInternetConnection()) {
					// Passes this adapter as listener and the current page; showInformation hands
					// the rows to onItemsReady and advances PageNumber.
					new FetchDataAsync(this, PageNumber).execute();
				} else {
					Crouton.makeText(mActivity,
							getString(R.string.MessageErrorConnect),
							Style.ALERT, R.id.frame_container).show();
					NextPage = false;
				}
			}
			return NextPage;
		}

		@Override
		protected void appendCachedData() {
		}

		/**
		 * Restarts the spin on the last pending row, if one was made.
		 */
		void startProgressAnimation() {
			if (pendingView != null) {
				pendingView.startAnimation(rotate);
			}
		}

		@Override
		public void onItemsReady(ArrayList<Comment> data) {
			CommentListActivity.ArrayComment.addAll(data);
			onDataReady();
		}

	}

	/**
	 * Callback for a fetched page; an empty list is also sent when a later page fails.
	 */
	interface IItemsReadyListener {
		public void onItemsReady(ArrayList<Comment> data);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
