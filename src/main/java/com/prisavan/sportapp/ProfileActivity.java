/*
 * Shows the signed-in user's stored profile and lets the user edit nickname, mobile and password,
 * pick an avatar from the gallery or camera, log out, or buy premium. Saving runs a chain of
 * background tasks. SaveProfileAsyncTask posts an encrypted package to the accounting service and
 * stores the reply as the profile. If a new picture was picked, UploadAvatarAsyncTask sends it
 * next, and GetUserInfoAsyncTask then fetches the profile again so FillProfile can redraw the
 * screen. The tasks share pProfile, myAvatar, the two avatar flags and the toolbar spinner, and
 * each checks its own task field for cancellation.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.PrisavanUserProfile;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.SharedPreferencesHelper;
import com.prisavan.sportapp.common.crc;
import com.prisavan.sportapp.libs.AppUpdateService;
import com.prisavan.sportapp.libs.GoogleMaterial;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Each listener and task reads the view fields bound in initialise, so onCreate must call
 * initialise before FillProfile and before it attaches the listeners.
 */
public class ProfileActivity extends BaseActivity {

    ImageView btnAvtDelete;
    ImageView imgAvatar;
    ImageView imgPremiumBadge;
    ImageView imgAvatarBg;
    IconicsImageView icAddAvatar;
    EditText txtNickname;
    EditText txtOldPassword;
    EditText txtNewPassword;
    EditText txtConfirmNewPassword;
    EditText txtMobile;
    TextView tvNickname;
    TextView tvOldPassword;
    TextView tvNewPassword;
    TextView tvConfirmNewPassword;
    TextView tvChangePasswordTitle;
    TextView tvUsername;
    Button btnSave;
    Button btnLogout;
    Button btnPurchase;
    TextView tvFooterText;
    TextView tvPreMessage;

    /**
     * Set only by the picture result in onActivityResult, where hasUploadAvatar also turns true,
     * and compressed by UploadAvatarAsyncTask, which runs only while that flag is true.
     */
    private Bitmap myAvatar;

    /**
     * The toolbar spinner is shown by each task's onPreExecute. When a save is followed by an
     * upload, the spinner stays visible until the upload finishes.
     */
    private ProgressBar progressBar;

    Activity mActivity;
    Context mContext;

    /**
     * These task fields share the names of their classes. Each doInBackground tests the field,
     * which holds the most recently created task, for cancellation.
     */
    private SaveProfileAsyncTask SaveProfileAsyncTask;
    private UploadAvatarAsyncTask UploadAvatarAsyncTask;
    private GetUserInfoAsyncTask GetUserInfoAsyncTask;

    private PrisavanUserProfile pProfile;

    /**
     * These values double as the picker dialog's item positions and as request codes.
     */
    private final int FROM_GALLERY = 0;
    private final int FROM_CAMERA = 1;
    private final int PICTURE_CROP = 2;
    /**
     * Request code for the purchase screen. A RESULT_OK reply makes onActivityResult fetch the
     * profile again, so the premium state is redrawn.
     */
    private final int PURCHASE_PREMIUM_REQUEST = 100;

    /**
     * True while an avatar is shown, whether it came from the stored URL or was just picked. The
     * delete button clears it, and its value goes to the server in the save package.
     */
    Boolean hasAvatar = false;
    /**
     * Set when a cropped or camera picture arrives and cleared by delete. While it is true, a
     * successful save is followed by an avatar upload.
     */
    Boolean hasUploadAvatar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The spinner is looked up inside the toolbar, not the whole layout.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        mContext = this;
        mActivity = this;

        // This task is created but not run, so the getStatus check in the save listener has an
        // instance to test (status PENDING) before the first save.
        SaveProfileAsyncTask = new SaveProfileAsyncTask();

        initialise();

        FillProfile();

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The current user id is copied to MainActivity before the stored profile is
                    // cleared two lines below.
                    MainActivity.oldUserId = getUserProfile().getUserId();

