/*
 * Dialog-styled activity that shows a title and message taken from intent extras and, on a button
 * tap, opens the URL extra with ACTION_VIEW. If no activity can handle that URL, it opens a fixed
 * store web page instead, and it finishes in both cases.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogNotificationActivity extends Activity {

    private TextView tvMessage;
    private LinearLayout btnInstall;
    private Intent intent;
    private Bundle Extres;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_notification);
        initialise();
        // Requires extras with TitleMessage, ContentMessage and URL; getExtras returns null when
        // the intent has none, and the next line would then throw.
        Extres = getIntent().getExtras();
        setTitle(Extres.getString("TitleMessage"));
        tvMessage.setText(Extres.getString("ContentMessage"));
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(Extres.getString("URL")));
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException exp) {
                    // Fallback when no installed app handles the given URL.
                    intent.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void initialise() {
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnInstall = (LinearLayout) findViewById(R.id.btnBrowser);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
