/*
 * Shows changelog pages in a WebView under two tabs: tab1 for the app's changelog and tab2 for the
 * firmware's changelog. The selected tab is tracked only through which underline view (line1 or
 * line2) is visible. loadLogUrl reads that visibility together with the device language to pick
 * one of four pages under logUrl. If the network is not usable a toast is shown, but the page load
 * is still attempted.
 */
package com.valterix.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.tools.NetCheckUtil;

import java.util.Locale;

import es.dmoral.toasty.Toasty;

public class UpdateLog extends BaseActivity {
    private WebView webView;
    /**
     * This is set once in onCreate from the configuration locale and then read by every loadLogUrl
     * call.
     */
    boolean lanZH = false;
    String logUrl = "http://changelog.example/";
    private View tab1;
    private View tab2;
    private View lineView1;
    private View lineView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("in updatelog");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_log);

        lineView1 = findViewById(R.id.line1);
        lineView2 = findViewById(R.id.line2);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underline visibility has to change before loadLogUrl runs, because that
                // visibility is what decides which page loads.
                lineView1.setVisibility(View.VISIBLE);
                lineView2.setVisibility(View.GONE);
                loadLogUrl();
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineView1.setVisibility(View.GONE);
                lineView2.setVisibility(View.VISIBLE);
                loadLogUrl();
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Only the language code is compared, so zh_CN and zh_TW both select the _cn pages. Every
        // other language gets the _en pages.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            lanZH = true;
        }

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // No tab has been clicked yet, so the first page depends on line1's visibility as set in
        // the layout XML.
        loadLogUrl();
        L.v("in updatelog, net:" + NetCheckUtil.isNetSystemUsable(this));
        // The connectivity check only decides whether the toast appears; loadLogUrl has already
        // been called either way.
        if (!NetCheckUtil.isNetSystemUsable(this)) {
            Toasty.info(oThis, getString(R.string.CantAccessToInternet)).show();

        }

    }

    private void loadLogUrl() {
        if (lanZH) {
            // A line1 that is INVISIBLE counts the same as GONE here and loads the firmware page.
            if (lineView1.getVisibility() == View.VISIBLE) {
                webView.loadUrl(logUrl + "androidAppChangeLog_cn");
            } else {
                webView.loadUrl(logUrl + "eonFirmwareChangeLog_cn");
            }
        } else {
            if (lineView1.getVisibility() == View.VISIBLE) {
                webView.loadUrl(logUrl + "androidAppChangeLog_en");
            } else {
                webView.loadUrl(logUrl + "eonFirmwareChangeLog_en");
            }
        }
    }
}
