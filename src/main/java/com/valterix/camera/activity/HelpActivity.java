/*
 * Shows a help page that is stored as a local HTML file in a WebView. The page name comes from the
 * "url" intent extra. The title is looked up by article in list.json in the same html folder, in
 * Chinese when the system language is zh and in English otherwise. The name is checked to stay
 * inside the html folder before anything loads, and the activity closes if the check fails. Every
 * load goes through loadUrl, which adds a language query parameter. Links tapped in the page load
 * in the same view and set backFlag, so the first back press returns to the start page instead of
 * closing.
 */
package com.valterix.camera.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valterix.bean.ExampleBean;
import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpActivity  extends BaseActivity {

    private String path;
    private String url  ="http://www.camera-help.example/cameraHelp.html";
    private WebView webView;
    /**
     * Set when a link inside the page is followed. Only one level is kept: after several links,
     * one back press returns straight to path and the next one closes.
     */
    private boolean backFlag=false;
    /**
     * True only when the system language code is "zh"; it picks both the title field and the
     * language parameter.
     */
    private boolean lanZH=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("["+"inpage:"+ Thread.currentThread().getStackTrace()[2].getFileName()+","+ Thread.currentThread().getStackTrace()[2].getLineNumber()+"]");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();;
            }
        });

        final TextView title_text=findViewById(R.id.title_text);
        webView=findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Images load automatically on KitKat and later; on earlier versions they do not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.getSettings().setLoadsImagesAutomatically(true);
        else
            webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Every in-page navigation is routed through loadUrl so the language parameter is added.
        // Returning true stops the WebView from loading the original URL itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url!=""){
                    loadUrl(url);
                    System.out.println("url:"+url);
                    backFlag=true;
                }
                return true;
            }
        });
        String helpUrl=getIntent().getStringExtra("url");
        Configuration configuration = getResources().getConfiguration();
        Locale locale =  configuration.locale;
        if(locale.getLanguage().equals("zh")){
            lanZH=true;
        }
        // Shown only when the lookup throws; when no entry matches, the title from the layout is
        // left unchanged.
        String title="标题";
        try {
            // Throws on malformed or incomplete list.json; the catch below falls back to the
            // default title.
            ExampleBean exampleBean = getJosnText(helpUrl);
            if(exampleBean!=null){
                if(lanZH) {
                    title = exampleBean.getTitle();
                    title_text.setText(title);
                }else{
                    title_text.setText(exampleBean.getTitleEN());
                }
                L.v("getTitle="+exampleBean.getTitle()+" getTitleEN="+exampleBean.getTitleEN());
            }
        } catch(Exception e) {
            e.printStackTrace();
            title_text.setText(title);
        }

        L.v("helpActivity="+helpUrl+" lan:"+ getResources().getConfiguration().locale);
        String htmlBase = oThis.getExternalFilesDir(null).getAbsolutePath() + "/html/";
        // Both the raw name and its URL-decoded form must resolve inside the html folder. Example:
        // "a.html" passes, while "../x.html" or "%2E%2E/x.html" (decoded to "../x.html") fails,
        // and the activity closes without loading anything.
        if(!isInHtmlDir(htmlBase, helpUrl) || !isInHtmlDir(htmlBase, Uri.decode(String.valueOf(helpUrl)))){
            L.v("helpActivity path rejected: "+helpUrl);
            finish();
            return;
        }
        // Absolute file URL of the start page, reused by onBackPress.
        path = "file://" + htmlBase + helpUrl ;
        L.v("helpActivity path="+ path+" "+locale.getLanguage()+" "+locale.getCountry()+" "+lanZH);


        webView.getSettings().setJavaScriptEnabled(true);
        loadUrl(path);
    }

    private void loadUrl(String url){
        // Example: ".../a.html" becomes ".../a.html?language=en", ".../a.html?x=1#top" becomes
        // ".../a.html?x=1&language=en#top".
        int anchor = url.indexOf('#');
        // The fragment is split off so the query string goes before '#'.
        String fragment = anchor < 0 ? "" : url.substring(anchor);
        url = anchor < 0 ? url : url.substring(0, anchor);
        webView.loadUrl(url + (url.contains("?") ? "&" : "?") + (lanZH ? "language=zh" : "language=en") + fragment);
    }

    /**
     * Canonical paths resolve ".." segments, and the target must lie strictly under the base plus
     * a separator. Example: with base "/x/html", "/x/html2/a" fails even though it shares the
     * prefix, and the base folder itself fails too. An IOException counts as outside.
     */
    private boolean isInHtmlDir(String htmlBase, String name){
        try {
            String base = new File(htmlBase).getCanonicalPath();
            String target = new File(htmlBase + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when list.json is empty or unreadable. Otherwise it expects the arrays "usage",
     * "shootcase" and "nodisplay", where element i is an object keyed by the group name plus i,
     * e.g. {"usage0": {...}}. All entries go into one map keyed by article, so a later group
     * overwrites an earlier entry with the same article. A missing array or key throws.
     */
    private ExampleBean getJosnText(String articleType){
        ExampleBean selectItem=null;
        String jsonPath = oThis.getExternalFilesDir(null).getAbsolutePath()+"/html/list.json";
        String s = FileUtils.readTextFile(new File(jsonPath));
        if(!TextUtils.isEmpty(s)) {
            JsonElement jsonElement = new JsonParser().parse(s);
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonArray jsonArray = jsonObject.getAsJsonArray("usage");
            Map<String, ExampleBean> exampleTestBeanMap = new HashMap<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement itemJ = jsonArray.get(i);
                JsonObject itemJo = itemJ.getAsJsonObject();
                JsonObject item = itemJo.getAsJsonObject("usage" + i);
                ExampleBean exampleTestBean = new Gson().fromJson(item, ExampleBean.class);
                // key : article值  value : 实体
                exampleTestBeanMap.put(exampleTestBean.getArticle(), exampleTestBean);
            }
            jsonArray = jsonObject.getAsJsonArray("shootcase");
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement shootcase = jsonArray.get(i);
                JsonObject shootcaseJo = shootcase.getAsJsonObject();
                JsonObject shootcaseItem = shootcaseJo.getAsJsonObject("shootcase" + i);
                ExampleBean exampleTestShootcaseBean = new Gson().fromJson(shootcaseItem, ExampleBean.class);
                exampleTestBeanMap.put(exampleTestShootcaseBean.getArticle(), exampleTestShootcaseBean);
            }
            jsonArray = jsonObject.getAsJsonArray("nodisplay");
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement nodisplay = jsonArray.get(i);
                JsonObject nodisplayJo = nodisplay.getAsJsonObject();
                JsonObject nodisplayItem = nodisplayJo.getAsJsonObject("nodisplay" + i);
                ExampleBean exampleTestNodisplayBean = new Gson().fromJson(nodisplayItem, ExampleBean.class);
                exampleTestBeanMap.put(exampleTestNodisplayBean.getArticle(), exampleTestNodisplayBean);
            }
            // Returns null if no entry has this article.
            selectItem = exampleTestBeanMap.get(articleType);
        }
        return selectItem;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView!= null){
            // 销毁前释放webView占用的内存
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            // Loads a blank page before destroy so the current page stops; the field is then
            // nulled so it is not reused.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView = null;
        }
    }

    /**
     * The first back press after following a link reloads the start page and clears the flag;
     * otherwise the activity closes.
     */
    private void onBackPress(){
        if(backFlag){
            backFlag =false;
            loadUrl(path);
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is fully handled here; super is skipped, so the default back action never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public class JsInteration {
    }
}
