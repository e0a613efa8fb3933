// Stand-in for Apache Cordova 2.x (not served by any registry): the activity that hosts the Cordova web view.
// init() lays the web view out as Cordova does: appView inside a root layout that is the activity's content.
package org.apache.cordova;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DroidGap extends Activity implements CordovaInterface {

    public CordovaWebView appView;

    /**
     * Sets no clients or plugins, unlike Cordova.
     */
    public void init() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appView = new CordovaWebView(this);
        appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        root.addView(appView);
        setContentView(root);
    }
}
