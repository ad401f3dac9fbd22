package com.valterix.camera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valterix.camera.R;
import com.valterix.log.L;

/**
 * Web page screen: shows the page named by the "url" extra (a banner link), or without one the
 * app's own privacy policy from the assets. The header shows the page's title.
 */
public class PrivacyActivity extends BaseActivity {
    private static final String PRIVACY_URL = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView titleText = findViewById(R.id.title_text);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleText.setText(view.getTitle());
            }
        });

        String url = getIntent().getStringExtra("url");
        L.v("PrivacyActivity url=" + url);
        webView.loadUrl(TextUtils.isEmpty(url) ? PRIVACY_URL : url);
    }
}
