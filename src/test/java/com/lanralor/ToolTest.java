/*
 * Checks the game-facing tool calls of GDToolUtils and W3AndroidTool in a Robolectric activity
 * that each test first starts with launch(). Answers for the game are read back from the
 * UnityTooltoGameMessage and GoodSDKtoGameMessage lists through gameMessages, after idle() has run
 * the posted main-thread work. Calls that take a callback collect their answers in a list instead.
 * Started intents, dialogs, toasts, MediaStore rows, content observers and log lines are checked
 * through Robolectric shadows. withBuild swaps a Build field for the length of one call.
 */
package com.lanralor;

import static org.junit.Assert.*;
import static android.content.pm.PackageManager.*;
import static com.lanralor.tool.GDToolUtils.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lanralor.tool.GDToolUtils;
import com.lanralor.tool.screenshot.GDScreenShotObserver;
import com.lanralor.tool.screenshot.GDScreenShotWatcher;
import com.solmetro.world3ol.W3AndroidTool;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class ToolTest extends GDTestBase {
    /**
     * The external images table: saveImageToGallery must insert its row here, and the screenshot
     * watcher's observer must stay registered on it until unregistered.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Runs the posted work first, then returns the status of the answer for the given function,
     * counting from 0 among all answers so far, so index 1 reads the answer to the second call of
     * that function; with fewer than index + 1 answers, orElseThrow fails the test with
     * NoSuchElementException.
     */
    private static String tool(String function, int index) throws Exception {
        idle();
        return gameMessages("UnityTooltoGameMessage").stream().filter(m -> m.optString("function").equals(function))
                .skip(index).findFirst().orElseThrow().getString("status");
    }

    /**
     * Both the call and the idle run before the old value is put back, so work the call posts to
     * the main looper also sees the swapped field.
     */
    private static void withBuild(String field, String value, Runnable call) {
        String old = ReflectionHelpers.getStaticField(Build.class, field);
        ReflectionHelpers.setStaticField(Build.class, field, value);
        call.run();
        idle();
        ReflectionHelpers.setStaticField(Build.class, field, old);
    }

    @Test
    public void notchAnswersByBrandAndPlatform() throws Exception {
        launch();
        hasNotch();
        getScale();
        hasRoundScreen();
        GetSetIsHideDisplayArea();
        // With no brand or manufacturer swapped in, the first answers are "0" for notch and round
        // screen and 0 for scale, while IsHideDisplayArea answers "1".
        assertEquals("0", tool("hasNotch", 0));
        assertEquals(0f, Float.parseFloat(tool("getScale", 0)), 0f);
        assertEquals("0", tool("hasRoundScreen", 0));
        assertEquals("1", tool("IsHideDisplayArea", 0));
        // Scales are fractions of the display width: with brand "OPPO", getScale answers 80 /
        // width, so a 320-pixel-wide display would give 0.25.
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        withBuild("BRAND", "OPPO", GDToolUtils::getScale);
        assertEquals(80f / width, Float.parseFloat(tool("getScale", 1)), 1e-6);
        List<String> answers = new ArrayList<>();
        // With manufacturer "Xiaomi", the answer comes through the callback rather than the game
        // list, and its status is the system status_bar_height dimension over the width, e.g. 96 /
        // 1080 ≈ 0.0889.
        withBuild("MANUFACTURER", "Xiaomi", () -> getNotchScale(answers::add));
        Resources res = activity.getResources();
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar / width, Float.parseFloat(new JSONObject(await(answers)).getString("status")), 1e-6);
        // display_notch_status is 1 while the "HUAWEI" branch runs, and that answer, read as index
        // 1, must still be "1".
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        withBuild("BRAND", "HUAWEI", GDToolUtils::GetSetIsHideDisplayArea);
        assertEquals("1", tool("IsHideDisplayArea", 1));
        setFullScreen();
        idle();
        // setFullScreen must let the window lay out into the short-edge cutout area; idle() first
        // runs any work it posted.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The activity is gone before the posted check runs: the answer still comes.
        GetSetIsHideDisplayArea();
        controller.pause().stop().destroy();
        controller = null;
        assertEquals("1", tool("IsHideDisplayArea", 2));
    }

    @Test
    public void clipboardIntentsToastAndLoading() throws Exception {
        launch();
        setTextToClipboard("gift-42");
        assertEquals("gift-42", getTextFromClipboard());
        openSettings();
        // Comparing toUri(0) strings checks the whole intent: any data, extra or launch flag would
        // show up in the string, so settings must open with the bare action.
        assertEquals("#Intent;action=android.settings.SETTINGS;end", nextIntent().toUri(0));
        // The details page is addressed by a package: URI carrying this app's own package name.
        openAppSettings();
        assertEquals("package:com.lanralor.GDBaseSDK#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end",
                nextIntent().toUri(0));
        openUrl("https://example.com/a");
        // toUri(0) leaves out the default VIEW action, so a bare URL means an ACTION_VIEW intent
        // carrying that data and nothing else.
        assertEquals("https://example.com/a", nextIntent().toUri(0));
        // An unknown package returns -1 and starts nothing; the app's own package returns 1 and
        // starts its launcher activity, GDActivity.
        assertEquals(-1, launchApp("no.such.app"));
        assertNull(nextIntent());
        assertEquals(1, launchApp("com.lanralor.GDBaseSDK"));
        assertEquals("com.lanralor.plugin.GDActivity", nextIntent().getComponent().getClassName());
        showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        showLoading(0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second showLoading replaces the first: the first dialog is closed once the second
        // shows, and the second later closes itself with no further call.
        showLoading(1);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing() && !first.isShowing());
        waitUntil(() -> !second.isShowing());
    }

    private Intent nextIntent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceFactsAndEmulatorCheck() throws Exception {
        launch();
        // getBatteryLevel must read the level from the sticky ACTION_BATTERY_CHANGED broadcast,
        // here 57.
        activity.getApplicationContext().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        assertEquals(57, getBatteryLevel());
        // Resetting ANDROID_ID and bISGetAndroidId makes getDeviceID read Settings.Secure again
        // instead of a value kept since launch, so it returns the a1b2 written below.
        GDToolUtils.ANDROID_ID = "";
        ReflectionHelpers.setStaticField(GDToolUtils.class, "bISGetAndroidId", false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", getDeviceID());
        assertEquals(470f / 320f, getRate(), 1e-4);
        assertEquals("1.0", getVersionName());
        assertEquals(1, getVersionCode());
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // The name depends on type and subtype: Wi-Fi gives WIFI, mobile with subtype LTE gives
        // 4G, and no active network at all gives NotReachable.
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("WIFI", getNetworkStateName());
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("4G", getNetworkStateName());
        cm.setActiveNetworkInfo(null);
        assertEquals("NotReachable", getNetworkStateName());
        assertTrue(isScreenOriatationPortrait(activity));
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(isScreenOriatationPortrait(RuntimeEnvironment.getApplication()));
        List<String> answers = new ArrayList<>();
        isEmulator(answers::add);
        // The callback gets the JSON text itself, so the key order (function, then status) and the
        // status "0" under Robolectric are both part of the check.
        assertEquals("{\"function\":\"isEmulator\",\"status\":\"0\"}", answers.get(0));
    }

    /**
     * Builds a connected, available NetworkInfo of the given type and subtype for
     * setActiveNetworkInfo.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void permissions() throws Exception {
        launch();
        List<String> answers = new ArrayList<>();
        String[] asked = {"p.A", "p.B", "p.C"};
        // The names go in as one ';'-joined string and must come out in the request intent as an
        // array in the same order.
        requestPermission(String.join(";", asked), answers::add);
        idle();
        Intent request = nextIntent();
        assertEquals(ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(asked, request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The result grants only p.A, so the answer's status is false and deniedPermissions lists
        // the denied names ';'-joined in request order: p.B;p.C.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED}));
        JSONObject answer = new JSONObject(await(answers));
        assertEquals("false p.B;p.C", answer.getBoolean("status") + " " + answer.getString("deniedPermissions"));
        requestPermission("p.A", answers::add);
        idle();
        // A cancelled request with no result data must still answer, with status false, as the
        // second entry in the list.
        shadowOf(activity).receiveResult(nextIntent(), Activity.RESULT_CANCELED, null);
        waitUntil(() -> answers.size() == 2);
        assertFalse(new JSONObject(answers.get(1)).getBoolean("status"));
        assertTrue(checkPermission("android.permission.INTERNET"));
        assertFalse(checkPermission("android.permission.CAMERA"));
        ShadowEnvironment.addExternalDir("sd0");
        assertEquals(1, checkObbDirRW());
        // Two requests in a row show one dialog per round: one dialog has been shown after round 1
        // and two after round 2. Each negative click sends one false answer, so two such messages
        // are counted at the end.
        for (int shown = 1; shown <= 2; shown++) {
            requestNotificationAuthorization();
            requestNotificationAuthorization();
            idle();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        assertEquals(2, gameMessages("GoodSDKtoGameMessage").stream().filter(m -> m.toString()
                .equals("{\"function\":\"requestNotificationAuthorization\",\"status\":\"false\"}")).count());
    }

    @Test
    public void assetsAndStorage() throws Exception {
        launch();
        // The expected bytes come straight from the source asset files, so these checks follow
        // whatever those files hold.
        byte[] channel = Files.readAllBytes(Paths.get("src/main/assets/channel.properties"));
        byte[] param = Files.readAllBytes(Paths.get("src/main/assets/GoodParam.properties"));
        assertTrue(Arrays.asList(GDToolUtils.GetFileList("")).contains("channel.properties"));
        assertTrue(Arrays.asList(W3AndroidTool.GetFileList("")).contains("GoodParam.properties"));
        // Names are matched after trimming: a name with spaces around it, or W3AndroidTool's
        // trailing space, is still found.
        assertTrue(GDToolUtils.FileExists("", " channel.properties "));
        assertFalse(GDToolUtils.FileExists("", "missing.txt"));
        assertTrue(W3AndroidTool.FileExists("", "GoodParam.properties "));
        assertArrayEquals(channel, GDToolUtils.LoadFromAssets("channel.properties"));
        assertArrayEquals(param, W3AndroidTool.LoadFromAssets("GoodParam.properties"));
        // A missing asset gives null rather than an exception.
        assertNull(W3AndroidTool.LoadFromAssets("missing.txt"));
        File dir = activity.getFilesDir();
        // GDToolUtils takes a target folder ending in '/' and keeps the asset's name, while
        // W3AndroidTool takes the full target file path; a missing asset makes both return false.
        assertTrue(GDToolUtils.CopyAssetFilesToSDCard(dir + "/copy/", "channel.properties"));
        assertArrayEquals(channel, Files.readAllBytes(new File(dir, "copy/channel.properties").toPath()));
        assertTrue(W3AndroidTool.CopyAssetFilesToSDCard(dir + "/param.copy", "GoodParam.properties"));
        assertArrayEquals(param, Files.readAllBytes(new File(dir, "param.copy").toPath()));
        assertFalse(GDToolUtils.CopyAssetFilesToSDCard(dir + "/copy/", "missing.txt"));
        assertFalse(W3AndroidTool.CopyAssetFilesToSDCard(dir + "/missing.copy", "missing.txt"));
        // registerStats takes total, free and available block counts: 10 are available on the data
        // directory and 20 on external storage. Removed storage therefore answers 10 × BLOCK_SIZE,
        // and mounted storage 20 × BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 20);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, W3AndroidTool.GetUnityFreeStorage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(20L * ShadowStatFs.BLOCK_SIZE, W3AndroidTool.GetUnityFreeStorage());
    }

    @Test
    public void shareTextAndSaveImage() throws Exception {
        launch();
        shareText("Title", "come play");
        Intent share = nextIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("come play", share.getStringExtra(Intent.EXTRA_TEXT));
        // Returns 1 and must leave one row in the images table whose DISPLAY_NAME is the given
        // name and whose DATA column is a readable path holding exactly the given bytes.
        assertEquals(1, saveImageToGallery(new byte[] {1, 2, 3}, "shot.png"));
        String[] columns = {MediaColumns.DISPLAY_NAME, MediaColumns.DATA};
        try (Cursor row = activity.getContentResolver().query(IMAGES, columns, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("shot.png", row.getString(0));
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(row.getString(1))));
        }
    }

    @Test
    public void captureWatcherFollowsPauseAndUnregister() throws Exception {
        launch();
        ContentResolver resolver = activity.getContentResolver();
        // One row sits in a screenshot folder and one in a camera folder; only the screenshot may
        // be reported.
        Uri shot = image(resolver, "Screenshot_1.png", "Pictures/Screenshots");
        Uri photo = image(resolver, "IMG_1.jpg", "DCIM/Camera");
        List<String> shots = new ArrayList<>();
        registerScreenShotWatcher(shots::add);
        idle();
        // The observer runs on the watcher's own handler, read from its private _handler, so each
        // round idles that handler's looper after notifying.
        Handler handler = ReflectionHelpers.getField(GDScreenShotWatcher.getInstance(), "_handler");
        Runnable change = () -> {
            resolver.notifyChange(photo, null);
            resolver.notifyChange(shot, null);
            shadowOf(handler.getLooper()).idle();
        };
        change.run();
        // One round with both changes gives a single answer, an empty string, so the camera photo
        // gave none.
        assertEquals(Arrays.asList(""), shots);
        // While paused, a round adds nothing (the count stays 1); after resume, the next round
        // reports again (2).
        controller.pause();
        change.run();
        assertEquals(1, shots.size());
        controller.resume();
        change.run();
        assertEquals(2, shots.size());
        // A row with no path is no screenshot.
        Uri noPath = Uri.parse("content://shots/1");
        // A cursor whose path column reads null is fed straight to a new observer: onChange must
        // not call back, so the count stays 2.
        shadowOf(resolver).setCursor(noPath, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return null; }
            public void close() {}
        });
        new GDScreenShotObserver(handler, activity, shots::add).onChange(false, noPath);
        assertEquals(2, shots.size());
        unregisterScreenShotWatcher();
        idle();
        // After unregistering, no observer is left on the images table.
        assertTrue(shadowOf(resolver).getContentObservers(IMAGES).isEmpty());
    }

    /**
     * Inserts a MediaStore image row with the given name and relative folder, and returns its Uri
     * for notifyChange.
     */
    private static Uri image(ContentResolver resolver, String name, String dir) {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.DISPLAY_NAME, name);
        values.put(MediaColumns.RELATIVE_PATH, dir);
        return resolver.insert(IMAGES, values);
    }

    @Test
    public void reviewOpensStorePageAndLogsInAppFailure() throws Exception {
        launch();
        ReviewOnGooglePlay();
        // The store page is the market details URI for this app's package.
        assertEquals("market://details?id=com.lanralor.GDBaseSDK", nextIntent().toUri(0));
        Review();
        // The in-app review flow fails under test; the only trace is a log line under TAG starting
        // with "in-app review failed", which the test waits for.
        waitUntil(() -> ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> l.msg.startsWith("in-app review failed")));
    }
}
