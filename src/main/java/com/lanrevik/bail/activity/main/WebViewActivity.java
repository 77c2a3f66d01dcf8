/*
 * Web page screen. It sets the title from the intent, enables JavaScript and DOM storage, and
 * clears the full-screen progress when a page finishes loading. The content source is chosen in
 * order: the URL extra, then WEB_CONTENT HTML, then a site page picked by title. Pressing back on
 * a title ending in 支付密码 hands control to the flow's back() instead of closing the page.
 */
package com.lanrevik.bail.activity.main;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;
import com.lanrevik.bail.utils.Utils;

/**
 * 类描述：网页界面。显示 "title"，打开 "URL" 指定的网页，或显示 "WEB_CONTENT" 网页内容（充值、提现、采购等），
 * 都没有时按标题打开官网页面
 */
public class WebViewActivity extends BaseActivity {

    /**
     * 支付密码状态查询已发出（BaseActivity.getPayPasswordState 设置）
     */
    public static boolean requestSent = false;

    /**
     * Base of the title-derived pages; for example, 常见问题 maps to WAP_URL + "question".
     */
    private static final String WAP_URL = "https://www.app-host.example/wap/";

    WebView webview;

    public WebViewActivity() {
        activity_LayoutId = R.layout.activity_webview; // 布局文件
        activity_name = this.getClass().getName();
    }

    @Override
    protected void initView() {
        super.initView();
        String title = getIntent().getStringExtra("title");
        setTitleText(title);

        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Progress is cleared only once a page finishes, so a page that never loads keeps
                // the overlay.
                cancelFullProgressView();
            }
        });

        String url = getIntent().getStringExtra("URL");
        String webContent = getIntent().getStringExtra("WEB_CONTENT");
        if (!Utils.isEmpty(url)) {
            webview.loadUrl(url);
        } else if (!Utils.isEmpty(webContent)) {
            // The HTML is rendered straight from the string with no base URL.
            webview.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
        } else {
            webview.loadUrl(getUrlByTitle(title));
        }
    }

    /**
     * 离开设置、找回支付密码的页面即放弃支付密码这一步：由流程（back）询问是否返回首页
     */
    @Override
    public void onBackPressed() {
        // String.valueOf turns a missing title into the text "null", so endsWith is never called
        // on null.
        if (String.valueOf(getIntent().getStringExtra("title")).endsWith("支付密码")) {
            back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void leftButton(View view) {
        // The top-left button follows the same rule as the system back key.
        onBackPressed();
    }

    /**
     * 只传标题的页面对应的官网地址
     */
    private String getUrlByTitle(String title) {
        // title must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (title) {
            case "服务条款及隐私政策":
                return WAP_URL + "agreement";
            case "常见问题":
                return WAP_URL + "question";
            case "仓储订制":
                return WAP_URL + "customized";
            case "产品详情":
                // The idDetail extra is appended as it is; if it is missing, the query reads
                // id=null.
                return WAP_URL + "productdetail?id=" + getIntent().getStringExtra("idDetail");
            default:
                return WAP_URL + "apphome";
        }
    }
}
