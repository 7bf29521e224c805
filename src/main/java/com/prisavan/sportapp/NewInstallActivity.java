/*
 * Shows the update message and, when the button is pressed, starts AppUpdateService's download of
 * the "URL" address.
 */
package com.prisavan.sportapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisavan.sportapp.libs.AppUpdateService;

/**
 * The forced-update screen AppUpdateService opens when the installed version is below the
 * minimum: it shows the message under "MSG" and offers the download address under "URL".
 */
public class NewInstallActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_install);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		// Unlike the other screens, this one turns on no Up button and handles no menu items.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_new_install_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		Button btnDownload = (Button) findViewById(R.id.btnDownload);
		tvMessage.setTypeface(FONT_BYEKAN);
		btnDownload.setTypeface(FONT_BYEKAN);

		// An empty or missing message shows the screen's own text.
		String message = getIntent().getStringExtra("MSG");
		// trim() makes a message of only spaces count as empty too.
		if (message == null || message.trim().length() == 0) {
			tvMessage.setText(R.string.screens_new_install_message);
		} else {
			tvMessage.setText(message);
		}
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new AppUpdateService is made on each press and the address is read from the
				// intent at that moment, so a missing extra passes null to Download.
				new AppUpdateService(NewInstallActivity.this).Download(getIntent().getStringExtra("URL"));
			}
		});
	}
}