                    // Logout stores the encrypted not-logged-in status, removes the stored
                    // profile, and returns RESULT_OK to the caller.
                    SP.edit().putString(__Key_Authentication_Status, dec.encrypt(isNotLogin().trim())).commit();
                    SP.edit().putString(__Key_Prisavan_User_Profile, null).commit();
                    setResult(Activity.RESULT_OK);

                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The nickname is the only required field. A nickname of only spaces counts as
                // empty because the text is trimmed.
                if (txtNickname.getText().toString().trim().length() == 0) {

                    Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Fill_Required_Field), Style.ALERT, R.id.frame_container).show();

                } else {

                    Boolean Validate = true;


                    // Password fields are checked only when an old password is typed. For example,
                    // old "a" with new "x" and confirm "y" fails here, while old "a" with new and
                    // confirm both empty passes and is sent as is.
                    if (((txtOldPassword.getText().toString().trim().length() != 0))) {

                        if (!txtNewPassword.getText().toString().trim().equals(txtConfirmNewPassword.getText().toString().trim())) {

                            Validate = false;

                            Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Compare_Password), Style.ALERT, R.id.frame_container).show();
                        }
                    }


                    if (Validate) {

                        if (ServiceTools.isOnline(ProfileActivity.this)) {

                            // An AsyncTask instance can run only once, so each save makes a new
                            // one. A tap while a save is running shows a wait message instead of
                            // starting a second request.
                            if (SaveProfileAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                SaveProfileAsyncTask = new SaveProfileAsyncTask();
                                SaveProfileAsyncTask.execute();

                            } else {
                                Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Please_Wait), Style.INFO, R.id.frame_container).show();
                            }

                        } else {

                            Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_No_Internet_Connection), Style.ALERT, R.id.frame_container).show();
                        }
                    }
                }
            }
        });

        // Deleting changes only the screen and the flags. The server learns of it on the next
        // save, through the hasAvatar value in the package.
        btnAvtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hasAvatar = false;
                hasUploadAvatar = false;

                imgAvatar.setImageDrawable(null);
                btnAvtDelete.setVisibility(View.INVISIBLE);
                icAddAvatar.setVisibility(View.VISIBLE);

            }
        });

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setItems(R.array.GetPicture, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // The dialog position doubles as the request code: position 0 opens the
                        // gallery, and any other position opens the camera.
                        if (pos == FROM_GALLERY) {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, FROM_GALLERY);

                        } else {
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePicture, FROM_CAMERA);
                        }
                    }
                });
                builder.show();
            }
        });


        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PurchasePremiumActivity.class);

                startActivityForResult(intent, PURCHASE_PREMIUM_REQUEST);

            }
        });
    }

    /**
     * Fills the screen from the stored profile. It also runs again after a premium purchase or an avatar upload, once
     * GetUserInfoAsyncTask has stored the refreshed profile.
     */
    public void FillProfile() {

        // pProfile is reloaded here from the stored profile, and checkPremiumState and the tasks
        // read it afterwards.
        pProfile = getUserProfile();


        txtNickname.setText(pProfile.getNickname());
        tvUsername.setText(pProfile.getUsername());

        // The delete button gets a gray 20dp cancel icon on each fill, whether or not it is
        // visible.
        btnAvtDelete.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_cancel).color(Color.GRAY).sizeDp(20));


        txtMobile.setText(pProfile.getMobile());


        // An empty URL means there is no avatar. The URL must not be null, because equals is
        // called on it.
        if (!pProfile.getAvatarUrl().equals("")) {

            icAddAvatar.setVisibility(View.INVISIBLE);

            btnAvtDelete.setVisibility(View.VISIBLE);

            hasAvatar = true;

            // Picasso loads the image into the view asynchronously, tagged with this context.
            Picasso.with(mContext).load(pProfile.getAvatarUrl()).tag(mContext).into(imgAvatar);


        } else {

            btnAvtDelete.setVisibility(View.INVISIBLE);
            icAddAvatar.setVisibility(View.VISIBLE);
        }

        checkPremiumState();

    }


    /**
     * Reads pProfile as last loaded, and switches the badge, the expiry line and the purchase
     * button between the premium and the non-premium look.
     */
    public void checkPremiumState() {

        if (pProfile.isPremium()) {

            imgPremiumBadge.setVisibility(View.VISIBLE);
            tvPreMessage.setVisibility(View.VISIBLE);
            // The expiry time goes through ServiceTools.DateTimeToPersian and follows the expiry
            // label after a space.
            tvPreMessage.setText(getString(R.string.Prisavan_Message_Expire_Until) + " " + ServiceTools.DateTimeToPersian(pProfile.getExpireTime()));
            btnPurchase.setText(getString(R.string.Prisavan_Purchase_Premium_Extend));

            btnPurchase.setBackgroundResource(R.drawable.btn_material_colored_selector);
            btnPurchase.setTextColor(Color.WHITE);

        } else {

            imgPremiumBadge.setVisibility(View.INVISIBLE);
            tvPreMessage.setVisibility(View.GONE);
            btnPurchase.setText(getString(R.string.Prisavan_Purchase_Premium));

            btnPurchase.setBackgroundResource(R.drawable.btn_material_gold_selector);
            btnPurchase.setTextColor(getResources().getColor(R.color.btn_gold_text));

        }
    }

    /**
     * Binds each view field to the layout set in onCreate, so it must run after setContentView. It
     * also fills the footer text.
     */
    public void initialise() {

        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        imgPremiumBadge = (ImageView) findViewById(R.id.imgPremiumBadge);
        imgAvatarBg = (ImageView) findViewById(R.id.imgAvatarBg);
        icAddAvatar = (IconicsImageView) findViewById(R.id.icAddAvatar);
        txtNickname = (EditText) findViewById(R.id.txtNickname);
        txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        txtConfirmNewPassword = (EditText) findViewById(R.id.txtConfirmNewPassword);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvOldPassword = (TextView) findViewById(R.id.tvOldPassword);
        tvNewPassword = (TextView) findViewById(R.id.tvNewPassword);
        tvConfirmNewPassword = (TextView) findViewById(R.id.tvConfirmNewPassword);
        tvChangePasswordTitle = (TextView) findViewById(R.id.tvChangePasswordTitle);
        tvUsername = (TextView) findViewById(R.id.tvUsername);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnPurchase = (Button) findViewById(R.id.btnPurchase);

        tvFooterText = (TextView) findViewById(R.id.tvFooterText);
        tvFooterText.setText(ServiceTools.getFooterText());

        btnAvtDelete = (ImageView) findViewById(R.id.btnAvtDelete);

        tvPreMessage = (TextView) findViewById(R.id.tvPreMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Gallery and camera results go through the crop step, unless the camera gives no address;
        // only the crop result, or such a camera picture, sets the avatar.
        switch (requestCode) {

            case FROM_GALLERY:

                if (resultCode == RESULT_OK) {
                    // The gallery reply carries the picked image's address, and cropImage reads
                    // that address.
                    cropImage(data);
                }

                break;

            case FROM_CAMERA:
                if (resultCode == RESULT_OK && data.getData() != null) {

                    cropImage(data);
                    break;
                }
                // Asked for no output file, a camera mostly answers with no address to crop, only
                // a small picture in the "data" extra, as the crop step does: the next case takes it.

            case PICTURE_CROP:

                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {

                        // The bitmap is shown at once but only kept here. It is uploaded after a
                        // later save succeeds.
                        myAvatar = (Bitmap) extras.getParcelable("data");

                        imgAvatar.setImageBitmap(myAvatar);

                        btnAvtDelete.setVisibility(View.VISIBLE);
                        icAddAvatar.setVisibility(View.INVISIBLE);

                        hasAvatar = true;
                        hasUploadAvatar = true;

                    }
                }

                break;

            // After a purchase, the profile is fetched again because the stored copy still has the
            // old premium state.
            case PURCHASE_PREMIUM_REQUEST:

                if (resultCode == RESULT_OK) {

                    GetUserInfoAsyncTask = new GetUserInfoAsyncTask();
                    executeAsyncTask(GetUserInfoAsyncTask, new String[0]);
                }


                break;


        }
    }

    /**
     * Sends the image address to a crop activity with a 1:1 aspect and a 300 by 300 output.
     * Because return-data is true, the result comes back as the "data" extra, which the
     * PICTURE_CROP case reads.
     */
    public void cropImage(Intent data) {

        Uri selectedImage = data.getData();

        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(selectedImage, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("return-data", true);

        startActivityForResult(cropIntent, PICTURE_CROP);
    }

    /**
     * Returns true for every item, and only the home button is acted on, where it closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * Back only closes the screen, so any result set earlier, such as 2 after a save, is what the
     * caller receives.
     */
    @Override
    public void onBackPressed() {
        finish();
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
        // Analytics start and stop calls are paired in onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);

    }


    /**
     * Sends the edited profile to the accounting service and, when the reply reads as a success,
     * stores that reply as the new profile.
     */
    private class SaveProfileAsyncTask extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;
        /**
         * Holds the raw reply from the background thread, which onPostExecute parses on the UI
         * thread.
         */
        String strResult = "";

        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

            // An indeterminate dialog is shown with no title while the request runs, and
            // onPostExecute dismisses it.
            progress = ProgressDialog.show(mContext, "", getString(R.string.PleaseWait), true);

        }

        @Override
        protected Boolean doInBackground(String... param) {

            Boolean status = false;

            try {
                Decoder dc = new Decoder();

                ContentValues values = new ContentValues();

                // Passwords and nickname are trimmed, but the mobile number is not. The nickname
                // is escaped Java-style, so quotes, backslashes and non-ASCII letters become
                // escape sequences. The time is sent in whole seconds, so 12,345 ms becomes 12.
                String UpdateProfilePackage = ServiceTools.UpdateProfilePackage(pProfile.getUserId(),
                        txtOldPassword.getText().toString().trim(),
                        txtNewPassword.getText().toString().trim(),
                        StringEscapeUtils.escapeJava(txtNickname.getText().toString().trim()),
                        txtMobile.getText().toString(),
                        ServiceTools.getAppCodeVersion(mContext),
                        new Date().getTime() / 1000,
                        crc.getDeviceID(getApplicationContext()),
                        SharedPreferencesHelper.getPrefGcm(mContext, ""),
                        hasAvatar);

                // The whole package is encrypted and sent as a single request parameter.
                values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(UpdateProfilePackage));
                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);

                status = true;

                // A reply that arrives after the task field was cancelled is treated as a failure.
                if (SaveProfileAsyncTask.isCancelled()) {
                    status = false;
                }

            } catch (Exception e) {
                // status stays false; onPostExecute, on the UI thread, shows the failure.
            }

            return status;
        }


        @Override
        protected void onPostExecute(final Boolean result) {

            if (result) {

                try {

                    PrisavanUserProfile _pProfile = new PrisavanUserProfile();

                    // The reply is parsed into a fresh profile object, so a failed reply does not
                    // touch pProfile or the stored profile.
                    _pProfile.setProfile(strResult);

                    if (_pProfile.getSuccess()) {

                        // On success the reply is stored encrypted as the profile, and
                        // setResult(2) tells the caller that the profile changed.
                        SP.edit().putString(__Key_Prisavan_User_Profile, dec.encrypt(strResult)).commit();

                        setResult(2);

                        Crouton.makeText(ProfileActivity.this, _pProfile.getMessage(), Style.CONFIRM, R.id.frame_container).show();

                        txtOldPassword.setText("");
                        txtNewPassword.setText("");
                        txtConfirmNewPassword.setText("");

                        // pProfile is not reloaded before this call, so the premium state drawn
                        // here is the one loaded by the last FillProfile.
                        checkPremiumState();


                        // When a new picture is waiting, the spinner is left for the upload task
                        // to hide. Otherwise it is hidden here.
                        if (hasUploadAvatar) {


                            UploadAvatarAsyncTask = new UploadAvatarAsyncTask();
                            UploadAvatarAsyncTask.execute();


                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }


                    } else {

                        progressBar.setVisibility(View.INVISIBLE);
                        Crouton.makeText(ProfileActivity.this, _pProfile.getMessage(), Style.ALERT, R.id.frame_container).show();

                        // On a rejected save only the old password is cleared, while the new and
                        // confirm fields keep their text for another try.
                        txtOldPassword.setText("");
                    }

                } catch (Exception e) {
                    // A reply the profile cannot be read from (no reply at all reads "null") has
                    // no message to show, so the connection message shows instead.
                    progressBar.setVisibility(View.INVISIBLE);
                    Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
                }

            } else {
                progressBar.setVisibility(View.INVISIBLE);
                Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
            }

            // This dismiss runs after any upload has started. Because execute runs the upload's
            // onPreExecute at once, the upload's own dialog is already showing by then.
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Uploads the new avatar (cropped, or the camera's picture). The bitmap is written to a fixed
     * cache file first, and the file is sent together with the request package.
     */
    private class UploadAvatarAsyncTask extends AsyncTask<String, String, Boolean> {

        /**
         * The dialog and the reply are kept separately from the save task, so both tasks' dialogs
         * can exist at the same moment.
         */
        ProgressDialog progress;
        String strResult = "";

        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

            progress = ProgressDialog.show(mContext, "", getString(R.string.PleaseWait), true);

        }

        @Override
        protected Boolean doInBackground(String... param) {

            Boolean status = false;

            try {

                Decoder dc = new Decoder();

                // This package carries the user id, username, app version, device id and stored
                // GCM value, and is encrypted only when it is sent.
                String UploadAvatarPackage = ServiceTools.UploadAvatarPackage(pProfile.getUserId(),
                        pProfile.getUsername(), ServiceTools.getAppCodeVersion(mContext), crc.getDeviceID(getApplicationContext()), SharedPreferencesHelper.getPrefGcm(mContext, ""));

                // The fixed name means each upload overwrites the last file. createNewFile returns
                // false when the file exists, and the stream below truncates it anyway.
                File f = new File(mContext.getCacheDir(), "myAvatar.jpg");
                f.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The JPEG is written at quality 100, so the file size follows the bitmap, which
                // is 300 by 300 when it comes from the crop step.
                myAvatar.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

                strResult = JSONParser.uploadImage(ProjectInfo.URL_UPLOAD_AVATAR, dc.encrypt(UploadAvatarPackage), f);

                status = true;

                if (UploadAvatarAsyncTask.isCancelled()) {
                    status = false;
                }

            } catch (Exception e) {
                // status stays false; onPostExecute, on the UI thread, shows the failure.
            }


            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            // The spinner and dialog are hidden first, so the message shown below appears on a
            // cleared screen whatever the outcome.
            progressBar.setVisibility(View.INVISIBLE);

            if (progress != null) {
                progress.dismiss();
            }

            try {

                if (result) {

                    // The reply must be JSON carrying TAG_SUCCESS and TAG_MESSAGES. If either is
                    // missing (no reply at all reads "null"), the connection message shows.
                    JSONObject jobj = new JSONObject(strResult);
                    Boolean success = jobj.getBoolean(TAG_SUCCESS);
                    String message = jobj.getString(TAG_MESSAGES);

                    // A success shows the server's message and fetches the profile again, so the
                    // new avatar URL is loaded by FillProfile. On a failure the server's message
                    // is dropped and a generic one is shown.
                    if (success) {

                        Crouton.makeText(ProfileActivity.this, message, Style.CONFIRM, R.id.frame_container).show();
                        GetUserInfoAsyncTask = new GetUserInfoAsyncTask();
                        executeAsyncTask(GetUserInfoAsyncTask, new String[0]);

                    } else {

                        Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();

                    }

                } else {
                    Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
                }

            } catch (Exception e) {
                Crouton.makeText(ProfileActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
            }


        }
    }

    /**
     * Fetches the current profile and, on success, stores it and redraws the screen. It shows only
     * the spinner, with no dialog.
     */
    private class GetUserInfoAsyncTask extends AsyncTask<String, String, Boolean> {

        String strResult = "";

        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(String... param) {

            Boolean status = false;

            try {
                Decoder dc = new Decoder();

                ContentValues values = new ContentValues();

                // The user id comes from getUserProfile here rather than from pProfile. The time
                // is sent in whole seconds, the same as in the save package.
                String GetUserInfoPackage = ServiceTools.GetUserInfo(getUserProfile().getUserId(), ServiceTools.getAppCodeVersion(mContext),
                        SharedPreferencesHelper.getPrefGcm(mContext, ""), new Date().getTime() / 1000, crc.getDeviceID(getApplicationContext()));

                values.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(GetUserInfoPackage));

                strResult = JSONParser.getDataFromUrl(values, ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES, true);

                status = true;

                // A reply that arrives after the task field was cancelled is treated as a failure.
                if (GetUserInfoAsyncTask.isCancelled()) {
                    status = false;
                }

            } catch (Exception e) {

            }

            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            // The spinner is hidden before the reply is read, so it goes away on every outcome.
            progressBar.setVisibility(View.INVISIBLE);


            try {

                if (result) {

                    PrisavanUserProfile _pProfile = new PrisavanUserProfile();

                    _pProfile.setProfile(strResult);

                    // Only a successful reply replaces the stored profile. Any failure or
                    // exception is ignored, and the screen keeps its old data.
                    if (_pProfile.getSuccess()) {

                        SP.edit().putString(__Key_Prisavan_User_Profile, dec.encrypt(strResult)).commit();

                        FillProfile();

                    }

                }

            } catch (Exception e) {

            }

        }
    }

}
