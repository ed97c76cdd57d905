/*
 * Shows the bundled terms of use page from the app's assets in a full-screen WebView. Links open
 * inside the same WebView instead of another app. On destroy the WebView is paused, the content
 * views are detached, and then it is destroyed.
 */
package com.melsatix.common;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class TermsActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        webView = new WebView( this );
        DialogUtils.applyTopInset( webView );

        webView.loadUrl( "file:///android_asset/TermsofUse.html" );
        webView.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                // Returning true after loading keeps every navigation inside this WebView.
                view.loadUrl( url );
                return true;
            }
        } );
        setContentView( webView );
    }

    @Override
    protected void onDestroy() {
        webView.onPause();
        ( ( ViewGroup ) findViewById( android.R.id.content ).getRootView() ).removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
}
