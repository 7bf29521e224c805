/*
 * Shows the premium purchase screen and runs an in-app purchase of one of two products, pre1 and
 * pre6, through the store's IInAppBillingService. If the store package is installed, onCreate
 * binds that service, and a delayed GetSkuInfoAsyncTask fills the price labels from getSkuDetails.
 * Otherwise onCreate opens WebViewActivity on an online purchase URL that carries encoded user
 * data, then finishes. A buy button runs BuySkuAsyncTask, which resends any premium purchase
 * already owned to the accounting server and asks for a buy intent only when none is owned.
 * onActivityResult passes the receipt and its loaded price to SendSkuToPrisavanAsyncTask, which
 * posts them and, on success or result code 401, consumes the purchase, sets RESULT_OK and
 * finishes.
 */
package com.prisavan.sportapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.common.SharedPreferencesHelper;
import com.prisavan.sportapp.common.SkuDetails;
import com.prisavan.sportapp.common.crc;
import com.prisavan.sportapp.libs.AppUpdateService;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PurchasePremiumActivity extends BaseActivity
{
    /**
     * Each field holds the latest task of its kind; doInBackground checks isCancelled through
     * these fields, so starting a new task replaces the instance that an older one checks.
     */
    BuySkuAsyncTask BuySkuAsyncTask;
    GetSkuInfoAsyncTask GetSkuInfoAsyncTask;
    SendSkuToPrisavanAsyncTask SendSkuToPrisavanAsyncTask;
    LinearLayout btnBuy1, btnBuy2;
    TextView tvPrice1, tvPrice2, tvUseTime, tvPremiumDesc;
    String sku_pre1 = "pre1";
    String sku_pre6 = "pre6";
    /**
     * GetSkuInfoAsyncTask fills this list, and getSkuInfo reads it to find a price for a product
     * id.
     */
    ArrayList <SkuDetails> SkusDetails = new ArrayList<SkuDetails>();
    /**
     * Passed to startIntentSenderForResult and matched again in onActivityResult, so the two
     * values must stay equal.
     */
    int bazaar_buy_request_code = 1001;
    /**
     * Sent as the store tag with each payment report.
     */
    String store_bazaar = "bazaar";
    int sku_in_progress = 0;
    String Market_Bazaar_Package = "com.farsitel.bazaar";
    /**
     * Set only when the store package is installed; onDestroy uses it so that unbindService runs
     * only after bindService.
     */
    Boolean isBazaarMode = false;

    IInAppBillingService mService;
    Context mContext;
    Activity mActivity;
    private ProgressBar progressBar;

    //region Life cycle
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_premium);

        // From Lollipop on, the status bar is drawn with the app's dark secondary colour instead
        // of as translucent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_Secondary_Dark));
        }

        // Activate Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {setSupportActionBar(toolbar);}
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The spinner inside the toolbar is shown and hidden by all three tasks.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        mContext = this;
        mActivity = this ;

        initialise();
        initData();

        if (ServiceTools.isPackageInstalled(Market_Bazaar_Package, mContext))
        {
            isBazaarMode = true ;
            // setPackage makes the bind intent explicit, limiting it to the store package; from
            // Lollipop on, bindService rejects implicit service intents.
            Intent serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
            serviceIntent.setPackage(Market_Bazaar_Package);
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            final Handler handler = new Handler();
            // The one-second delay gives onServiceConnected time to set mService. If mService is
            // still null, getSkuDetails throws, the exception is swallowed and the prices stay
            // empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetSkuInfoAsyncTask = new GetSkuInfoAsyncTask();
                    executeAsyncTask(GetSkuInfoAsyncTask);
                }
            }, 1 * 1000);
        }
        else
        {
            Decoder dc = new Decoder();
            String url = ProjectInfo.URL_PURCHASE_ONLINE ;
            // The package carries user id, username, app version code, the stored GCM value (empty
            // by default), the time in seconds and the device id.
            String PostUserDataPackage = ServiceTools.PostUserData(getUserProfile().getUserId(),
                    getUserProfile().getUsername(), ServiceTools.getAppCodeVersion(mContext),
                    SharedPreferencesHelper.getPrefGcm(mContext, ""),
                    new Date().getTime() / 1000,
                    crc.getDeviceID(getApplicationContext()));
            // The package goes through dc.encrypt and is URL-encoded before it is appended; if
            // either step throws, the bare base URL is opened.
            try {url += URLEncoder.encode(dc.encrypt(PostUserDataPackage), "UTF-8");}
            catch (Exception e) {e.printStackTrace();}
            Intent IntentWebViewActivity = new Intent(mContext, WebViewActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT makes WebViewActivity deliver the result this
            // activity's caller is waiting for, since this activity finishes right away.
            IntentWebViewActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            IntentWebViewActivity.putExtra(ProjectInfo.URL, url);
            startActivity(IntentWebViewActivity);
            finish();
        }

        // Each click builds a fresh BuySkuAsyncTask, because an AsyncTask instance can run only
        // once.
        btnBuy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            BuySkuAsyncTask = new BuySkuAsyncTask(sku_pre1);
            executeAsyncTask(BuySkuAsyncTask);
            }
        });
        btnBuy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuySkuAsyncTask = new BuySkuAsyncTask(sku_pre6);
                executeAsyncTask(BuySkuAsyncTask);
            }
        });
    }

    // View Init
    public void initialise()
    {
        btnBuy1 = (LinearLayout)findViewById(R.id.btnBuy1);
        btnBuy2 = (LinearLayout)findViewById(R.id.btnBuy2);
        tvPrice1 = (TextView) findViewById(R.id.tvPrice1);
        tvPrice2 = (TextView) findViewById(R.id.tvPrice2);
        tvUseTime = (TextView) findViewById(R.id.tvUseTime);
        tvPremiumDesc = (TextView) findViewById(R.id.tvPremiumDesc);
    }

    // Init Data
    public void initData()
    {
        try
        {
            // firstInstallTime is in milliseconds since the epoch, like getTimeInMillis, so their
            // difference divided by 86,400,000 gives whole days.
            long installed = mContext.getPackageManager().getPackageInfo("com.prisavan.sportapp", 0).firstInstallTime;
            Calendar rightNow = Calendar.getInstance();
            long dtNow = rightNow.getTimeInMillis();
            // Integer division truncates: an install 2.5 days old gives 216,000,000 / 86,400,000 =
            // 2, and one under a day gives 0, which the next line raises to 1.
            long use_time = (dtNow - installed) / (1000 * 60 * 60 * 24);
            if (use_time < 1) use_time = 1 ;

            tvUseTime.setText(getString(R.string.premium_use_time_1) + " " +
                    use_time + " " + getString(R.string.premium_use_time_2));
            tvUseTime.setVisibility(View.VISIBLE);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the general description is shown instead of the
            // usage-days line.
            tvPremiumDesc.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    // Find loaded Sku details by product id
    public SkuDetails getSkuInfo(String sku)
    {
        for (int i = 0 ; i< SkusDetails.size() ; i++)
        {
            // Only the stored id is lowercased, so callers must pass the product id in lowercase;
            // the two product constants already are.
            if (SkusDetails.get(i).getProductId().toLowerCase().equals(sku))
            return SkusDetails.get(i);
        }
        // Returns a new empty SkuDetails rather than null, so callers can chain getPrice without a
        // null check.
        return new SkuDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String purchaseData ;
        String dataSignature ;
        int responseCode ;

        // A null intent, for example after a cancelled flow, is ignored.
        if (requestCode == bazaar_buy_request_code && data != null) {
            // A missing RESPONSE_CODE extra defaults to 0, which counts as success together with
            // RESULT_OK.
            responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK && responseCode == 0) {
                // Falls back to pre1 if the purchase JSON has no productId or cannot be parsed;
                // the price is then looked up for pre1.
                String sku = sku_pre1 ;
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    sku = jo.getString("productId");
                } catch (JSONException e) {}
                // If the product details never loaded, the price comes from an empty SkuDetails
                // returned by getSkuInfo.
                SendSkuToPrisavanAsyncTask = new SendSkuToPrisavanAsyncTask(purchaseData, getSkuInfo(sku).getPrice());
                executeAsyncTask(SendSkuToPrisavanAsyncTask);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBazaarMode)
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    // Connection to cafeBazaar Services
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    // Check Activity home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only Home does anything, closing the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
    // Check Activity back button
    @Override
    public void onBackPressed() {
        finish();
    }

    // Confirm application state
    @Override
    protected void onResume() {
        // Marks the app as in the foreground; onPause clears the flag, so the two calls stay
        // paired.
        super.onResume();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, true);

        // Check for Packages Version Update
        AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
    }

    // Confirm application state
    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) mContext.getApplicationContext()).setAppState(mContext, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EasyTracker activityStart and activityStop are paired in onStart and onStop so that
        // analytics counts this screen as visible only between them.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }
    //endregion

    //region Get Sku
    private class GetSkuInfoAsyncTask extends AsyncTask<String, String, Boolean>
    {
        /**
         * Kept as a field so that onPostExecute can read the reply fetched in doInBackground.
         */
        Bundle skuDetails ;

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final String... param)
        {
            Boolean status = false;
            try
            {
                ArrayList<String> skuList = new ArrayList<String> () ;
                skuList.add(sku_pre1);
                skuList.add(sku_pre6);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // The first argument is the billing API version, 3, and "inapp" selects one-time
                // products; both products are queried in one call.
                skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                status = true;
                // Any exception, including a null mService, leaves status false, so onPostExecute
                // does not touch the bundle.
                if (GetSkuInfoAsyncTask.isCancelled()) status = false;
            }
            catch (Exception e) {}
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            progressBar.setVisibility(View.INVISIBLE);
            try
            {
                if (success)
                {
                    // Only RESPONSE_CODE 0 is parsed. Each DETAILS_LIST entry is a JSON string
                    // that becomes one SkuDetails.
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList)
                        {
                            JSONObject object = new JSONObject(thisResponse);
                            SkuDetails sku = new SkuDetails();
                            sku.setProductId(object.getString(SkuDetails.TAG_PRODUCTID));
                            sku.setPrice(object.getString(SkuDetails.TAG_PRICE));
                            sku.setDescription(object.getString(SkuDetails.TAG_DESCRIPTION));
                            sku.setType(object.getString(SkuDetails.TAG_TYPE));
                            sku.setTitle(object.getString(SkuDetails.TAG_TITLE));
                            // If a later entry fails to parse, the entries already added remain in
                            // the list, but the price labels are not set.
                            SkusDetails.add(sku);
                        }

                        tvPrice1.setText(getSkuInfo(sku_pre1).getPrice());
                        tvPrice2.setText(getSkuInfo(sku_pre6).getPrice());
                    }
                }
            }
            catch (Exception e) {}
        }
    }
    //endregion

    //region Buy a Sku
    private class BuySkuAsyncTask extends AsyncTask<String, String, Boolean>
    {
        Bundle skuDetails ;
        String sku ;

        public BuySkuAsyncTask(String Sku)
        {
            sku = Sku ;
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final String... param)
        {
            Boolean status = false;
            try
            {
                Boolean not_sync_sku = false ;
                Bundle ownedItems = null;

                // A null continuation token asks for the first page of owned in-app purchases.
                ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0)
                {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String>  purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST are parallel lists, so
                    // index i pairs a product id with its purchase JSON.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        // Both sides are trimmed and lowercased, so " PRE6 " still matches pre6.
                        if (sku.toLowerCase().trim().equals(sku_pre1.toLowerCase().trim()) ||
                                sku.toLowerCase().trim().equals(sku_pre6.toLowerCase().trim()))
                        {
                            not_sync_sku = true ;
                            // Each owned premium purchase is reported again with its loaded price;
                            // one report task is started per match.
                            final SendSkuToPrisavanAsyncTask send = new SendSkuToPrisavanAsyncTask(purchaseDataList.get(i), getSkuInfo(sku.toLowerCase().trim()).getPrice());
                            // Its onPreExecute touches views, so it is started on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SendSkuToPrisavanAsyncTask = send;
                                    send.execute();
                                }
                            });
                        }
                    }
                }

                // A buy intent is requested only when nothing unsynced is owned. The chosen SKU
                // and PRISAVAN_IAB_SIGN as the developer payload go to Bazaar.
                if (!not_sync_sku)
                {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            sku, "inapp", ProjectInfo.PRISAVAN_IAB_SIGN);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    // The store's purchase screen replies through onActivityResult with request
                    // code 1001 and the purchase extras read there.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            bazaar_buy_request_code, new Intent(), Integer.valueOf(0),
                            Integer.valueOf(0), Integer.valueOf(0));
                }

                if (BuySkuAsyncTask.isCancelled()) status = false;
            }
            catch (Exception e) {
                Crouton.makeText(PurchasePremiumActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
            }
            return status;
            }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    //region Send Purchase data to Prisavan Accounting Service
    private class SendSkuToPrisavanAsyncTask extends AsyncTask<String, String, Boolean>
    {
        /**
         * A modal dialog shown for the length of the server call, in addition to the toolbar
         * spinner.
         */
        ProgressDialog progress;
        String receipt, price;
        /**
         * Holds the server reply so that onPostExecute can parse it; it stays empty if the request
         * throws.
         */
        String strResult = "" ;

        public SendSkuToPrisavanAsyncTask(String Receipt, String Price)
        {
            receipt = Receipt ;
            price = Price ;
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
            progress = ProgressDialog.show(mContext, "", getString(R.string.LoadingData), true);
        }

        @Override
        protected Boolean doInBackground(final String... param)
        {
            Boolean status = false;
            String url;
            try
            {
                Decoder dc = new Decoder();
                ContentValues postData = new ContentValues();

                // Drops the first and last characters of the purchase JSON, so {"a":1} becomes
                // "a":1. A receipt shorter than two characters, or a null one, throws and shows
                // the connection alert.
                String receipt_temp = receipt.substring(1,receipt.length()-1) ;
                String strPostData = ServiceTools.UpdatePaymentInfo(getUserProfile().getUserId(),
                        ServiceTools.getAppCodeVersion(mContext), SharedPreferencesHelper.getPrefGcm(mContext, ""),
                        new Date().getTime() / 1000, crc.getDeviceID(getApplicationContext()), receipt_temp,
                        StringEscapeUtils.escapeJava(price), store_bazaar);

                // The whole payment string goes through dc.encrypt and is sent as a single request
                // parameter.
                postData.put(ProjectInfo.PARAM_PRISAVAN_REQUEST, dc.encrypt(strPostData));
                url = ProjectInfo.URL_PRISAVAN_ACCOUNTING_SERVICES;
                strResult = JSONParser.getDataFromUrl(postData, url, true);

                status = true;
                // A cancelled task reports failure, so onPostExecute neither parses the reply nor
                // consumes anything.
                if (SendSkuToPrisavanAsyncTask.isCancelled())
                    status = false;
            }
            catch (Exception e) {
                Crouton.makeText(PurchasePremiumActivity.this, getString(R.string.Prisavan_Message_Server_Connection_Problem), Style.ALERT, R.id.frame_container).show();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            progressBar.setVisibility(View.INVISIBLE);
            // The dialog is dismissed before parsing, so a malformed reply caught below does not
            // leave it on screen.
            if (progress != null) progress.dismiss();

            try
            {
                if (success)
                {
                    JSONObject jobj = new JSONObject(strResult);
                    Boolean success_flag = jobj.getBoolean(TAG_SUCCESS);
                    String message = jobj.getString(TAG_MESSAGES);
                    int result_code = jobj.getInt(TAG_RESULT_CODE);

                    // The full receipt, not the trimmed copy, is parsed here to get the
                    // purchaseToken.
                    JSONObject jo = new JSONObject(receipt);
                    String purchasedToken = jo.getString("purchaseToken");

                    if (success_flag) {
                        Crouton.makeText(PurchasePremiumActivity.this, message, Style.CONFIRM, R.id.frame_container).show();
                        // consumePurchase releases the product in the store, so it can be bought
                        // again and is not reported again on the next buy attempt.
                        mService.consumePurchase(3, getPackageName(), purchasedToken);
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                        {
                        Crouton.makeText(PurchasePremiumActivity.this, message, Style.ALERT, R.id.frame_container).show();
                        // A failure with result code 401 is still consumed and closes the screen,
                        // like a success; any other failure leaves the purchase owned, so the next
                        // buy attempt reports it again.
                        if (result_code == 401) {
                            mService.consumePurchase(3, getPackageName(), purchasedToken);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
            catch (Exception e) {}
        }
    }
    //endregion
}
