/*
 * Hosts a bundled web application in a single WebView and connects it to the device. onCreate
 * builds the view through runWithAssets, which loads index.html from the assets and exposes the
 * seStorage and seDevice objects to its scripts; later calls such as hideSplashScreen, goUrl,
 * showActivityIndicator and getLocation serve that page. Lifecycle callbacks keep cookie sync,
 * location requests and the analytics session active only while the activity is visible. The
 * static mApp and running fields expose the live instance and whether it is in the foreground.
 * Camera, gallery and QR scan results come back through onActivityResult and are passed to
 * DeviceMediaHandler.
 */
package hr.lanlelin.n151052782;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.shoutem.DeviceMediaHandler;
import com.shoutem.DeviceUrl;
import com.shoutem.UrlHandler;
import com.shoutem.fragment.AudioPlayerFragment;
import com.shoutem.fragment.DownloadFragment;
import com.shoutem.javascript.AndroidDevice;
import com.shoutem.javascript.PreferencesStorage;
import com.urbanairship.push.PushManager;
import com.zemariamm.appirater.AppirateUtils;
import com.zemariamm.appirater.AppiraterBase;
import com.zemariamm.appirater.AppiraterPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * processNever and processRate override AppiraterBase hooks and only log the user's rating choice
 * as analytics events.
 */
public class HomeActivity extends AppiraterBase {
    private static final String TAG = HomeActivity.class.getName();

	/**
	 * SharedPreferences file that holds the "version" int read by loadVersion and written by
	 * saveVersion.
	 */
	public static final String PREFS_NAME = "LFiveMinutesHome";

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is between
	 * those two calls.
	 */
	public static HomeActivity mApp;
	/**
	 * True only between onResume and onPause; shouldOverrideUrlLoading checks it before doing any
	 * device handling.
	 */
	public static boolean running = false;
	static final String PREFERENCE_PUSH_ENABLED = "pushEnabled";
    /**
     * Fallback analytics key, used by initFlurry when settings.properties is unreadable or has no
     * analytics_code value.
     */
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String SETTINGS_FILENAME = "settings.properties";
    private static final String ANALYTICS_CODE_KEY = "analytics_code";

	/**
	 * Static, so it outlives the activity; onCreate resets it to 0 and only loadVersion fills it
	 * from preferences.
	 */
	private static int mVersion = 0;

	private WebView mWebview;

	private Dialog progressDialog;

	/**
	 * Limits the rating check to one pass per start; onCreate and onRestart clear it so the check
	 * can run again.
	 */
	private boolean checkedAppirater = false;

	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

    UrlHandler mDeviceHandler;
    LocationListener mLocationListener;
    Location mLocation;

    /**
     * Kept across activity recreation through onSaveInstanceState, because the activity can be
     * destroyed while the camera app is in front and onActivityResult still needs the path.
     */
    private File mImageCaptureOutputFile;
    private static final String IMAGE_CAPTURE_OUTPUT_FILE = "imageCaptureOutputFile";

    /**
     * Static so a new instance does not prompt again; onPause resets it, so the push prompt can
     * reappear after the activity returns.
     */
    private static boolean pushNotificationsDialogShown = false;

    /**
     * Request codes that onActivityResult switches on to tell camera results from gallery results.
     */
    private static final int CAMERA_ACTIVITY = 1;
    private static final int GALLERY_ACTIVITY = 2;

	@Override
	public void processNever() {
		FlurryAgent.logEvent("User refused to rate the app on appirater");
	}

	@Override
	public void processRate() {
		FlurryAgent.logEvent("User rated the app on appirater");
	}

	/**
	 * Elapsed seconds become whole days by integer division, e.g. 259200 s gives 3 and 259199 s
	 * gives 2. The flag is set only once enough days have passed, so earlier calls keep
	 * re-checking; after that, AppirateUtils decides from numStarts whether the dialog shows.
	 */
	public void checkAppirater(int numStarts, int numDays) {
		if (!checkedAppirater) {
			long daysPassed = AppiraterPreferences.havePassedSeconds(this)
					/ 60 / 60 / 24;
			if (daysPassed >= numDays) {
				checkedAppirater = true;
				if (AppirateUtils.shouldAppirater(this, numStarts)) {
					AppirateUtils.appiraterDialog(this, this);
                }
            }
        }
    }

