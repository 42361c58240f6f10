/*
 * Runs the downloader's main screen: on create it checks the running package name, loads default
 * SharedPreferences into the static AppGlobals holder, picks a light or dark theme and asks for
 * storage permission. Once storage permission is granted it builds the storage folders, the tab
 * pager and the first-run, update and rating checks. Each time the window gains focus, links from
 * a share intent or the clipboard are cut down to a Facebook URL and passed to the download
 * fragment. The drawer, toolbar menu and dialogs (theme, sort, rating, about, permission, exit)
 * read and write AppGlobals and the same preferences, so other classes share its theme colors,
 * selection state and paths. mediaPath and tempPath are set only by createStorageDirs, and
 * setColorsForTheme needs AppGlobals.tabLayout and listHelper to exist before it runs.
 */
package roid.inpause.facebook_video_download;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Most screen state lives in the static AppGlobals fields rather than in instance fields, so those
 * values outlive this instance except where onCreate resets them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, and read again at click time by the save button and back-key handlers, so those
     * handlers act on the about dialog most recently built by showAboutDialog.
     */
    static Dialog aboutDialog;
    ImageButton ratingStar2;
    ImageButton ratingStar3;
    ImageButton ratingStar4;
    ImageButton ratingStar5;
    /**
     * Star count last tapped in the rating dialog, from 1 to 5.
     */
    int selectedRating;
    Animation ratingAnimation;
    RelativeLayout aboutLayout;
    TextView sortAscText;
    TextView sortDescText;
    TextView sortAToZText;
    TextView sortZToAText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    MediaGalleryHelper listHelper;
    FancySettings fancySettings;
    Activity activity;
    Activity hostActivity;
    RelativeLayout exitAdLayout;
    Context appContext;
    RelativeLayout ratingLayout;
    Dialog ratingDialog;
    Context ratingContext;
    ImageButton ratingStar1;
    /**
     * Selects the store URL format in getStoreInfo, the intent scheme in openRatingStore and the
     * store name in the feedback mail subject; any value other than the five handled names gives a
     * null store URL.
     */
    String storeType = "google";
    /**
     * Bytes of the package name that verifyPackage expects; they are turned into a String with the
     * platform default charset and compared with the running package name.
     */
    byte[] packageNameBytes = {114, 111, 105, 100, 46, 105, 110, 112, 97, 117, 115, 101, 46, 102, 97, 99, 101, 98, 111, 111, 107, 95,
            118, 105, 100, 101, 111, 95, 100, 111, 119, 110, 108, 111, 97, 100};
    /**
     * First part of the notice that showAppNotice builds from bytes with the platform default
     * charset when the package check fails.
     */
    byte[] noticeBytes1 = {71, 111, 111, 103, 108, 101, 32, 80, 111, 108, 105, 99, 121, 32, 86, 105, 111, 108, 97, 116, 105, 111,
            110, 32, 58, 32, 71, 111, 111, 103, 108, 101, 32, 83, 101, 114, 118, 101, 114, 32, 83, 105, 103, 110, 97,
            108, 108, 105, 110, 103, 46};
    /**
     * Second part of that notice, shown after a blank line.
     */
    byte[] noticeBytes2 = {82, 101, 112, 101, 97, 116, 101, 100, 32, 118, 105, 111, 108, 97, 116, 105, 111, 110, 115, 32, 119, 105,
            108, 108, 32, 116, 97, 107, 101, 32, 97, 99, 116, 105, 111, 110, 32, 111, 110, 32, 112, 117, 98, 108, 105,
            115, 104, 101, 100, 32, 97, 99, 99, 111, 117, 110, 116, 32, 97, 110, 100, 32, 105, 115, 115, 117, 101, 32,
            97, 32, 68, 77, 67, 65, 46};
    /**
     * runStartupChecks schedules the rating popup only when the launch counter equals this value;
     * the counter cycles through 1 to 10, so the popup can come at most once in every ten
     * launches.
     */
    int fullScreenAdThreshold = 9;
    /**
     * When 1, runStartupChecks calls checkVersionUpdate on launches after the first install.
     */
    int versionCheckEnabled = 1;
    /**
     * 1 only while setMuteState has muted the music stream, so a later setMuteState(0) unmutes
     * only a mute this activity set.
     */
    int muteState = 0;
    /**
     * Tab that setupViewPager reopens after building a new pager; applyTheme copies the current
     * tab into it, and onCreateOptionsMenu picks the toolbar icons from it.
     */
    int pendingTabPosition = 0;
    /**
     * Per-theme color for the link texts in the about dialog; it stays 0 until setColorsForTheme
     * runs with code 1 or 3.
     */
    int accentColor = 0;
    /**
     * Handles every drawer item, then vibrates (unless the setting is "2") and closes the drawer;
     * returning true marks the item as handled.
     */
    public NavigationView.OnNavigationItemSelectedListener nvListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            int menuIndex = menuItem.getItemId();
            if (menuIndex == R.id.nav_how) {

                // Switches to the first tab before the help view is shown on it.
                AppGlobals.tabLayout.getTabAt(0).select();
                listHelper.showNoMediaView(appContext, 1);

            } else if (menuIndex == R.id.nav_theme) {

                // Without write permission this item does nothing but vibrate and close the
                // drawer.
                if (ContextCompat.checkSelfPermission(appContext, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showThemeDialog(appContext);
                }

            } else if (menuIndex == R.id.nav_settings) {

                Intent intent = new Intent(appContext, FancySettings.class);
                appContext.startActivity(intent);

            } else if (menuIndex == R.id.nav_rate) {

                showRatingDialog(MainActivity.this, appContext);

            } else if (menuIndex == R.id.nav_share) {

                FancySettings fs = new FancySettings();
                fs.shareApp(appContext, MainActivity.this, 0);
            } else if (menuIndex == R.id.nav_moreapps) {

                fancySettings.openDeveloperPage(appContext);
            } else if (menuIndex == R.id.nav_help) {
                showAboutDialog(appContext, 0);
            } else if (menuIndex == R.id.nav_policy) {
                Intent policyIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.myvendor.example/privacy-policy/downloader/policy.html"));
                startActivity(policyIntent);
            }

            // A vibrate setting of "2" turns the tap vibration off here and in the menu and sort
            // handlers.
            if (!AppGlobals.vibrateSetting.equals("2")) {
                AppGlobals.vibrator.vibrate(80L);
            }
            AppGlobals.drawerLayout.closeDrawer(GravityCompat.START);

            return true;
        }
    };
    /**
     * Theme code "1" or "3" picked in the theme dialog but not yet applied; null means there is
     * nothing to apply, and ThemeDelayTimer clears it after applying.
     */
    String pendingThemeCode = null;
    /**
     * Radio choice saved as theme_radio_botton_pref: 1 light, 3 dark, 4 automatic by time of day,
     * the last read by onCreate to pick the theme from the clock.
     */
    int radioChoice = 0;
    /**
     * Request code passed with each permission request and matched in onRequestPermissionsResult.
     */
    int permissionRequestCode = 1;
    String[] permissionList = new String[]{
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Remembers which work onPermissionsReady should run once write permission exists, because the
     * grant can arrive later through onRequestPermissionsResult; only 1 does anything.
     */
    int pendingAction = 0;
    /**
     * Launch counter mirrored from the showFullScreenAd preference, kept in the range 1 to 10 by
     * updateAdCounter.
     */
    int fullScreenAdCount = 0;
    /**
     * Stays null until buildExitAdDialog runs; while it is null, showExitAd finishes the activity
     * directly.
     */
    Dialog exitAdDialog = null;

    /**
     * Binds the toolbar and drawer listener, then applies the theme colors for the given code (1
     * light, 3 dark).
     */
    private void setupNavigation(int themeCode) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before setColorsForTheme, which calls getSupportActionBar and would get null
        // without a support action bar.
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(nvListener);
        setColorsForTheme(themeCode, navigationView, toolbar);
    }

    /**
     * Sets the toolbar title at 90% size in the theme's gray, sans-serif; the options menu uses it
     * for counts such as "3 selected".
     */
    public void setStyledTitle(String s) {
        SpannableString styledTitle = new SpannableString(s);
        styledTitle.setSpan(new RelativeSizeSpan(0.9f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#57696F")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new TypefaceSpan("sans-serif"), 0, styledTitle.length(), 0);
        getSupportActionBar().setTitle(styledTitle);
    }

    /**
     * Compares the stored version code with the installed one: missing or lower means an upgrade,
     * higher means the installed app is older than one seen before, equal does nothing.
     */
    void checkVersionUpdate() {

        SharedPreferences checker = PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" is the default when no version was ever stored; a non-numeric stored value would
        // throw NumberFormatException here.
        int detectedVersion = Integer.valueOf(checker.getString("versionDetection", "-1")).intValue();
        int presentVersion = 0;
        // If the package lookup fails, presentVersion stays 0, so any stored version counts as
        // newer.
        try {
            presentVersion = getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Example: stored "41" and installed 42 takes this branch, stores "42" and shows the
        // release notes; stored "43" with installed 42 takes the toast branch instead.
        if ((detectedVersion == -1)
                || (detectedVersion < presentVersion)) {

            SharedPreferences.Editor editor = checker.edit();
            editor.putString("versionDetection", String.valueOf(presentVersion));
            editor.commit();
            // After an upgrade these preferences go back to their starting values;
            // showFullScreenAd at "1" restarts the launch counter cycle used by updateAdCounter.
            editor.putString("show_popup_interval_flag", "1");
            editor.putString("apps_adver_popup_interval_flag", "1");
            editor.putString("showFullScreenAd", "1");

            editor.putString("show_apps_adver_flag", "1");
            editor.putString("total_apps_adver_count", "1");
            editor.putString("toolTipCountPref", "0");
            editor.putString("VoiceGuide_Pref", "0");

            editor.commit();

            // Message type 1 shows the release-notes text instead of the general help text.
            showAboutDialog(appContext, 1);

        } else if (detectedVersion > presentVersion) {

            // Goes through runOnUiThread, so the toast is shown on the main thread whatever thread
            // calls this.
            showToastOnUi("Please update to new version...", appContext);

        }
    }

    /**
     * Returns the Facebook link found in the clipboard text, or null when there is no clip, no
     * text, or no Facebook link in it.
     */
    public String readClipboardUrl() {
        ClipData clipData;
        ClipData.Item item;
        ClipboardManager clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipData = clipboardManager.getPrimaryClip();

        if (clipData != null) {
            // Only the first clip item is examined.
            item = clipData.getItemAt(0);
            if (item != null) {
                CharSequence clipText = item.getText();
                String clipboardUrl = clipText != null ? clipText.toString() : null;
                if (clipboardUrl != null) {
                    clipboardUrl = extractFacebookUrl(clipboardUrl);
                    if (clipboardUrl != null) {
                        // The clipboard is cleared only after a Facebook link is found, so the
                        // next focus gain does not pick up the same link again; other text is left
                        // untouched.
                        clipboardManager.clearPrimaryClip();
                    }
                }
                return clipboardUrl;
            }
        }

        return null;
    }

    /*
     * returnString 1: store page URL of this app
     * returnString 2: app label
     * returnString 3: package name
     */
    public String getStoreInfo(int returnString, Context context) {
        String s = null;
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The app label is used both for the returnString 2 result and for the store URL that
        // replaces spaces with underscores.
        String itemNameString = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        String packageName = packageInfo.packageName;

        String storeUrl;

        // With storeType fixed at "google" the first branch is taken; an unrecognised storeType
        // yields a null store URL, so returnString 1 then returns null.
        if (storeType.equals("google")) {
            storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        } else if (storeType.equals("slideme")) {
            storeUrl = "http://slideme.org/app/" + packageName;
        } else if (storeType.equals("amazon")) {
            storeUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        } else if (storeType.equals("opera")) {
            storeUrl = "http://apps.opera.com/cs_us/" + itemNameString.replaceAll(" ", "_") + ".html";
        } else if (!storeType.equals("samsung")) {
            storeUrl = null;
        } else {
            storeUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
        }
        // Any returnString other than 1, 2 or 3 returns null.
        if (returnString == 1) {
            s = storeUrl;
        } else if (returnString == 2) {
            s = itemNameString;
        } else if (returnString == 3) {
            s = packageName;
        }
        return s;
    }

    /**
     * Saves the chosen theme code and radio choice, rebuilds toolbar colors and drawer toggle,
     * then rebuilds the pager on the tab that was open, without recreating the activity.
     */
    public void applyTheme(String themeCode) {

        logDebug(">>>themeFlag: " + themeCode);

        AppGlobals.selectedThemeCode = themeCode;

        // Persisting both keys lets onCreate restore the same theme, including the automatic
        // day/night choice, on the next launch.
        AppGlobals.prefsEditorRef.putString("layoutSelction", themeCode);
        AppGlobals.prefsEditorRef.putString("theme_radio_botton_pref", "" + radioChoice);
        AppGlobals.prefsEditorRef.commit();

        // parseInt throws if themeCode is not numeric; ThemeDelayTimer passes only "1" or "3".
        setupNavigation(Integer.parseInt(themeCode));

        // Copying the current tab here makes setupViewPager reopen it instead of the first tab.
        pendingTabPosition = AppGlobals.tabPositionRef;

        setupViewPager();
    }

    /**
     * Mutes or unmutes the music stream; both directions are skipped while the ringer is silent,
     * and muteState then stays as it was.
     */
    public void setMuteState(int mute) {
        AudioManager aManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        if (aManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

            // Unmuting requires muteState 1, so a mute set by another app is never lifted by this
            // call.
            if (mute == 0 && muteState == 1) {
                muteState = 0;
                aManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } else if (mute == 1) {
                aManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                muteState = 1;
            }

        }
    }

    /**
     * Builds, but does not show, the bottom exit dialog whose exit button finishes the given
     * activity; showExitAd later shows it.
     */
    public void buildExitAdDialog(Context context, final Activity exitActivity) {
        Log.d("KAKA", "0. <<<<<<<<<<<<<<<<< Exit Native Ad Thread Started <<<<<<<<<<<<<<<<<");
        exitAdDialog = new Dialog(context);
        exitAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitAdDialog.setContentView(R.layout.exit_native_ad_dlg);
        float density = context.getResources().getDisplayMetrics().density;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(exitAdDialog.getWindow().getAttributes());
        // Full display width, anchored at the bottom of the screen.
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        exitAdDialog.getWindow().setAttributes(lp);
        Button cancelBtn = (AppCompatButton) exitAdDialog.findViewById(R.id.cancelBtn);
        Button exitBtn = (AppCompatButton) exitAdDialog.findViewById(R.id.exitBtn);
        RelativeLayout nativeStrip = (RelativeLayout) exitAdDialog.findViewById(R.id.nativeStrip);
        TextView confirmTxt = (TextView) exitAdDialog.findViewById(R.id.confirmTxt);
        View divider = exitAdDialog.findViewById(R.id.div);
        // Codes "1" and "2" get the light colors, "3" to "5" the dark ones; any other code keeps
        // the layout's own colors.
        if (!AppGlobals.selectedThemeCode.equals("1") && !AppGlobals.selectedThemeCode.equals("2")) {
            if (AppGlobals.selectedThemeCode.equals("3") || AppGlobals.selectedThemeCode.equals("4")
                    || AppGlobals.selectedThemeCode.equals("5")) {
                nativeStrip.setBackgroundResource(R.drawable.basic_rect_filled);
                confirmTxt.setTextColor(Color.parseColor("#9D9D9D"));
                divider.setBackgroundColor(Color.parseColor("#252525"));
                cancelBtn.setBackgroundColor(Color.parseColor("#353535"));
                exitBtn.setBackgroundColor(Color.parseColor("#454545"));
            }
        } else {
            nativeStrip.setBackgroundColor(Color.parseColor("#FFFFFF"));
            confirmTxt.setTextColor(Color.parseColor("#57696F"));
            divider.setBackgroundColor(Color.parseColor("#CCCCCC"));
            cancelBtn.setBackgroundColor(Color.parseColor("#AAFF48A4"));
            exitBtn.setBackgroundColor(Color.parseColor("#AA00C161"));
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("KAKA", "7. <<<<<<<<<<<<<<<<< Cancel Button Called <<<<<<<<<<<<<<<<<");
                exitAdDialog.dismiss();
            }
        });
        // Back press or an outside tap cancels the dialog, which only dismisses it, like the
        // cancel button.
        exitAdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("KAKA", "Dialog canceled!");
                Log.d("KAKA", "7. <<<<<<<<<<<<<<<<< Cancel Button Called <<<<<<<<<<<<<<<<<");
                exitAdDialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("KAKA", "7. <<<<<<<<<<<<<<<<< Exit Button Called <<<<<<<<<<<<<<<<<");
                exitAdDialog.dismiss();
                // Finishes the activity passed in, which need not be this one.
                exitActivity.finish();
            }
        });
        exitAdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Kept in a field so showExitAd can run its entry animation on this layout.
        exitAdLayout = (RelativeLayout) exitAdDialog.findViewById(R.id.exitNativeRelative);
        Log.d("KAKA", "0_. <<<<<<<<<<<<<<<<< Exit Native Ad Thread Exit <<<<<<<<<<<<<<<<<");
    }

    /**
     * Starts UiTask in the background with this activity and the given activity and context.
     */
    public void startStartupTask(Context c, Activity a) {
        AsyncTask task = new UiTask(this, a, c);

        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
        // executor lets this task run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            task.execute((Object[]) null);
        }
    }

    /**
     * Ends in onPermissionsReady when write permission already exists; otherwise it asks for
     * permission and the work resumes through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkStoragePermission(int action) {
        // Stored before any branch so the later, asynchronous permission result still knows which
        // work to run.
        pendingAction = action;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(appContext, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // After an earlier denial the explanation dialog is shown first, and its button
                // makes the actual request; otherwise the system prompt comes up directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(AppGlobals.activity, permission.WRITE_EXTERNAL_STORAGE)) {
                    String msg = "1. \"WRITE_EXTERNAL_STORAGE\" Permission is needed to download Photos & Videos locally" +
                            "\n\n* It is only used within the app for mentioned features.";
                    showPermissionDialog(appContext, "INFO", msg, 0);
                } else {
                    ActivityCompat.requestPermissions(AppGlobals.activity, permissionList, permissionRequestCode);
                }
            } else {
                onPermissionsReady();
            }
        } else {
            // Below Android M, install-time permissions are already granted, so the work runs at
            // once.
            onPermissionsReady();
        }
    }

    /**
     * Advances the launch counter once per onCreate: onCreate resets adsCheckedFlag to 0 right
     * after calling this, so the next launch counts again.
     */
    public void updateAdCounter() {
        if (AppGlobals.adsCheckedFlag == 0) {
            AppGlobals.adsCheckedFlag = 1;

            SharedPreferences checker = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = checker.edit();

            fullScreenAdCount = Integer.parseInt(checker.getString("showFullScreenAd", "0"));
            // The counter wraps from 10 to 1: stored "9" becomes 10, stored "10" becomes 1; a
            // missing value reads as 0 and becomes 1.
            if (fullScreenAdCount == 10) {
                fullScreenAdCount = 1;
            } else {
                fullScreenAdCount = fullScreenAdCount + 1;
            }
            editor.putString("showFullScreenAd", String.valueOf(fullScreenAdCount));
            editor.commit();
        }
    }

    /**
     * Shows the storage permission explanation; its only button requests the permissions and
     * closes the dialog.
     */
    public void showPermissionDialog(Context c, String header, String msg, int state) {
        final Dialog permissionDialog = new Dialog(c);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.permission_dlg);
        final float scale = c.getResources().getDisplayMetrics().density;
        // 25 dp in pixels; at density 3.0 the dialog is 75 px narrower than the display.
        int margin = (int) (25 * scale);
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(permissionDialog.getWindow().getAttributes());
        lp.width = display.getWidth() - margin;
        permissionDialog.getWindow().setAttributes(lp);

        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button cancelbtn = (Button) permissionDialog.findViewById(R.id.cancelbtn);
        TextView header0 = (TextView) permissionDialog.findViewById(R.id.faq);
        TextView msg0 = (TextView) permissionDialog.findViewById(R.id.msg);

        header0.setText(header);
        msg0.setText(msg);

        RelativeLayout contact = (RelativeLayout) permissionDialog.findViewById(R.id.contact);

        contact.setBackgroundColor(AppGlobals.cardColor);

        header0.setTextColor(AppGlobals.textColor);
        msg0.setTextColor(AppGlobals.textColor);

        cancelbtn.setTextColor(AppGlobals.accentTextColor);
        cancelbtn.setText("I UNDERSTAND");

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(MainActivity.this, permissionList, permissionRequestCode);
                permissionDialog.dismiss();
            }
        });

        // Showing a dialog for a finishing activity can throw a window token error, so it is
        // skipped then.
        if (!isFinishing()) {
            permissionDialog.show();
        }
    }

    /**
     * Shows the four sort options and applies the chosen order at once; the dialog stays open and
     * only moves its highlight.
     */
    public void showSortingDialog() {
        Dialog sortDialog = new Dialog(this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.options_dialog);

        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(sortDialog.getWindow().getAttributes());
        // Anchored top-right, 100 px below the top edge.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.y = 100;

        // 140 dp in pixels taken off the display width; at density 2.0 that is 280 px.
        int margin = (int) (appContext.getResources().getDisplayMetrics().density * 140.0f);
        lp.width = display.getWidth() - margin;

        sortDialog.getWindow().setAttributes(lp);

        // Without FLAG_DIM_BEHIND the screen behind the small menu is not darkened.
        sortDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        RelativeLayout options_lay = (RelativeLayout) sortDialog.findViewById(R.id.options_lay);
        sortAscText = (TextView) sortDialog.findViewById(R.id.Asc);
        sortDescText = (TextView) sortDialog.findViewById(R.id.Desc);
        sortAToZText = (TextView) sortDialog.findViewById(R.id.aToZ);
        sortZToAText = (TextView) sortDialog.findViewById(R.id.ztoA);

        TextView sortingDate = (TextView) sortDialog.findViewById(R.id.sortingDate);
        TextView sortingName = (TextView) sortDialog.findViewById(R.id.sortingName);

        options_lay.setBackgroundColor(AppGlobals.cardColor);

        sortingDate.setTextColor(AppGlobals.textColor);
        sortingName.setTextColor(AppGlobals.textColor);

        sortAscText.setTextColor(AppGlobals.textColor);
        sortDescText.setTextColor(AppGlobals.textColor);
        sortAToZText.setTextColor(AppGlobals.textColor);
        sortZToAText.setTextColor(AppGlobals.textColor);
        // Must run after the four sort TextView fields above are assigned, since
        // updateSortTabHighlight writes to them.
        updateSortTabHighlight();

        sortAscText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDebug("----->Asc");
                if (!AppGlobals.vibrateSetting.equals("2")) {
                    AppGlobals.vibrator.vibrate(80L);
                }

                // Each option saves its code (1 to 4) before sorting, so the highlight and later
                // loads agree; the two date options pass 2 as the second sortMediaList argument
                // and the two name options 0, with the third argument 0 or 1 for direction.
                saveSortingPref("sorting_pref", "1");
                listHelper.sortMediaList(AppGlobals.itemList, 2, 0);

                // The sorted list is saved and the adapter refreshed, so the visible list and the
                // stored list keep the same order.
                listHelper.saveMediaList();
                AppGlobals.fileAdapter.notifyDataSetChanged();
            }
        });
        sortDescText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDebug("----->Desc");
                if (!AppGlobals.vibrateSetting.equals("2")) {
                    AppGlobals.vibrator.vibrate(80L);
                }

                saveSortingPref("sorting_pref", "2");
                listHelper.sortMediaList(AppGlobals.itemList, 2, 1);

                listHelper.saveMediaList();
                AppGlobals.fileAdapter.notifyDataSetChanged();
            }
        });
        sortAToZText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDebug("----->aToZ");
                if (!AppGlobals.vibrateSetting.equals("2")) {
                    AppGlobals.vibrator.vibrate(80L);
                }

                saveSortingPref("sorting_pref", "3");
                listHelper.sortMediaList(AppGlobals.itemList, 0, 0);

                listHelper.saveMediaList();
                AppGlobals.fileAdapter.notifyDataSetChanged();
            }
        });
        sortZToAText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDebug("----->ztoA");
                if (!AppGlobals.vibrateSetting.equals("2")) {
                    AppGlobals.vibrator.vibrate(80L);
                }

                saveSortingPref("sorting_pref", "4");
                listHelper.sortMediaList(AppGlobals.itemList, 0, 1);

                listHelper.saveMediaList();
                AppGlobals.fileAdapter.notifyDataSetChanged();
            }
        });
        sortDialog.show();
    }

    /**
     * Lets the user pick light, dark or automatic theme; nothing changes until OK, and then
     * applyTheme runs through ThemeDelayTimer.
     */
    public void showThemeDialog(Context c) {
        final Dialog themeDialog = new Dialog(c);
        themeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        themeDialog.setContentView(R.layout.theme_dlg);
        final float scale = c.getResources().getDisplayMetrics().density;
        int margin = (int) (90 * scale);
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(themeDialog.getWindow().getAttributes());
        lp.width = display.getWidth() - margin;
        themeDialog.getWindow().setAttributes(lp);

        themeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancelbtn = (Button) themeDialog.findViewById(R.id.cancelbtn);
        Button okbtn = (Button) themeDialog.findViewById(R.id.okbtn);
        TextView faq = (TextView) themeDialog.findViewById(R.id.faq);

        final RadioGroup radioGroup1 = (RadioGroup) themeDialog.findViewById(R.id.radioGroup1);

        RelativeLayout contactLayout = (RelativeLayout) themeDialog.findViewById(R.id.contact);
        CompoundButton radio1 = (CompoundButton) themeDialog.findViewById(R.id.radio1);
        CompoundButton radio2 = (CompoundButton) themeDialog.findViewById(R.id.radio2);
        CompoundButton radio3 = (CompoundButton) themeDialog.findViewById(R.id.radio3);

        contactLayout.setBackgroundColor(AppGlobals.cardColor);

        faq.setTextColor(AppGlobals.textColor);

        CompoundButtonCompat.setButtonTintList(radio1, ColorStateList.valueOf(AppGlobals.themeAccentColor));
        CompoundButtonCompat.setButtonTintList(radio2, ColorStateList.valueOf(AppGlobals.themeAccentColor));
        CompoundButtonCompat.setButtonTintList(radio3, ColorStateList.valueOf(AppGlobals.themeAccentColor));

        radio1.setTextColor(AppGlobals.textColor);
        radio2.setTextColor(AppGlobals.textColor);
        radio3.setTextColor(AppGlobals.textColor);

        cancelbtn.setTextColor(AppGlobals.themeAccentColor);
        okbtn.setTextColor(AppGlobals.themeAccentColor);

        logDebug("LAYOUT --->" + Integer.parseInt(AppGlobals.prefsRef.getString("layoutSelction", "1")));

        // Saved values map to buttons as 1 to the first, 3 to the second, 4 to the third; any
        // other value leaves all three unchecked.
        radioChoice = Integer.parseInt(AppGlobals.prefsRef.getString("theme_radio_botton_pref", "1"));

        if (radioChoice == 1) {
            radio1.setChecked(true);
        } else if (radioChoice == 3) {
            radio2.setChecked(true);
        } else if (radioChoice == 4) {
            radio3.setChecked(true);
        }

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The button's position in the group, not its id, picks the theme, so reordering
                // the radio buttons in the layout changes the mapping.
                View radioButton = radioGroup1.findViewById(checkedId);

                int idx = radioGroup1.indexOfChild(radioButton);

                switch (idx) {
                    case 0:
                        logDebug("LAYOUT --->" + 0);
                        pendingThemeCode = "1";
                        radioChoice = 1;
                        break;
                    case 1:
                        logDebug("LAYOUT --->" + 3);
                        pendingThemeCode = "3";
                        radioChoice = 3;
                        break;
                    case 2:
                        logDebug("LAYOUT --->AUTO");
                        // The same long toast is queued twice, so the notice stays up for two
                        // toast periods.
                        int lengthh = Toast.LENGTH_LONG;

                        Toast toast = Toast.makeText(appContext, "Changes Light/Dark theme Automatically at 7AM/7PM...", lengthh);
                        toast.show();

                        Toast toast_2 = Toast.makeText(appContext, "Changes Light/Dark theme Automatically at 7AM/7PM...", lengthh);
                        toast_2.show();

                        // Night (0) picks the dark code "3", day (1) the light code "1";
                        // radioChoice 4 is stored so later launches keep following the clock.
                        if (getDayNightState() == 0) {
                            pendingThemeCode = "3";
                        } else if (getDayNightState() == 1) {
                            pendingThemeCode = "1";
                        }
                        radioChoice = 4;

                        break;
                }

            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no new choice, pendingThemeCode is null and OK only closes the dialog;
                // otherwise the theme is applied 150 ms later, after the dialog is gone.
                if (pendingThemeCode != null) {
                    new ThemeDelayTimer(150, 50).start();
                }
                themeDialog.dismiss();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                themeDialog.dismiss();
            }
        });
        themeDialog.show();
    }

    /**
     * Shows the URL tab's content view, switches to the first tab and hands
     * AppGlobals.thirdPartyRequest to the download fragment code.
     */
    public void handleThirdPartyRequest() {

        logDebug("Global.thirdPartyAppReqStr:-" + AppGlobals.thirdPartyRequest);

        AppGlobals.scrollView.setVisibility(View.VISIBLE);
        AppGlobals.emptyStateView.setVisibility(View.GONE);

        AppGlobals.tabLayout.getTabAt(0).select();
        // A new, unattached VideoDownloadFragment is created just to call processThirdPartyRequest
        // with this activity's context and host.
        new VideoDownloadFragment().processThirdPartyRequest(appContext, hostActivity);

    }

    /**
     * Tries the Play Store app for the given package and falls back to the web store page on any
     * exception.
     */
    public void openPlayStore(String pkg) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setPackage("com.android.vending");
            i.setData(Uri.parse("market://details?id=" + pkg));
            startActivity(i);
        } catch (Exception e) {
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Records the first install so runStartupChecks treats later launches as installed, and stores
     * the current version code.
     */
    public void markFirstInstall() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("firstTimeInstallDetection", "1");
        editor.commit();
        int presentVersion = 0;
        try {
            presentVersion = getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // With versionDetection equal to the installed version, the next launch's
        // checkVersionUpdate sees no upgrade.
        editor.putString("versionDetection", String.valueOf(presentVersion));
        editor.commit();
    }

    public void logDebug(String msg) {
        Log.d("AKAK", msg);
    }

    /**
     * Creates a new adapter and binds it to the tab layout, reopening pendingTabPosition.
     */
    public void setupViewPager() {

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        viewPager.setAdapter(pagerAdapter);

        AppGlobals.tabLayout.setupWithViewPager(viewPager);

        logDebug(">tabPositionTmp: " + pendingTabPosition);
        viewPager.setCurrentItem(pendingTabPosition);
        // Keeping two pages off screen holds both neighbours of the current page in memory instead
        // of rebuilding them.
        viewPager.setOffscreenPageLimit(2);

        // Keeps AppGlobals.tabPositionRef and the three toolbar icons in step with the selected
        // tab.
        AppGlobals.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                logDebug(">>>$$ " + AppGlobals.tabLayout.getSelectedTabPosition());

                AppGlobals.tabPositionRef = AppGlobals.tabLayout.getSelectedTabPosition();

                if (AppGlobals.tabPositionRef == 0) {
                    logDebug(">>>Global.tabPosition>> " + AppGlobals.tabPositionRef);

                    // Leaving the list tab while items are selected ends selection mode first.
                    if (AppGlobals.deleteMode == 1) {
                        listHelper.setActionMode(false);
                    }
                    AppGlobals.searchMenuItem.setIcon(AppGlobals.instaIconRes);
                    AppGlobals.sortingMenuItem.setIcon(AppGlobals.appsIconRes);
                    AppGlobals.selectMenuItem.setIcon(AppGlobals.settingsIconRes);

                } else if (AppGlobals.tabPositionRef == 1) {
                    logDebug(">>>Global.tabPosition>> " + AppGlobals.tabPositionRef);

                    AppGlobals.searchMenuItem.setIcon(AppGlobals.instaIconRes);
                    AppGlobals.sortingMenuItem.setIcon(AppGlobals.sortIconRes);

                    // On the list tab the select icon shows the layout the toggle would switch to:
                    // mode 0 shows the big-view icon, mode 1 the small-view icon.
                    AppGlobals.listLayoutMode = Integer.parseInt(AppGlobals.prefsRef.getString("narrow_or_wide_view_pref", "0"));
                    if (AppGlobals.listLayoutMode == 0) {
                        AppGlobals.selectMenuItem.setIcon(AppGlobals.bigViewIconRes);
                    } else if (AppGlobals.listLayoutMode == 1) {
                        AppGlobals.selectMenuItem.setIcon(AppGlobals.smallViewIconRes);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Plays an exit animation on whichever layout is non-null and dismisses the dialog when it
     * ends; exactly one of the two layouts must be non-null, or no animation starts and the dialog
     * stays open.
     */
    public void animateDialogDismiss(final Dialog dialog, Context context, final RelativeLayout relativeLayout, final LinearLayout linearLayout, int whatToDo) {

        Animation goDown_disappear = AnimationUtils.loadAnimation(context, R.anim.come_up_disappear);
        goDown_disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation goOut_back = AnimationUtils.loadAnimation(context, R.anim.come_out_back);
        goOut_back.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // whatToDo 1 plays come_up_disappear, 2 plays come_out_back; any other value does nothing.
        if (whatToDo == 1) {
            if (relativeLayout == null) {
                linearLayout.startAnimation(goDown_disappear);
            } else if (linearLayout == null) {
                relativeLayout.startAnimation(goDown_disappear);
            }
        }

        if (whatToDo == 2) {
            if (relativeLayout == null) {
                linearLayout.startAnimation(goOut_back);
            } else if (linearLayout == null) {
                relativeLayout.startAnimation(goOut_back);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware menu key toggles the navigation drawer
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (AppGlobals.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                AppGlobals.drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                AppGlobals.drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
        // The menu key event still goes to super, so normal key handling continues after the
        // drawer toggles.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs the startup work saved in pendingAction; only action 1 is handled.
     */
    public void onPermissionsReady() {
        if (pendingAction == 1) {
            // createStorageDirs sets mediaPath and tempPath before the pager's pages and the
            // startup checks are created.
            createStorageDirs();
            setupViewPager();
            runStartupChecks();
        }
    }

    /**
     * Shows the five-star rating dialog unless the parent activity is finishing; 1 or 2 stars
     * close it with a thank-you, 3 or more lead to the store.
     */
    public void showRatingDialog(Activity parentActivity, final Context c) {
        if (!parentActivity.isFinishing()) {
            // The context is kept in ratingContext because RatingStoreTimer uses it after this
            // method returns.
            ratingContext = c;
            ratingDialog = new Dialog(c);
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setContentView(R.layout.rating_dialog);
            ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ratingLayout = (RelativeLayout) ratingDialog.findViewById(R.id.ratingPopUp);
            ratingLayout.startAnimation(AnimationUtils.loadAnimation(c, R.anim.bounce_slow));
            int margin = (int) (40 * c.getResources().getDisplayMetrics().density);
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            lp.copyFrom(ratingDialog.getWindow().getAttributes());
            lp.width = display.getWidth() - margin;
            ratingDialog.getWindow().setAttributes(lp);
            ratingAnimation = AnimationUtils.loadAnimation(ratingContext, R.anim.go_in_slow1);
            ratingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ratingDialog.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            ratingStar1 = (ImageButton) ratingDialog.findViewById(R.id.star1);
            ratingStar2 = (ImageButton) ratingDialog.findViewById(R.id.star2);
            ratingStar3 = (ImageButton) ratingDialog.findViewById(R.id.star3);
            ratingStar4 = (ImageButton) ratingDialog.findViewById(R.id.star4);
            ratingStar5 = (ImageButton) ratingDialog.findViewById(R.id.star5);
            // Must come after the five star lookups above, because it sets their images.
            applyRatingDialogColors(ratingDialog);
            ratingStar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRating = 1;
                    // Low ratings fill the tapped stars, thank the user and close without opening
                    // a store.
                    setRatingStars("1:0:0:0:0");
                    Toast.makeText(c, c.getResources().getString(R.string.supportSuccess), Toast.LENGTH_SHORT).show();
                    AppGlobals.vibrator.vibrate(80L);
                    ratingDialog.dismiss();
                }
            });
            ratingStar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRating = 2;
                    setRatingStars("1:1:0:0:0");
                    Toast.makeText(c, c.getResources().getString(R.string.supportSuccess), Toast.LENGTH_SHORT).show();
                    AppGlobals.vibrator.vibrate(80L);
                    ratingDialog.dismiss();
                }
            });
            ratingStar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRating = 3;
                    setRatingStars("1:1:1:0:0");
                    // Ratings of 3 or more fill the stars and, 300 ms later, RatingStoreTimer
                    // closes the dialog and opens the store page.
                    new RatingStoreTimer(300L, 1000L).start();
                }
            });
            ratingStar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRating = 4;
                    setRatingStars("1:1:1:1:0");
                    new RatingStoreTimer(300L, 1000L).start();
                }
            });
            ratingStar5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRating = 5;
                    setRatingStars("1:1:1:1:1");
                    new RatingStoreTimer(300L, 1000L).start();
                }
            });
            ratingDialog.show();
        }
    }

    // Returns 1 between 7:00 and 18:59 (day), otherwise 0 (night)
    public int getDayNightState() {
        int nightIdentifier = 0;
        final Date currentTime = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("kk"); // 'kk' is the hour of day in 1-24 format
        String formattedDate = sdf.format(currentTime);
        final int b = Integer.parseInt(formattedDate);

        // "kk" gives 1 to 24, so 07 through 18 count as day; 19:30 gives 19 and midnight gives 24,
        // both night.
        if (b < 19 && b >= 7) {
            nightIdentifier = 1;
        }

        logDebug(">>>>nightIdentifier(0:1 :: night:day): " + nightIdentifier);

        return nightIdentifier;
    }

    /**
     * Builds and shows the help dialog (messageType 0) or the release notes (messageType 1); any
     * other type keeps the layout's default texts.
     */
    public void showAboutDialog(final Context c, int messageType) {
        aboutDialog = new Dialog(c);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.about_fun);

        Button savebtn = (Button) aboutDialog.findViewById(R.id.savebtn);

        // Density comes from appContext while the display comes from c; both are this activity in
        // the shown calls.
        final float scale = appContext.getResources().getDisplayMetrics().density;
        int margin = (int) (25 * scale);
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(aboutDialog.getWindow().getAttributes());
        lp.width = display.getWidth() - margin;
        aboutDialog.getWindow().setAttributes(lp);

        ImageView pointingHand = (ImageView) aboutDialog.findViewById(R.id.pointingHand);
        // The hand image shakes as long as the dialog is open.
        pointingHand.startAnimation(AnimationUtils.loadAnimation(c, R.anim.shake_slow_y));

        TextView text1 = (TextView) aboutDialog.findViewById(R.id.text1);
        final TextView writeToUs_1 = (TextView) aboutDialog.findViewById(R.id.writeToUs00);
        final TextView pairingTxt1 = (TextView) aboutDialog.findViewById(R.id.pairingTxt44);
        final TextView pairingTxt2 = (TextView) aboutDialog.findViewById(R.id.pairingTxt55);
        final TextView writeToUs_2 = (TextView) aboutDialog.findViewById(R.id.writeToUs000);

        int appPinkColor = Color.parseColor("#2282FD");

        RelativeLayout about = (RelativeLayout) aboutDialog.findViewById(R.id.about);
        TextView faq = (TextView) aboutDialog.findViewById(R.id.faq);
        TextView writeToUs = (TextView) aboutDialog.findViewById(R.id.writeToUs);
        TextView one = (TextView) aboutDialog.findViewById(R.id.one00);
        TextView one1 = (TextView) aboutDialog.findViewById(R.id.one000);
        TextView two1 = (TextView) aboutDialog.findViewById(R.id.two00);
        TextView two2 = (TextView) aboutDialog.findViewById(R.id.two11);

        about.setBackgroundColor(AppGlobals.cardColor);

        faq.setTextColor(AppGlobals.accentTextColor);

        savebtn.setTextColor(AppGlobals.textColor);
        text1.setTextColor(AppGlobals.textColor);
        writeToUs.setTextColor(AppGlobals.textColor);

        one.setTextColor(AppGlobals.textColor);
        one1.setTextColor(AppGlobals.textColor);
        two1.setTextColor(AppGlobals.textColor);
        two2.setTextColor(AppGlobals.textColor);

        // accentColor is 0 until a theme has been applied, so this color depends on
        // setColorsForTheme having run.
        writeToUs_1.setTextColor(accentColor);
        pairingTxt1.setTextColor(accentColor);
        pairingTxt2.setTextColor(accentColor);
        writeToUs_2.setTextColor(accentColor);

        String importantText = "";

        if (messageType == 0) {

            importantText = getResources().getString(R.string.important);
            text1.setText(getResources().getString(R.string.text1));
            faq.setText(importantText);

        } else if (messageType == 1) {

            String resultMsg = "- App UI is Redesigned" +
                    "\n- All bugs are fixed" +
                    "\n- Crash fixes in newer android version\n\n" +
                    "\n* Update is thoroughly tested. Let us know at team@myvendor.example if anything is broken with this update.";

            Spannable spanRange = new SpannableString(resultMsg);
            // 192 is exactly the length of resultMsg, so both spans cover the whole message;
            // changing the text needs this number changed too, or setSpan throws for an end past
            // the text.
            spanRange.setSpan(new ForegroundColorSpan(appPinkColor), 0, 192, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanRange.setSpan(new RelativeSizeSpan(1.2f), 0, 192, 0);
            text1.setTypeface(null, Typeface.BOLD);
            importantText = getResources().getString(R.string.updatedFetD).toUpperCase();
            text1.setText(spanRange);
            faq.setText(importantText);
        }
        aboutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        aboutLayout = (RelativeLayout) aboutDialog.findViewById(R.id.about);

        // The entry animation runs on the same layout that the save and back handlers later
        // animate out.
        aboutLayout.startAnimation(AnimationUtils.loadAnimation(c, R.anim.come_down_show));

        writeToUs_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the pressed tint set by the touch listener before leaving the app.
                writeToUs_1.setBackgroundColor(ContextCompat.getColor(appContext, android.R.color.transparent));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/watch?v=a_j3wmdwzlU/"));
                c.startActivity(intent);
            }
        });

        // Tints the link on finger down and returns false, so the click listener still receives
        // the tap.
        writeToUs_1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    writeToUs_1.setBackgroundColor(Color.parseColor("#778080FF"));
                }
                return false;
            }
        });

        writeToUs_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                writeToUs_2.setBackgroundColor(Color.TRANSPARENT);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.myvendor.example/FaceDownloader.html#faq"));
                c.startActivity(intent);
            }
        });

        writeToUs_2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    writeToUs_2.setBackgroundColor(Color.parseColor("#778080FF"));
                }
                return false;
            }
        });

        pairingTxt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pairingTxt1.setBackgroundColor(Color.TRANSPARENT);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.myvendor.example/"));
                c.startActivity(intent);
            }
        });

        pairingTxt1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pairingTxt1.setBackgroundColor(Color.parseColor("#778080FF"));
                }
                return false;
            }
        });

        pairingTxt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pairingTxt2.setBackgroundColor(Color.TRANSPARENT);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"team@myvendor.example"});
                // The subject carries the app name and the upper-cased store type, such as "GOOGLE
                // STORE" for storeType "google".
                i.putExtra(Intent.EXTRA_SUBJECT, c.getResources().getString(R.string.app_name) + "  (" + storeType.toUpperCase() + " STORE)");
                i.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody(c));

                // The chooser lets the user pick any app that handles ACTION_SEND.
                c.startActivity(Intent.createChooser(i, "Choose an Email client"));
            }
        });

        pairingTxt2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pairingTxt2.setBackgroundColor(Color.parseColor("#778080FF"));
                }
                return false;
            }
        });

        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes with the come_up_disappear animation on the about layout rather than
                // dismissing at once.
                animateDialogDismiss(aboutDialog, c, aboutLayout, null, 1);
            }
        });

        aboutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a back key-down animates the dialog out, but returning true consumes every
                // key, so other keys do nothing while the dialog is open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    animateDialogDismiss(aboutDialog, c, aboutLayout, null, 1);
                }
                return true;
            }
        });

        // Any exception from showing the dialog is ignored and the dialog is simply not shown.
        try {
            if (!isFinishing()) {
                aboutDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the notice decoded from the two byte arrays, joined by a blank line; three identical
     * short toasts are queued so it stays on screen longer.
     */
    public void showAppNotice() {
        Toast.makeText(appContext, new String(noticeBytes1) + "\n\n" + new String(noticeBytes2), Toast.LENGTH_SHORT).show();
        Toast.makeText(appContext, new String(noticeBytes1) + "\n\n" + new String(noticeBytes2), Toast.LENGTH_SHORT).show();
        Toast.makeText(appContext, new String(noticeBytes1) + "\n\n" + new String(noticeBytes2), Toast.LENGTH_SHORT).show();
    }

    public void openFacebookApp() {
        // getLaunchIntentForPackage returns null when the app is not installed; any exception from
        // starting it falls back to the app's store page.
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        try {
            startActivity(launchIntent);
        } catch (Exception e) {
            openPlayStore("com.facebook.katana");
        }
    }

    /**
     * Applies theme colors to the rating dialog and resets all five stars to the empty icon; the
     * star fields must already point at this dialog's buttons.
     */
    public void applyRatingDialogColors(Dialog dialog) {
        TextView rateText = (TextView) dialog.findViewById(R.id.rateText);
        TextView info = (TextView) dialog.findViewById(R.id.info);
        ((RelativeLayout) dialog.findViewById(R.id.ratingPopUp)).setBackgroundColor(AppGlobals.cardColor);
        rateText.setTextColor(AppGlobals.themeAccentColor);
        info.setTextColor(AppGlobals.textColor);
        ratingStar1.setImageResource(AppGlobals.starBorderIconRes);
        ratingStar2.setImageResource(AppGlobals.starBorderIconRes);
        ratingStar3.setImageResource(AppGlobals.starBorderIconRes);
        ratingStar4.setImageResource(AppGlobals.starBorderIconRes);
        ratingStar5.setImageResource(AppGlobals.starBorderIconRes);
    }

    // themeCode 1: light theme, 3: dark theme
    public void setColorsForTheme(int themeCode, NavigationView navigationView, Toolbar toolbar) {
        // These locals hold per-theme values that are applied to views below but not kept in
        // AppGlobals.
        int tabSelectedTextColor;
        int navHeaderColor;
        int howIcon;
        int navItemBackground;
        int moreAppsIcon;
        int policyIcon;
        int helpIcon;
        int navBackgroundColor;
        int iconTintColor;
        int themeIcon;
        int shareIcon;
        int tabBackgroundColor;
        int tabTextColor;
        int tabIndicatorColor;
        int rateIcon;
        int settingsIcon;
        // Only codes 1 and 3 are handled; any other code leaves the AppGlobals colors as they were
        // and sets every local here to 0.
        if (themeCode == 1) {
            logDebug("White theme.....");
            AppGlobals.navSurfaceColor = Color.parseColor("#FFFFFF");
            AppGlobals.grayTextColor = Color.parseColor("#676767");
            AppGlobals.loadingIconRes = R.drawable.load;
            AppGlobals.checkFilledIcon = R.drawable.ic_check_box_40dp;
            AppGlobals.checkOutlineIcon = R.drawable.ic_check_box_outline_40dp;
            AppGlobals.starBorderIconRes = R.drawable.ic_star_border_58;
            AppGlobals.starFilledIconRes = R.drawable.ic_star_filled_58;
            AppGlobals.ovalRes = R.drawable.my_oval;
            AppGlobals.dividerRes = R.drawable.phone_border;
            AppGlobals.phoneModelRes = R.drawable.phone_model;
            accentColor = Color.parseColor("#5C5CFF");
            AppGlobals.backArrowRes = R.drawable.arrow_back_24;
            AppGlobals.dimColor = Color.parseColor("#91D0D0D0");
            AppGlobals.navBorderColor = Color.parseColor("#FFFFFF");
            AppGlobals.titleTextColor = Color.parseColor("#404040");
            AppGlobals.dividerColor = Color.parseColor("#707070");
            AppGlobals.secondaryTextColor = Color.parseColor("#656565");
            AppGlobals.mutedTextColor = Color.parseColor("#838383");
            AppGlobals.flatRippleRes = R.drawable.ripple_without_stoke;
            AppGlobals.backButtonRes = R.drawable.test_back_k;
            AppGlobals.rippleRes = R.drawable.my_new_ripple;
            AppGlobals.textBackgroundRes = R.drawable.text_background;
            AppGlobals.hintTextColor = Color.parseColor("#B0B0B0");
            AppGlobals.backgroundColor = Color.parseColor("#FFFFFF");
            navBackgroundColor = Color.parseColor("#FFFFFF");
            navHeaderColor = Color.parseColor("#EE1888FF");
            AppGlobals.navItemTint = Color.parseColor("#656565");
            AppGlobals.subtitleColor = Color.parseColor("#787878");
            iconTintColor = Color.parseColor("#69797E");
            tabIndicatorColor = Color.parseColor("#2282FD");
            tabTextColor = Color.parseColor("#A0A0A0");
            tabSelectedTextColor = Color.parseColor("#656565");
            tabBackgroundColor = Color.parseColor("#FFFFFF");
            AppGlobals.themeAccentColor = Color.parseColor("#2282FD");
            AppGlobals.toolbarBgColor = Color.parseColor("#FFFFFF");
            AppGlobals.headerTextColor = Color.parseColor("#FFFFFF");
            AppGlobals.headerSubTextColor = Color.parseColor("#DDDDDD");
            AppGlobals.navTextColor = Color.parseColor("#57696F");
            AppGlobals.statusBarColor = Color.parseColor("#2282FD");
            AppGlobals.accentTextColor = Color.parseColor("#2282FD");
            AppGlobals.cardColor = Color.parseColor("#FFFFFF");
            AppGlobals.textColor = Color.parseColor("#57696F");
            AppGlobals.menuStyleRes = R.style.MenuThemeLight;
            AppGlobals.listMenuRes = R.menu.list_menu;
            AppGlobals.switchColor = Color.parseColor("#005493");
            AppGlobals.panelBackgroundColor = Color.parseColor("#F1F1F1");
            AppGlobals.cardBackgroundColor = Color.parseColor("#FFFFFF");
            AppGlobals.toolbarTextColor = Color.parseColor("#FFFFFF");
            AppGlobals.instaIconWhite = R.drawable.insta_35_white;
            AppGlobals.accentColorLight = Color.parseColor("#5C5CFF");
            AppGlobals.toolbarStyleRes = R.style.ToolbarThemeLight;
            shareIcon = R.drawable.share1_w;
            rateIcon = R.drawable.rate_w;
            howIcon = R.drawable.ic_how_down_24dp;
            settingsIcon = R.drawable.ic_settings_48dp;
            navItemBackground = R.drawable.navi_white;
            moreAppsIcon = R.drawable.apps1_w;
            policyIcon = R.drawable.ic_policy_24;
            helpIcon = R.drawable.help1_w;
            themeIcon = R.drawable.ic_theme_40;
        } else if (themeCode == 3) {
            logDebug("Black theme.....");
            AppGlobals.navSurfaceColor = Color.parseColor("#1E2B33");
            AppGlobals.grayTextColor = Color.parseColor("#878787");
            AppGlobals.loadingIconRes = R.drawable.load;
            AppGlobals.checkFilledIcon = R.drawable.ic_check_box_40dp_bt;
            AppGlobals.checkOutlineIcon = R.drawable.ic_check_box_outline_40dp_bt;
            AppGlobals.starBorderIconRes = R.drawable.ic_star_border_58_bt;
            AppGlobals.starFilledIconRes = R.drawable.ic_star_filled_58_bt;
            AppGlobals.ovalRes = R.drawable.my_oval_bt;
            AppGlobals.dividerRes = R.drawable.phone_border_bt;
            AppGlobals.phoneModelRes = R.drawable.phone_model_bt;
            accentColor = Color.parseColor("#33B5E5");
            AppGlobals.backArrowRes = R.drawable.arrow_back_24_bt;
            AppGlobals.dimColor = Color.parseColor("#61404040");
            AppGlobals.navBorderColor = Color.parseColor("#0E1B23");
            AppGlobals.titleTextColor = Color.parseColor("#DBDEE3");
            AppGlobals.dividerColor = Color.parseColor("#BBBEC3");
            AppGlobals.secondaryTextColor = Color.parseColor("#BBBEC3");
            AppGlobals.mutedTextColor = Color.parseColor("#BBBEC3");
            AppGlobals.flatRippleRes = R.drawable.ripple_without_stoke_bt;
            AppGlobals.backButtonRes = R.drawable.test_back_k_bt;
            AppGlobals.rippleRes = R.drawable.my_new_ripple_bt;
            AppGlobals.textBackgroundRes = R.drawable.text_background_bt;
            AppGlobals.hintTextColor = Color.parseColor("#606060");
            AppGlobals.backgroundColor = Color.parseColor("#0E1B23");
            navBackgroundColor = Color.parseColor("#0E1B23");
            navHeaderColor = Color.parseColor("#212B34");
            AppGlobals.navItemTint = Color.parseColor("#9DA0A5");
            AppGlobals.subtitleColor = Color.parseColor("#77DDDDDD");
            iconTintColor = Color.parseColor("#9DA0A5");
            tabIndicatorColor = Color.parseColor("#00AD9A");
            tabTextColor = Color.parseColor("#9DA0A5");
            tabSelectedTextColor = Color.parseColor("#00AD9A");
            tabBackgroundColor = Color.parseColor("#212B34");
            AppGlobals.themeAccentColor = Color.parseColor("#00AD9A");
            AppGlobals.toolbarBgColor = Color.parseColor("#212B34");
            AppGlobals.headerTextColor = Color.parseColor("#9DA0A5");
            AppGlobals.headerSubTextColor = Color.parseColor("#77DDDDDD");
            AppGlobals.navTextColor = Color.parseColor("#9DA0A5");
            AppGlobals.statusBarColor = Color.parseColor("#0D1C23");
            AppGlobals.cardColor = Color.parseColor("#343F45");
            AppGlobals.textColor = Color.parseColor("#BBBEC3");
            AppGlobals.accentTextColor = Color.parseColor("#00AD9A");
            AppGlobals.menuStyleRes = R.style.MenuThemeDark;
            AppGlobals.listMenuRes = R.menu.list_menu_bt;
            AppGlobals.switchColor = Color.parseColor("#857EB5");
            AppGlobals.panelBackgroundColor = Color.parseColor("#0E1B23");
            AppGlobals.cardBackgroundColor = Color.parseColor("#1E2B33");
            AppGlobals.toolbarTextColor = Color.parseColor("#FFFFFF");
            AppGlobals.instaIconWhite = R.drawable.insta_35_white;
            AppGlobals.accentColorLight = Color.parseColor("#33B5E5");
            AppGlobals.toolbarStyleRes = R.style.ToolbarThemeDark;
            shareIcon = R.drawable.share1_w_bt;
            rateIcon = R.drawable.rate_w_bt;
            howIcon = R.drawable.ic_how_down_24dp_bt;
            themeIcon = R.drawable.ic_theme_40_bt;
            navItemBackground = R.drawable.navi_black;
            moreAppsIcon = R.drawable.apps1_w_bt;
            policyIcon = R.drawable.ic_policy_24_bt;
            helpIcon = R.drawable.help1_w_bt;
            settingsIcon = R.drawable.ic_settings_48dp_bt;
        } else {
            shareIcon = 0;
            tabBackgroundColor = 0;
            tabTextColor = 0;
            tabIndicatorColor = 0;
            rateIcon = 0;
            iconTintColor = 0;
            howIcon = 0;
            themeIcon = 0;
            tabSelectedTextColor = 0;
            settingsIcon = 0;
            navItemBackground = 0;
            navBackgroundColor = 0;
            navHeaderColor = 0;
            moreAppsIcon = 0;
            policyIcon = 0;
            helpIcon = 0;
        }
        // These three values are copied to AppGlobals for other classes, even when they are 0.
        AppGlobals.iconTintColor = iconTintColor;
        AppGlobals.navHeaderColor = navHeaderColor;
        AppGlobals.navBackgroundColor = navBackgroundColor;
        // The overflow icon is wrapped and tinted on a mutated copy, and kept in AppGlobals so
        // other code can reuse the tinted drawable.
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable wrappedIcon = DrawableCompat.wrap(overflowIcon);
            DrawableCompat.setTint(wrappedIcon.mutate(), iconTintColor);
            AppGlobals.overflowIcon = wrappedIcon;
        }
        // Runs after the colors above are set, so the helper styles the title with the new theme.
        listHelper.updateTitleStyle();
        setBackArrowColor(appContext, iconTintColor);
        // A new drawer toggle is made on each call and registered on the drawer, then synced so
        // its arrow matches the current drawer state.
        AppGlobals.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        AppGlobals.drawerToggle = new ActionBarDrawerToggle(this, AppGlobals.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        AppGlobals.drawerLayout.addDrawerListener(AppGlobals.drawerToggle);
        AppGlobals.drawerToggle.syncState();
        AppGlobals.drawerToggle.getDrawerArrowDrawable().setColor(iconTintColor);
        // The tab layout is recolored only once write permission exists.
        if (ContextCompat.checkSelfPermission(appContext, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AppGlobals.tabLayout.setBackgroundColor(tabBackgroundColor);
            AppGlobals.tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
            AppGlobals.tabLayout.setTabTextColors(tabTextColor, tabSelectedTextColor);
        }
        // Status bar color needs Lollipop; translucency must be cleared and system bar drawing
        // enabled for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppGlobals.statusBarColor);
        }
        View header = navigationView.getHeaderView(0);
        ((LinearLayout) header.findViewById(R.id.header_main)).setBackgroundColor(navHeaderColor);
        TextView headerText1 = (TextView) header.findViewById(R.id.headerText1);
        TextView headerText2 = (TextView) header.findViewById(R.id.headerText2);
        headerText1.setTextColor(AppGlobals.headerTextColor);
        headerText2.setTextColor(AppGlobals.headerSubTextColor);
        navigationView.setItemTextColor(ColorStateList.valueOf(AppGlobals.navTextColor));
        navigationView.setItemBackgroundResource(navItemBackground);
        // A null tint list keeps the drawer icons' own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setBackgroundColor(navBackgroundColor);
        // setIconsForTheme reads AppGlobals.selectedThemeCode, so that code must already match
        // themeCode.
        setIconsForTheme();
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_how).setIcon(howIcon);
        menu.findItem(R.id.nav_theme).setIcon(themeIcon);
        menu.findItem(R.id.nav_settings).setIcon(settingsIcon);
        menu.findItem(R.id.nav_rate).setIcon(rateIcon);
        menu.findItem(R.id.nav_share).setIcon(shareIcon);
        menu.findItem(R.id.nav_moreapps).setIcon(moreAppsIcon);
        menu.findItem(R.id.nav_help).setIcon(helpIcon);
        menu.findItem(R.id.nav_policy).setIcon(policyIcon);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppGlobals.toolbarBgColor));
        // The toolbar's context gets the theme's toolbar style, which applies to views inflated
        // with that context afterwards.
        toolbar.getContext().setTheme(AppGlobals.toolbarStyleRes);
    }

    /**
     * Tints the toolbar back arrow with SRC_ATOP, which keeps the arrow's shape and replaces its
     * color, and enables it as the home button.
     */
    public void setBackArrowColor(Context context, int color) {
        Drawable backArrow = ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material);
        backArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns the first Facebook or fb.watch link in the text, up to the next space, or null when
     * no such link is present.
     */
    public String extractFacebookUrl(String requestString) {
        String facebookUrl = null;
        if (requestString.contains("https://www.facebook.com/") || requestString.contains("https://m.facebook.com/") || requestString.contains("https://fb.watch/")) {
            int start = requestString.indexOf("https://");
            while (!requestString.startsWith("https://www.facebook.com/", start) && !requestString.startsWith("https://m.facebook.com/", start) && !requestString.startsWith("https://fb.watch/", start)) {
                start = requestString.indexOf("https://", start + 1); // skips links that are not Facebook's
            }
            facebookUrl = requestString.substring(start, requestString.length()); // extracts from the Facebook link's index
            facebookUrl = facebookUrl.substring(0, facebookUrl.indexOf(" ") != -1 ? facebookUrl.indexOf(" ") : facebookUrl.length()); // extracts string till space
        }
        return facebookUrl;
    }

    // Closes the app with a notice when it runs under a different package name
    public void verifyPackage() {

        // returnString 3 asks getStoreInfo for the running package name.
        String getpinfo = getStoreInfo(3, appContext);
        String requiredPIC = new String(packageNameBytes);

        // Reset first, so the flag is 1 only while the most recent check failed.
        AppGlobals.invalidPackageFlag = 0;
        if (!requiredPIC.equals(getpinfo)) {
            AppGlobals.invalidPackageFlag = 1;
            showAppNotice();
            finish();
        }
    }

    /**
     * Back closes, in order: the open drawer, selection mode, a step of WebView history, and
     * finally the app through the exit dialog.
     */
    @Override
    public void onBackPressed() {

        if (AppGlobals.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            AppGlobals.drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (AppGlobals.deleteMode == 1) {
            listHelper.setActionMode(false);
        } else {
            WebView webView = AppGlobals.webView;
            if (webView != null && webView.canGoBack()) {
                AppGlobals.webView.goBack();
            } else {
                // fancySettings.openDeveloperPage runs right after showExitAd, whether the exit dialog
                // was shown or the activity finished.
                showExitAd(appContext);
                fancySettings.openDeveloperPage(appContext);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listHelper = new MediaGalleryHelper(this, this);
        // The language is applied before setContentView so the layout is inflated with it.
        listHelper.applyLanguage(this, this);
        setContentView(R.layout.activity_main);
        logDebug("OnCreate....");
        AppGlobals.baseUrl = "https://m.facebook.com";
        AppGlobals.styledItems = null;
        int themeCode = 0;
        AppGlobals.deleteMode = 0;
        AppGlobals.selectAllState = 0;
        // The pager starts on the URL tab; the tab position is static and outlives a finished activity.
        AppGlobals.tabPositionRef = 0;
        AppGlobals.downloadCount = 0;
        AppGlobals.appContext = this;
        AppGlobals.activity = this;
        fancySettings = new FancySettings();
        activity = this;
        appContext = this;
        hostActivity = this;
        AppGlobals.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // finish() does not stop this method, so the rest of onCreate still runs after a failed
        // package check.
        verifyPackage();
        AppGlobals.launchFlag = 0;
        AppGlobals.downloadState = 0;
        // readAgain true applies the XML defaults on every launch to keys that have no value yet.
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        AppGlobals.prefsRef = prefs;
        AppGlobals.prefsEditorRef = prefsEditor;
        AppGlobals.selectedThemeCode = AppGlobals.prefsRef.getString("layoutSelction", "1");
        // updateAdCounter reads the preference again and overwrites this value on the first call;
        // the flag reset after it lets the next onCreate count again.
        fullScreenAdCount = Integer.parseInt(prefs.getString("showFullScreenAd", "1"));
        updateAdCounter();
        AppGlobals.adsCheckedFlag = 0;
        AppGlobals.firstInstallFlag = 0;
        AppGlobals.listOrGridPref = 2;
        // "NULL" is the fallback when no vibrate setting exists; only "2" turns vibration off.
        AppGlobals.vibrateSetting = prefs.getString("vibrator_on_off", "NULL");
        AppGlobals.listOrGridPref = Integer.parseInt(prefs.getString("list_or_grid_pref", "2"));
        AppGlobals.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Theme choice: saved radio choice other than 4 uses the saved layout code; 4 follows the
        // clock, giving dark (3) at night and light (1) by day.
        if (Integer.parseInt(AppGlobals.prefsRef.getString("theme_radio_botton_pref", "1")) != 4) {
            themeCode = Integer.parseInt(AppGlobals.selectedThemeCode);
        } else if (getDayNightState() == 0) {
            themeCode = 3;
        } else if (getDayNightState() == 1) {
            themeCode = 1;
        }
        // setIconsForTheme and the dialogs read the theme from selectedThemeCode.
        AppGlobals.selectedThemeCode = String.valueOf(themeCode);
        setupNavigation(themeCode);
        // Action 1 makes onPermissionsReady create folders, build the pager and run startup checks
        // once write permission exists.
        checkStoragePermission(1);
        AppGlobals.cancelDownloadButton = (Button) findViewById(R.id.cancelDownload);
        AppGlobals.horizontalProgressBlock = (RelativeLayout) findViewById(R.id.horizontalProgressBlock);
        AppGlobals.percentageText = (TextView) findViewById(R.id.percentage1);
        AppGlobals.downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        listHelper.updateTitleStyle();
        listHelper.showReminderIfDue(appContext, hostActivity);
        // Runs last, after the views and globals above are in place.
        startStartupTask(appContext, activity);
    }

    /**
     * Stores the three toolbar items in AppGlobals and sets their icons for the tab given by
     * pendingTabPosition.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        AppGlobals.searchMenuItem = menu.findItem(R.id.Search);
        // Without the Search item the other two lookups are skipped and their globals keep any
        // earlier values.
        if (AppGlobals.searchMenuItem == null) {
            return true;
        }
        AppGlobals.sortingMenuItem = menu.findItem(R.id.Sorting);
        AppGlobals.selectMenuItem = menu.findItem(R.id.Select);
        logDebug("onCreateOptionsMenu----->" + AppGlobals.tabPositionRef);
        AppGlobals.searchMenuItem.setIcon(AppGlobals.instaIconRes);
        if (pendingTabPosition == 0) {
            AppGlobals.sortingMenuItem.setIcon(AppGlobals.appsIconRes);
        } else {
            AppGlobals.sortingMenuItem.setIcon(AppGlobals.sortIconRes);
        }
        if (pendingTabPosition == 0) {
            AppGlobals.selectMenuItem.setIcon(AppGlobals.settingsIconRes);
        } else {
            AppGlobals.listLayoutMode = Integer.parseInt(AppGlobals.prefsRef.getString("narrow_or_wide_view_pref", "0"));
            if (AppGlobals.listLayoutMode == 0) {
                AppGlobals.selectMenuItem.setIcon(AppGlobals.bigViewIconRes);
            } else if (AppGlobals.listLayoutMode == 1) {
                AppGlobals.selectMenuItem.setIcon(AppGlobals.smallViewIconRes);
            }
        }
        return true;
    }

    /**
     * Restores the music stream if this activity muted it.
     */
    @Override
    public void onDestroy() {
        setMuteState(0);
        super.onDestroy();
    }

    /**
     * Keeping the new intent lets extractSharedUrl read a newly shared link at the next focus
     * gain.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        logDebug("onNewIntent....");
    }

    /**
     * Each of the three toolbar items does something different on the URL tab (0) and the list tab
     * (1), and on the list tab it also depends on selection mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String paths = "";
        if (itemId == R.id.Search) {
            if (!AppGlobals.vibrateSetting.equals("2")) {
                AppGlobals.vibrator.vibrate(80L);
            }
            int tabPosition = AppGlobals.tabPositionRef;
            // On tab 1 outside selection mode, and on tab 0, Search falls through to opening the
            // Facebook app; any other tab does nothing.
            if (tabPosition != 0) {
                if (tabPosition != 1) {
                    return true;
                }
                if (AppGlobals.deleteMode != 0) {
                    int[] selected = AppGlobals.selectedIndexes;
                    if (selected != null && selected.length != 0) {
                        // Each entry holds its file names between "##" and "###", separated by '{'
                        for (int i = 0; i < AppGlobals.selectedIndexes.length; i++) {
                            String entry = AppGlobals.itemList[AppGlobals.selectedIndexes[i]];
                            String[] files = entry.substring(entry.indexOf("##") + 2, entry.indexOf("###")).split("\\{");
                            for (int j = 0; j < files.length; j++) {
                                // An entry "v##a.mp4{b.jpg###w" adds mediaPath + "a.mp4;" and
                                // mediaPath + "b.jpg;", with a ';' after every path.
                                paths = paths + AppGlobals.mediaPath + files[j] + ";";
                            }
                        }
                        listHelper.shareFiles(paths);
                        // Selection mode ends after sharing.
                        listHelper.setActionMode(false);
                        return true;
                    }
                    Toast.makeText(appContext, "Select Items", Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            openFacebookApp();
            return true;
        }
        if (itemId == R.id.Sorting) {
            if (!AppGlobals.vibrateSetting.equals("2")) {
                AppGlobals.vibrator.vibrate(80L);
            }
            int tabPosition = AppGlobals.tabPositionRef;
            if (tabPosition == 0) {
                // On the URL tab this item calls checkExpiry instead of sorting.
                listHelper.checkExpiry(appContext, hostActivity);
            } else if (tabPosition == 1) {
                if (AppGlobals.deleteMode == 0) {
                    logDebug("Sorting...");
                    showSortingDialog();
                } else {
                    logDebug("DELETE ITEMS...");
                    logDebug("Global.indexedPositions_archive: " + AppGlobals.selectedIndexes);
                    int[] selected = AppGlobals.selectedIndexes;
                    if (selected != null && selected.length != 0) {
                        for (int i = 0; i < AppGlobals.selectedIndexes.length; i++) {
                            String entry = AppGlobals.itemList[AppGlobals.selectedIndexes[i]];
                            // Whole entries, not file names, are joined here, each followed by the
                            // "!@#@%%%%%" separator. showDeleteConfirm is given that joined string with
                            // mode 0.
                            paths = paths + entry + "!@#@%%%%%";
                        }
                        // showDeleteConfirm receives the joined entries.
                        listHelper.showDeleteConfirm(appContext, paths, 0);
                    } else {
                        Toast.makeText(appContext, "Select Items", Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
        }
        if (itemId == R.id.Select) {
            if (!AppGlobals.vibrateSetting.equals("2")) {
                AppGlobals.vibrator.vibrate(80L);
            }
            int tabPosition = AppGlobals.tabPositionRef;
            if (tabPosition == 0) {
                Intent intent = new Intent(appContext, FancySettings.class);
                appContext.startActivity(intent);
            } else if (tabPosition == 1) {
                int mode = AppGlobals.deleteMode;
                // Outside selection mode the item toggles the stored list layout between 0 and 1
                // and reloads the media.
                if (mode == 0) {
                    int layoutMode = Integer.parseInt(AppGlobals.prefsRef.getString("narrow_or_wide_view_pref", "0"));
                    AppGlobals.listLayoutMode = layoutMode;
                    if (layoutMode == 0) {
                        AppGlobals.listLayoutMode = 1;
                        item.setIcon(AppGlobals.smallViewIconRes);
                    } else if (layoutMode == 1) {
                        AppGlobals.listLayoutMode = 0;
                        item.setIcon(AppGlobals.bigViewIconRes);
                    }
                    AppGlobals.prefsEditorRef.putString("narrow_or_wide_view_pref", "" + AppGlobals.listLayoutMode);
                    AppGlobals.prefsEditorRef.commit();
                    // The thumbnail cache is dropped so the reload builds thumbnails again for the
                    // new layout.
                    AppGlobals.thumbnailCache = null;
                    new MediaGalleryHelper(this, appContext).loadMediaAsync(1);
                } else if (mode == 1) {
                    int selectState = AppGlobals.selectAllState;
                    if (selectState == 0) {
                        AppGlobals.selectAllState = 1;
                        item.setIcon(R.drawable.ic_check_box_40dp);
                        // Select-all starts from an empty selection list and a null index array.
                        AppGlobals.selectedItems = new ArrayList<>();
                        AppGlobals.selectedIndexes = null;
                        // Select-all adds the indexes 0 through itemCount-1 through updateSelection,
                        // then shows the count in the title.
                        for (int i = 0; i < AppGlobals.itemCount; i++) {
                            listHelper.updateSelection(AppGlobals.selectedItems, i, 0, 0);
                        }
                        setStyledTitle(AppGlobals.selectedItems.size() + " selected");
                    } else if (selectState == 1) {
                        AppGlobals.selectAllState = 0;
                        item.setIcon(R.drawable.ic_check_box_outline_40dp);
                        AppGlobals.selectedItems = null;
                        AppGlobals.selectedIndexes = null;
                        AppGlobals.selectedItems = new ArrayList<>();
                        setStyledTitle("0 selected");
                    }
                    // Both select-all branches refresh the list so the check marks match the new
                    // selection.
                    AppGlobals.fileAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Log.d("KAKA", "-----------> Main: onPause() -------------->");
        super.onPause();
    }

    /**
     * The current permission state is checked instead of grantResults; startup resumes only when
     * write permission is now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode) {

            if (ContextCompat.checkSelfPermission(appContext, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsReady();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the music stream when the activity leaves the screen.
        setMuteState(0);
    }

    /**
     * On each focus gain, checks the share intent and clipboard for Facebook links and hands any
     * it finds to handleThirdPartyRequest.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Cleared on every focus change, so a request is handled only in the call that found it.
        AppGlobals.thirdPartyRequest = null;
        if (hasFocus) {
            // Links arrive either through a share intent or through the clipboard
            String sharedUrl = extractSharedUrl();
            String clipboardUrl = readClipboardUrl();
            String request = "";
            if (sharedUrl != null || clipboardUrl != null) {
                if (sharedUrl != null) {
                    // Each link ends with '*': a shared link A and clipboard link B give "A*B*", a
                    // clipboard link alone gives "B*".
                    request = sharedUrl + "*";
                }
                if (clipboardUrl != null) {
                    request = request + clipboardUrl + "*";
                }
            }

            if (request.length() != 0) {
                AppGlobals.thirdPartyRequest = request;
            }

            logDebug("<<< Global.thirdPartyAppReqStr >>> " + AppGlobals.thirdPartyRequest);

            if (AppGlobals.thirdPartyRequest != null) {
                // Mobile links are rewritten to the www host before they are handed on.
                AppGlobals.thirdPartyRequest = AppGlobals.thirdPartyRequest.replaceAll("m.facebook", "www.facebook");
                handleThirdPartyRequest();
            }
        }
    }

    /**
     * Decides on first install, version update and rating popup once permission is granted; a
     * missing firstTimeInstallDetection reads as 2, which counts as a first install.
     */
    public void runStartupChecks() {
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
        SharedPreferences checker = PreferenceManager.getDefaultSharedPreferences(this);
        int installState = Integer.valueOf(checker.getString("firstTimeInstallDetection", "2"));
        if (installState == 0 || installState == 2) {
            AppGlobals.firstInstallFlag = 1;
            markFirstInstall();
            showAboutDialog(appContext, 0);
        }
        // installState is 1 after markFirstInstall, so the version check starts from the second
        // launch.
        if (installState == 1 && versionCheckEnabled == 1) {
            checkVersionUpdate();
        }
        Integer.parseInt(checker.getString("show_popup_interval_flag", "1"));
        int showPopUp = Integer.parseInt(checker.getString("show_pop_up_flag", "1"));
        // The popup needs the counter at the threshold (9) and show_pop_up_flag still 1;
        // openRatingStore sets that flag to 0, which stops later popups.
        if (fullScreenAdCount == fullScreenAdThreshold && showPopUp == 1) {
            new RatingPopupTimer(4000L, 1000L).start();
        }
    }

    /**
     * Shows the prepared exit dialog when the activity is running and the dialog exists; otherwise
     * it finishes the activity at once.
     */
    public void showExitAd(Context c) {
        try {
            if (!activity.isFinishing() && exitAdDialog != null) {
                Log.d("KAKA", "6. >>>>>>>>>>>>>>>> Exit Native Ad is showing >>>>>>>>>>>>>>>>");
                // exitAdLayout is set by buildExitAdDialog, the same call that makes exitAdDialog
                // non-null.
                exitAdLayout.startAnimation(AnimationUtils.loadAnimation(c, R.anim.come_up_disappear3));
                exitAdDialog.show();

            } else {
                Log.d("KAKA", "6. >>>>>>>>>>>>>>>> Exit Native Ad Not Loaded >>>>>>>>>>>>>>>>");
                activity.finish();
            }

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure here neither shows the dialog nor
            // finishes.
            Log.d("KAKA", "DLG PANEL EXCEPTION....");
        }
    }

    /**
     * Sets the toolbar and selection icon resources for theme "1" or "3"; other codes keep the
     * icons already set.
     */
    public void setIconsForTheme() {
        if (AppGlobals.selectedThemeCode.equals("1")) {
            logDebug("snocIemehTteg_()-1");

            AppGlobals.instaIconRes = R.drawable.insta_35;
            AppGlobals.shareIconRes = R.drawable.ic_share_black_30dp;
            AppGlobals.appsIconRes = R.drawable.ic_apps_black_30dp;
            AppGlobals.sortIconRes = R.drawable.ic_sort_40dp;
            AppGlobals.deleteIconRes = R.drawable.ic_delete_black_30dp;
            AppGlobals.settingsIconRes = R.drawable.ic_settings_black_30dp;
            AppGlobals.bigViewIconRes = R.drawable.ic_view_big_black_30dp;
            AppGlobals.smallViewIconRes = R.drawable.ic_view_small_black_30dp;

            AppGlobals.uncheckedIconRes = R.drawable.ic_check_box_outline_40dp;
            AppGlobals.checkBoxIconRes = R.drawable.ic_check_box_40dp;

        } else if (AppGlobals.selectedThemeCode.equals("3")) {
            logDebug("snocIemehTteg_()-3");

            AppGlobals.instaIconRes = R.drawable.insta_35_bt;
            AppGlobals.shareIconRes = R.drawable.ic_share_black_30dp_bt;
            AppGlobals.appsIconRes = R.drawable.ic_apps_black_30dp_bt;
            AppGlobals.sortIconRes = R.drawable.ic_sort_40dp_bt;
            AppGlobals.deleteIconRes = R.drawable.ic_delete_black_30dp_bt;
            AppGlobals.settingsIconRes = R.drawable.ic_settings_black_30dp_bt;
            AppGlobals.bigViewIconRes = R.drawable.ic_view_big_black_30dp_bt;
            AppGlobals.smallViewIconRes = R.drawable.ic_view_small_black_30dp_bt;

            AppGlobals.uncheckedIconRes = R.drawable.ic_check_box_outline_40dp_bt;
            AppGlobals.checkBoxIconRes = R.drawable.ic_check_box_40dp_bt;

        }
    }

    /**
     * Resets all four sort labels to the card color, then marks the saved option; the sort
     * TextViews must already be assigned by showSortingDialog.
     */
    public void updateSortTabHighlight() {
        sortAscText.setBackgroundColor(AppGlobals.cardColor);
        sortDescText.setBackgroundColor(AppGlobals.cardColor);
        sortAToZText.setBackgroundColor(AppGlobals.cardColor);
        sortZToAText.setBackgroundColor(AppGlobals.cardColor);

        // Default "2" highlights the second date option when nothing was saved; a value outside 1
        // to 4 leaves none marked.
        int sortingPref = Integer.parseInt(prefs.getString("sorting_pref", "2"));
        logDebug("----->sortingPref" + sortingPref);
        if (sortingPref == 1) {
            sortAscText.setBackgroundResource(R.drawable.option_rectangle);
        } else if (sortingPref == 2) {
            sortDescText.setBackgroundResource(R.drawable.option_rectangle);
        } else if (sortingPref == 3) {
            sortAToZText.setBackgroundResource(R.drawable.option_rectangle);
        } else if (sortingPref == 4) {
            sortZToAText.setBackgroundResource(R.drawable.option_rectangle);
        }
    }

    /**
     * Writes the preference at once with commit, then moves the highlight to match it.
     */
    public void saveSortingPref(String str1, String str2) {
        prefsEditor.putString(str1, str2);
        prefsEditor.commit();
        updateSortTabHighlight();
    }

    // states: five ':'-separated flags, 1 = filled star
    public void setRatingStars(String states) {
        // "1:1:1:0:0" fills the first three stars and empties the last two; the string needs five
        // numeric fields, or this throws.
        String[] starStates = states.split(":");
        int emptyStar = AppGlobals.starBorderIconRes;
        int filledStar = AppGlobals.starFilledIconRes;
        if (Integer.parseInt(starStates[0]) == 1) {
            ratingStar1.setImageResource(filledStar);
        } else {
            ratingStar1.setImageResource(emptyStar);
        }
        if (Integer.parseInt(starStates[1]) == 1) {
            ratingStar2.setImageResource(filledStar);
        } else {
            ratingStar2.setImageResource(emptyStar);
        }
        if (Integer.parseInt(starStates[2]) == 1) {
            ratingStar3.setImageResource(filledStar);
        } else {
            ratingStar3.setImageResource(emptyStar);
        }
        if (Integer.parseInt(starStates[3]) == 1) {
            ratingStar4.setImageResource(filledStar);
        } else {
            ratingStar4.setImageResource(emptyStar);
        }
        if (Integer.parseInt(starStates[4]) == 1) {
            ratingStar5.setImageResource(filledStar);
        } else {
            ratingStar5.setImageResource(emptyStar);
        }
    }

    /**
     * Creates the download folder, then its media and temp subfolders, and stores the two
     * subfolder paths in AppGlobals.
     */
    public void createStorageDirs() {

        String storageRoot = Environment.getExternalStorageDirectory().toString();
        File downloadFolder = new File(storageRoot, AppGlobals.downloadFolderName);
        if (!downloadFolder.exists()) {
            // mkdir creates one level only, so the download folder must exist before the
            // subfolders can be made; failures are only logged.
            if (downloadFolder.mkdir()) {
                //directory is created;
            } else {
                logDebug(">>> Failed to create directory <<<");
            }
        }

        /////////////////// MEDIA ////////////////////////////////

        String downloadFolderPath = storageRoot + "/" + AppGlobals.downloadFolderName;
        File mediaDirectory = new File(downloadFolderPath, AppGlobals.mediaFolderName);

        // The trailing '/' lets callers append a file name directly, as the share code does with
        // mediaPath + name.
        AppGlobals.mediaPath = mediaDirectory.getPath() + "/";
        if (!mediaDirectory.exists()) {
            if (mediaDirectory.mkdir()) {
                //directory is created;
            } else {
                logDebug(">>> Failed to create directory <<<");
            }
        }
        /////////////////// TEMP ////////////////////////////////

        File tempDirectory = new File(downloadFolderPath, AppGlobals.tempFolderName);

        AppGlobals.tempPath = tempDirectory.getPath() + "/";
        if (!tempDirectory.exists()) {
            if (tempDirectory.mkdir()) {
                //directory is created;
            } else {
                logDebug(">>> Failed to create directory <<<");
            }
        }
    }

    /**
     * Turns off future rating popups, then opens this app's page in the store app for storeType,
     * falling back to the web page from getStoreInfo when no store app handles the link.
     */
    public void openRatingStore(Context c) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        // show_pop_up_flag 0 stops runStartupChecks from scheduling the popup again.
        editor.putString("show_pop_up_flag", "0");
        editor.putString("show_popup_interval_flag", "0");

        editor.commit();

        if (storeType.equals("google")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setPackage("com.android.vending");
                i.setData(Uri.parse("market://details?id=" + getStoreInfo(3, c)));
                c.startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreInfo(1, c)));
                c.startActivity(i);
            }
        } else if (storeType.equals("samsung")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + getStoreInfo(3, c)));
                c.startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreInfo(1, c)));
                c.startActivity(i);
            }

        } else if (storeType.equals("amazon")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getStoreInfo(3, c)));
                c.startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreInfo(1, c)));
                c.startActivity(i);
            }
        } else {

            // Other store types go straight to the web URL; for an unknown type that URL is null.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreInfo(1, c))));
        }
    }

    /**
     * Returns the feedback mail body: blank lines, a ruled box for the user's text, then a FAQ
     * pointer.
     */
    public String buildFeedbackBody(Context c) {
        String tempBody = "\n\n\n\n--------------------------------------------------------\n" +
                "Please write your feedback here...\n";
        tempBody = tempBody + "--------------------------------------------------------\n\n\n";
        tempBody = tempBody + "FAQs:-" +
                "\nwww.myvendor.example/FaceDownloader.html" +
                "\n\n\n";

        return tempBody;
    }

    /**
     * Shows a short toast from any thread by posting it to the main thread.
     */
    public void showToastOnUi(final String message, final Context context) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads EXTRA_TEXT first and the intent's data URI only when there is no text, returning the
     * Facebook link found or null.
     */
    public String extractSharedUrl() {
        String sharedUrl = null;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A non-String EXTRA_TEXT value would throw ClassCastException at this cast.
                sharedUrl = (String) extras.get(Intent.EXTRA_TEXT);
                if (sharedUrl == null) {
                    Uri data = getIntent().getData();
                    if (data != null) {
                        sharedUrl = data.toString();
                        sharedUrl = extractFacebookUrl(sharedUrl);
                    }
                } else {
                    sharedUrl = extractFacebookUrl(sharedUrl);
                }
            }
        }
        // Clearing the intent means the same share is not processed again at the next focus gain;
        // getIntent then returns null, which the check above handles.
        setIntent(null);
        return sharedUrl;
    }

    /**
     * Applies pendingThemeCode when the countdown ends, unless the activity is finishing; ticks
     * are ignored.
     */
    public class ThemeDelayTimer extends CountDownTimer {
        public ThemeDelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!isFinishing()) {
                applyTheme(pendingThemeCode);
                // Cleared after applying, so a later OK with no new choice does nothing.
                pendingThemeCode = null;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * After the delay, shows the thank-you message twice, closes the rating dialog and opens the
     * store page with the saved rating context.
     */
    public class RatingStoreTimer extends CountDownTimer {
        public RatingStoreTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Toast.makeText(ratingContext,
                    ratingContext.getResources().getString(R.string.sameRatingStars) + "  :-) :-) :-) ",
                    Toast.LENGTH_LONG).show();
            Toast.makeText(ratingContext,
                    ratingContext.getResources().getString(R.string.sameRatingStars) + "  :-) :-) :-) ",
                    Toast.LENGTH_LONG).show();
            ratingDialog.dismiss();
            openRatingStore(ratingContext);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Shows the rating dialog when the delay set in runStartupChecks (4000 ms) ends; ticks are
     * ignored.
     */
    public class RatingPopupTimer extends CountDownTimer {
        public RatingPopupTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showRatingDialog(MainActivity.this, appContext);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    // The other files read AppGlobals' static members through this name.
    static AppGlobals appGlobals;

    /**
     * Static holder shared by the app's classes for theme colors and icons, key views,
     * preferences, paths and selection state; most values are set by this activity's onCreate,
     * setColorsForTheme, setIconsForTheme and createStorageDirs.
     */
    public static class AppGlobals {
        /**
         * List entries; the options menu reads the file names of an entry between "##" and "###",
         * separated by '{'.
         */
        public static String[] itemList;
        public static int bigViewIconRes;
        public static Bitmap placeholderBitmap;
        /**
         * Folder under external storage that createStorageDirs creates; the media and temp folders
         * go inside it.
         */
        public static String downloadFolderName = "FaceGetPost";
        public static int smallViewIconRes;
        public static String baseUrl;
        public static String mediaFolderName = "Media";
        public static int uncheckedIconRes;
        public static int pendingCode;
        public static String tempFolderName = "tmp";
        public static int checkBoxIconRes;
        public static int starBorderIconRes;
        /**
         * Media folder path ending in '/', set by createStorageDirs and null before it runs.
         */
        public static String mediaPath;
        public static int navItemTint;
        public static int starFilledIconRes;
        /**
         * Temp folder path ending in '/', set by createStorageDirs.
         */
        public static String tempPath;
        public static int subtitleColor;
        public static int checkFilledIcon;
        public static Map<String, Bitmap> thumbnailCache;
        public static int backgroundColor;
        public static int checkOutlineIcon;
        public static Map<String, Bitmap> pendingThumbnails;
        public static int textBackgroundRes;
        public static TextView percentageText;
        public static int[] selectedPositions;
        public static int hintTextColor;
        public static ProgressBar downloadProgressBar;
        public static Drawable overflowIcon;
        public static int rippleRes;
        public static int pendingCounter;
        public static String[] fileNames;
        public static int flatRippleRes;
        public static int loadingIconRes;
        public static int listMode;
        public static int backButtonRes;
        public static int grayTextColor;
        public static SpannableString[] styledItems;
        public static int mutedTextColor;
        public static int navSurfaceColor;
        public static long[] itemIds;
        public static int secondaryTextColor;
        public static WebView webView;
        public static String[] downloadNames;
        public static int dividerColor;
        public static int downloadState;
        public static Vibrator vibrator;
        public static int titleTextColor;
        public static String pendingPostUrl;
        /**
         * 1 while list items are being selected: Search then shares, Sorting deletes, Select
         * toggles select-all, and back leaves the mode.
         */
        public static int deleteMode;
        public static int navBorderColor;
        public static int listMenuRes;
        /**
         * 1 after select-all, 0 after clearing; onCreate resets it to 0.
         */
        public static int selectAllState;
        public static int dimColor;
        public static int switchColor;
        /**
         * List layout 0 or 1, mirrored in narrow_or_wide_view_pref and toggled by the Select item.
         */
        public static int listLayoutMode;
        public static int backArrowRes;
        public static ScrollView scrollView;
        public static Dialog loadingDialog;
        public static int dividerRes;
        public static View emptyStateView;
        public static TabLayout tabLayout;
        public static int ovalRes;
        public static Button actionButton;
        public static Context appContext;
        public static int themeAccentColor;
        public static int panelBackgroundColor;
        public static Activity activity;
        public static ListView listView;
        public static int cardBackgroundColor;
        public static GridView recentGridView;
        public static TextView panelDescription;
        public static int phoneModelRes;
        public static ProfileAdapter adapter;
        public static TextView statusText;
        public static int downloadCount;
        public static String[] pendingNames;
        public static TextView panelProfileName;
        public static ImageView panelProfileIcon;
        public static int launchFlag;
        public static Map<String, Bitmap> thumbnailCacheMap;
        public static ImageView playIcon;
        public static Button bottomButton;
        public static String lastTheme;
        public static EditText searchEditText;
        public static ImageView panelThumbnail;
        public static int toolbarTextColor;
        /**
         * Current theme code as a string; onCreate and applyTheme set it to "1" (light) or "3"
         * (dark).
         */
        public static String selectedThemeCode;
        public static Button sharedButton;
        public static LinearLayout headerLayout;
        public static int instaIconWhite;
        public static String latestEntry;
        public static LinearLayout linearBlock;
        public static Button cancelDownloadButton;
        public static int toolbarStyleRes;
        public static String fallbackText;
        public static RelativeLayout emptyStateLayout;
        public static RelativeLayout horizontalProgressBlock;
        /**
         * 1 when the running package name did not match the expected one.
         */
        public static int invalidPackageFlag;
        public static RelativeLayout progressLayout;
        public static VideoListAdapter sortAdapter;
        /**
         * 0 lets updateAdCounter advance the launch counter; it sets 1 and onCreate clears it
         * again afterwards.
         */
        public static int adsCheckedFlag;
        public static int downloadStartedFlag;
        public static int bannerColorCode;
        public static int iconTintColor;
        public static int navHeaderColor;
        public static int navBackgroundColor;
        /**
         * '*'-terminated Facebook links from share or clipboard, or null; set and cleared in
         * onWindowFocusChanged.
         */
        public static String thirdPartyRequest;
        public static String[] pendingStrings;
        /**
         * Vibrate preference; "2" turns off the guarded tap vibrations.
         */
        public static String vibrateSetting;
        public static LinearLayout panelLayout;
        public static long[] pendingDurations;
        public static int firstInstallFlag;
        public static View progressView;
        public static String[] extraNames;
        public static int listOrGridPref;
        public static String[] sortNames;
        public static int pendingIndex;
        public static DrawerLayout drawerLayout;
        /**
         * Card background color of the current theme, used by the dialogs here.
         */
        public static int cardColor;
        public static long pendingDelay;
        public static ActionBarDrawerToggle drawerToggle;
        public static int textColor;
        public static Handler mainHandler;
        public static MenuItem sortingMenuItem;
        public static int accentColorLight;
        public static TextView panelDuration;
        public static MenuItem selectMenuItem;
        public static int accentTextColor;
        public static ProgressBar progressBarSmall;
        public static MenuItem searchMenuItem;
        public static int statusBarColor;
        public static MediaGalleryHelper helperRef;
        public static int settingsFlag;
        public static int navTextColor;
        public static EditText searchField;
        public static boolean navigationListenerSet;
        public static int headerTextColor;
        public static ProgressBar progressBar;
        public static SharedPreferences prefsRef;
        public static int headerSubTextColor;
        public static TextView progressText;
        public static SharedPreferences.Editor prefsEditorRef;
        public static int toolbarBgColor;
        public static ImageView panelDurationLoader;
        /**
         * Selected tab, 0 for the URL tab and 1 for the list tab, updated by the tab listener.
         */
        public static int tabPositionRef;
        public static int menuStyleRes;
        public static LinearLayout footerLayout;
        public static ListView panelListView;
        public static int instaIconRes;
        public static ImageView postThumbnail;
        public static GridView archiveGridView;
        public static int shareIconRes;
        public static ImageView postProfileIcon;
        /**
         * Selected item positions, built by updateSelection during select-all and emptied when it
         * is cleared.
         */
        public static ArrayList<Integer> selectedItems;
        public static int appsIconRes;
        public static TextView postProfileName;
        /**
         * Indexes into itemList for the selected entries; the share and delete actions read it,
         * and null or empty means nothing is selected.
         */
        public static int[] selectedIndexes;
        public static int sortIconRes;
        public static TextView postDescription;
        public static MediaListAdapter fileAdapter;
        public static int deleteIconRes;
        public static String extraPath;
        /**
         * Number of list items; select-all adds positions 0 to itemCount - 1.
         */
        public static int itemCount;
        public static int settingsIconRes;
        public static WebView hiddenWebView;
    }
}
