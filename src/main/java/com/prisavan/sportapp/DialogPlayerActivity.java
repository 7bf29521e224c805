/*
 * Dialog-styled activity offering three video player apps, each on its own button. A tap sends an
 * ACTION_VIEW intent to that app's store details page and finishes; if no app can handle the store
 * URI, it opens a fixed store web page instead. Each time the screen resumes, it first checks the
 * app's minimum version through AppUpdateService.
 */
package com.prisavan.sportapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.sportapp.libs.AppUpdateService;

public class DialogPlayerActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    private LinearLayout btnMxPalyer,btnVPlayer,btnDaroonPalyer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentView(R.layout.activity_dialog_player);
        setTitle(R.string.TitlePalyer);
        initialise();
        btnMxPalyer.setOnClickListener(this);
        btnVPlayer.setOnClickListener(this);
        btnDaroonPalyer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // مطمعن شدن بابت نسخه برنامه
        AppUpdateService.CheckMinForclose(mActivity, this.getApplicationContext());
    }

    private void initialise() {
        btnMxPalyer = (LinearLayout) findViewById(R.id.btnMxPalyer);
        btnVPlayer = (LinearLayout) findViewById(R.id.btnVPlayer);
        btnDaroonPalyer = (LinearLayout) findViewById(R.id.btnDaroonPlayer);
    }

    @Override
    public void onClick(View v) {
        // The three cases differ only in the target URI; each falls back to the same web page when
        // ActivityNotFoundException is thrown.
        switch (v.getId()){
            case R.id.btnMxPalyer:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("bazaar://details?id=com.mxtech.videoplayer.ad"));
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException exp) {
                    intent.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btnVPlayer:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent1.setData(Uri.parse("market://details?id=me.abitno.vplayer.t"));
                    startActivity(intent1);
                    finish();
                } catch (ActivityNotFoundException exp) {
                    intent1.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
                    startActivity(intent1);
                    finish();
                }
                break;
                case R.id.btnDaroonPlayer:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent2.setData(Uri.parse("bazaar://details?id=com.daroonsoft.player"));
                    startActivity(intent2);
                    finish();
                } catch (ActivityNotFoundException exp) {
                    // The fallback startActivity is not guarded, so it throws if no browser can
                    // open the page either.
                    intent2.setData(Uri.parse("http://getbazaar.com/fa/index.html"));
                    startActivity(intent2);
                    finish();
                }
                break;
        }
    }
}
