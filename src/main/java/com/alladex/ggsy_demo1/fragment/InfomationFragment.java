/*
 * Shows a mobile news site in a pull-to-refresh WebView and collects share data from each page
 * viewed. MyWebViewClient records every page URL in pageUrl, shows the back and share buttons only
 * away from the start page, and, when a page on the start page's host finishes, runs a script that
 * passes the page HTML to InJavaScriptLocalObj. That bridge parses the HTML with Jsoup into the
 * title, first image and content text. The share button's popup reads these fields, so it always
 * shares the last page that was parsed.
 */
package com.alladex.ggsy_demo1.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.share.GenerateShareItem;
import cn.sharesdk.onekeyshare.share.ShareItemLayout;

import com.alladex.ggsy_demo1.entity.SettingsShare;
import com.alladex.ggsy_demo1.view.PullToRefreshWebView;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class InfomationFragment extends Fragment {
    private WebView webView;
    /**
     * The start page, which is compared in two ways: an exact string match in onPageStarted, and a
     * host-only match in isSiteUrl.
     */
    private final String URL = "http://www.photo-news.example/mobile/";
    private TextView tv_noNetwork;
    private PullToRefreshWebView mPullRefreshWebView;
    private View view;
    private RelativeLayout btn_back, Settings;
    private TextView settingAllBack;

    private String currentTitle = "国家摄影";
    private String cuttentImageUrl = "";
    /**
     * Null while the start page is showing, and otherwise the URL of the page being shared.
     */
    private String currentUrl = null;
    private String currentContent = "";
    /**
     * Marked volatile because it is written in WebViewClient callbacks on the UI thread and read
     * by the JavaScript bridge on the WebView's bridge thread.
     */
    private volatile String pageUrl = null;
    List<SettingsShare> settingsList = new ArrayList<SettingsShare>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.infomationframent_layout, null);
        tv_noNetwork = (TextView) view.findViewById(R.id.infofragment_tv_nonetwork);
        mPullRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.pull_refresh_webview);
        Settings = (RelativeLayout) view.findViewById(R.id.infofragment_settings);
        settingAllBack = (TextView) view.findViewById(R.id.settings_textview_full);
        webView = mPullRefreshWebView.getRefreshableView();
        webView.loadUrl(URL);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The name "local_obj" must match window.local_obj in the script injected by
        // onPageFinished.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());
        btn_back = (RelativeLayout) view.findViewById(R.id.back);
        btn_back.setVisibility(View.GONE);
        ShareSDK.initSDK(getActivity());
        onClick();
        return view;
    }

    private void onClick(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                // A new, unattached copy of this layout is inflated only to serve as the popup's
                // parent view.
                final View parent = inflater.inflate(R.layout.infomationframent_layout, null);
                GenerateShareItem generateShareItem = new GenerateShareItem();
                // The current list is passed to GenerateShareItem and replaced by whatever it
                // returns.
                settingsList = generateShareItem.getShareData(settingsList);
                ShareItemLayout shareItemLayout = new ShareItemLayout();
                shareItemLayout.showPopWindow_share(getActivity(),parent,settingsList,currentTitle,currentContent,
                        cuttentImageUrl,currentUrl,settingAllBack);
            }
        });
    }


    /**
     * Compares hosts case-insensitively, so any path on the start page's host matches. A null URL,
     * or one whose host does not parse, returns false.
     */
    private boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String siteHost = Uri.parse(URL).getHost();
        return host != null && siteHost != null && host.equalsIgnoreCase(siteHost);
    }

    final class InJavaScriptLocalObj {
        @android.webkit.JavascriptInterface
        public void showSource(String html) {
            // Checks pageUrl, not the HTML it was given, so a page that has since moved off the
            // site's host cannot overwrite the share fields.
            if (!isSiteUrl(pageUrl)) {
                return;
            }
            Document document = Jsoup.parse(html);
            currentTitle = document.head().getElementsByTag("title").text();

            Elements elements = document.body().select("img");
            // Takes the src attribute exactly as written in the first img, which may be relative,
            // or "" when the page has no image.
            cuttentImageUrl = elements.isEmpty() ? "" : elements.get(0).attr("src");

            // Takes the text of the element with id "content", or "" if there is none.
            currentContent = document.body().select("#content").text();
            Log.d("currentContent", currentContent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
            // This is an exact string match, so any other URL form of the start page is treated as
            // an inner page and shows the buttons.
            if(url.equals(URL)){
                currentUrl = null;
                Settings.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
            }else{
                currentUrl = url;
                Settings.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageUrl = url;
            if (isSiteUrl(url)) {
                // Injects a script that sends the whole html innerHTML to showSource. Pages on
                // other hosts are skipped.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            super.onPageFinished(view, url);
        }


    }

}
