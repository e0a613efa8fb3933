// Stand-in for Apache Cordova 2.x (not served by any registry): the interface an activity hosting a CordovaWebView
// implements. The app only passes it on, so it has no members here.
package org.apache.cordova;

public interface CordovaInterface {
}
