/*
 * Runs the app's settings screen, with a vibration toggle, a language picker, a reset, rate, share
 * and developer-page actions, and a back button. onCreate applies the saved language, inflates the
 * layout and stores this activity as the dialog, preferences and locale context. It then attaches
 * one shared click listener to every button, colours the views from MainActivity.appGlobals and
 * restores the checkbox from preferences. The listener switches on the view id, and each branch
 * reads or writes the default SharedPreferences keys "vibrator_on_off" and "manualLangSelection"
 * or opens a dialog or intent. setupButtons must run before restoreVibratorState, and the context
 * fields must be set before any click.
 */
package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import java.io.File;
import java.util.Locale;

public class FancySettings extends Activity {

    /**
     * Assigned in setupButtons and read by restoreVibratorState and the click listener, so it is
     * null until setupButtons has run.
     */
    CheckBox vibratorCheckbox;
    /**
     * Obtained in onCreate and used for the 80 ms click feedback.
     */
    Vibrator vibrator;
    /**
     * Kept as a field so the confirm listener inside showLanguageDialog can find the radio group
     * after the dialog is built.
     */
    Dialog languageDialog;
    Context prefsContext;
    ImageButton languageButton, resetButton, coolAppsButton, shareButton, rateButton, vibratorButton, backButton;
    MainActivity mainActivity;


    /**
     * Set to this activity in onCreate; the dialogs read resources and the window service through
     * it.
     */
    private Context dialogContext;

    /**
     * Its Resources get their locale overwritten when a language is confirmed.
     */
    private Context localeContext;
    /**
     * openDeveloperPage compares this value to choose which store page to open.
     */
    String storeName = "google";
    /**
     * Written as a side effect of getStoreUrl and read by shareApp, so getStoreUrl must be called
     * before these are used.
     */
    static String storeLink, appLabel;
    /**
     * Holds the language code read from preferences when the picker opens; the confirm handler
     * compares the new code against it to decide whether to show the restart notice.
     */
    int selectedLanguage = 0;

