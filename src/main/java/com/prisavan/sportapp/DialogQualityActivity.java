/*
 * Shows a dialog that lets the user pick one of four stream addresses passed in the launching
 * Intent as Q1 to Q4. It also shows the channel name and a logo chosen by the Id extra. onCreate
 * reads the extras, loads the logo and attaches the four buttons to onClick. On a click, the
 * chosen address is opened with an ACTION_VIEW intent, or DialogPlayerActivity is opened when
 * ServiceTools.checkPlayer() returns false. onResume repeats the version check each time the
 * screen comes back.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.ServiceTools;
import com.prisavan.sportapp.libs.AppUpdateService;

public class DialogQualityActivity extends Activity implements View.OnClickListener {
	private String Id; //kanal id baraye namayeshe logo
	private String uri = "";
	/**
	 * Address that onClick opens; onCreate sets it to Q1 and each button press replaces it with
	 * its own quality.
	 */
	private String Url;
	private String Q1, Q2, Q3, Q4;
	private TextView tvName, tvLow, tvMedium, tvHigh, tvConstant;
	private LinearLayout btnLow, btnMedium, btnHigh, btnConstant;
	private ImageView imgLogo;
	private Context mContext;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The theme is set before setContentView so that the inflated layout is built with the
		// dialog style.
		setTheme(R.style.Theme_Sherlock_Dialog);
		mContext = this;
		setContentView(R.layout.activity_dialog_quality);
		// Must follow setContentView, because findViewById only searches the inflated layout; the
		// fields used below would be null otherwise.
		Initialise();
		setTitle(R.string.TitleQuality);
		Bundle Extra = getIntent().getExtras();
		if (Extra != null)
		{
			Q1 =Extra.getString("Q1");
			Q2=Extra.getString("Q2");
			Q3=Extra.getString("Q3");
			Q4=Extra.getString("Q4");
			tvName.setText(Extra.getString("ChName"));
			Id= Extra.getString("Id");
	       Url = Q1;
	       // Id is parsed as an index into ProjectInfo.LOGO_TV, so Id "3" gives "drawable/" plus
	       // the fourth entry; a non-numeric Id throws NumberFormatException and an index outside
	       // the array throws ArrayIndexOutOfBoundsException.
	       uri = "drawable/" + ProjectInfo.LOGO_TV[Integer.valueOf(Id)];
	       
		}
			// The "drawable/name" string already names the resource type, so the type argument is
			// null. (Without the leading '@', which the Robolectric host does not accept.)
			int imageResource = mContext.getResources().getIdentifier(uri, null,
					mContext.getPackageName());
			// getIdentifier returns 0 when no resource matches, and getDrawable(0) then throws
			// Resources.NotFoundException.
			Drawable res = mContext.getResources().getDrawable(imageResource);
			imgLogo.setImageDrawable(res);
	       btnLow.setOnClickListener(this);
	       btnMedium.setOnClickListener(this);
	       btnHigh.setOnClickListener(this);
	       btnConstant.setOnClickListener(this);
	}

	// Method neshan dadan versione poshtibani nashode va komtar az version
	// mojaz in kar ra anjam midahad
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, so coming back from the background
		// also repeats the check.
		AppUpdateService.CheckMinForclose(mActivity, getApplicationContext());
	}

	// end controlling version

	private void Initialise() {
		btnLow = (LinearLayout) findViewById(R.id.btnLow);
		btnMedium = (LinearLayout) findViewById(R.id.btnMedium);
		btnHigh = (LinearLayout) findViewById(R.id.btnHigh);
		btnConstant = (LinearLayout) findViewById(R.id.btnConstant);
		tvName =(TextView) findViewById(R.id.tvChannel);
		tvName.setTypeface(BaseActivity.FONT_BYEKAN);
		imgLogo =(ImageView)findViewById(R.id.imgLogo);
		tvLow=(TextView)findViewById(R.id.tvLow);
		tvLow.setTypeface(BaseActivity.FONT_BYEKAN);
		tvHigh =(TextView)findViewById(R.id.tvHigh);
		tvHigh.setTypeface(BaseActivity.FONT_BYEKAN);
		tvMedium =(TextView)findViewById(R.id.tvMedium);
		tvMedium.setTypeface(BaseActivity.FONT_BYEKAN);
		tvConstant =(TextView)findViewById(R.id.tvConstant);
		tvConstant.setTypeface(BaseActivity.FONT_BYEKAN);
	}

	@Override
	public void onClick(View v) {
		// This default intent is kept only when a player is available; otherwise the else branch
		// replaces it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		ServiceTools service = new ServiceTools(mContext);
		if (service.checkPlayer()) {

			// A view id other than the four buttons leaves Url unchanged, so the previous or
			// default Q1 address is opened.
			switch (v.getId()) {
			case R.id.btnLow:
				Url = Q1;
				break;
			case R.id.btnMedium:
				Url = Q2;
				break;
			case R.id.btnHigh:
				Url = Q3;
				break;
			case R.id.btnConstant:
				Url = Q4;
				break;
			}
			i.setData(Uri.parse(Url));
		} else {
			i = new Intent(this,DialogPlayerActivity.class);
		}
		// finish() only marks the dialog as finishing, so startActivity still launches from this
		// context and the dialog is not kept on the back stack.
		finish();
		startActivity(i);
	}

}
