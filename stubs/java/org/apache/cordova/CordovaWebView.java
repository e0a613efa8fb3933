// Stand-in for Apache Cordova 2.x (not served by any registry): the Cordova web view, a real android.webkit.WebView.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    public CordovaWebView(Context context) {
        super(context);
    }

    /** Loads the URL; Cordova's time is the splash screen's wait, which this stand-in has no use for. */
    public void loadUrl(String url, int time) {
        loadUrl(url);
    }
}
