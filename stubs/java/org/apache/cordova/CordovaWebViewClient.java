// Stand-in for Apache Cordova 2.x (not served by any registry): the web view client that Cordova's web view runs with.
package org.apache.cordova;

import android.webkit.WebViewClient;

/**
 * Overrides no callbacks, unlike Cordova's.
 */
public class CordovaWebViewClient extends WebViewClient {

    protected CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
