/*
 * End-to-end tests of the drawer, settings screen, back key, startup prompts, install-age
 * reminders and helper rules, all driven through Robolectric. Each test starts MainActivity with
 * storage granted, after optionally seeding shared preferences through `put`. It then taps views,
 * advances the main looper's clock and asserts on the latest dialog, the next started intent, the
 * stored preferences and the static fields of AppGlobals. Because MainActivity writes its state
 * into AppGlobals statics, each assertion reads the values left by the most recently started
 * activity.
 */
package roid.inpause.facebook_video_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static roid.inpause.facebook_video_download.GalleryJobsTest.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import roid.inpause.facebook_video_download.MainActivity.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
    static final String APP = "roid.inpause.facebook_video_download";
    static final String STORE = "market://details?id=" + APP;
    /**
     * The developer page link the rate, more-apps and settings screens are expected to open.
     */
    static final String DEV_PAGE = "market://search?q=pub:Sample Apps Inc.";

    /**
     * idleFor moves the looper's fake clock forward by ms and runs every task that falls due,
     * including delayed ones.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes key, value pairs in turn; an odd count throws on the missing value. commit() writes
     * synchronously, so the values are in place before the next start().
     */
    static void put(String... keyValues) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    /** The launcher starts MainActivity with storage allowed. */
    static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted within the first 10 ms of startup; delayed prompts still need a longer
        // idle.
        idle(10);
        return activity;
    }

    /**
     * The 1000 ms idle lets the work a click posts run, and returning the same dialog lets clicks
     * be chained.
     */
    static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(1000);
        return dialog;
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next started activity: a chooser gives its target package and text, anything else its data. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return shared.getPackage() + " " + shared.getStringExtra(Intent.EXTRA_TEXT);
        }
        return intent == null ? null : intent.getData() + "";
    }

    static boolean drawerOpen() {
        // The drawer animates: 20 rounds of computeScroll and 50 ms idling, one second in all, let
        // an open or close settle before its state is read.
        for (int i = 0; i < 20; i++) {
            AppGlobals.drawerLayout.computeScroll();
            idle(50);
        }
        return AppGlobals.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    static void tap(NavigationView nav, int item) {
        // Runs the menu item's action as a tap on it would, with flags 0.
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /** Every drawer item does its work; the menu key opens and closes the drawer. */
    @Test
    public void drawerItems() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Choosing radio2 and OK must store "3" for both the layout and theme preferences and
        // switch the card and drawer colours.
        tap(nav, R.id.nav_theme);
        click(latest(), R.id.radio2);
        click(latest(), R.id.okbtn);
        assertEquals("3 3", prefs().getString("layoutSelction", null) + " " + prefs().getString("theme_radio_botton_pref", null));
        assertEquals(0xFF343F45, AppGlobals.cardColor);
        assertEquals(0xFF0E1B23, AppGlobals.navBackgroundColor);

        tap(nav, R.id.nav_settings);
        assertEquals(FancySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(nav, R.id.nav_rate);
        // A two-star rating closes the dialog without opening anything, while four stars open the
        // store and set show_pop_up_flag to "0".
        assertFalse(click(latest(), R.id.star2).isShowing());
        assertNull(next(activity));
        tap(nav, R.id.nav_rate);
        click(latest(), R.id.star4);
        assertEquals(STORE, next(activity));
        assertEquals("0", prefs().getString("show_pop_up_flag", null));
        tap(nav, R.id.nav_share);
        // The share goes through a chooser whose inner intent has no package, hence the "null"
        // before the text.
        assertTrue(next(activity).startsWith("null *Facebook Video Downloader (Store Link)*"));
        tap(nav, R.id.nav_moreapps);
        assertEquals(DEV_PAGE, next(activity));
        tap(nav, R.id.nav_help);
        assertEquals("IMPORTANT", text(latest(), R.id.faq));
        tap(nav, R.id.nav_policy);
        assertTrue(next(activity).endsWith("/privacy-policy/downloader/policy.html"));
        // Tab 1 is selected first, so the return to tab 0 after nav_how is a visible change.
        AppGlobals.tabLayout.getTabAt(1).select();
        tap(nav, R.id.nav_how);
        assertEquals(0, AppGlobals.tabLayout.getSelectedTabPosition());
        assertEquals(View.VISIBLE, AppGlobals.emptyStateView.getVisibility());

        // The menu key toggles the drawer: the first press opens it and the second closes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(drawerOpen());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(drawerOpen());
    }

    /** The settings screen's rows. */
    @Test
    public void settingsScreen() {
        // start() runs first with storage granted, so the FaceGetPost folder checked below already
        // exists.
        start();
        FancySettings settings = Robolectric.buildActivity(FancySettings.class).setup().get();
        settings.findViewById(R.id.settings2Btn).performClick();
        // The vibration row toggles: the first tap stores "2" and unchecks the box, and the second
        // checks it again.
        assertEquals("2", prefs().getString("vibrator_on_off", null));
        assertFalse(settings.vibratorCheckbox.isChecked());
        settings.findViewById(R.id.settings2Btn).performClick();
        assertTrue(settings.vibratorCheckbox.isChecked());

        settings.findViewById(R.id.settings3Btn).performClick();
        // lang1 and then cancel store language "1" and leave a message asking for a restart.
        click(click(latest(), R.id.lang1), R.id.canbtn);
        assertEquals("1", prefs().getString("manualLangSelection", null));
        assertEquals("Restart the app to use the new language.", text(latest(), R.id.msg));

        settings.findViewById(R.id.settings15Btn).performClick();
        click(latest(), R.id.star5);
        assertEquals(STORE, next(settings));
        settings.findViewById(R.id.settings16Btn).performClick();
        assertTrue(next(settings).contains("https://play.google.com/store/apps/details?id=" + APP));
        settings.findViewById(R.id.settings17Btn).performClick();
        assertEquals(DEV_PAGE, next(settings));

        File folder = new File(Environment.getExternalStorageDirectory(), "FaceGetPost");
        assertTrue(folder.exists());
        // Confirming the delete row must remove the app folder and clear the app's user data
        // through ActivityManager.
        settings.findViewById(R.id.settings4Btn).performClick();
        click(latest(), R.id.okbtn);
        assertFalse(folder.exists());
        assertTrue(shadowOf(settings.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
        settings.findViewById(R.id.settingsBackBtn).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Back closes the drawer, leaves selection, steps back in the browser, else asks to exit. */
    @Test
    public void backKey() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "FaceGetPost/Media");
        media.mkdirs();
        new File(media, "1_1.jpg").createNewFile();
        // A single stored media record naming 1_1.jpg, the file created just above, so the
        // Downloads list has an item to long-press.
        put("media_data", "0$0:05$$https://www.facebook.com/p/1#t1##1_1.jpg###Ann####Hi***v****T!@#@");
        MainActivity activity = start();
        // Polls up to 100 rounds of 20 ms sleep plus 20 ms idling, until both the exit dialog and
        // a non-empty list exist.
        for (int i = 0; i < 100 && (activity.exitAdDialog == null || AppGlobals.itemCount == 0); i++) {
            Thread.sleep(20);
            idle(20); // the exit dialog and the list are built after background tasks
        }
        // Passing false opens the drawer at once, without animation, so the back press meets an
        // open drawer.
        AppGlobals.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(drawerOpen());

        AppGlobals.tabLayout.getTabAt(1).select();
        ListView list = AppGlobals.listView;
        // A long press on position 0 enters delete mode 1, and back must leave it again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, AppGlobals.deleteMode);
        activity.onBackPressed();
        assertEquals(0, AppGlobals.deleteMode);

        AppGlobals.tabLayout.getTabAt(2).select();
        // Two history entries let the web view go back, so back calls goBack once instead of
        // asking to exit.
        shadowOf(AppGlobals.webView).pushEntryToHistory(AppGlobals.baseUrl);
        shadowOf(AppGlobals.webView).pushEntryToHistory("https://m.facebook.com/a");
        activity.onBackPressed();
        assertEquals(1, shadowOf(AppGlobals.webView).getGoBackInvocations());

        // Back now shows the exit dialog: cancel hides it and leaves the activity running, while
        // exit finishes it.
        activity.onBackPressed();
        Dialog exit = latest();
        assertSame(activity.exitAdDialog, exit);
        assertFalse(click(exit, R.id.cancelBtn).isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(exit, R.id.exitBtn);
        assertTrue(activity.isFinishing());
    }

    /** A new version, the ninth launch (not once rated), and the URL tab's apps icon, also after a relaunch. */
    @Test
    public void startupPrompts() {
        // A first-install flag with an old version detection value brings the what's-new dialog.
        // Counter 8 makes this the ninth launch, so the rating dialog follows after 4.5 s.
        put("firstTimeInstallDetection", "1", "versionDetection", "0", "showFullScreenAd", "8");
        MainActivity activity = start();
        assertEquals("WHAT'S NEW", text(latest(), R.id.faq));
        idle(4500);
        Dialog rating = click(latest(), R.id.star3);
        assertEquals(STORE, next(activity));

        AppGlobals.tabLayout.getTabAt(2).select();
        activity.finish();
        // Resetting the counter to 8 brings back the ninth-launch case, yet the same rating dialog
        // stays the latest, so no new one was shown after a rating.
        put("showFullScreenAd", "8");
        activity = start();
        idle(4500);
        assertSame(rating, latest());
        // The Sorting menu item opens the more-apps dialog, and its cancel button still opens the
        // developer page.
        shadowOf(activity).clickMenuItem(R.id.Sorting);
        Dialog apps = latest();
        assertEquals("More free apps", text(apps, R.id.how1));
        click(apps, R.id.cancelbtn);
        assertEquals(DEV_PAGE, next(activity));
    }

    /** With WhatsApp installed, the reminders after 20, 40 and 70 days come once each and close into a share. */
    @Test
    public void remindersByInstallAge() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        // Install ages of 21, 41 and 71 days are one day past each of the 20, 40 and 70 day
        // thresholds, each paired with the text expected on that launch.
        int[][] steps = {{21, R.string.status0_1}, {41, R.string.status0_3}, {71, R.string.status0_2}};
        for (int[] step : steps) {
            // 86400000 ms is one day; the long literal avoids int overflow, since 71 days alone
            // exceed the int range.
            String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - step[0] * 86400000L));
            put("install_date", day);
            MainActivity activity = start();
            idle(3500);
            Dialog reminder = latest();
            // The resource text is compared with its braces removed, matching what the dialog
            // shows.
            assertEquals(activity.getString(step[1]).replaceAll("[{}]", ""), text(reminder, R.id.howText0));
            click(reminder, R.id.cancelbtn);
            assertTrue(next(activity).startsWith("com.whatsapp "));
        }
        // After all three reminders, one more start must show no new dialog.
        Dialog last = latest();
        start();
        idle(3500);
        assertSame(last, latest());
    }

    /** The rules the jobs rest on: launch counter, auto theme by the hour, link extraction, store links, network type. */
    @Test
    public void rules() {
        // The hours 7 to 18 count as day.
        boolean day = LocalTime.now().getHour() >= 7 && LocalTime.now().getHour() < 19;
        // Theme "4" is the automatic one. The stored layout is set opposite to the code expected,
        // so the asserted theme code has to come from the hour.
        put("theme_radio_botton_pref", "4", "layoutSelction", day ? "3" : "1");
        MainActivity activity = start();
        assertEquals(day ? 1 : 0, activity.getDayNightState());
        assertEquals(day ? "1" : "3", AppGlobals.selectedThemeCode);
        assertEquals(day ? R.drawable.ic_apps_black_30dp : R.drawable.ic_apps_black_30dp_bt, AppGlobals.appsIconRes);

        // Each round clears adsCheckedFlag and then makes one updateAdCounter call, which steps
        // the stored counter: 9 becomes 10, and 10 wraps to 1.
        for (String[] wrap : new String[][]{{"9", "10"}, {"10", "1"}}) {
            put("showFullScreenAd", wrap[0]);
            AppGlobals.adsCheckedFlag = 0;
            activity.updateAdCounter();
            assertEquals(wrap[1], prefs().getString("showFullScreenAd", null));
        }

        // Pulls the Facebook link out of surrounding text; a link on another host gives null.
        assertEquals("https://www.facebook.com/u/videos/1", activity.extractFacebookUrl("Look https://www.facebook.com/u/videos/1 now"));
        assertEquals("https://fb.watch/abc", activity.extractFacebookUrl("https://fb.watch/abc"));
        assertNull(activity.extractFacebookUrl("https://example.com/x"));

        String[][] stores = {{"google", "https://play.google.com/store/apps/details?id=" + APP},
                {"slideme", "http://slideme.org/app/" + APP}, {"amazon", "http://www.amazon.com/gp/mas/dl/android?p=" + APP},
                {"opera", "http://apps.opera.com/cs_us/Facebook_Video_Downloader.html"},
                {"samsung", "http://www.samsungapps.com/appquery/appDetail.as?appId=" + APP}, {"other", null}};
        // Each store name maps to its own listing link, and an unknown store such as "other" gives
        // null.
        for (String[] store : stores) {
            activity.storeType = store[0];
            assertEquals(store[1], activity.getStoreInfo(1, activity));
        }
        // Sets up mobile data absent and Wi-Fi connected and active, for which getNetworkType must
        // report 2.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class); // a Wi-Fi-only tablet
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals(2, new NetworkChecker(activity).getNetworkType());

        FancySettings settings = Robolectric.buildActivity(FancySettings.class).setup().get();
        settings.storeName = "amazon";
        settings.openDeveloperPage(settings);
        assertEquals("amzn://apps/android?p=" + APP, next(settings));
    }
}
