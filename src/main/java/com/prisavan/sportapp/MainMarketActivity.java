/*
 * Downloads market categories and products on a background task, parses both JSON replies and
 * shows the products in a grid with one sticky header per category. onCreate checks the connection
 * through LoadingView, then either starts FetchDataAsync or shows the loading view's buttons;
 * Refresh, called through the InActivity listener, starts a new fetch. onPostExecute hides the
 * loading view and hands both replies to ShowInformation, or shows a retry button. Tapping a
 * product opens ProductMarketActivity with that Product, and tapping a header's tvMaxProduct opens
 * CategoryMarketActivity with the category's id and name.
 */
package com.prisavan.sportapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.prisavan.sportapp.market.Category;
import com.prisavan.sportapp.market.Product;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainMarketActivity extends BaseActivity implements InActivity{
	
	private StickyGridHeadersGridView grvProducts;
	private Context mContext; 
	private  CustomAdapter customadapter;
	private LoadingView loadingview;
	private TextView tvAlertMessage;
	/**
	 * Replaced on each ShowInformation and handed to the adapter as is, so the click handler's
	 * position indexes the same sorted list that the grid shows.
	 */
	private ArrayList<Product> arrayProduct;
	private ArrayList<Category> arrayCategory;
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_market);
		Initialise(); 
		mContext =this;
		// An empty address and a failed load both show ic_alerts_inverse; each load waits 1000 ms,
		// is cached in memory and on disc, and fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_alerts_inverse)
		.showImageOnFail(R.drawable.ic_alerts_inverse).cacheOnDisc(true)
		.cacheInMemory(true).delayBeforeLoading(1000)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		loadingview.setVisibility(View.VISIBLE);
		// With no connection nothing is fetched; the loading view shows its buttons so the user
		// can start Refresh later.
		if(loadingview.checkInternetConnection()){
			FetchDataAsync fetchdata =new FetchDataAsync();
			fetchdata.execute();
		}else{
			loadingview.Show(ProjectInfo.SHOW_ALLBUTTON);
		}
		loadingview.setLoadingListener(this);
		grvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Product product = arrayProduct.get(position);
				Intent intent = new Intent(mContext,ProductMarketActivity.class);
				intent.putExtra(ProjectInfo.PRODUCT, product);
				startActivity(intent);
			}
		});

	}
	
	public void Initialise(){
		grvProducts = (StickyGridHeadersGridView)findViewById(R.id.gridHeader);
		loadingview =(LoadingView)findViewById(R.id.loading_frame);
		tvAlertMessage=(TextView)findViewById(R.id.tvAlertMessage);
	}
	
    /**
     * Parses the two replies independently; any failure in either one, whether success is false or
     * a JSON exception is thrown, sets Result to false, shows the alert and leaves the existing
     * adapter untouched.
     */
    public void ShowInformation(String jsonCategory , String jsonProduct){
    	arrayCategory = new ArrayList<Category>();
    	arrayProduct = new ArrayList<Product>();
    	Boolean Result =true;
    	tvAlertMessage.setVisibility(View.GONE);
    	try {
			JSONObject jObject = new JSONObject(jsonCategory);
			// getBoolean throws JSONException when the key is missing, so the catch below turns
			// that into a failed result.
			Boolean success = jObject.getBoolean(Category.TAG_SUCCESS);
			if (success) {
				JSONObject jObjectCategory = jObject.getJSONObject(Category.TAG_DATA);
				JSONArray jArrayCtegory = jObjectCategory.getJSONArray(Category.TAG_CATEGORY);
				for(int i=0; i<jArrayCtegory.length(); i++){
					JSONObject jobject = jArrayCtegory.getJSONObject(i);
					Category category =new Category();
					category.setId(jobject.getLong(Category.TAG_ID));
					category.setName(jobject.getString(Category.TAG_NAME));
					arrayCategory.add(category);
				}
			}else {
				Result =false;
			}
		} catch (Exception e) {
			Log.e("Error", "Error Json GetCategory");
			Result =false;
		}
    	try {
   			JSONObject jObject = new JSONObject(jsonProduct);
   			Boolean success = jObject.getBoolean(Product.TAG_SUCCESS);
   			if (success) {
   				JSONObject jsonObjectProduct = jObject.getJSONObject(Product.TAG_DATA);
   				JSONArray jArrayPoduct =jsonObjectProduct.getJSONArray(Product.TAG_PRODUCTS);
   				for(int i=0; i<jArrayPoduct.length(); i++){
   					List<String> arrayPhoto = new ArrayList<String>();
   					JSONObject jobject = jArrayPoduct.getJSONObject(i);
   					Product product =new Product();
   					product.setId(jobject.getLong(Product.TAG_ID));
   					product.setCategoryId(jobject.getLong(Product.TAG_CATEGORYID));
   					product.setName(jobject.getString(Product.TAG_NAME));
   					product.setPrice(jobject.getInt(Product.TAG_PRICE));
   					product.setStatus(jobject.getInt(Product.TAG_STATUS));
   					JSONArray jArrayPhoto =jobject.getJSONArray(Product.TAG_PHOTOS);
   					for(int j=0; j<jArrayPhoto.length(); j++){
   					// Each photo entry is stored as its toString() text, whatever its JSON type.
   					arrayPhoto.add(jArrayPhoto.get(j).toString());
   					}
   					product.setArrayphotos(arrayPhoto);
   					JSONObject jobjectParam = jobject.getJSONObject(Product.TAG_PARAMS);
   					// An empty params object prints as "{}", two characters, so size and color are
   					// read only when the object has at least one entry.
   					if(jobjectParam.toString().length()>2){
   						// A params object with entries but no size or color key throws, which
   						// fails the whole product list, not just this product.
   						product.setSize(jobjectParam.getInt(Product.TAG_SIZE));
   						product.setColor(jobjectParam.getString(Product.TAG_COLOR));
   					}
   					product.setDescription(jobject.getString(Product.TAG_DESCRIPTION));
   					product.setRate(jobject.getInt(Product.TAG_RATE));
   					product.setUser_rate(jobject.getInt(Product.TAG_USER_RATE));
   					arrayProduct.add(product);
   				}
   			}else {
   				Result =false;
   			}
   		} catch (Exception e) {
   			Log.e("Error", "Error Json GetProduct");
   			Result =false;
   		}
    	
    	// Sorting happens before the adapter is built because the grid hands each header the next
    	// run of items by position.
    	if(Result){
    		Sort(arrayProduct);
    		customadapter = new CustomAdapter(mContext, arrayCategory, arrayProduct);
            grvProducts.setAdapter(customadapter);
    	}else{
    		tvAlertMessage.setVisibility(View.VISIBLE);
    	}
    }
    
	public class FetchDataAsync extends AsyncTask<String, String, Boolean> {

		/**
		 * The text "null" marks a reply that was never received; the fields keep it when a request
		 * throws before assigning them.
		 */
		String jsonCategory= "null";
		String jsonProduct ="null";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean status = false;
			Decoder dc = new Decoder();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				String CategoryPackage= ServiceTools.GetCategoriesMarketPackage(0, ProjectInfo.REQUEST_GET_CATEGORY);
				nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(CategoryPackage)));
				jsonCategory = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_MARKET, true);
				String ProductPackage= ServiceTools.GetProductsMarketPackage(0, ProjectInfo.REQUEST_GET_PRODUCT, 0L);
				// The list is not cleared, so the product request posts two pairs under
				// PARAM_USER_REQUEST: the category package first, then the product package.
				nameValuePairs.add(new BasicNameValuePair(ProjectInfo.PARAM_USER_REQUEST, dc.encrypt(ProductPackage)));
				jsonProduct = JSONParser.getDataFromUrl(nameValuePairs, ProjectInfo.URL_MARKET, true);
				// Succeeds only when neither reply is the text "null"; the JSON itself is checked
				// later in ShowInformation.
				if (!jsonCategory.equals("null")&&!jsonProduct.equals("null")) {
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
			// Runs on the UI thread after doInBackground, so views can be changed here.
			if (result) {
				// successfully connected
				// load data on screen
				loadingview.setVisibility(View.GONE);
				ShowInformation(jsonCategory,jsonProduct);

			} else {
				// Show Retry Button To Refresh Page

				loadingview.Show(ProjectInfo.SHOW_RETRY);

			}

		}
	}

	/**
	 * Headers are the categories and items are the sorted products. The grid gives header 0 the
	 * first getCountForHeader(0) items, header 1 the next run, and so on. Labels therefore match
	 * their products only when the categories come in the same ascending id order as the sorted
	 * products.
	 */
	public class CustomAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
		private LayoutInflater inflater;
		 private final ArrayList<Product> Childs;
		 private final ArrayList<Category> Headers;

		public CustomAdapter(Context context, ArrayList<Category> Headers, ArrayList<Product> Child) {
			this.Headers = Headers;
			Childs = Child;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return Childs.size();
		}

		@Override
		public Product getItem(int i) {
			return Childs.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, because products are not looked up by id here.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderProduct holderproduct;
			// A recycled cell reuses the holder stored in its tag instead of repeating the
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_grid_product_market, parent, false);
				holderproduct = new HolderProduct(convertView);
				convertView.setTag(holderproduct);
			} else {
				holderproduct = (HolderProduct) convertView.getTag();
			}
			holderproduct.Populate(getItem(position));
			return convertView;
		}		

		
		@Override
		public int getCountForHeader(int i) {
			// Scans every product for each header; with product category ids [1, 1, 2], the header
			// whose id is 1 gets a count of 2.
			int Count=0;
			for(int j=0;j<Childs.size();j++){
				if(Childs.get(j).getCategoryId()==Headers.get(i).getId()){
					Count++;
				}
			}
			return Count;
		}

		@Override
		public int getNumHeaders() {
			
			return Headers.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			
			// Copied into final locals so the click listener created below can capture this
			// header's category.
			final long IdCategory = Headers.get(position).getId();
			final String  Name=Headers.get(position).getName();
			HolderCategory holdercategory;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_title_category_market, parent, false);
				holdercategory = new HolderCategory(convertView);
				convertView.setTag(holdercategory);
			} else {
				holdercategory = (HolderCategory) convertView.getTag();
			}
			
			holdercategory.Populate(Headers.get(position));
			TextView tvMax =holdercategory.getMaxProduct();
			// Header views are recycled, so the listener is set on every bind, replacing the one
			// for the category the view showed before.
			tvMax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,CategoryMarketActivity.class);
				intent.putExtra(ID, IdCategory);
				intent.putExtra(NAME_CATEGORY, Name);
				startActivity(intent);
					
			}
		});
			return convertView;
		}
		
		class HolderProduct {
			TextView tvNameProduct;
			ImageView imgProdcut;
			
			public HolderProduct(View view) {
				tvNameProduct=(TextView)view.findViewById(R.id.tvNameProduct);
				imgProdcut =(ImageView)view.findViewById(R.id.imgProduct);
			}

			public void Populate(Product item) {
				tvNameProduct.setText(item.getName());
				// Only the first photo is displayed. With no photos, the loader shows the
				// empty-address image, so a recycled cell keeps no other product's photo.
				if(item.getArrayphotos().size()>0){
					String path =item.getArrayphotos().get(0);
					ImageLoader.getInstance().displayImage(path, imgProdcut, options);
				} else {
					ImageLoader.getInstance().displayImage(null, imgProdcut, options);
				}
			}
			
		}
		
		class HolderCategory {
			
			TextView tvCategory;
			TextView tvMaxProduct;
			
			public HolderCategory(View view) {
				tvCategory=(TextView)view.findViewById(R.id.tvCategory);
				tvMaxProduct =(TextView)view.findViewById(R.id.tvMaxProduct);
			}

			public void Populate(Category item) {
				tvCategory.setText(item.getName());
				
			}

			public TextView getMaxProduct() {
				return tvMaxProduct;
			}


		}
	
	}
	
	@Override
	public void Refresh() {
		// An AsyncTask instance can be executed only once, so each refresh creates a new one.
		FetchDataAsync fetchdata =new FetchDataAsync();
		fetchdata.execute();
	}
	
	/**
	 * Sorts the list in place and returns the same list. Collections.sort is stable, so products
	 * of one category keep the server's order; category ids 3, 1, 3, 2 end up as 1, 2, 3, 3.
	 */
	public static ArrayList<Product> Sort(ArrayList<Product> array) {
		Collections.sort(array, new Comparator<Product>() {
            @Override
			public int compare(Product lhs,
			        Product rhs) {
			        // Compares with the ternary instead of subtracting, because the difference of
			        // two long ids could overflow an int result.
			        return lhs.getCategoryId() == rhs.getCategoryId() ? 0 : lhs
			                .getCategoryId() < rhs.getCategoryId() ? -1 : 1;
			 
			    }
			});
		return array;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in Actionbar clicked; close screen
			finish();
			break;
		}

		// Returns true for every item, so menu items other than home are consumed with no action.
		return true;
	}
	@Override
	public void onBackPressed(){
		// Closes the screen directly instead of going through the default back handling.
		finish();
	}
}
