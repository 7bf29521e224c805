/*
 * Shows one market product passed in the launching intent (name, price, stock status, first photo
 * and the first page of its comments), lets a signed-in user post a comment, and opens payment
 * with a chosen count. Comment reads and writes both build a ServiceTools package, encrypt it with
 * Decoder and post it to the comment URL through JSONParser. FetchDataAsync feeds showInformation
 * and InsertAsync feeds ParseJson. Both fetch modes share showInformation: TypeList fills the
 * inline list with 5 comments, and TypeDialog fills the list inside BaseDialogFragmet with up to
 * 100. After a login, Profile is refreshed, the favorite teams are cached and the side menu is
 * rebuilt.
 */
package com.prisavan.sportapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.Comment;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.TransparentPanel;
import com.prisavan.sportapp.market.Product;
import com.prisavan.sportapp.uis.MenuFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity; FONT_BYEKAN, the TAG_* JSON keys, getAuthentication, getUserProfile and
 * mFrag are used here but not declared, so they are inherited through it.
 */
public class ProductMarketActivity extends BaseActivity {

	/**
	 * Product id as text, sent as the sub-section of every comment request so that comments are
	 * read and written per product.
	 */
	private String SubSectionId;
	private ImageView imgProduct;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvExistProduct;
	private TextView tvDescription;
	private TextView tvComment;
	private TextView tvSend;
	private TextView tvCancel;
	private ProgressBar progress;
	private RelativeLayout rlImageView;
	private Bundle Extras;
	private TextView tvSendComment;
	private TextView tvAlertMessage;
	private EditText txtComment;
	private LinearLayout btnSend;
	private LinearLayout llLoadingComment;
	private LinearLayout btnHidPopup;
	private ProgressBar pbLoading;
	private ListView lvComment;
	private ListView lvCommentDialog;
	private TextView tvAlertMessageDialog;
	private LinearLayout llComment;
	private Button btnShowMoreComment;
	/**
	 * Replaced by a fresh list on each showInformation call, so each adapter holds only the
	 * comments of the fetch that built it.
	 */
	private ArrayList<Comment> arrayComment;
	private TransparentPanel popup;
	private Animation animShow;
	private Animation animHide;
	private Spinner spnCount;
	private Product product;
	private InsertAsync insertAsync;
	/**
	 * Filled by the send button just before InsertAsync runs; ParseJson later sets its id and time
	 * from the server reply.
	 */
	private Comment NewComment;
	/**
	 * Holds only the most recently started fetch; a dialog fetch overwrites the list fetch here,
	 * so back and home can cancel only the latest one.
	 */
	private FetchDataAsync fatchAsync;
	private Context mContext;
	private Activity mActivity;
	private DisplayImageOptions options;
	private AdapterComment adComment;
	/**
	 * Starts as an empty profile and is replaced in onResume when authenticated and after a
	 * successful login; comments and purchases read it.
	 */
	private PrisavanUserProfile Profile = new PrisavanUserProfile();
	/**
	 * These two values pick which views FetchDataAsync and showInformation touch; they only need
	 * to differ from each other.
	 */
	private static int TypeDialog = 1;
	private static int TypeList = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before any content is set, so this comes before
		// setContentView; it enables the title-bar spinner that InsertAsync toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_market);
		mContext = this;
		mActivity = this;

		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Initialise reads product unconditionally, so the activity expects this parcelable
			// extra to be present.
			product = Extras.getParcelable(ProjectInfo.PRODUCT);
			SubSectionId = String.valueOf(product.getId());
		}
		// load and show img from network
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_alerts_inverse)
				.showImageOnFail(R.drawable.ic_alerts_inverse).cacheOnDisc(true)
				.cacheInMemory(true).delayBeforeLoading(1000)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Must run after options is built, because it hands options to the image loader, and
		// before the fetch, whose onPreExecute shows llLoadingComment.
		Initialise();
		if (ServiceTools.isOnline(mContext)) {
			// Page size 5 for the inline list; the dialog asks for 100.
			fatchAsync = new FetchDataAsync(5, TypeList);
			fatchAsync.execute();
		} else {
			// show message for unable to connect to server
			Crouton.makeText(mActivity,
					getString(R.string.MessageErrorConnect), Style.ALERT)
					.show();
			// No fetch will run to hide the loading row, so it is hidden here.
			llLoadingComment.setVisibility(View.GONE);
		}

		// zooming image
		imgProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ImageViewPagerMarketActivity.class);
				// putStringArrayListExtra needs an ArrayList, hence the cast of the product's
				// photo list; the pager gets every photo, not just the first.
				intent.putStringArrayListExtra(ProjectInfo.PHOTOS,
						(ArrayList<String>) product.getArrayphotos());
				startActivity(intent);
			}
		});

		// comment
		llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start login activity
				if (getAuthentication())
					ShowLayoutPopupComment();
				else {
					// If not signed in, login runs first. onActivityResult reloads Profile on
					// RESULT_OK, and the user must tap again to open the popup.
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

		// send new comment
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// length() counts the characters in the box, so only an empty box is rejected;
				// text made only of spaces is sent.
				if (txtComment.length() == 0) {
					Crouton.makeText(mActivity,
							getString(R.string.MessageFillComment), Style.ALERT)
							.show();
				} else {
					if (ServiceTools.isOnline(mContext)) {
						NewComment = new Comment();
						// Newlines are flattened, e.g. "good\nprice" is sent as "good price".
						String Cmnt = txtComment.getText().toString()
								.replaceAll("\n", " ");
						NewComment.setContent(Cmnt);
						// Username and nickname are taken from Profile as it stands at the moment
						// of the tap.
						NewComment.setUsername(Profile.getUsername());
						NewComment.setWriterName(Profile.getNickname());
						// A new comment starts with no rating and no reports.
						NewComment.setRate(0);
						NewComment.setReport(0);
						insertAsync = new InsertAsync();
						insertAsync.execute();
					} else {
						Crouton.makeText(mActivity,
								getString(R.string.MessageErrorConnect),
								Style.ALERT).show();
					}
				}
			}
		});

		// show more comments
		btnShowMoreComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment starts its own fetch inside onCreateDialog, so nothing else needs
				// to be called here.
				BaseDialogFragmet frag = new BaseDialogFragmet();
				frag.show(getSupportFragmentManager(), "");
			}
		});
	}

	/**
	 * It writes its views into the activity fields that a TypeDialog fetch and showInformation
	 * read.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public static class BaseDialogFragmet extends DialogFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The cast ties this fragment to ProductMarketActivity as its host; the dialog views
			// are stored in that activity's fields.
			ProductMarketActivity a = (ProductMarketActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View dialogView = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_comment_market, null);
			a.lvCommentDialog = (ListView) dialogView
					.findViewById(R.id.lvComment);
			a.pbLoading = (ProgressBar) dialogView.findViewById(R.id.pbLoading);
			a.tvAlertMessageDialog = (TextView) dialogView
					.findViewById(R.id.tvAlertMessage);

			if (ServiceTools.isOnline(a)) {
				// The a.new form is needed because FetchDataAsync is an inner class of the
				// activity; the fetch is started only after the three dialog views above are
				// assigned, since its callbacks use them.
				a.fatchAsync = a.new FetchDataAsync(100, TypeDialog);
				a.fatchAsync.execute();
			} else {
				a.tvAlertMessageDialog.setVisibility(View.VISIBLE);
				// Offline, no fetch runs, so pbLoading is left as the layout defines it and only
				// the message is shown.
				a.tvAlertMessageDialog.setText(getString(R.string.MessageErrorConnect));
			}
			builder.setView(dialogView);
			return builder.create();
		}
	}

	/**
	 * Binds the views, fills the product fields, fills the count spinner and starts loading the
	 * first photo; it reads product, so a missing extra fails here.
	 */
	private void Initialise() {

		// arrayStatus is indexed by product.getStatus() below, so every status value must be a
		// valid index into ArrayStatus.
		arrayStatus = getResources().getStringArray(R.array.ArrayStatus);
		arrayCount = getResources().getIntArray(R.array.ArrayCount);
		tvName = (TextView) findViewById(R.id.tvNameProduct);
		tvExistProduct = (TextView) findViewById(R.id.tvExistProduct);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		imgProduct = (ImageView) findViewById(R.id.imgProducts);
		progress = (ProgressBar) findViewById(R.id.loading);
		rlImageView = (RelativeLayout) findViewById(R.id.rlImageProduct);
		lvComment = (ListView) findViewById(R.id.lvComments);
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
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		btnHidPopup = (LinearLayout) findViewById(R.id.btnHidepopup);
		txtComment = (EditText) findViewById(R.id.txtCommentMain);
		txtComment.setTypeface(FONT_BYEKAN);
		btnSend = (LinearLayout) findViewById(R.id.btnSend);
		btnShowMoreComment = (Button) findViewById(R.id.btnShowPreviousComment);
		llLoadingComment = (LinearLayout) findViewById(R.id.llLoadingComment);
		spnCount = (Spinner) findViewById(R.id.spnCount);
		// The count picker offers the values of ArrayCount; Buy sends the one chosen.
		Integer[] counts = new Integer[arrayCount.length];
		for (int i = 0; i < counts.length; i++)
			counts[i] = arrayCount[i];
		spnCount.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, counts));
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		tvName.setText(product.getName());
		tvPrice.setText(String.valueOf(product.getPrice()));
		tvDescription.setText(product.getDescription());
		// For example, status 1 shows the second string of ArrayStatus.
		tvExistProduct.setText(arrayStatus[product.getStatus()]);

		// Stays hidden until showInformation sees the next-page flag set in a reply.
		btnShowMoreComment.setVisibility(View.GONE);
		// Only the first photo is shown here; with no photos the whole image block is hidden and
		// no load starts.
		if (product.getArrayphotos().size() > 0) {
			String pathImage = product.getArrayphotos().get(0);

			// Every one of the three end callbacks hides the spinner that onLoadingStarted shows,
			// so it never stays visible after a load ends.
			ImageLoader.getInstance().displayImage(pathImage, imgProduct,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progress.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progress.setVisibility(View.GONE);
						}
					});
		} else
			rlImageView.setVisibility(View.GONE);
	}

	/**
	 * Animates the popup out and hides it, then brings back the comment button; it is used both by
	 * the hide button and after a successful post.
	 */
	public void HideLayoutPopupComment() {
		popup.startAnimation(animHide);
		popup.setVisibility(View.GONE);
		llComment.setVisibility(View.VISIBLE);
		llComment.startAnimation(animShow);
	}

	/**
	 * The mirror of HideLayoutPopupComment: the popup is made visible before its show animation,
	 * and the comment button is animated out before it is hidden.
	 */
	public void ShowLayoutPopupComment() {
		popup.setVisibility(View.VISIBLE);
		popup.startAnimation(animShow);
		llComment.startAnimation(animHide);
		llComment.setVisibility(View.GONE);
	}

	/**
	 * Posts NewComment to the server; its String parameters are not read, and the reply is kept in
	 * json for ParseJson.
	 */
	public class InsertAsync extends AsyncTask<String, String, Boolean> {
		String json;

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			// The text "null" serves as the failure marker: status becomes true only when
			// getDataFromUrl returns something else, and any exception leaves it false.
			json = "null";
			Decoder dc = new Decoder();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				// Content, username and writer name go through escapeJava, e.g. a double quote
				// becomes a backslash plus quote; user id and sub-section id are passed unescaped.
				String CommentPackage = ServiceTools.AddCommentPackage(
						Profile.getUserId(), ServiceTools.getAppCodeVersion(mContext), ProjectInfo.REQUEST_INSERT, StringEscapeUtils
								.escapeJava(NewComment.getContent()),
						ProjectInfo.SECTION_MARKET, StringEscapeUtils.escapeJava(NewComment
								.getUsername()), StringEscapeUtils
								.escapeJava(NewComment.getWriterName()),
						SubSectionId);
				// The whole package is encrypted and sent as a single form parameter.
				nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc
						.encrypt(CommentPackage)));
				json = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_COMMENT,
						true);
				if (!json.equals("null"))
					status = true;
			} catch (Exception e) {
				Log.e("TAG Error Connect ", e.toString());
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setSupportProgressBarIndeterminateVisibility(false);

			// A false result covers both a request error and a "null" reply; either way only the
			// connection alert is shown.
			if (result) {
				ParseJson(json);
			} else
				Crouton.makeText(mActivity,
						getString(R.string.MessageErrorConnect), Style.ALERT)
						.show();
		}
	}

	/**
	 * Loads comments for this product; PageSize sets how many are asked for and Type sets which
	 * loading view and list are used.
	 */
	public class FetchDataAsync extends AsyncTask<String, String, Boolean> {
		String json;
		int PageSize;
		int Type;

		public FetchDataAsync(int pageSize, int Type) {
			this.PageSize = pageSize;
			this.Type = Type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any type other than TypeList uses pbLoading, which exists only once the dialog has
			// assigned it.
			if (Type == TypeList)
				llLoadingComment.setVisibility(View.VISIBLE);
			else
				pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			Decoder dc = new Decoder();
			json = "null";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The package is built outside the try, so an exception while building it is not
			// caught here.
			String CommentPackage = ServiceTools.GetCommentsPakage(String
					.valueOf(219), ServiceTools.getAppCodeVersion(mContext), ProjectInfo.REQUEST_GET, ProjectInfo.SECTION_MARKET,
					SubSectionId, 0, PageSize);
			try {
				nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc
						.encrypt(CommentPackage)));
				json = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_COMMENT,
						true);
				if (!json.equals("null"))
					status = true;
				if (fatchAsync.isCancelled()) {
					status = false;
				}
			} catch (Exception e) {
				Log.e("TAG Error Connect", e.toString());
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading view is hidden before any result or alert is drawn.
			if (Type == TypeDialog)
				pbLoading.setVisibility(View.GONE);
			else if (Type == TypeList)
				llLoadingComment.setVisibility(View.GONE);

			if (result) {
				showInformation(json, Type);
			} else
				Crouton.makeText(mActivity,
						getString(R.string.MessageErrorConnect), Style.ALERT)
						.show();
			// A false result shows only the connection alert; showInformation is not called.
			super.onPostExecute(result);
		}
	}

	/**
	 * Parses a comment reply and binds it to the list chosen by Type; a failed or malformed reply
	 * shows the data error on the main alert text and also in the dialog for TypeDialog.
	 */
	private void showInformation(String json, int Type) {

		arrayComment = new ArrayList<Comment>();
		try {
			JSONObject jobject = new JSONObject(json);
			if (jobject.getBoolean(TAG_SUCCESS)) {
				JSONObject jobjectData = jobject.getJSONObject(TAG_DATA_COMMENT);
				JSONArray jArray = jobjectData.getJSONArray(TAG_COMMENTS);
				// With no comments the message is shown, yet the adapter below is still set with
				// the empty list.
				if (jArray.length() == 0) {
					tvAlertMessage.setVisibility(View.VISIBLE);
					tvAlertMessage
							.setText(getString(R.string.MessageDontExistComment));
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jComment = jArray.getJSONObject(i);
						Comment comment = new Comment();
						comment.setId(jComment.getInt(TAG_ID_COMMENT));
						comment.setWriterId(jComment.getInt(TAG_WRITERID));
						comment.setWriterName(jComment.getString(TAG_WRITERNAME));
						comment.setContent(jComment.getString(TAG_CONTENT));
						comment.setRate(jComment.getInt(TAG_RATE_COMMENT));
						comment.setReport(jComment.getInt(TAG_REPORT));
						comment.setUsername(jComment.getString(TAG_USERTNAME));
						comment.setTime(ServiceTools.ConvertTimestampToPersianFormat(
								mContext, jComment.getLong(TAG_TIME_COMMENT) * 1000));
						// Fetched comments start as not yet reported or rated in this session.
						comment.setIsReport(false);
						comment.setIsRate(false);
						arrayComment.add(comment);
					}
				}
				// The flag can only reveal the show-more button; nothing here hides it again.
				if (jobjectData.getBoolean(TAG_NEXTPAGE)) {
					btnShowMoreComment.setVisibility(View.VISIBLE);
				}
				adComment = new AdapterComment(mActivity, arrayComment);
				if (Type == TypeList) {
					lvComment.setAdapter(adComment);
					// Only the inline list is resized after binding; the dialog list keeps its own
					// layout.
					ServiceTools.setListViewHeightBasedOnChildren(lvComment);
				} else if (Type == TypeDialog) {
					lvCommentDialog.setAdapter(adComment);
				}

			} else {
				// The server answered but marked the request as failed.
				tvAlertMessage.setVisibility(View.VISIBLE);
				tvAlertMessage.setText(getString(R.string.MessageErrorData));
				if (Type == TypeDialog) {
					tvAlertMessageDialog.setVisibility(View.VISIBLE);
					tvAlertMessageDialog
							.setText(getString(R.string.MessageErrorData));
				}
			}
		} catch (Exception e) {
			Log.e("Error", "Error Json FetchData");
			tvAlertMessage.setVisibility(View.VISIBLE);
			tvAlertMessage.setText(getString(R.string.MessageErrorData));
			if (Type == TypeDialog) {
				tvAlertMessageDialog.setVisibility(View.VISIBLE);
				tvAlertMessageDialog
						.setText(getString(R.string.MessageErrorData));
			}
		}
		// Runs on every path, including the dialog one, so the inline loading row is always hidden
		// afterwards.
		llLoadingComment.setVisibility(View.GONE);
	}

	/**
	 * On success, sets NewComment's id from the data object and its time from the top-level
	 * object, shows the server's message, clears the box and closes the popup. On failure, shows
	 * the server's message. The new comment is not added to any list here, and parse errors are
	 * only logged.
	 */
	private void ParseJson(String json) {
		try {
			JSONObject jobject = new JSONObject(json);
			if (jobject.getBoolean(TAG_SUCCESS)) {
				JSONObject jobjectData = jobject.getJSONObject(TAG_DATA_COMMENT);
				NewComment.setId(jobjectData.getLong(TAG_IDCOMMENT));
				NewComment.setTime(ServiceTools.ConvertTimestampToPersianFormat(
						mContext, jobject.getLong(TAG_TIME_COMMENT) * 1000));
				String Message = jobject.getString(TAG_MESSAGES);
				tvAlertMessage.setVisibility(View.GONE);
				Crouton.makeText(mActivity, Message, Style.CONFIRM).show();

				txtComment.setText("");
				HideLayoutPopupComment();
			} else {
				String Message = jobject.getString(TAG_MESSAGES);
				Crouton.makeText(mActivity, Message, Style.ALERT).show();
			}
		} catch (Exception e) {
			Log.e("Error", "Error parse json opration");
		}
	}

	/**
	 * Adapter For Comments
	 * */
	public class AdapterComment extends ArrayAdapter<Comment> {
		private Activity context;

		public AdapterComment(Activity context, ArrayList<Comment> array) {
			// getView is overridden and does not call super, so the built-in row layout passed
			// here is not used for rows.
			super(context, android.R.layout.simple_list_item_1, array);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = convertView;
			Comment item = getItem(position);
			Holder holder;
			// Rows are inflated once and then reused; the Holder in the tag saves repeated
			// findViewById calls on scroll.
			if (rowview == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowview = inflater.inflate(R.layout.item_comment_market_list,
						null, false);
				holder = new Holder(rowview);
				rowview.setTag(holder);
			} else {
				holder = (Holder) rowview.getTag();
			}
			holder.Populate(item);
			return rowview;
		}

		/**
		 * Caches the three text views of one row; Populate overwrites all three each time, so
		 * reused rows show no stale text.
		 */
		private class Holder {
			private TextView tvUsername;
			private TextView tvNickname;
			private TextView tvComment;

			public Holder(View v) {
				tvUsername = (TextView) v.findViewById(R.id.tvUsername);
				tvNickname = (TextView) v.findViewById(R.id.tvNickname);
				tvComment = (TextView) v.findViewById(R.id.tvComment);
			}

			public void Populate(Comment item) {
				tvUsername.setText(item.getUsername());
				tvNickname.setText(item.getWriterName());
				tvComment.setText(item.getContent());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from login means success: Profile is reloaded and the favorite teams are
		// fetched.
		if ((requestCode == LOGIN_PAGE_REQUEST_CODE)
				&& (resultCode == RESULT_OK)) {
			Crouton.makeText(mActivity, getUserProfile().getMessage(),
					Style.CONFIRM).show();
			// Read after the message is shown; later comment posts use this refreshed profile.
			Profile = getUserProfile();

			// Get Favorite Teams
			AsynFavorite asyncfavorit = new AsynFavorite();
			asyncfavorit.execute();
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the profile on every return to the screen, so a sign-in made elsewhere is
		// picked up without a login result.
		if (getAuthentication()) {
			Profile = getUserProfile();
		}
		super.onResume();
	}

	/**
	 * Only compared in onActivityResult, to recognise the login reply.
	 */
	private int LOGIN_PAGE_REQUEST_CODE = 1;
	private String[] arrayStatus;
	private int[] arrayCount;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is what onOptionsItemSelected matches for Buy.
		menu.add(0, 0, 0, R.string.Buy).setIcon(R.drawable.ic_comment)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// cancel(true) is called only on a running fetch; one that is pending or finished is
			// left alone.
			if (fatchAsync != null
					&& fatchAsync.getStatus() == AsyncTask.Status.RUNNING)
				fatchAsync.cancel(true);

			finish();
			break;

		case 0:
			Intent intent = new Intent(mContext, PaymentMarketActivity.class);
			intent.putExtra(ProjectInfo.PRODUCT_ID, product.getId());
			// The spinner was filled from arrayCount in the same order, so its position maps back
			// to the value, e.g. the third entry of {1,2,5} sends 5.
			intent.putExtra(ProjectInfo.PRODUCT_COUNT, arrayCount[spnCount.getSelectedItemPosition()]);
			// The user id comes from Profile, which may still be the empty profile when not signed
			// in.
			intent.putExtra(ProjectInfo.USER_ID, Profile.getUserId());
			startActivity(intent);
			break;

		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Same cancellation as the home button before the activity closes.
		if (fatchAsync != null
				&& fatchAsync.getStatus() == AsyncTask.Status.RUNNING)
			fatchAsync.cancel(true);

		finish();
	}

	/**
	 * Fetches the user's favorite teams after a login, caches them and rebuilds the side menu.
	 */
	public class AsynFavorite extends AsyncTask<String, String, Boolean> {
		private String json = "null";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			Decoder dc = new Decoder();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Reads getUserProfile() directly rather than the Profile field.
			String PostFavoriteTeamsPackage = ServiceTools
					.GetAllFavoriteTeamPackage(getUserProfile().getUserId(), ServiceTools.getAppCodeVersion(mContext),
							ProjectInfo.REQUEST_GET_FAVORITE_TEAMS);
			try {
				nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc
						.encrypt(PostFavoriteTeamsPackage)));
				json = JSONParser.getDataFromUrl(nameValuePairs,
						ProjectInfo.URL_AllFAVORITE_TEAMS, true);

				if (!json.equals("null"))
					status = true;
			} catch (Exception e) {
				Log.e("Failed in Get FavoriteTeams", e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			JSONObject jObj;
			try {
				// A failed request leaves json as the text "null", which does not parse as a JSON
				// object, so the catch logs it and nothing changes.
				jObj = new JSONObject(json);
				boolean jSuccess = jObj.getBoolean("success");
				// The data object is read before success is checked, so a reply without data
				// throws even when success is false.
				JSONObject jData = jObj.getJSONObject("data");
				if (jSuccess) {
					String jTeams = jData.getString("teams");
					// The teams value is cached as the raw string from the reply.
					Cache.SaveCache(mContext, ProjectInfo.ALL_FAVORITE_TEAMS, jTeams);

					mFrag = null;
					FragmentTransaction t = getSupportFragmentManager()
							.beginTransaction();
					// A fresh MenuFragment replaces the old one in the menu frame once the teams
					// are cached.
					mFrag = new MenuFragment();
					t.replace(R.id.menu_frame, mFrag);
					t.commit();
				}
			} catch (Exception e) {
				Log.e("Tag Failed Favorite", e.getMessage());
			}
		}
	}
}
