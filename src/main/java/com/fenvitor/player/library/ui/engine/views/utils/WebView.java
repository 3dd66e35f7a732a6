/*
 * A component that shows a web page. createUIObject builds the node and stores the URL as the
 * "url" private attribute. generateView makes an Android WebView with JavaScript on and loads that
 * URL once.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Shows a web page: the url attribute's.
 */
public class WebView extends UIComponent {
    public static final String TYPENAME = "web_view";

    public WebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * The node of a web view screen on the url.
     */
    public static UIObject createUIObject(UIComponent parent, String url) {
        UIObject node = new UIObject(TYPENAME, parent);
        // The URL goes into the private params, where getUrl later looks for it.
        node.getPrivateParams().addAttribute(new UIAttribute("url", url));
        return node;
    }

    public String getUrl() {
        return getUIAttributeStringValue("url", null);
    }

    @Override
    protected View generateView() {
        android.webkit.WebView webView = new android.webkit.WebView(getContext());
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loaded only when the view is built, so changing the url attribute afterwards does not
        // reload.
        webView.loadUrl(getUrl());
        return webView;
    }

    @Override
    public String getTitle() {
        // With no title attribute, the URL itself serves as the title.
        return getUIAttributeStringValue("title", getUrl());
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