    /**
     * On KitKat and later this calls clearApplicationUserData, which erases the app's own data as
     * clearing it in system settings does. Older versions run the shell command "pm clear" for
     * this package. Any exception is printed and swallowed, so the caller gets no signal of
     * failure.
     */
    private void clearAppData() {
        try {
            // clearing app data
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                // Fallback path for versions before KitKat, where the platform call does not
                // exist.
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // mode 1 returns the store link, mode 2 the package name
    public static String getStoreUrl(int modeOfContent, Context context) {
        // Looks up this app's own package info; a NameNotFoundException is caught and ignored.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The label is used only by the store format that builds its path from the name rather
        // than the package id.
        String appLabelSrc = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        String appPackageName = packageInfo.packageName;
        String appStoreLink = null;

        // storeType is read from a newly constructed instance, so the value is whatever that
        // constructor or field initialiser sets, not state from a running activity.
        MainActivity mainActivity = new MainActivity();

        // Chooses the link format for the store type. If no branch matches, the static storeLink
        // keeps whatever it held before. For the label-based format, a label "My App" becomes
        // "My_App" in the path.
        if (mainActivity.storeType.equals("google")) {
            storeLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
        } else if (mainActivity.storeType.equals("slideme")) {
            storeLink = "http://slideme.org/app/" + appPackageName;
        } else if (mainActivity.storeType.equals("amazon")) {
            storeLink = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
        } else if (mainActivity.storeType.equals("opera")) {
            storeLink = "http://apps.opera.com/cs_us/" + appLabelSrc.replaceAll(" ", "_") + ".html";
        } else if (mainActivity.storeType.equals("samsung")) {
            storeLink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackageName;
        }

        // Stored statically so shareApp can build its message from it.
        appLabel = appLabelSrc;

        // Any mode other than 1 or 2 returns null, but the static storeLink and appLabel are still
        // updated.
        if (modeOfContent == 1)
            appStoreLink = storeLink;
        else if (modeOfContent == 2)
            appStoreLink = appPackageName;

        return appStoreLink;
    }

    /**
     * Single-button dialog showing a header and a message, coloured from the shared appGlobals.
     */
    public void showMessageDialog(Context context, String FAQheader, String condition, int btnFlag) {

        final Context sContext = context;

        final Dialog dialog = new Dialog(sContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.single_btn_dlg);

        // The dialog width is the screen width minus a 25 dp margin converted to pixels. For
        // example, at density 2.0 the margin is 50 px, so a 1080 px screen gives a 1030 px dialog.
        int dpWidth = 25;
        final float scale1 = context.getResources().getDisplayMetrics().density;
        int mWidth1 = (int) (dpWidth * scale1);

        Display mDisplay1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.copyFrom(dialog.getWindow().getAttributes());
        lp1.width = mDisplay1.getWidth() - mWidth1;

        dialog.getWindow().setAttributes(lp1);

        final Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);

        final TextView headerText = (TextView) dialog.findViewById(R.id.faq);

        final TextView inf = (TextView) dialog.findViewById(R.id.msg);

        headerText.setText(FAQheader);
        inf.setText(condition);

        final RelativeLayout contactLayout = (RelativeLayout) dialog.findViewById(R.id.contact);
        contactLayout.setBackgroundColor(MainActivity.appGlobals.cardColor);

        headerText.setTextColor(MainActivity.appGlobals.textColor);
        inf.setTextColor(MainActivity.appGlobals.textColor);

        cancelButton.setTextColor(MainActivity.appGlobals.accentTextColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is built on the passed context, but this activity's isFinishing is checked
        // before showing it, so nothing is shown while the activity is closing.
        if (!isFinishing())
            dialog.show();

    }

    /**
     * Asks for confirmation before a reset. The OK button deletes the download folder under the
     * external storage root and then clears all app data; Cancel only dismisses the dialog.
     */
    public void showYesNoDialog(Context context) {

        final Context sContext = context;

        final Dialog dialog = new Dialog(sContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.yes_no_dlg);

        // The margin here is 90 dp, for example 270 px at density 3.0, which makes this dialog
        // narrower than the single-button one.
        int dpWidth = 90;
        final float scale1 = context.getResources().getDisplayMetrics().density;
        int mWidth1 = (int) (dpWidth * scale1);

        Display mDisplay1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.copyFrom(dialog.getWindow().getAttributes());
        lp1.width = mDisplay1.getWidth() - mWidth1;

        dialog.getWindow().setAttributes(lp1);
        // A transparent window background lets the layout's own card colour show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final RelativeLayout contactLayout = (RelativeLayout) dialog.findViewById(R.id.contact);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        final Button okButton = (Button) dialog.findViewById(R.id.okbtn);

        final TextView headerText = (TextView) dialog.findViewById(R.id.faq);

        // Reads the string through dialogContext, so this must not run before onCreate has set
        // that field.
        headerText.setText(dialogContext.getResources().getString(R.string.defaultText));

        contactLayout.setBackgroundColor(MainActivity.appGlobals.cardColor);

        headerText.setTextColor(MainActivity.appGlobals.textColor);

        cancelButton.setTextColor(MainActivity.appGlobals.accentTextColor);
        okButton.setTextColor(MainActivity.appGlobals.accentTextColor);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The download folder sits outside the app's private storage, so it is deleted by
                // hand before the data wipe. The wipe then handles only the app's own data.
                File dir = new File(Environment.getExternalStorageDirectory().toString(), MainActivity.appGlobals.downloadFolderName);
                deleteRecursively(dir);

                clearAppData();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Opens the language picker with the stored choice preselected. The button with id canbtn is
     * the one that saves the selection, updates the resource locale and closes the dialog.
     */
    public void showLanguageDialog() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor edt = prefs.edit();

        languageDialog = new Dialog(this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.language_dialog);


        String manualLangSelectionStr = null;
        // The code is stored as a string, and "100" (also the default) stands for the
        // system-default preset; codes 0 to 4 are the explicit languages.
        manualLangSelectionStr = prefs.getString("manualLangSelection", "100");
        selectedLanguage = Integer.parseInt(manualLangSelectionStr);


        RadioButton l100 = (RadioButton) languageDialog.findViewById(R.id.lang100);
        RadioButton l0 = (RadioButton) languageDialog.findViewById(R.id.lang0);
        RadioButton l1 = (RadioButton) languageDialog.findViewById(R.id.lang1);
        RadioButton l2 = (RadioButton) languageDialog.findViewById(R.id.lang2);
        RadioButton l3 = (RadioButton) languageDialog.findViewById(R.id.lang3);
        RadioButton l4 = (RadioButton) languageDialog.findViewById(R.id.lang4);

        // A stored value outside 100 and 0 to 4 leaves no radio button checked.
        if (selectedLanguage == 100) {
            l100.setChecked(true);
        } else if (selectedLanguage == 0) {
            l0.setChecked(true);
        } else if (selectedLanguage == 1) {
            l1.setChecked(true);
        } else if (selectedLanguage == 2) {
            l2.setChecked(true);
        } else if (selectedLanguage == 3) {
            l3.setChecked(true);
        } else if (selectedLanguage == 4) {
            l4.setChecked(true);
        }

        final Button cancelButton = (Button) languageDialog.findViewById(R.id.canbtn);

        // The width subtracts 70 raw pixels, not dp, so the margin looks smaller on denser
        // screens.
        Display mDisplay = ((WindowManager) dialogContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(languageDialog.getWindow().getAttributes());
        lp.width = mDisplay.getWidth() - 70;

        languageDialog.getWindow().setAttributes(lp);

        final LinearLayout linLayout = (LinearLayout) languageDialog.findViewById(R.id.features);

        final TextView faq = (TextView) languageDialog.findViewById(R.id.info);

        linLayout.setBackgroundColor(MainActivity.appGlobals.cardColor);
        faq.setTextColor(MainActivity.appGlobals.accentTextColor);

        cancelButton.setTextColor(MainActivity.appGlobals.textColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Vibrates on confirm without checking the vibration setting, unlike the main
                // click listener.
                vibrator.vibrate(80);

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FancySettings.this);
                SharedPreferences.Editor edt = prefs.edit();

                // If no radio button is checked, none of the branches below writes, and the
                // previously stored code stays in place.
                RadioGroup rgp = (RadioGroup) languageDialog.findViewById(R.id.radioSex);
                int selectedRadioButtonId = rgp.getCheckedRadioButtonId();

                if (selectedRadioButtonId == R.id.lang100) {
                    edt.putString("manualLangSelection", "100");
                } else if (selectedRadioButtonId == R.id.lang0) {
                    edt.putString("manualLangSelection", "0");
                } else if (selectedRadioButtonId == R.id.lang1) {
                    edt.putString("manualLangSelection", "1");
                } else if (selectedRadioButtonId == R.id.lang2) {
                    edt.putString("manualLangSelection", "2");
                } else if (selectedRadioButtonId == R.id.lang3) {
                    edt.putString("manualLangSelection", "3");
                } else if (selectedRadioButtonId == R.id.lang4) {
                    edt.putString("manualLangSelection", "4");
                }

                // commit writes synchronously, so the getString just below sees the value just
                // stored.
                edt.commit();

                String newPreset = null;

                int language = Integer.parseInt(prefs.getString("manualLangSelection", "100"));

                // Maps the code to a locale tag. For example, code 3 gives "pt", and code 100
                // passes the literal "default" to Locale.
                if (language == 100) {
                    newPreset = ("default");
                } else if (language == 0) {
                    newPreset = ("en");
                } else if (language == 1) {
                    newPreset = ("es");
                } else if (language == 2) {
                    newPreset = ("id");
                } else if (language == 3) {
                    newPreset = ("pt");
                } else if (language == 4) {
                    newPreset = ("ru");
                }

                if (newPreset != null) {
                    // updateConfiguration changes only these Resources. Views that are already
                    // inflated keep their text, which is why a restart notice is shown.
                    Resources res = localeContext.getResources();

                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.locale = new Locale(newPreset);
                    res.updateConfiguration(conf, dm);
                    // The notice appears only when the code differs from the one read at opening.
                    // For example, opening with 1 and confirming 3 shows it, while confirming 1
                    // again does not.
                    if (language != selectedLanguage)
                        showMessageDialog(dialogContext, getResources().getString(R.string.langChanged), getResources().getString(R.string.restartApp), 0);
                }

                languageDialog.dismiss();
            }
        });

        languageDialog.show();
    }


