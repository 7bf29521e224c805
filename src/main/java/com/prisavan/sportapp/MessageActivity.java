/*
 * Builds a message screen in onCreate from two intent extras: the text, and a mode that decides
 * whether a login button appears, a button that just closes the screen.
 */
package com.prisavan.sportapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisavan.sportapp.common.PrisavanInfo;

/**
 * Shows the server's message under "pMessage". In PrisavanInfo.Direct_To_Login_Mode ("pMode") a
 * button leads back to the LoginActivity that started the register or forgotten-password screen.
 */
public class MessageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		// The default title is hidden and drawn in the toolbar's own TextView with FONT_BYEKAN
		// instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_message_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		tvMessage.setTypeface(FONT_BYEKAN);
		btnLogin.setTypeface(FONT_BYEKAN);

		// A missing mode falls back to Default_Mode, which leaves the button as the layout sets
		// it.
		int mode = getIntent().getIntExtra(PrisavanInfo.pMode, PrisavanInfo.Default_Mode);
		tvMessage.setText(getIntent().getStringExtra(PrisavanInfo.pMessage));
		if (mode == PrisavanInfo.Direct_To_Login_Mode) {
			btnLogin.setVisibility(View.VISIBLE);
			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing is all the button does; the previous screen in the back stack
					// shows again.
					finish();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen too; every item returns true, marking it handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