	public Facebook getFacebook() {
		return facebook;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkedAppirater = false;
        mApp = this;
        mVersion = 0;

        mDeviceHandler = new UrlHandler();
        mLocationListener = new LocationListener();

        // Must run before runWithAssets, onResume and onPause call CookieSyncManager.getInstance,
        // which fails if no instance was created.
        CookieSyncManager.createInstance(this);
		setupProgressDialog();

		// Sets the content view and assigns mWebview; everything that touches the WebView depends
		// on this having run.
		runWithAssets();

        // The fragments are added only on a fresh start; on recreation the fragment manager
        // restores them itself, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(Fragment.instantiate(this, DownloadFragment.class.getName()), DownloadFragment.TAG);
            ft.add(Fragment.instantiate(this, AudioPlayerFragment.class.getName()), AudioPlayerFragment.TAG);
            ft.commit();
        } else {
            mImageCaptureOutputFile = (File) savedInstanceState.getSerializable(IMAGE_CAPTURE_OUTPUT_FILE);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable; a null value is stored as well and read back as null in onCreate.
        outState.putSerializable(IMAGE_CAPTURE_OUTPUT_FILE, mImageCaptureOutputFile);
    }

    public void showPushNotification(String message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.show();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (mWebview != null && keyCode == KeyEvent.KEYCODE_BACK) {
			// Test if it is possible to go back
			boolean isAtStart = false;
			// Takes a snapshot of the history so indexes stay stable while the list is inspected.
			WebBackForwardList historyList = mWebview.copyBackForwardList();
            int currentIndex = historyList.getCurrentIndex();

            // In-app navigation is recognised by a '#' in the previous entry's URL. With history
            // [index.html, index.html#a, index.html#b] at index 2, the previous entry has '#', so
            // Back stays in the app. With [index.html, index.html#a] at index 1, it has none, so
            // the activity finishes.
            if (currentIndex > 0) {
                WebHistoryItem previousHistoryItem = historyList.getItemAtIndex(currentIndex - 1);
                if (!previousHistoryItem.getUrl().contains("#")) {
                    // we are at the start of application
                    isAtStart = true;
                }
            } else {
                // we are at the start of web history
                isAtStart = true;
            }

			if (!mWebview.canGoBack() || isAtStart) {
				finish();
			} else {
                WebHistoryItem curItem = historyList.getCurrentItem();
                if (!curItem.getUrl().startsWith("file://")) {
                    // scan back for first application url
                    WebHistoryItem prevAppItem = null;
                    for (int i = currentIndex; i >= 0; i--) {
                        WebHistoryItem historyItem = historyList.getItemAtIndex(i);
                        if (historyItem.getUrl().startsWith("file://")) {
                            prevAppItem = historyItem;
                            break;
                        }
                    }

                    if (prevAppItem != null) {
                        String url = prevAppItem.getUrl();
                        url = url.replaceFirst("#.*", "");
                        // The bridges are re-added before the load because
                        // shouldOverrideUrlLoading removes them when navigating to a non-file URL.
                        addJavascriptInterfaces();
                        mWebview.loadUrl(url);
                    } else {
                        finish();
                    }
                } else {
                    mWebview.goBack();
                }
			}
			// Back is always consumed while a WebView exists, so super.onKeyDown only sees other
			// keys or the case with no WebView.
			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	public void goUrl(String url) {
		// Null or empty URLs are ignored.
		if (!TextUtils.isEmpty(url)) {
            // make sure javascript call completes
            if (url.contains("javascript:")) {
                // Every "javascript:" occurrence gets the page's deviceUrlProcessed hook inserted
                // right after the scheme. For example, "javascript:foo()" becomes "javascript: if
                // (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }foo()", so the hook
                // runs before the original script.
                url = url.replace("javascript:", "javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }");
            }
            Log.d("DeviceUrl", url);
            mWebview.loadUrl(url);
        }
	}

    public void deviceUrlProcessed() {
        // The guard makes this a no-op when the page defines no deviceUrlProcessed function.
        mWebview.loadUrl("javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }");
    }

	@Override
	protected void onResume() {
		// The flag is set before anything else, so URL interception is active by the time the page
		// is told it resumed.
		running = true;
		super.onResume();
		CookieSyncManager.getInstance().startSync();
        startLocationUpdates();
        if (mWebview != null) {
            // Lets the page react to resume through an optional global onResumeApp; the typeof
            // check avoids a script error when it is absent.
            mWebview.loadUrl("javascript: if (typeof onResumeApp == 'function') { onResumeApp(); }");
        }
    }

	@Override
	protected void onPause() {
		running = false;
		super.onPause();
		// sync() is called before stopSync() so pending cookies are written before syncing pauses.
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();
        // Stops location requests while the activity is hidden; onResume starts them again.
        stopLocationUpdates();
        pushNotificationsDialogShown = false;
	}

	@Override
	protected void onStart() {
        // The session opened here is paired with FlurryAgent.onEndSession in onStop.
        initFlurry();
		super.onStart();
	}

    protected void initFlurry() {
        String flurryAPIKey = null;
        Resources resources = getResources();
        AssetManager assets = resources.getAssets();
        // The settings file is read from the assets. A missing file or a read error is only
        // logged, and the key stays null.
        try (InputStream in = assets.open(SETTINGS_FILENAME)) {
            Properties properties = new Properties();
            properties.load(in);
            flurryAPIKey = (String) properties.get(ANALYTICS_CODE_KEY);
        } catch (IOException e) {
            Log.e("settings", "Error while reading analytics code from settings", e);
        }

        // Both a missing and an empty analytics_code fall back to the constant key.
        if (flurryAPIKey == null || "".equals(flurryAPIKey)) {
            flurryAPIKey = FLURRY_API_KEY;
        }
        
        FlurryAgent.onStartSession(this, flurryAPIKey);
    }

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Lets checkAppirater run again when the activity comes back from being stopped.
		checkedAppirater = false;
	}

    /**
     * The stored choice has three states, kept as strings in this activity's private preferences
     * rather than in PREFS_NAME: "true" enables push, "false" disables it, and anything else,
     * including the "undefined" default, asks the user.
     */
    public void startPushNotifications() {
        Log.d("push", "starting push notifications");

        ShoutemApp app = (ShoutemApp)getApplication();
        // If the application options disable the push service, push is turned off regardless of
        // any stored choice.
        if (app.options.pushServiceEnabled) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			String pushEnabled = preferences.getString(PREFERENCE_PUSH_ENABLED, "undefined");

			if ("true".equals(pushEnabled)) {
                Log.d("push", "notifications enabled");
                PushManager.enablePush();
            } else if ("false".equals(pushEnabled)) {
                Log.d("push", "notifications disabled by user");
                PushManager.disablePush();
            } else {
                // Shows the prompt at most once until the next onPause. Dismissing it without a
                // button leaves the preference unset, so the prompt appears again on a later call.
                if (!pushNotificationsDialogShown) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.push_notifications);
                    String appName = getString(R.string.shoutem_app_name);
                    String wouldYouLikeToReceivePushFrom = getString(R.string.would_you_like_to_receive_push_from);
                    dlg.setMessage(wouldYouLikeToReceivePushFrom + " " + appName + "?");
                    // Both buttons share this editor. Each writes its answer and commits it, so
                    // later calls take the "true" or "false" branch without prompting.
                    final SharedPreferences.Editor editor = preferences.edit();
                    dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            editor.putString(PREFERENCE_PUSH_ENABLED, "true");
                            PushManager.enablePush();
                            editor.commit();
                        }
                    });
                    dlg.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
                            editor.putString(PREFERENCE_PUSH_ENABLED, "false");
                            PushManager.disablePush();
                            editor.commit();
                        }
                    });
                    dlg.setIcon(R.drawable.icon);
                    dlg.show();
                    pushNotificationsDialogShown = true;
                }
            }
        } else {
            Log.d("push", "notifications disabled by ua options");
            PushManager.disablePush();
        }
    }

    private void navigateToPushAction() {
		// Reads the extras of the intent that started the activity. When both keys are present,
		// "actionId" wins over "message".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            if (extras.containsKey("actionId")) {
                String actionId = extras.getString("actionId");
                navigateToPushAction(actionId);
            } else if(extras.containsKey("message")) {
                String message = extras.getString("message");
                showPushNotification(message);
            }
        }
	}

	public void navigateToPushAction(String actionId) {
		if (actionId != null) {
            // The action id is wrapped into a device callback URL and sent through goUrl, so the
            // page runs executeRemoteAction.
            goUrl(DeviceUrl.callbackUrl("executeRemoteAction", actionId));
        }
	}

	public void hideSplashScreen() {
        // The push prompt is handled first. The launch push action runs only after the WebView has
        // been made visible.
        startPushNotifications();
        
        findViewById(R.id.splashscreen).setVisibility(View.INVISIBLE);
		findViewById(R.id.webview).setVisibility(View.VISIBLE);
		navigateToPushAction();
	}

    /**********************************************************************
	 * Progress dialog
	 */
    private void setupProgressDialog() {
        progressDialog = new Dialog(this);
        // Builds one undecorated dialog that is reused for every activity indicator; it is not
        // cancelable, so only showActivityIndicator(false) can hide it.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_bar_bg);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.setCancelable(false);
        }

	public void showActivityIndicator(boolean visible) {
        if (visible) {
            progressDialog.show();
        } else  {
            // hide() keeps the dialog object alive, so later show() calls reuse it.
            progressDialog.hide();
        }
    }

    /**********************************************************************
	 * Load the bundled web application into the webview
	 */

	void runWithAssets() {
        setContentView(R.layout.main);
        CookieSyncManager.getInstance().startSync();
		mWebview = findViewById(R.id.webview);

		WebSettings webSettings = mWebview.getSettings();
        // The bundled app runs entirely on JavaScript, and the bridges need it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Registered before the first load so index.html already sees seStorage and seDevice.
        addJavascriptInterfaces();
        mWebview.setWebViewClient(new ShoutEmWebViewClient());
        mWebview.setWebChromeClient(new ShoutEmWebChromeClient());
        mWebview.requestFocus();
        mWebview.setFocusableInTouchMode(true);
		mWebview.loadUrl("file:///android_asset/www/index.html");
	}

    /** seStorage and seDevice, for the bundled app's pages alone */
    void addJavascriptInterfaces() {
        // Each call creates new bridge objects; registering under an existing name replaces the
        // earlier object, and the WebView exposes them to pages loaded after the call.
        mWebview.addJavascriptInterface(new PreferencesStorage(this), "seStorage");
        mWebview.addJavascriptInterface(new AndroidDevice(this), "seDevice");
    }

	void runWithVersion() {
	}

	public int getVersion() {
		return mVersion;
    }

	void loadVersion() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 0 when no version has been saved yet.
		mVersion = prefs.getInt("version", 0);
    }

	void saveVersion() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", mVersion);
		// commit() writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	void stopLocationUpdates() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Removes this listener from every provider at once.
		locManager.removeUpdates(mLocationListener);
	}

	void startLocationUpdates() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Note we will remove updates when we find location from one of the providers
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Requests GPS and network fixes at most every 15000 ms with no minimum distance.
			// Disabled providers are skipped, so with both off no fix ever arrives and mLocation
			// keeps its old value.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					15000, 0, mLocationListener);
        }

		if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					15000, 0, mLocationListener);
		}
	}

    /**
     * Restarting the requests asks for a fresh fix, but that fix arrives later through the
     * listener; the return value is whatever mLocation holds now, which is null until the first
     * fix.
     */
    public Location getLocation() {
        // get last known location
		stopLocationUpdates();
		startLocationUpdates();
        return mLocation;
    }

    public void startImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uses the same file name in the external storage root every time, so each capture
        // overwrites the last one. The field keeps it for the fallback in onActivityResult.
        mImageCaptureOutputFile = new File(Environment.getExternalStorageDirectory(), "tmp_attach.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageCaptureOutputFile));
        startActivityForResult(intent, CAMERA_ACTIVITY);
    }

    public void startGalleryIntent(String libraryText) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser title is the libraryText passed in; the result comes back under
        // GALLERY_ACTIVITY.
        startActivityForResult(Intent.createChooser(intent, libraryText), GALLERY_ACTIVITY);
    }

    public String getPathFromMediaStore(Uri uri) {
        // MediaStore.Audio.Media.DATA is the shared "_data" column name, so it also resolves image
        // URIs to a file path. The first row's value is returned; failures in the query surface as
        // exceptions to the caller.
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**********************************************************************
	 * Location Listener
	 */

    private class LocationListener implements android.location.LocationListener {

		/**
		 * Milliseconds, matching the units of Location.getTime.
		 */
		private static final int ONE_MINUTE = 60000;

		@Override
		public void onLocationChanged(Location loc) {
			// Only a fix that beats the stored one replaces it, so a worse reading from the second
			// provider cannot overwrite a better one.
			if (isBetterLocation(loc, mLocation)) {
				mLocation = loc;
			}
			LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // No reason to keep this active
			locManager.removeUpdates(this);
        }

		@Override
		public void onProviderDisabled(String provider) {
        }

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

        }

		/** Determines whether one Location reading is better than the current
		 * Location fix
		 *
		 * @param location The new Location that you want to evaluate
		 * @param currentBestLocation The current Location fix, to which you want
		 *            to compare the new one
		 */
		protected boolean isBetterLocation(Location location,
				Location currentBestLocation) {
            boolean returnValue;
			if (currentBestLocation == null) {
				// A new location is always better than no location
				returnValue = true;
            } else {

                // Check whether the new location fix is newer or older
				long timeDelta = location.getTime() - currentBestLocation.getTime();

				boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
				boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
				boolean isMoreTimeRelevant = timeDelta > 0;

				if (isSignificantlyNewer) {
					// If it's been more than a minute since the current
                    // location, use the new location
					// because the user has likely moved
					returnValue = true;
                } else if (isSignificantlyOlder) {
					// If the new location is more than a minute older, it
                    // must be worse
					returnValue = false;
				} else {
					// Check whether the new location fix is more or less
                    // accurate
					int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
							.getAccuracy());
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					boolean isSignificantlyLessAccurate = accuracyDelta > 200;

					// Check if the old and new location are from the same
                    // provider
                    boolean isFromSameProvider = isSameProvider(
							location.getProvider(),
							currentBestLocation.getProvider());

					// Determine location quality using a combination of
                    // timeliness and accuracy
					if (isMoreAccurate) {
						returnValue = true;
                    } else if (isMoreTimeRelevant && !isLessAccurate) {
						returnValue = true;
                    } else if (isMoreTimeRelevant
							&& !isSignificantlyLessAccurate
							&& isFromSameProvider) {
						returnValue = true;
					} else {
						returnValue = false;
                    }
                }
            }
            return returnValue;
        }

		/** Checks whether two providers are the same */
        private boolean isSameProvider(String provider1, String provider2) {
			// Null-safe: two null providers count as the same, and a null against a named provider
			// does not.
			if (provider1 == null) {
				return provider2 == null;
            }
            return provider1.equals(provider2);
        }
    }

	/**********************************************************************
	 * Web browser control
	 */
    private class ShoutEmWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Reformats the console message with its source line and file so the web app's console
            // appears in logcat.
            String msg = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();

            // Messages with DEBUG level and any unlisted level go to the debug log through the
            // default branch.
            switch (consoleMessage.messageLevel()) {
                case LOG:
                case TIP:
                    Log.d("Web Console", msg);
                    break;
                case WARNING:
                    Log.w("Web Console", msg);
                    break;
                case ERROR:
                    Log.e("Web Console", msg);
                    break;
                default:
                    Log.d("Web Console", msg);
                    break;
            }
            // Returning true tells the WebView the message was handled, so it does not log it a
            // second time.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);
            dlg.setMessage(message);
            dlg.setPositiveButton(android.R.string.ok, null);
            dlg.show();
            // The alert is confirmed at once, so the script continues without waiting for the user
            // to tap OK.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);
            dlg.setTitle(R.string.confirm).setMessage(message).setCancelable(true);
            // Each way out resolves the JsResult exactly once: OK confirms, Cancel cancels, and
            // Back goes through the cancel listener. Without that, the page script would stay
            // blocked.
            dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            dlg.create().show();
            return true;
        }
	}

	private class ShoutEmWebViewClient extends WebViewClient {
        private final String TAG = ShoutEmWebViewClient.class.getName();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView does not load the URL itself; several branches load
            // it manually through view.loadUrl and still return true.
            boolean returnValue = true;

            Log.d(TAG, "LOADING URL: " + url);
            String currentUrl = view.getUrl();
            Log.d(TAG, "ORIGINAL URL: " + currentUrl);

            // Facebook comment close overlay
			if (url.indexOf("www.facebook.com/connect/window_comm.php") >= 0) {
				// return to main page
                addJavascriptInterfaces();
                view.loadUrl("file:///android_asset/www/index.html");
                // notify user of facebook comment
                String loggedInWithFacebookComments = HomeActivity.this.getString(R.string.logged_in_with_facebook_comments);
				Toast toast = Toast.makeText(HomeActivity.this,loggedInWithFacebookComments, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
			} else if (!running) {
                // ignore
                returnValue = false;
			} else if (url.startsWith("geo:")) {
			} else if (url.startsWith("tel:")) {
                // Opens the dialer with the number from the tel: URL filled in, without placing
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse(url);
				intent.setData(data);
                startActivity(intent);
                returnValue = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
                // ignore
                returnValue = false;
			} else if (url.startsWith("external://")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring("external://".length()))));
            } else {

				// Clear webview history in portals beside intial
				// file://****/index.html is viewed
				// but keep application navigation
				if (url.startsWith("device:") && !currentUrl.startsWith("file://"))
					mWebview.clearHistory();

                // UrlHandler gets the first chance at every remaining URL; only unhandled ones
                // reach the WebView.
                if (mDeviceHandler.handleUrl(url)) {
					// url was handled
                    returnValue = true;
                } else {
                    // let webview handle url, without the bridges unless it is the bundled app's
                    if (!url.startsWith("file://")) {
                        // Bridges are removed before loading any non-file URL so remote pages
                        // never see seStorage or seDevice; onKeyDown and the Facebook branch add
                        // them back when returning to the bundled page.
                        view.removeJavascriptInterface("seStorage");
                        view.removeJavascriptInterface("seDevice");
                    }
                    view.loadUrl(url);
                }
            }
			return returnValue;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Every certificate error cancels the load; no page with an SSL error is ever shown.
			handler.cancel();
        }

    }

	/**********************************************************************
	 * Activity result for all activities
	 */

    @Override
	public void onDestroy() {
        // Cleared before super.onDestroy so mApp never points at a destroyed instance.
        mApp = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case CAMERA_ACTIVITY:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        // Some camera apps also return a content URI. A null result is turned into
                        // an exception on purpose, and any exception, including one from a missing
                        // result intent or a failed path lookup, falls through to the EXTRA_OUTPUT
                        // file.
                        Uri imageUri = result.getData();
                        if (imageUri == null) {
                            throw new FileNotFoundException();
                        } else {
                            String imagePath = getPathFromMediaStore(imageUri);
                            File imageFile = new File(imagePath);
                            Log.d("camera", "Photo was captured into media album");
                            DeviceMediaHandler.onImageActivitySuccess(imageFile);
                        }
					} catch (Exception e) {
                        Log.d("camera", "Photo was captured into file " + mImageCaptureOutputFile.getAbsolutePath());
                        try {
                            // The fallback file is added to the device gallery; a failure there is
                            // only logged, and the file is still reported as the capture.
                            MediaStore.Images.Media.insertImage(getContentResolver(), mImageCaptureOutputFile.getAbsolutePath(), null, null);
                        } catch (FileNotFoundException fe) {
                            Log.e("camera", "Failed save file to media album: " + fe.getMessage());
                        }
                        DeviceMediaHandler.onImageActivitySuccess(mImageCaptureOutputFile);
                    }
                } else {
                    DeviceMediaHandler.onActivityError(resultCode);
                }

                break;
            case GALLERY_ACTIVITY:
                if (resultCode == Activity.RESULT_OK){
                    Uri imageUri = result.getData();
                    String imagePath = getPathFromMediaStore(imageUri);
                    File imageFile = new File(imagePath);
                    DeviceMediaHandler.onImageActivitySuccess(imageFile);
                } else {
                    DeviceMediaHandler.onActivityError(resultCode);
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                // Only successful scans are forwarded; cancelled or failed scans produce no
                // callback.
                if (resultCode == Activity.RESULT_OK) {
                    IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
                    DeviceMediaHandler.onQrCodeReaderActivitySuccess(intentResult.getContents());
                }
                break;
            default:
                break;
        }
        // Every result also reaches super and the Facebook SDK, so a Facebook login result is
        // delivered whatever request code it used.
        super.onActivityResult(requestCode, resultCode, result);
        facebook.authorizeCallback(requestCode, resultCode, result);
    }
}