    /**
     * Asks NetworkChecker for its network type and, when that is 0, falls back to the active
     * network type. A final 0 makes openDeveloperPage do nothing.
     */
    public int getPlatformCode(Context context) {
        int plaform = 0;
        NetworkChecker networkchecker = new NetworkChecker(context);
        int type = networkchecker.getNetworkType();
        if (type != 0) {
            plaform = type;
        } else {
            plaform = networkchecker.getActiveNetworkType();
        }


        return plaform;
    }

    public void shareApp(Context context, Activity activity, int appNumber) {
        int modeOfContent = 1;
        // Called only for its side effect of filling the static storeLink and appLabel; the
        // returned link is discarded.
        getStoreUrl(modeOfContent, context);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Any nonzero appNumber restricts the send intent to one fixed messaging-app package,
        // while 0, as passed by the click listener, lets the chooser list every app that accepts
        // text.
        if (appNumber != 0)
            sendIntent.setPackage("com.whatsapp");
        sendIntent.setType("text/plain");
        String txtMsg = null;
        // appNumber 3 sends a generic promotional text without the store link; every other value
        // sends the app label followed by storeLink.
        if (appNumber != 3)
            txtMsg = "*" + appLabel + " (Store Link)*" + "\n" + "\n" + "Best Video/Image Downloader App for Facebook. Download Now \uD83D\uDC47\uD83C\uDFFB !!!" + "\n" + "\n" + storeLink + "\n";
        else
            txtMsg = "*Best Free Android Apps*" + "\n" + "\n" + "!!! \uD83D\uDC47\uD83C\uDFFB Visit Now \uD83D\uDC47\uD83C\uDFFB !!!" + "\n" + "\n" + "www.sample-apps.example" + "\n";
        sendIntent.putExtra(Intent.EXTRA_TEXT, txtMsg);
        String appName = "\"" + context.getResources().getString(R.string.app_name) + "\"";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Video/Image Downloader App for Facebook" + "   " + appName);
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory. For dir/a/b.txt, the
     * order is b.txt, then a, then dir. A plain file or unlistable directory has null children and
     * is deleted directly. Return values from delete are ignored, so a path that is missing or
     * cannot be deleted is passed over silently.
     */
    void deleteRecursively(File dir) {
        File[] children = dir.isDirectory() ? dir.listFiles() : null;
        if (children != null) {
            for (File file1 : children)
                deleteRecursively(file1);
        }
        dir.delete();
    }

    /**
     * Colours the title bar, section headers, divider bars and item labels from appGlobals and
     * swaps the back-arrow image.
     */
    public void applyTheme(int preApply) {

        final LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.SettingsLayout);
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        final TextView msetting2 = (TextView) findViewById(R.id.settings2);


        final TextView msetting3 = (TextView) findViewById(R.id.settings3);
        final TextView msetting4 = (TextView) findViewById(R.id.settings4);
        final TextView msetting15 = (TextView) findViewById(R.id.settings15);
        final TextView msetting16 = (TextView) findViewById(R.id.settings16);
        final TextView msetting17 = (TextView) findViewById(R.id.settings17);

        final TextView settingsTitle = (TextView) findViewById(R.id.settingsTitle);
        final TextView settingsCategory1 = (TextView) findViewById(R.id.settingsCategory1);

        final TextView settingsCategory3 = (TextView) findViewById(R.id.settingsCategory3);

        final View mbar1 = (View) findViewById(R.id.settingsCategory1bar);

        final View mbar2 = (View) findViewById(R.id.settings2bar);


        final View mbar3 = (View) findViewById(R.id.settings3bar);
        final View mbar4 = (View) findViewById(R.id.settings4bar);
        final View mbar5 = (View) findViewById(R.id.settingsCategory3bar);
        final View mbar6 = (View) findViewById(R.id.settings15bar);
        final View mbar7 = (View) findViewById(R.id.settings16bar);
        final View mbar8 = (View) findViewById(R.id.settings17bar);

        final View topbar = (View) findViewById(R.id.topbar);
        // selectedThemeCode is stored as a string and parsed here. Only theme 1 makes the top bar
        // visible, and other themes keep the layout's own visibility.
        if (Integer.parseInt(MainActivity.appGlobals.selectedThemeCode) == 1) {
            topbar.setVisibility(View.VISIBLE);
        }
        final ImageView mview = (ImageView) findViewById(R.id.goback);

        mbar1.setBackgroundColor(MainActivity.appGlobals.navTextColor);

        mbar2.setBackgroundColor(MainActivity.appGlobals.navTextColor);

        mbar3.setBackgroundColor(MainActivity.appGlobals.navTextColor);
        mbar4.setBackgroundColor(MainActivity.appGlobals.navTextColor);
        mbar5.setBackgroundColor(MainActivity.appGlobals.navTextColor);
        mbar6.setBackgroundColor(MainActivity.appGlobals.navTextColor);
        mbar7.setBackgroundColor(MainActivity.appGlobals.navTextColor);
        mbar8.setBackgroundColor(MainActivity.appGlobals.navTextColor);

        settingsLayout.setBackgroundColor(MainActivity.appGlobals.cardBackgroundColor);
        settingsCategory1.setTextColor(MainActivity.appGlobals.accentTextColor);
        settingsCategory3.setTextColor(MainActivity.appGlobals.accentTextColor);
        msetting2.setTextColor(MainActivity.appGlobals.navItemTint);
        msetting3.setTextColor(MainActivity.appGlobals.navItemTint);
        msetting4.setTextColor(MainActivity.appGlobals.navItemTint);
        msetting15.setTextColor(MainActivity.appGlobals.navItemTint);
        msetting16.setTextColor(MainActivity.appGlobals.navItemTint);
        msetting17.setTextColor(MainActivity.appGlobals.navItemTint);
        mview.setImageResource(MainActivity.appGlobals.backArrowRes);
        settingsTitle.setTextColor(MainActivity.appGlobals.navItemTint);
        relativeLayout.setBackgroundColor(MainActivity.appGlobals.toolbarBgColor);

        // On Lollipop and later, clearing the translucent flag and adding
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed before setStatusBarColor has any
        // visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(MainActivity.appGlobals.statusBarColor);
        }

    }

    /**
     * Finds the checkbox and the seven image buttons and gives every button the same listener,
     * which tells them apart by view id. The checkbox is tinted with the accent colour so it
     * matches the theme.
     */
    public void setupButtons() {
        vibratorCheckbox = (CheckBox) findViewById(R.id.vibratorCheckbox);
        ColorStateList colorStateList = ColorStateList.valueOf(MainActivity.appGlobals.accentTextColor);
        CompoundButtonCompat.setButtonTintList(vibratorCheckbox, colorStateList);

        vibratorButton = (ImageButton) findViewById(R.id.settings2Btn);
        vibratorButton.setOnClickListener(settingsClickListener);
        languageButton = (ImageButton) findViewById(R.id.settings3Btn);
        languageButton.setOnClickListener(settingsClickListener);
        resetButton = (ImageButton) findViewById(R.id.settings4Btn);
        resetButton.setOnClickListener(settingsClickListener);
        coolAppsButton = (ImageButton) findViewById(R.id.settings15Btn);
        coolAppsButton.setOnClickListener(settingsClickListener);
        shareButton = (ImageButton) findViewById(R.id.settings16Btn);
        shareButton.setOnClickListener(settingsClickListener);
        rateButton = (ImageButton) findViewById(R.id.settings17Btn);
        rateButton.setOnClickListener(settingsClickListener);
        backButton = (ImageButton) findViewById(R.id.settingsBackBtn);
        backButton.setOnClickListener(settingsClickListener);
    }

    /**
     * A stored "1" checks the box and "2" unchecks it, while any other number leaves the box in
     * its layout state.
     */
    public void restoreVibratorState () {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edt = prefs.edit();
        if (Integer.valueOf(prefs.getString("vibrator_on_off", "NULL")) == 1) {
            vibratorCheckbox.setChecked(true);
        } else if (Integer.valueOf(prefs.getString("vibrator_on_off", "NULL")) == 2) {
            vibratorCheckbox.setChecked(false);
        }
    }

    /**
     * Does nothing when getPlatformCode returns 0. Otherwise it tries the store's own app first
     * and falls back to a browser URL on ActivityNotFoundException. The samsung name, like any
     * name with no branch, opens nothing.
     */
    public void openDeveloperPage(Context context){
        int currentVersion = getPlatformCode(context);
        if (currentVersion != 0) {
            if (storeName.equals("google")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Restricting the intent to the store app's package makes it fail with
                    // ActivityNotFoundException when that app is absent, which triggers the web
                    // fallback.
                    intent.setPackage("com.android.vending");
                    String uri = "market://search?q=pub:"+"Sample Apps Inc.";
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);

                } catch (ActivityNotFoundException anfe2) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/developer?id="
                                    +"Sample Apps Inc.")));
                }
            } else if (storeName.equals("samsung")) {
                // nothing is opened for this store
            } else if (storeName.equals("amazon")) {
                try {
                    // getStoreUrl with mode 2 returns this app's package name, which is appended
                    // to the store's app scheme and, in the fallback, to its web address.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getStoreUrl(2, context))));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getStoreUrl(2, context))));
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so that strings inflated from the layout
        // use the chosen locale.
        MediaGalleryHelper MGH = new MediaGalleryHelper(this, this);
        MGH.applyLanguage(this, this);
        setContentView(R.layout.fancy_settings);

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        Context context = this.getApplicationContext();

        // All three context fields point at this activity, which is what the dialogs and the click
        // listener rely on.
        dialogContext = this;

        prefsContext = this;

        localeContext = this;
        // Must come before restoreVibratorState, which dereferences the checkbox assigned here.
        setupButtons();


        applyTheme(0);

        // This instance is only the receiver for showRatingDialog in the click listener.
        mainActivity = new MainActivity();

        // Writing the XML defaults before any read gives the keys below, and vibrator_on_off,
        // their declared default values instead of the fallback strings.
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Copies several stored preference strings into appGlobals fields for code that reads them
        // from there.
        MainActivity.appGlobals.fallbackText = prefs.getString("notiShort_on_off", "NULL");
        restoreVibratorState();
        MainActivity.appGlobals.lastTheme = prefs.getString("versionDetection_Pref", "default");
        MainActivity.appGlobals.extraPath = prefs.getString("VoiceNoteSpecifiedLevel_Pref", "default");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * A single listener shared by every settings button; it reads preferences through
     * prefsContext, which onCreate sets before any click can happen.
     */
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prefsContext);
            final SharedPreferences.Editor edt = prefs.edit();
            switch (v.getId()) {
                case R.id.settings2Btn:
                    // Flips the stored value between "1" (on) and "2" (off) and mirrors it into
                    // appGlobals.vibrateSetting. If the stored value is neither, vibrateSetting
                    // keeps its earlier value and that value is written back.
                    if (Integer.valueOf(prefs.getString("vibrator_on_off", "NULL")) == 1) {
                        vibratorCheckbox.setChecked(false);
                        MainActivity.appGlobals.vibrateSetting = "2";
                    } else if (Integer.valueOf(prefs.getString("vibrator_on_off", "NULL")) == 2) {
                        vibratorCheckbox.setChecked(true);
                        MainActivity.appGlobals.vibrateSetting = "1";
                    }
                    edt.putString("vibrator_on_off", MainActivity.appGlobals.vibrateSetting);
                    edt.commit();

                    break;

                case R.id.settings3Btn:

                    // Each action button's background is cleared to transparent before its action
                    // runs.
                    languageButton.setBackgroundResource(android.R.color.transparent);
                    showLanguageDialog();

                    break;

                case R.id.settings4Btn:
                    resetButton.setBackgroundResource(android.R.color.transparent);
                    showYesNoDialog(dialogContext);
                    break;

                case R.id.settings15Btn:
                    coolAppsButton.setBackgroundResource(android.R.color.transparent);
                    mainActivity.showRatingDialog(FancySettings.this, dialogContext);
                    break;

                case R.id.settings16Btn:
                    shareButton.setBackgroundResource(android.R.color.transparent);
                    shareApp(dialogContext, FancySettings.this, 0);
                    break;

                case R.id.settings17Btn:
                    rateButton.setBackgroundResource(android.R.color.transparent);
                    openDeveloperPage(dialogContext);
                    break;

                case R.id.settingsBackBtn:
                    finish();
                    break;

                default:
                    break;
            }
            // Feedback follows every click, including the back button. Turning vibration off sets
            // "2" first, so that click is silent, while turning it on vibrates at once.
            if (!MainActivity.appGlobals.vibrateSetting.equals("2"))
                vibrator.vibrate(80);
        }
    };
}
