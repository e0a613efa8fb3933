/*
 * Hosts a Cordova web app inside a native layout: a vertical stack holding a header bar above the
 * Cordova web view, with a splash screen laid over it in a FrameLayout. On creation it starts a
 * background update download, loads the bundled index page, installs a custom web view client and
 * a JavaScript bridge, and sends a download registration request from a separate thread. onResume
 * registers the push receiver and GPS updates, and onPause undoes both and stores the last-opened
 * time in shared preferences, which the splash timer later hands to page JavaScript. Pushes reach
 * the inner receiver as a permission-protected broadcast and are shown as dialogs.
 */
package com.caltedor.xxetxy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltedor.xxetxy.data_loader.DownloadListener;
import com.caltedor.xxetxy.data_loader.GetUpdatesTask;
import com.caltedor.xxetxy.maps.GoogleMapGeolocActivity;
import com.caltedor.xxetxy.utilities.Settings;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends DroidGap implements DownloadListener {

	/**
	 * Name of the private SharedPreferences file that every read and write here uses, under the
	 * keys "lastOpenedDate" and "lastUpdate".
	 */
	public static final String PREFERENCES = "caltedor_preferences";
	public static final int MESSAGE_SHOW = 100;

	private RelativeLayout mHeaderBar;
	private TextView mBtnBack;
	private IntentReceiver mNotifReceiver;
	private IntentFilter mNotifIntent;
	/**
	 * Stops repeated interceptions from launching several external activities; set true on each
	 * launch and reset only in onResume, so at most one launch happens per resume.
	 */
	private boolean isNavigating;
	/**
	 * Set only in onPageFinished while the progress dialog is showing; when true, the next
	 * index.html page start shows the progress dialog again.
	 */
	private boolean isOnPaypalPage;
	private ProgressDialog mLoadingProgress;
	private LoadHandler mEvHandler;
	private FrameLayout mFrameLayout;
	private LinearLayout mSplashLayout;
	private LinearLayout mBannerLayout;
	/**
	 * Kept so that onComplete can read the task's timestamp and persist it as lastUpdate.
	 */
	private GetUpdatesTask mDownloadTask;

	/** A location manager so we can get the user's location. */
    protected LocationManager mLocationManager;
    
    /** A location listener to retrieve the user's position. */
    protected GeolocationListener mLocationListener;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		mLocationListener = new GeolocationListener();
		
		// Cordova creates appView here, and the reparenting below needs it to sit inside its
		// parent frame.
		super.init();
		
		
		mFrameLayout = new FrameLayout(this);
		
		// A view that already has a parent cannot be added elsewhere (Android throws
		// IllegalStateException), so the web view's wrapper is detached first and then re-added
		// under the header.
		View frame = (View)appView.getParent();
		FrameLayout parentFrame = (FrameLayout)frame.getParent();
		parentFrame.removeView(frame);
		
		//Header 
		LinearLayout mAppMainLayout = new LinearLayout(this);
		mAppMainLayout.setOrientation(LinearLayout.VERTICAL);
		
		View mHeader = LayoutInflater.from(this).inflate(R.layout.header_layout, null);
		
		mAppMainLayout.addView(mHeader);
		
		//WebView
		mAppMainLayout.addView((View) this.appView.getParent());
		// The app layout becomes child 0 of the frame and the splash added next becomes child 1,
		// which is why the hide code uses getChildAt(1).
		mFrameLayout.addView(mAppMainLayout);
		
		//Splash Layout
		mSplashLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.splash_screen, null);
		mBannerLayout = ((LinearLayout)mSplashLayout.findViewById(R.id.banner_layout)); 
		
		mFrameLayout.addView(mSplashLayout);
		
		setContentView(mFrameLayout);
		
		// These lookups only find the header because setContentView has just attached it; it was
		// inflated with no parent.
		mHeaderBar = (RelativeLayout) findViewById(R.id.lay_header);
		// The header starts hidden and is shown only when onPageFinished sees a PayPal URL.
		mHeaderBar.setVisibility(View.GONE);
		
		mBtnBack = (TextView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToIndexHtml_click(v);
			}
		});
		
		mEvHandler = new LoadHandler();
		
		//dimiss splash after 6 seconds
		Handler hideSplash =  new Handler();
		// After 6000 ms the banner and the splash are hidden whether or not the download has
		// finished. If an earlier pause stored a non-zero time, it is passed as a quoted string,
		// for example 1234 becomes javascript:showPastilleWORedirect("1234").
		hideSplash.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				long lastOpenedDate = settings.getLong("lastOpenedDate", 0);
			    
				mBannerLayout.setVisibility(View.GONE);
			    mFrameLayout.getChildAt(1).setVisibility(View.GONE);
			    
			    if(lastOpenedDate != 0){
			    	 try{
			    		 // The second argument is Cordova's load timeout in milliseconds.
			    		 appView.loadUrl("javascript:showPastilleWORedirect(\""+lastOpenedDate+"\")",1000);
			    	 }catch (Exception e){
			    		 Log.e("MainActivity", "this is a timeout exception");
			    	 } 
			    }
			    
			}
		}, 6000);
		
		
		// The dialog is not cancelable, so the user cannot dismiss it while a PayPal page loads;
		// onPageFinished cancels it.
		mLoadingProgress = new ProgressDialog(MainActivity.this);
		mLoadingProgress.setMessage(getString(R.string.loading));
		mLoadingProgress.setCancelable(false);
		
		SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	    // This is 0 until a download has completed without errors, which is when onComplete stores
	    // the value.
	    final long timeLastUpdate = settings.getLong("lastUpdate", 0);
	    
	    // The activity is passed both as the context and as the DownloadListener whose onComplete
	    // or onCancel posts MSG_UPLOAD_FINISH.
	    mDownloadTask = new GetUpdatesTask(this, this, timeLastUpdate); 
		mDownloadTask.execute();
		
		isOnPaypalPage = false;
		appView.loadUrl("file:///android_asset/www/index.html", 5000);

	    appView.setWebViewClient(new CustomCordovaWebViewClient(this, appView));
		
		WebAppInterface jsInterface = new WebAppInterface(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to page scripts as the global object "Android"; on newer
		// platform versions only @JavascriptInterface methods can be called.
		appView.addJavascriptInterface(jsInterface, "Android");
		
		mNotifReceiver = new IntentReceiver();
		// This is the same action that NotificationReceiver broadcasts for pushes that arrive
		// while the app is in the foreground.
		mNotifIntent = new IntentFilter("com.caltedor.android.notif");
		
		// The network call runs off the UI thread. A failure is only logged, and the connection
		// manager is shut down either way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient clientHttp = new DefaultHttpClient();
				Settings settings = Settings.getInstance();
				
				String appId = settings.getCaltedorAppId();
				// The query carries the app id from Settings, the device token and the platform
				// type.
				String goToUrl = "http://www.sync-service.example:8080/WebSiteBuilder2.6/Services/SyncDownloads.aspx?applicationID=" + 
						appId + 
						"&deviceID=" + 
						Settings.getDeviceToken() + 
						"&type=ANDROID";
				
				HttpGet httpg = new HttpGet(goToUrl);
						
				try {
					clientHttp.execute(httpg);
				} catch(Exception e) {
					Log.e("exceptiune ", String.valueOf(e.getMessage()));
				}
				clientHttp.getConnectionManager().shutdown();
				
				Log.v("Register download", goToUrl);
			}
		}).start();
		
		Intent startIntent = getIntent();
		// For a launch from a tapped notification, the alert is re-broadcast after 8000 ms so that
		// the receiver registered in onResume shows it as a dialog.
		if(startIntent.hasExtra("alert")) {
			Runnable r = new Runnable() {
		        @Override
		        public void run() {
		        	Intent receivedIntent = getIntent();
		        	Intent internalIntent = new Intent();
		    		internalIntent.setAction("com.caltedor.android.notif");
		    		internalIntent.putExtra("alert", receivedIntent.getStringExtra("alert"));
		    		// Sending with C2D_MESSAGE limits delivery to receivers that hold that
		    		// permission.
		    		sendBroadcast(internalIntent, Manifest.permission.C2D_MESSAGE);
		        }
		    };
			Handler handler = new Handler();
			handler.postDelayed(r, 8000);
			
			Log.i("INTENT inCreate", startIntent.getExtras().getString("alert"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resetting the flag here lets intercepted links launch an external app again after the
		// user returns.
		isNavigating = false;
		
		/* Register Intent receiver */
		registerReceiver(mNotifReceiver, mNotifIntent, Manifest.permission.C2D_MESSAGE, null);

		// Minimum time and distance of 0 ask for every GPS fix; onPause removes the listener.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNotifReceiver);
		mLocationManager.removeUpdates(mLocationListener);
		
		SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The splash timer in onCreate reads this timestamp on a later launch.
		editor.putLong("lastOpenedDate", System.currentTimeMillis());
		editor.commit();
	}

    /**
     * Listen for key up events
     */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = true;
		// Back finishes the activity instead of stepping back through web history, and returns
		// false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			retValue = false;
		} else {
			retValue = super.onKeyUp(keyCode, event);
		}
		return retValue;
	}

	/** Backs up to index.html 
	 * @param v */
	public void backToIndexHtml_click(View v) {

		appView.loadUrl("file:///android_asset/www/index.html", 5000);
	    // A fresh custom client is set again with each reload to the index page.
	    appView.setWebViewClient(new CustomCordovaWebViewClient(this, appView));

	}

	/* =====  PRIVATE  ===== */
	
	private class LoadHandler extends Handler {
		public static final int MSG_SPLASH_DISMISS_PROGRESS = 100;
		public static final int MSG_SPLASH_HIDE = 101;
		public static final int MSG_UPLOAD_FINISH = 102;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SPLASH_DISMISS_PROGRESS:
				mBannerLayout.setVisibility(View.GONE);
				break;
			case MSG_SPLASH_HIDE: 
				mFrameLayout.getChildAt(1).setVisibility(View.GONE);
				break;
			// Any end of the download, whether success, error or cancel, schedules the banner hide
			// at 6000 ms and the splash hide at 7000 ms from now. If the onCreate timer already
			// hid them, setting GONE again changes nothing.
			case MSG_UPLOAD_FINISH:
				mEvHandler.sendEmptyMessageDelayed(MSG_SPLASH_DISMISS_PROGRESS, 6000);
				mEvHandler.sendEmptyMessageDelayed(MSG_SPLASH_HIDE, 7000);
				break;
			default:
				break;

			}
		}
	}
	
	/**
	 * Shows each pushed "alert" in a dialog and ignores a null alert. A message starting with
	 * "NEWS" opens the news page on OK, one starting with "FLYER" opens the flyer page, and any
	 * other message just dismisses.
	 */
	private class IntentReceiver extends BroadcastReceiver {
		
		private AlertDialog.Builder builder;
		/**
		 * A new dialog is built for each broadcast, and the field keeps only the latest one.
		 */
		private AlertDialog dialog;
		@Override
		public void onReceive(Context context, Intent intent) {
			String mPushedMessage = intent.getStringExtra("alert");
			SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			long lastOpenedDate = settings.getLong("lastOpenedDate", 0);
			if(mPushedMessage != null){
				builder = new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(mPushedMessage);
				if(mPushedMessage.startsWith("NEWS")){
					builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appView.loadUrl("javascript:goToInnerPage('news')");
						}
					});
				}else{
					if(mPushedMessage.startsWith("FLYER")){
						builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								appView.loadUrl("javascript:goToInnerPage('flyer')");
							}
						});
					}else{
						builder.setPositiveButton(getString(android.R.string.ok),null);
					}
				}
				dialog = builder.create();
				dialog.show();
			}
			
		}
	}

	@Override
	public void onCancel() {
		// A cancel is handled like a completion, so the splash still hides.
		mEvHandler.sendEmptyMessage(LoadHandler.MSG_UPLOAD_FINISH);
	}

	@Override
	public void onComplete(boolean withoutErrors) {
		mEvHandler.sendEmptyMessage(LoadHandler.MSG_UPLOAD_FINISH);
		Log.i(MainActivity.class.getSimpleName(), "Download  compleate " + (withoutErrors ? "OK!" : "NON OK!"));
		// Only a run without errors advances lastUpdate, so after a failure the next launch passes
		// the old timestamp again.
		if(withoutErrors) {
			//save last update
			SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putLong("lastUpdate", mDownloadTask.getTimeLastUpdate());
		    editor.commit();
		}
	}
	
	
	/**
	 * 
	 * Overrided class CordovaWebViewClient for handling all possible links
	 *
	 */
	private class CustomCordovaWebViewClient extends CordovaWebViewClient {
		
		public CustomCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}
		
		/**
		 *  Overrided method used for handling all possible link
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the web view load the URL itself, and true means it was handled
			// here. The checks are not exclusive, but isNavigating makes a URL that matches
			// several of them start only one activity.
			boolean retValue = false;
			
			/*
			 * If the navigation goes to paypal web page open it into cordova webView
			 */
			if(url.contains("paypal.com")) {
				retValue = false;
			}
			
			/*
			 * If the navigation goes to geolocation.html, we will have to navigate to GoogleMaps activity
			 */
			if(url.contains("geolocation.html")) {
				
				if(!isNavigating) {
					Intent i = new Intent(MainActivity.this, GoogleMapGeolocActivity.class);
					startActivity(i);
					isNavigating = true;
				}
				// This stays true even when isNavigating stopped the launch, so the web view never
				// loads geolocation.html itself.
				retValue = true;
			
			}if(retValue) {
			
				Log.e("MainActivity", "nagigate to " + url);
			}

			/**
			 * If the navigation goes to facebook.com we will open it with native browser
			 */
			if(url.contains("facebook.com")) {
				if(!isNavigating) {
					// ACTION_VIEW hands the URL to whichever installed app handles it, usually a
					// browser.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.appView.getContext().startActivity(i);
					isNavigating = true;
				}
				retValue = true;
			}
			
			/**
			 * If the navigation goes to twitter.com we will open it with native browser
			 */
			if(url.contains("twitter.com")) {
				if(!isNavigating) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.appView.getContext().startActivity(i);
					isNavigating = true;
				}
				retValue = true;
			}
			
			/**
			 * If the navigation goes to email is open it with native client
			 */
			if(url.contains("mailto:")) {
				if(!isNavigating) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.appView.getContext().startActivity(i);
					isNavigating = true;
				}
				retValue = true;
			}
			
			/**
			 * If the navigation goes to youtube open it with browser
			 */
			if(url.contains("youtube.com")) {
				if(!isNavigating) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.appView.getContext().startActivity(i);
					isNavigating = true;
				}
				retValue = true;
			}
			
			/**
			 * If the navigation tel then open the phone's dialer with the number
			 */
			if(url.contains("tel:")) {
				if(!isNavigating) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					MainActivity.this.appView.getContext().startActivity(i);
					isNavigating = true;
				}
				retValue = true;
			}
			
			return retValue;
		}
		
		/**
		 * Overrided onPageStarted() -used to show progress 
		 * at certain link
		 * 
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress shows for PayPal pages and for a return to index.html from a PayPal
			// page.
			if(url.contains("paypal.com") || (url.contains("index.html") && isOnPaypalPage)) {
				
				mLoadingProgress.show();
			}		
		}

		/**
		 * Overrided onPageFinished() -used to show hide progress,
		 * and to change header bar visibility regarding of visited
		 * web page
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			/**
			 * If the progress is shown -hide it, and show the header bar 
			 * only if we are in the paypal web page 
			 */
			if(mLoadingProgress.isShowing()) {
				// This runs only for loads that showed the progress, so the header and the PayPal
				// flag change only around PayPal navigation.
				isOnPaypalPage = url.contains("paypal.com");
				//if the web page is paypal the header will have to show, otherwise hide it
				if(isOnPaypalPage) {
					mHeaderBar.setVisibility(View.VISIBLE);
				}
				else {
					mHeaderBar.setVisibility(View.GONE);
					
				}
				mLoadingProgress.cancel();
			}
		}
	}
	
	/**
	 * 
	 * Geolocation listener
	 *
	 */
	private class GeolocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
           // Null fixes are ignored, and each valid fix overwrites the coordinates held in the
           // Settings singleton.
           if (loc != null) {
        	   Settings settings = Settings.getInstance();
        	   settings.setLatitude(loc.getLatitude());
        	   settings.setLongitude(loc.getLongitude());
 			   Log.d("LOCATION", "Latitude = " + loc.getLatitude() + ", Longitute = " + loc.getLongitude());
           }

        }
        public void onProviderDisabled(String provider){
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

	/**
	 * 
	 * JavaScript interface exposed to the web page as "Android".
	 *
	 */
	public class WebAppInterface {
	    Context mContext;
	    
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
		public void showPastilleWORedirect(long time) {
	    	
	    }
	   
	}

}
