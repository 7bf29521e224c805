/*
 * Shows the products of one market category in a grid. onCreate reads the category id and name
 * from the intent extras and sizes the grid. If the loading view reports a connection, it starts
 * FetchDataAsync, which posts an encrypted request and passes the JSON text to ShowInformation on
 * the UI thread. ShowInformation parses the products into a list that CustomAdapter serves to the
 * grid, and HolderProduct fills each cell. Tapping a cell opens ProductMarketActivity with that
 * product, and Refresh, the InActivity callback registered with the loading view, starts a new
 * fetch.
 */
package com.prisavan.sportapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.prisavan.sportapp.common.Decoder;
import com.prisavan.sportapp.common.InActivity;
import com.prisavan.sportapp.common.JSONParser;
import com.prisavan.sportapp.common.LoadingView;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.market.Product;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryMarketActivity extends BaseActivity implements InActivity{
	
	private TextView tvAlertMessage, tvCategory;
	private CustomAdapter customadapter;
	private long IdCategory;
	private GridView grvProduct;
	private Bundle Extras;
	private DisplayImageOptions options;
	private String NameCategory;
	private LoadingView loadingview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_market);
		
	    // Without extras IdCategory stays 0 and NameCategory stays null, so the request is sent
	    // for category 0.
	    Extras = getIntent().getExtras();
        if (Extras != null) {
        	IdCategory = Extras.getLong(ID);
        	NameCategory = Extras.getString(NAME_CATEGORY);
        }
        
        // Must run after the extras are read, because Initialise copies NameCategory into the
        // title view.
        Initialise();
        
        // Shared by every grid cell: a placeholder for an empty or failed address, caching in
        // memory and on disk, a 1000 ms delay before loading and a 100 ms fade-in.
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_alerts_inverse)
		.showImageOnFail(R.drawable.ic_alerts_inverse)
		.cacheOnDisc(true).cacheInMemory(true)
		.delayBeforeLoading(1000)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(100)).build();
        
        // The loading view stays up until a fetch succeeds. When offline, it shows its buttons and
        // no request starts.
        loadingview.setVisibility(View.VISIBLE);
        
        if(loadingview.checkInternetConnection()){
        	FetchDataAsync fetchdata = new FetchDataAsync();
			fetchdata.execute(); //Get Data
        }
        else
        {
        	loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
        }
        
        loadingview.setLoadingListener(this);
        
        grvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// getItemAtPosition returns CustomAdapter.getItem, so the cast gets the Product at
				// that position, not one found by id.
				Product product = (Product)parent.getItemAtPosition(pos);
				 
				Intent intent = new Intent(mContext, ProductMarketActivity.class);
				intent.putExtra(ProjectInfo.PRODUCT, product);
				startActivity(intent);
			}
		});
        
	}
	
	private void Initialise(){
		loadingview = (LoadingView)findViewById(R.id.loading_frame);
		grvProduct = (GridView)findViewById(R.id.grvProduct);
		tvAlertMessage = (TextView)findViewById(R.id.tvAlertMessage);
		tvCategory = (TextView)findViewById(R.id.tvCategory);
		
		 // Each column gets about 100 dp. For example, a 1080 px wide screen at density 3 gives a
		 // scale factor of 300, and 1080 / 300 = 3.6, which truncates to 3 columns.
		 float scalefactor = getResources().getDisplayMetrics().density * 100;
		 int number = getWindowManager().getDefaultDisplay().getWidth();
		 number = (int)(number / scalefactor);
		 
		 grvProduct.setNumColumns(number);
		 
		tvCategory.setText(NameCategory);
	}
	
	public class FetchDataAsync extends AsyncTask<String, String, Boolean>{
		String jsonCategory = "null";
		String jsonProduct = "null";
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// status turns true only when the reply text is not the string "null". Any exception,
			// including one from encryption or from comparing a null reply, leaves it false.
			boolean status = false;
			Decoder dc = new Decoder();
			
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        try
	        {
	        	//Get Product
	        	String ProductPackage = ServiceTools.GetProductsMarketPackage(0, ProjectInfo.REQUEST_GET_PRODUCT, IdCategory);
	        	nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(ProductPackage)));
	        	jsonProduct = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_MARKET, true);
	        	
	        	if(!jsonProduct.equals("null"))
	        		status = true;
	        }
	        catch(Exception e)
	        {
	        	Log.e("TAG Error Connect", e.toString());
	        	status = false;
	        }
			
			
			return status;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			
			// On success the loading view is hidden and the text parsed. On failure the loading
			// view switches to its retry state and the grid keeps its old content.
			if(result){
				loadingview.setVisibility(View.GONE);
				ShowInformation(jsonProduct);
			}
			else
			{
				loadingview.Show(ProjectInfo.SHOW_RETRY);
			}
		}
	}
	
	/**
	 * Expects an object with a success flag and a data object holding a products array. The
	 * getters throw on a missing key or a wrong type, so one bad product discards the whole list
	 * and shows the alert message. An empty array gives an empty grid with the alert hidden.
	 */
	public void ShowInformation(String jsonProduct){
		ArrayList<Product> arrayProduct = new ArrayList<Product>();
		
		Boolean Result = true;
		tvAlertMessage.setVisibility(View.GONE);
		try
		{
			JSONObject jObject = new JSONObject(jsonProduct);
			Boolean success 	= jObject.getBoolean(Product.TAG_SUCCESS);

			if(success)
			{
				JSONObject jsonObjectProduct 	= jObject.getJSONObject(Product.TAG_DATA);
				JSONArray jArrayPoduct 			= jsonObjectProduct.getJSONArray(Product.TAG_PRODUCTS);
				
				for(int i= 0; i < jArrayPoduct.length(); i++)
				{
					ArrayList<String> arrayPhoto = new ArrayList<String>();
					JSONObject jobject = jArrayPoduct.getJSONObject(i);
					
					Product product = new Product();
					product.setId(jobject.getLong(Product.TAG_ID));
					product.setCategoryId(jobject.getLong(Product.TAG_CATEGORYID));
					product.setName(jobject.getString(Product.TAG_NAME));
					product.setPrice(jobject.getInt(Product.TAG_PRICE));
					product.setStatus(jobject.getInt(Product.TAG_STATUS));
					
					JSONArray jArrayPhoto = jobject.getJSONArray(Product.TAG_PHOTOS);
					for(int j= 0; j < jArrayPhoto.length(); j++){
						// Each photo entry is kept as its string form, whatever JSON type it has.
						arrayPhoto.add(jArrayPhoto.get(j).toString());
					}
					product.setArrayphotos(arrayPhoto);
					JSONObject jobjectParam = jobject.getJSONObject(Product.TAG_PARAMS);
					// The text of an empty object is "{}", two characters, so size and color are
					// read only when params has content. Both keys must then be present.
					if(jobjectParam.toString().length() > 2){
						product.setSize(jobjectParam.getInt(Product.TAG_SIZE));
						product.setColor(jobjectParam.getString(Product.TAG_COLOR));						
					}
					
					product.setDescription(jobject.getString(Product.TAG_DESCRIPTION));
					product.setRate(jobject.getInt(Product.TAG_RATE));
					product.setUser_rate(jobject.getInt(Product.TAG_USER_RATE));
					
					arrayProduct.add(product);
				}
			}
			else
				Result = false;
		}
		catch(Exception e)
		{
			Log.e("Error", "Error Json GetProduct");
			Result = false;
		}
		
		if(Result){
			// Each call builds a new adapter, so a refresh replaces the previous list instead of
			// adding to it.
			customadapter = new CustomAdapter(mContext, arrayProduct);
			grvProduct.setAdapter(customadapter);
		}
		else{
			tvAlertMessage.setVisibility(View.VISIBLE);
		}
		
	}

	public class CustomAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<Product> arrayProduct;
		
		public CustomAdapter(Context context, ArrayList<Product> arrayProduct) {
			mContext = context;			
			this.arrayProduct = arrayProduct;
		}
		
		@Override
		public int getCount() {
			return arrayProduct.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayProduct.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, and the click handler relies only on the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			final Product itemProduct = (Product)getItem(position);
			
			HolderProduct holder;
			// A recycled cell already carries its HolderProduct in its tag, so lookups run only
			// when a cell is first inflated.
			if (view == null) {
				
				view = (getLayoutInflater().inflate(R.layout.item_grid_product_market, null));
				holder = new HolderProduct(view);
				
				view.setTag(holder);
			} else {
				holder = (HolderProduct) view.getTag();
			}
			
			holder.Populate(itemProduct);
			
			return view;
		}
	}
	
	public class HolderProduct
	{
		TextView tvNameProduct;
		ImageView imgProdcut;
		
		public HolderProduct(View view) {
			tvNameProduct = (TextView) view.findViewById(R.id.tvNameProduct);
			imgProdcut = (ImageView) view.findViewById(R.id.imgProduct);
		}
		
		public void Populate(Product item)
		{				
			tvNameProduct.setText(item.getName());
			
			// Only the first photo is displayed. A product without photos gets the empty-address
			// image, so a recycled cell keeps no other product's photo.
			if(item.getArrayphotos().size() > 0){
				String path = item.getArrayphotos().get(0);
				ImageLoader.getInstance().displayImage(path, imgProdcut, options);
			} else {
				ImageLoader.getInstance().displayImage(null, imgProdcut, options);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
			
		default:
			break;
		}
		// Every menu item counts as handled, but only the home item acts, by closing the screen.
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void Refresh() {
		// An AsyncTask can run only once, so each refresh needs a new instance.
		FetchDataAsync fetchdata = new FetchDataAsync();
		fetchdata.execute();
		
	}

	
}
