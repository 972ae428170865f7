/*
 * Runs HomeActivity under Robolectric and checks it from outside. create and start build a fresh
 * activity and keep its web view and shadow in fields, open feeds a URL to the activity's
 * WebViewClient as if the page navigated, and assertions read the shadow's last loaded URL.
 * Results of started activities come back through result, which needs a started-for-result intent
 * queued first. The stubbed SDKs report only through log lines read back with lastLog, and pause
 * runs after every test, so each test must call create or start.
 */
package hr.lanlelin.n151052782;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.shoutem.fragment.AudioPlayerFragment;
import com.shoutem.fragment.DownloadFragment;
import com.shoutem.javascript.AndroidDevice;
import com.shoutem.javascript.PreferencesStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Asset page the activity loads at start and returns to after leaving an external site.
     */
    static final String INDEX = "file:///android_asset/www/index.html";
    /**
     * Script loaded after every device URL, and a callback fired by the same URL appears appended
     * to it in one last-loaded URL, e.g. ACK + onActivityError("0").
     */
    static final String ACK = "javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }";

    /**
     * Set by create and replaced by each later create or start, so the fields point at the newest
     * activity, though recreate below refreshes only activity and web.
     */
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    WebView webView;
    ShadowWebView web;

    /**
     * Stops short of resume, so a test can see the state before onResume, such as the hidden web
     * view.
     */
    ActivityController<HomeActivity> create(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).create().start();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        return controller;
    }

    /**
     * Calling it again in one test launches a second activity, which is how the tests simulate
     * later app starts.
     */
    HomeActivity start(Intent intent) {
        create(intent).resume();
        return activity;
    }

    @After
    public void pause() {
        controller.pause(); // the push dialog is asked for once until a pause
    }

    /**
     * Returns the client's shouldOverrideUrlLoading answer, where true means the WebView will not
     * load the URL itself.
     */
    boolean open(String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Newest message logged under tag, or null if there is none.
     */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Button clicks of an AlertDialog are posted to the main looper, so idle runs the listener
     * before the caller asserts.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * create without resume: the splash covers the still-invisible web view, both bridges and both
     * fragments exist, and stop ends the analytics session that start began.
     */
    @Test
    public void startLoadsTheWebAppWithItsBridgeAndFragments() {
        create(null);
        assertEquals(INDEX, web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertTrue(web.getJavascriptInterface("seStorage") instanceof PreferencesStorage);
        assertTrue(web.getJavascriptInterface("seDevice") instanceof AndroidDevice);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AudioPlayerFragment.TAG));
        assertEquals("start session YOUR_FLURRY_API_KEY", lastLog("FlurryAgent"));
        controller.stop();
        assertEquals("end session", lastLog("FlurryAgent"));
    }

    /**
     * The positive button stores the string "true", not a boolean, in the activity's own
     * preferences and enables push.
     */
    @Test
    public void hideSplashScreenShowsTheWebAppAndAsksForPush() {
        start(null);
        assertTrue(open("device://hideSplashScreen"));
        assertEquals(ACK, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("true", preferences.getString("pushEnabled", null));
        assertEquals("push enabled", lastLog("PushManager"));
    }

    /**
     * Walks the three push cases. A stored "false" disables, and a stored "true" enables without a
     * new dialog, since the latest dialog is still the first one. With pushServiceEnabled false on
     * the application options, push is disabled whatever the stored choice.
     */
    @Test
    public void pushChoiceIsStoredAndApplied() {
        start(null);
        activity.startPushNotifications();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("false", preferences.getString("pushEnabled", null));
        assertEquals("push disabled", lastLog("PushManager"));

        preferences.edit().putString("pushEnabled", "true").commit();
        activity.startPushNotifications();
        assertEquals("push enabled", lastLog("PushManager"));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        ((ShoutemApp) activity.getApplication()).options.pushServiceEnabled = false;
        activity.startPushNotifications();
        assertEquals("push disabled", lastLog("PushManager"));
    }

    /**
     * Each launch extra acts when the splash is hidden: actionId runs executeRemoteAction with the
     * JSON-quoted id, so news/7 arrives as "news\/7", and message shows in an alert.
     */
    @Test
    public void pushLaunchCallsTheRemoteActionOrShowsTheMessage() {
        Application context = RuntimeEnvironment.getApplication();
        start(new Intent(context, HomeActivity.class).putExtra("actionId", "news/7")).hideSplashScreen();
        assertEquals(ACK + "executeRemoteAction(\"news\\/7\")", web.getLastLoadedUrl());

        start(new Intent(context, HomeActivity.class).putExtra("message", "Hello")).hideSplashScreen();
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void linksAreRouted() {
        start(null);
        assertFalse(open("tel:123"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:123", call.getDataString());

        assertTrue(open("external://http://example.com/a"));
        assertEquals("http://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(open("about:blank"));
        assertTrue(open("device://noSuchAction"));
        assertEquals(ACK, web.getLastLoadedUrl());

        assertTrue(open("http://example.com/page"));
        assertEquals("http://example.com/page", web.getLastLoadedUrl());
        assertNull(web.getJavascriptInterface("seStorage"));
        assertNull(web.getJavascriptInterface("seDevice"));

        // The Facebook comments callback sends the view back to INDEX, shows a toast and restores
        // the bridges.
        assertTrue(open("https://www.facebook.com/connect/window_comm.php?x=1"));
        assertEquals(INDEX, web.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.logged_in_with_facebook_comments), ShadowToast.getTextOfLatestToast());
        assertTrue(web.getJavascriptInterface("seDevice") instanceof AndroidDevice);

        // With the static running flag false, device URLs are not taken and hideSplashScreen does
        // nothing.
        HomeActivity.running = false;
        assertFalse(open("device://hideSplashScreen"));
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    /**
     * Back steps through the web history while there is some. From an external page it reloads
     * INDEX with the bridges instead of finishing, and on INDEX itself it finishes the activity.
     */
    @Test
    public void backKeyWalksTheWebHistory() {
        start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.pushEntryToHistory(INDEX + "#home");
        web.pushEntryToHistory(INDEX + "#news");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());

        open("http://example.com/page");
        web.pushEntryToHistory("http://example.com/page");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(INDEX, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("seStorage") instanceof PreferencesStorage);
        assertFalse(activity.isFinishing());

        web.pushEntryToHistory(INDEX);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * An alert is confirmed at once, before any click, while a confirm waits for the dialog, where
     * positive confirms and back cancels.
     */
    @Test
    public void javascriptAlertConfirmAndConsole() {
        start(null);
        boolean[] confirmed = new boolean[2];
        // Array slots let the lambdas record each result.
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        assertTrue(web.getWebChromeClient().onJsAlert(webView, INDEX, "Saved", alert));
        assertTrue(confirmed[0]);
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        JsResult confirm = new JsResult(result -> confirmed[1] = result.getResult());
        web.getWebChromeClient().onJsConfirm(webView, INDEX, "Delete?", confirm);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[1]);
        JsResult dismissed = new JsResult(result -> { });
        web.getWebChromeClient().onJsConfirm(webView, INDEX, "Delete?", dismissed);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dismissed).wasCancelled());

        // Console messages log under "Web Console" at the matching Log level, formatted as
        // message, source line and file.
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("oops", "app.js", 3, ConsoleMessage.MessageLevel.ERROR));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Web Console").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("oops -- From line 3 of app.js", item.msg);
    }

    @Test
    public void activityIndicatorShowsAndHides() {
        start(null);
        open("device://showActivityIndicator?visible=true");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        open("device://showActivityIndicator?visible=false");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The cast binds to latitude before the multiplication, so 45.0 gives 45 × 60 s = 2,700 s of
     * elapsed time and each whole degree is one minute apart.
     */
    static Location fix(String provider, long time, float accuracy, double latitude) {
        Location location = new Location(provider);
        location.setElapsedRealtimeNanos((long) latitude * 60_000_000_000L); // past the 15 s update interval
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setLatitude(latitude);
        location.setLongitude(16.0);
        return location;
    }

    /**
     * The expected values trace the better-fix rule. The 500 m network fix is refused though
     * newer, the 10 m one is taken though 1 s older, and the 900 m one is taken as two minutes
     * newer. A 1 m fix two minutes older than the best is refused.
     */
    @Test
    public void locationKeepsTheBetterFix() {
        start(null);
        AndroidDevice device = (AndroidDevice) web.getJavascriptInterface("seDevice");
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        long now = System.currentTimeMillis();
        // No fix yet gives the empty string.
        assertEquals("", device.getLocation());
        String[] expected = {"45.0,16.0", "45.0,16.0", "46.0,16.0", "47.0,16.0"};
        Location[] fixes = {
                fix(LocationManager.GPS_PROVIDER, now, 50, 45.0),
                fix(LocationManager.NETWORK_PROVIDER, now + 1000, 500, 44.0), // newer, less accurate, other provider
                fix(LocationManager.NETWORK_PROVIDER, now - 1000, 10, 46.0), // more accurate
                fix(LocationManager.NETWORK_PROVIDER, now + 120000, 900, 47.0)}; // significantly newer
        for (int i = 0; i < fixes.length; i++) {
            shadowOf(manager).simulateLocation(fixes[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], device.getLocation());
        }
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, now, 1, 48.0)); // significantly older
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("47.0,16.0", device.getLocation());
    }

    @Test
    public void ratingPromptAfterLaunchesAndDays() {
        start(null);
        SharedPreferences appirater = activity.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        // First launch moved back 4 days (345,600,000 ms), enough for numDays=3 but not for
        // numDays=5.
        appirater.edit().putLong("firstLaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // One launch so far, below numStarts=2, so no prompt.
        open("device://checkAppirater?numStarts=2&numDays=3");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The second launch meets numStarts, and then numDays=5 still fails against 4 days while
        // numDays=3 passes.
        start(null);
        open("device://checkAppirater?numStarts=2&numDays=5");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open("device://checkAppirater?numStarts=2&numDays=3");
        // Never logs the refusal and stores answered.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("event User refused to rate the app on appirater", lastLog("FlurryAgent"));

        // Clearing answered re-arms the prompt for the third launch.
        appirater.edit().remove("answered").commit();
        start(null);
        open("device://checkAppirater?numStarts=2&numDays=3");
        // Rate opens the store page for the app's package and logs the rating event.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("event User rated the app on appirater", lastLog("FlurryAgent"));
        assertEquals("market://details?id=hr.lanlelin.n151052782", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storageSetsGetsAndRemovesItems() {
        start(null);
        PreferencesStorage storage = (PreferencesStorage) web.getJavascriptInterface("seStorage");
        storage.setItem("city", "Zagreb");
        assertEquals("Zagreb", storage.getItem("city"));
        // Values land in the HomeActivity.PREFS_NAME file, readable without the bridge.
        assertEquals("Zagreb", activity.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getString("city", null));
        storage.removeItem("city");
        assertNull(storage.getItem("city"));
    }

    @Test
    public void resumeCallsOnResumeApp() {
        start(null);
        // The onResumeApp guard script is the last URL after start, so resume loads it after the
        // INDEX load.
        assertEquals("javascript: if (typeof onResumeApp == 'function') { onResumeApp(); }", web.getLastLoadedUrl());
    }

    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"/sdcard/DCIM" + uri.getPath() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Takes the next started-for-result intent off the queue and answers it, so each call needs
     * one pending started activity.
     */
    void result(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void photoFromTheCameraReachesThePage() {
        start(null);
        open("device://startImageCaptureIntent");
        // peek leaves the intent queued for result below.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Re-creating while the camera is open checks that the result still reaches the page, and
        // webView keeps pointing at the old view.
        activity = controller.recreate().get(); // while the camera app is open
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        result(Activity.RESULT_OK, new Intent());
        // Slashes in the output URI come back escaped as \/ by the JSON quoting.
        assertEquals(ACK + "onImageActivitySuccess(\"" + output.toString().replace("/", "\\/") + "\")", web.getLastLoadedUrl());
        // The camera result is also passed to Facebook's authorizeCallback, where -1 is RESULT_OK.
        assertEquals("YOUR_FACEBOOK_APP_ID authorizeCallback 1 -1", lastLog("Facebook"));
    }

    @Test
    public void imageFromTheGalleryOrItsCancelReachesThePage() {
        // Registers Images under the authority that the gallery result URI below uses.
        Robolectric.setupContentProvider(Images.class, "test.images");
        start(null);
        open("device://startGalleryIntent?libraryText=Library");
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Library", chooser.getStringExtra(Intent.EXTRA_TITLE));
        result(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/7")));
        // The content URI is resolved through Images to a file path and sent as a file: URI.
        assertEquals(ACK + "onImageActivitySuccess(\"file:\\/\\/\\/sdcard\\/DCIM\\/7.jpg\")", web.getLastLoadedUrl());

        open("device://startGalleryIntent?libraryText=Library");
        result(Activity.RESULT_CANCELED, null);
        // A cancel sends RESULT_CANCELED, which is 0, to onActivityError.
        assertEquals(ACK + "onActivityError(\"0\")", web.getLastLoadedUrl());
    }

    @Test
    public void qrCodeScanReachesThePage() {
        start(null);
        // A fake scanner matching the zxing SCAN intent lets IntentIntegrator start it instead of
        // offering to install a scanner.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        open("device://scanQrCode");
        result(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello \"QR\""));
        // The scanned text's quotes arrive escaped.
        assertEquals(ACK + "onQrCodeReaderActivitySuccess(\"hello \\\"QR\\\"\")", web.getLastLoadedUrl());
    }

    @Test
    public void audioPlaysAndStops() {
        start(null);
        String url = "http://example.com/stream.mp3";
        // MediaInfo(60000, 0) gives the stream 60 s of length and no preparation delay, so
        // prepareAsync completes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player shadow created, so players.get(0) is the one play made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Encoding keeps the stream URL's own : and / inside the url query parameter.
        assertTrue(open("device://playAudio?url=" + Uri.encode(url)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        open("device://stopAudio");
        // stop releases the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * Polls up to 100 × 50 ms, about 5 s, and idles the main looper each round so onPostExecute
     * can run, then asserts.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadSavesTheFileAndTellsThePage() throws Exception {
        byte[] body = "report".getBytes("UTF-8");
        // Port 0 binds any free local port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            start(null);
            String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            open("device://download?url=" + Uri.encode(files + "report.txt"));
            File saved = new File(activity.getFilesDir(), "report.txt");
            String expected = ACK + "onDownloadFinished(\"" + Uri.fromFile(saved).toString().replace("/", "\\/") + "\")";
            await(() -> expected.equals(web.getLastLoadedUrl()));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));

            // No context serves missing.txt, so the server answers 404, openStream throws and the
            // failure is only logged.
            open("device://download?url=" + Uri.encode(files + "missing.txt"));
            // Waiting on the log works because the successful download logged nothing under this
            // tag.
            await(() -> lastLog(DownloadFragment.TAG) != null);
            // Only ACK is loaded, so no callback reached the page.
            assertEquals(ACK, web.getLastLoadedUrl());
            assertFalse(new File(activity.getFilesDir(), "missing.txt").exists());
        } finally {
            // Delay 0 stops the server at once.
            server.stop(0);
        }
    }
}
