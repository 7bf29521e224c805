/*
 * Shows a payment page for one product in a web view. The product id, user id and count come from
 * the launching intent; they are packed by ServiceTools, encrypted with Decoder and posted to the
 * payment URL on a background task. FetchAsync stores the returned HTML in Data, and its
 * onPostExecute either hides the loading view and renders that HTML with JavaScript enabled, or
 * switches the loading view to a retry state. Refresh, the InActivity callback whose owner is
 * handed to the loading view as listener, starts a fresh task, while back and home cancel a
 * running task before finishing.
 */
package com.prisavan.sportapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.view.MenuItem;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaymentMarketActivity extends BaseActivity implements InActivity {
	
	private WebView webviewPayment ;
	private LoadingView loadingView ;
	private FetchAsync fetchAsync ;
	
	private Bundle Extras ;
	private long Product_id ;
	private int User_id ;
	private int Count ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_market);

		// With no extras the three fields stay 0, and the request is still sent with those zeros.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			Product_id = Extras.getLong(ProjectInfo.PRODUCT_ID);
			User_id = Extras.getInt(ProjectInfo.USER_ID);
			Count = Extras.getInt(ProjectInfo.PRODUCT_COUNT);
		}

		initialise();
		loadingView.setVisibility(View.VISIBLE);
		// Without a connection no task starts and the loading view shows its buttons instead.
		if (loadingView.checkInternetConnection()) {
			fetchAsync = new FetchAsync();
			fetchAsync.execute();
		} else {
			loadingView.Show(ProjectInfo.SHOW_ALLBUTTON);
		}
		// The listener is set after the first task starts, but onPostExecute runs on the main
		// thread only after onCreate returns, so it is in place before any retry state appears.
		loadingView.setLoadingListener(this);
		
	}

	private void initialise() {
		
		webviewPayment = (WebView) findViewById(R.id.webPayment);
		loadingView = (LoadingView) findViewById(R.id.loading_frame);
		
		webviewPayment.getSettings().setJavaScriptEnabled(true);
		
	}
	
	@Override
	public void Refresh() {
		loadingView.setVisibility(View.VISIBLE);
		fetchAsync = new FetchAsync();
		fetchAsync.execute();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
            // The if guards only the cancel call, so finish runs whether or not a task was
            // running.
            if (fetchAsync != null && fetchAsync.getStatus() == AsyncTask.Status.RUNNING)
                fetchAsync.cancel(true);
            	finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onBackPressed() {
        if (fetchAsync != null && fetchAsync.getStatus() == AsyncTask.Status.RUNNING)
            fetchAsync.cancel(true);
        finish();
    }

	public class FetchAsync extends AsyncTask<String, String, Boolean> {
		String Data ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean status = false;
			// The literal "null" marks a missing response: it remains if the connection throws,
			// and a server reply that is exactly "null" also counts as failure.
			Data = "null" ;
			
			Decoder dc = new Decoder();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			try {
				String PaymentPackage = ServiceTools.PaymentProductPackage(User_id, ProjectInfo.REQUEST_PAYMENT_PRODUCT, Count, Product_id);
				nameValuePairs.add(new BasicNameValuePair(
						ProjectInfo.PARAM_USER_REQUEST,
						dc.encrypt(PaymentPackage)));
				
				// Connection errors are caught here and leave Data as "null", while the outer
				// catch covers failures while packing or encrypting the request.
				try {
					Data = JSONParser.getDataFromUrl(nameValuePairs,
							ProjectInfo.URL_PAYMENT_MARKET, false);
				} catch (Exception e) {
					Log.e("Failed_Connection", "Error in http connection " + e.toString());
					status = false ;
				}
				
				if (!Data.equals("null"))
					status = true ;
				
			} catch (Exception e) {
				Log.e("TAG Error Connect ", e.toString());
				status = false;
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				loadingView.setVisibility(View.GONE);
				webviewPayment.setWebChromeClient(new WebChromeClient());
				// The clients are attached only after a successful fetch, so links in the returned
				// page go through CustomWebViewClient.
				webviewPayment.setWebViewClient(new CustomWebViewClient());
				webviewPayment.loadData(Data, "text/html", "utf-8");
				
			} else {
				// Error !
				loadingView.setVisibility(View.VISIBLE);
				loadingView.Show(ProjectInfo.SHOW_RETRY);
			}
		}
	}

	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is loaded into this same WebView explicitly, then the WebViewClient default
			// (false) is returned.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
