/*
 * Manages the downloaded-media gallery of an Android activity. Media records live in the shared
 * preference media_data, each record ended by "!@#@". Fields inside a record are marked by "$$",
 * "#", "##", "###", "####" and "****" and cut out by marker position. Loading runs in two
 * background passes: records first, then thumbnails into bitmap caches. Each pass posts adapter
 * refreshes back to the UI thread, and the same records feed a recent-names grid sorted by picture
 * time. The popup menu, selection mode and delete dialog all edit media_data and the files under
 * mediaPath and tempPath, then reload. Nearly all state is read from and written to the static
 * appGlobals imported from MainActivity.
 */
package roid.inpause.facebook_video_download;

import static roid.inpause.facebook_video_download.MainActivity.appGlobals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance is bound to one activity and context, while most of the data it works on is kept
 * in appGlobals rather than in its own fields.
 */
public class MediaGalleryHelper {
	Context context;
	Activity activity;
	/**
	 * Full path of the first file of the record whose menu was opened last; the Facebook and
	 * Instagram share actions read it at click time, so opening another menu first changes what
	 * they share.
	 */
	String currentMediaName;
	/**
	 * Position inside appGlobals.selectedIndexes found by the last successful findSelectedIndex;
	 * toggleSelection passes it to updateSelection as the list position to remove.
	 */
	int selectedIndex;
	Dialog statusDialog, appsDialog;
	RelativeLayout statusLayout, appsLayout;
	/**
	 * sortKeyMap is rebuilt by each size or time sort in sortMediaList, lastModifiedMap by each
	 * sortRecentByDate; both map a key to one entry or to a chain of entries sharing that key.
	 */
	Map<Long, String> sortKeyMap = null, lastModifiedMap = null;
	Bitmap placeholderBitmap = null;
	/**
	 * Prompt kind read by DelayedStatusTimer when it finishes, not when it starts;
	 * showReminderIfDue sets it to 1, 3 or 2 just before starting a timer.
	 */
	int pendingPromptType = 0;
	
	public MediaGalleryHelper(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * mediaInfo is one stored record, and its fields are cut out by marker positions, so every
	 * marker from "$$" through "***" must be present for the substring calls to succeed.
	 */
	public void showMediaMenu(View v, final String mediaInfo) {
		PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, appGlobals.menuStyleRes), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(appGlobals.listMenuRes, popup.getMenu());

		// A PopupMenu hides item icons by default; this reaches its private mPopup helper by
		// reflection and calls setForceShowIcon(true). Any failure only prints the trace, and the
		// menu still opens, just without icons.
		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		popup.show();
		// Fields are found by the first occurrence of each marker: the link lies between "$$" and
		// the first "#", the file list between "##" and "###". Because "#" also begins "##" and
		// "###", the markers must keep their order inside a record.
		String packageName = mediaInfo.substring(mediaInfo.indexOf("$$") + 2, mediaInfo.indexOf("#"));
		String videoLink = mediaInfo.substring(mediaInfo.indexOf("####") + 4, mediaInfo.indexOf("***"));
		String appName = mediaInfo.substring(mediaInfo.indexOf("#") + 1, mediaInfo.indexOf("##"));
		final String fileName1 = mediaInfo.substring(mediaInfo.indexOf("##") + 2, mediaInfo.indexOf("###"));
		// Only the first name of the "{"-separated file list is kept here; the single-file share
		// actions use it, while the share-all action rebuilds the full list from fileName1.
		currentMediaName = fileName1.split("\\{")[0];
		currentMediaName = appGlobals.mediaPath + currentMediaName;
		log("raw:-"+mediaInfo);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.menu_item1:
							// Opens the record's link inside the Facebook app's web modal; if that
							// package cannot handle it, the same URI is launched without a package
							// so the system picks any handler.
							Uri uri = Uri.parse("fb://facewebmodal/f?href=" + mediaInfo.substring(mediaInfo.indexOf("$$") + 2, mediaInfo.indexOf("#")));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setPackage("com.facebook.katana");
							try {
								activity.startActivity(intent);
							} catch (Exception e) {
								log("Opening exception......" + e);
								activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
							return true;
						case R.id.menu_item2:
							shareToFacebook(currentMediaName, 1);
							return true;
						case R.id.menu_item3:
							shareToInstagram(currentMediaName, 1);
							return true;
						case R.id.menu_item4:
							// Builds a ";"-terminated path list: a file list "a{b" becomes
							// mediaPath+"a;"+mediaPath+"b;", which shareFiles splits back,
							// dropping the trailing empty piece.
							String fileName2 = "";
							String[] mediaNames = fileName1.split("\\{");
							for (int i2 = 0; i2 < mediaNames.length; i2++) {
								fileName2 += appGlobals.mediaPath + mediaNames[i2] + ";";
							}
							shareFiles(fileName2);
							return true;
						case R.id.menu_item5:
							// The suffix makes the text match the stored record with its
							// separator, so deleteMedia removes that separator too, and "%%%%%" is
							// the item delimiter that showDeleteConfirm splits on. Passing 1 keeps
							// selection mode as it is and only refreshes the list.
							showDeleteConfirm(activity, mediaInfo + "!@#@%%%%%", 1);
							return true;
						default:
							return false;
					}
				}
			});
	}

	/**
	 * Vibrates for 80 ms unless the vibration preference is "2"; toggleSelection repeats the same
	 * check inline.
	 */
	public void vibrateIfEnabled() {
		if (!appGlobals.vibrateSetting.equals("2")) {
			appGlobals.vibrator.vibrate(80L);
		}
	}
	
	/**
	 * Returns 1 when every file of the record exists under mediaPath, and 0 at the first missing
	 * one after a long toast naming it. It allocates itemIds and sortNames with one slot per file
	 * and fills duration data only for paths containing ".mp4"; other slots keep 0 and null.
	 * downloadNames receives the bare names without the path.
	 */
	public int checkMediaFiles(String mediaInfo) {
		String fileName1 = mediaInfo.substring(mediaInfo.indexOf("##") + 2, mediaInfo.indexOf("###"));
		String[] files = fileName1.split("\\{");
		appGlobals.itemIds = new long[files.length];
		appGlobals.sortNames = new String[files.length];
		int flag = 0;
		for (int i = 0; i < files.length; i++) {
			files[i] = appGlobals.mediaPath + files[i];
			if (!new File(files[i]).exists()) {
				Toast.makeText(context, "Media File " + files[i] + " not available...", Toast.LENGTH_LONG).show();
				// Stopping here leaves the later slots of itemIds and sortNames at their defaults,
				// so the returned 0 is the signal that the arrays are incomplete.
				flag = 0;
				break;
			}
			if (files[i].contains(".mp4")) {
				readVideoDuration(files[i], i);
			}
			flag = 1;
		}
		appGlobals.downloadNames = fileName1.split("\\{");
		return flag;
	}

	@SuppressLint("NewApi")
	public void readVideoDuration(String fileName, int position) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(context, Uri.fromFile(new File(fileName)));
			String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			appGlobals.itemIds[position] = Long.parseLong(duration);
		} catch (Exception e) {
		}
		// Release runs whether or not the read succeeded. A failed read leaves the slot at its
		// earlier value, which is 0 for arrays fresh from checkMediaFiles and formats as "00:00".
		try { metaRetriever.release(); } catch (IOException e) { }
		long mTime = appGlobals.itemIds[position] / 1000L;
		long mHours = mTime / 3600;
		mTime = mTime - mHours * 3600;
		long mMinutes = mTime / 60;
		mTime = mTime - mMinutes * 60;
		long mSeconds = mTime;
		String text = null;
		if (mHours == 0) {
			text = String.format("%02d", mMinutes) + ":" + String.format("%02d", mSeconds);
		} else {
			text = String.format("%02d", mHours) + ":" + String.format("%02d", mMinutes) + ":" + String.format("%02d", mSeconds);
		}
		appGlobals.sortNames[position] = text;
	}

	/**
	 * fileName holds paths separated and ended by ";". Each path becomes a FileProvider content
	 * URI under the authority packageName + ".provider", or a plain file URI if the provider
	 * refuses the path. The read-grant flag lets the receiving app open the content URIs, and any
	 * failure while building or launching is only logged.
	 */
	public void shareFiles(String fileName) {
		try {
			String[] files = fileName.split(";");
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_SUBJECT, "\"" + context.getResources().getString(R.string.app_name) + "\" sent app attachments");
			ArrayList<Uri> uris = new ArrayList<Uri>();
			String mPackageName = context.getPackageName();
			for (String file : files) {
				File fileReference = new File(file);
				Uri uri;
				try {
					uri = FileProvider.getUriForFile(context,
										 mPackageName + ".provider",
										 fileReference);
				} catch (Exception e) {
					uri = Uri.fromFile(fileReference);
				}
				uris.add(uri);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			activity.startActivity(Intent.createChooser(intent, "Share via"));
		} catch (Exception e) {
			log("shareFiles Exception...");
		}
	}

	/**
	 * Takes either a full stored record ending in "!@#@", as sent from the delete dialog, or a
	 * bare "{"-separated file list. For a record it deletes every media file and the temp file
	 * named between "****" and "!@#@". It also deletes the shared name picture when no remaining
	 * record uses that name. Paths that no longer exist are skipped.
	 */
	public void deleteMediaFiles(String item) {
		log("raw--->" + item);
		String[] fileNames;
		if (item.indexOf("!@#@") != -1) {
			String fileName1 = item.substring(item.indexOf("##") + 2, item.indexOf("###"));
			String[] files = fileName1.split("\\{");
			String appName = item.substring(item.indexOf("###") + 3, item.indexOf("####"));
			String thumbName = appName.replaceAll(" ", "_") + ".jpg";
			boolean expFile = true;
			// This runs after deleteMedia has already removed the record from "media_data", so a
			// match means another remaining record still uses this app name. The shared
			// "<appName with spaces as _>.jpg" picture is then kept, and the array gets one slot less.
			if (appGlobals.prefsRef.getString("media_data", "").contains(appName)) {
				expFile = false;
				fileNames = new String[files.length + 1];
			} else {
				expFile = true;
				fileNames = new String[files.length + 2];
			}
			int offset = 0;
			// The text between "****" and the appended "!@#@" names the record's own temp file.
			String thumbFile = item.substring(item.indexOf("****") + 4, item.indexOf("!@#@"));
			// After this loop, offset equals files.length, the first free slot after the media
			// paths; the temp file goes there and the optional name picture into the next slot,
			// matching the array sizes chosen above.
			for (offset = 0; offset < files.length; offset++) {
				fileNames[offset] = appGlobals.mediaPath + files[offset];
			}
			fileNames[offset] = appGlobals.tempPath + thumbFile;
			if (expFile == true) {
				fileNames[++offset] = appGlobals.tempPath + thumbName;
			}
		} else {
			fileNames = (appGlobals.mediaPath + item).split("\\{");
		}
		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(fileNames[i]);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Reorders the given names in place, newest first, and returns the same array. Each name is
	 * timed by its picture file tempPath + name with spaces as "_" + ".jpg". A missing picture
	 * gives time 0, so it sorts last.
	 */
	public String[] sortRecentByDate(String[] files) {
		if (lastModifiedMap != null) {
			lastModifiedMap.clear();
		}
		Long[] sortKeyArray = new Long[files.length];
		lastModifiedMap = new HashMap<Long, String>();
		for (int i = 0; i < files.length; i++) {
			String filePath = appGlobals.tempPath + files[i].replaceAll(" ", "_") + ".jpg";
			File newFile = new File(filePath);
			long key = newFile.lastModified();
			String temp = lastModifiedMap.get(key);
			// Equal times are chained newest-added first: names A then B at one time leave "B|A"
			// in the map, so the loop below gives B to the first of the two slots and A to the
			// second.
			lastModifiedMap.put(key, temp == null ? files[i] : files[i] + "|" + temp);
			sortKeyArray[i] = key;
		}
		Arrays.sort(sortKeyArray, Collections.reverseOrder());
		for (int i = 0; i < files.length; i++) {
			// Names with equal times are chained with "|", which no name holds; each slot takes
			// the next name of the chain.
			String[] chain = lastModifiedMap.get(sortKeyArray[i]).split("\\|", 2);
			files[i] = chain[0];
			if (chain.length > 1) lastModifiedMap.put(sortKeyArray[i], chain[1]);
		}
		return files;
	}

	/**
	 * Returns up to eight distinct names in the order they first appear in media_data, each
	 * followed by "|"; records named X, Y, X give "X|Y|". Every stored record must contain the
	 * "###" and "####" markers.
	 */
	public String getRecentNames() {
		SharedPreferences prefsRef = appGlobals.prefsRef;
		String fileNames = "";
		String mediaData = prefsRef.getString("media_data", "");
		log(">>>" + mediaData);
		// saveMediaList ends every record with "!@#@", and split drops the trailing empty piece,
		// so no blank record is produced.
		String[] mediaDataArr = mediaData.split("!@#@");
		String fileNames1 = "";
		String[] mediaItems = mediaDataArr;
		for (int i = 0; i < mediaItems.length; i++) {
			String item = mediaItems[i];
			String name = item.substring(item.indexOf("###") + 3, item.indexOf("####"));
			fileNames1 += name + "|";
		}
		String[] name1 = fileNames1.split("\\|");
		// LinkedHashSet removes repeated names while keeping first-seen order, which the
		// eight-name cap below then cuts.
		LinkedHashSet<String> lhSet = new LinkedHashSet<String>(Arrays.asList(name1));
		Iterator<String> e = lhSet.iterator();
		int count = 0;
		while (e.hasNext()) {
			if (count >= 8) {
				break;
			}
			fileNames += e.next() + "|";
			count++;
		}
		return fileNames;
	}

	/**
	 * value picks the first message: 1, 2 or 3 select status0_1, status0_2 or status0_3. value 2
	 * also switches the third line to status2_2. value is passed on to shareApp when
	 * the dialog is closed.
	 */
	public void showStatusDialog(final Context context, final Activity activity, final int value) {
		// The dialog and its layout are kept in fields so the close handlers below can animate
		// them away.
		statusDialog = new Dialog((Activity)activity);
		statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		statusDialog.setContentView(R.layout.set_status);
		Button saveBtn = (Button) statusDialog.findViewById(R.id.savebtn);
		String	message1 = null, message2 = null, message3 = null, message4 = null, message5 = null;
		// Dialog width is the screen width less 40 dp: at density 3 on a 1080-pixel-wide screen,
		// 40 dp is 120 px and the dialog is 960 px wide.
		float scale = context.getResources().getDisplayMetrics().density;
		int dpWidthInPx = 40;
		int dialogWidth = (int) (dpWidthInPx * scale);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
		params.copyFrom(statusDialog.getWindow().getAttributes());
		params.width = display.getWidth() - dialogWidth;
		statusDialog.getWindow().setAttributes(params);
		statusLayout = (RelativeLayout) statusDialog.findViewById(R.id.howLayout);
		TextView titleTxt1 = (TextView) statusDialog.findViewById(R.id.how1);
		TextView txt0 = (TextView) statusDialog.findViewById(R.id.howText0);
		TextView txt1 = (TextView) statusDialog.findViewById(R.id.howText1);
		TextView txt2 = (TextView) statusDialog.findViewById(R.id.howText2);
		TextView txt3 = (TextView) statusDialog.findViewById(R.id.howText3);
		TextView text1Count = (TextView) statusDialog.findViewById(R.id.howCount1);
		TextView text2Count = (TextView) statusDialog.findViewById(R.id.howCount2);
		TextView scText3 = (TextView) statusDialog.findViewById(R.id.howCount3);
		TextView tvYoutube = (TextView) statusDialog.findViewById(R.id.howToSetStatus);
		text1Count.setBackgroundResource(appGlobals.ovalRes);
		text2Count.setBackgroundResource(appGlobals.ovalRes);
		scText3.setBackgroundResource(appGlobals.ovalRes);
		Button helpBtn = (Button) statusDialog.findViewById(R.id.cancelbtn);
		helpBtn.setTextColor(appGlobals.accentTextColor);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_slow_y);
		helpBtn.startAnimation(anim);
		statusLayout.setBackgroundColor(appGlobals.cardColor);
		titleTxt1.setTextColor(appGlobals.accentTextColor);
		txt0.setTextColor(appGlobals.textColor);
		txt1.setTextColor(appGlobals.textColor);
		txt2.setTextColor(appGlobals.textColor);
		txt3.setTextColor(appGlobals.textColor);
		tvYoutube.setTextColor(appGlobals.switchColor);
		statusDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		statusLayout = (RelativeLayout) statusDialog.findViewById(R.id.howLayout);
		anim = AnimationUtils.loadAnimation(context, R.anim.come_down_show);
		statusLayout.startAnimation(anim);
		// With outside touches ignored and every key consumed below, the button and the back key
		// are the only ways to close the dialog.
		statusDialog.setCanceledOnTouchOutside(false);
		// value must be 1, 2 or 3, because message1 is only assigned for those and is used right
		// after.
		if (value == 1) {
			message1 = appGlobals.activity.getResources().getString(R.string.status0_1);
		} else if (value == 2) {
			message1 = appGlobals.activity.getResources().getString(R.string.status0_2);
		} else if (value == 3) {
			message1 = appGlobals.activity.getResources().getString(R.string.status0_3);
		}
		// Message texts mark bold parts with "{" and "}", which are stripped before display. Spans
		// for the second pair use stripped positions: its "{" moves back by the two braces before
		// it and its "}" by three. For "ab{cd}ef{gh}i", lastIndexOf gives 8 and 11, so the span
		// runs from 6 to 8 in "abcdefghi", which is "gh".
		int i1 = message1.indexOf("{");
		int i2 = message1.indexOf("}");
		int i12 = message1.lastIndexOf("{") - 2;
		int i22 = message1.lastIndexOf("}") - 3;
		message1 = message1.replace("{", "").replace("}", "");
		SpannableString spanMessage = new SpannableString(message1);
		if (i1!=-1 && i2!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanMessage.setSpan(new ForegroundColorSpan(appGlobals.accentTextColor), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanMessage.setSpan(new ForegroundColorSpan(appGlobals.accentTextColor), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt0.setText(spanMessage);
		// The second line has only its first braced part bolded, without the accent colour.
		message2 = appGlobals.activity.getResources().getString(R.string.status1);
		i1 = message2.indexOf("{");
		i2 = message2.indexOf("}");
		message2 = message2.replace("{", "").replace("}", "");
		spanMessage = new SpannableString(message2);
		if (i1!=-1 && i2!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt1.setText(spanMessage);
		// The third line differs only for prompt type 2.
		if (value == 2) {
			message3 = appGlobals.activity.getResources().getString(R.string.status2_2);
		} else {
			message3 = appGlobals.activity.getResources().getString(R.string.status2_1);
		}
		i1 = message3.indexOf("{");
		i2 = message3.indexOf("}");
		message3 = message3.replace("{", "").replace("}", "");
		spanMessage = new SpannableString(message3);
		if (i1!=-1 && i2!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt2.setText(spanMessage);
		message4 = appGlobals.activity.getResources().getString(R.string.status3);
		i1 = message4.indexOf("{");
		i2 = message4.indexOf("}");
		i12 = message4.lastIndexOf("{") - 2;
		i22 = message4.lastIndexOf("}") - 3;
		message4 = message4.replace("{", "").replace("}", "");
		spanMessage = new SpannableString(message4);
		if (i1!=-1 && i2!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt3.setText(spanMessage);
		// The video line is underlined whole; a touch tints it and a click clears the tint and
		// opens the video.
		message5 = appGlobals.activity.getResources().getString(R.string.status4);
		spanMessage = new SpannableString(message5);
		spanMessage.setSpan(new UnderlineSpan(), 0, message5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvYoutube.setText(spanMessage);

		// Closing runs the dismiss animation and then passes value on to shareApp, so each way of
		// closing leads to the share step.
		helpBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity activityObj = new MainActivity();
					activityObj.animateDialogDismiss(statusDialog, context, statusLayout, null, 1);
					FancySettings settingsObj = new FancySettings();
					settingsObj.shareApp(MediaGalleryHelper.this.context, activity, value);
				}
			});
		// Back on key-down closes the same way as the button. Returning true for every key
		// consumes them all, so the dialog's own back handling never runs.
		statusDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							MainActivity activityObj = new MainActivity();
							activityObj.animateDialogDismiss(statusDialog, context, statusLayout, null, 1);
							FancySettings settingsObj = new FancySettings();
							settingsObj.shareApp(MediaGalleryHelper.this.context, activity, value);
						}
					}
					return true;
				}
			});
		tvYoutube.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tvYoutube.setBackgroundColor(Color.parseColor("#00000000"));
					openYoutube("vnd.youtube:A92WBpWAo0C", "https://www.youtube.com/watch?v=JNO2SqPiTlY");
				}
			});
		// Returning false lets the click listener still receive the touch after the tint is
		// applied.
		tvYoutube.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						tvYoutube.setBackgroundColor(Color.parseColor("#778080FF"));
					}
					return false;
				}
			});
		// Showing is skipped for a finishing activity, and any exception from show is only logged.
		try {
			if (!activity.isFinishing()) {
				statusDialog.show();
			} else {
				log("No Activity...-2");
			}
		} catch (Exception e) {
			log("Exception >>>?");
		}	
	}

	/**
	 * Writes every entry of itemList, each followed by "!@#@", as the whole media_data value,
	 * replacing what was stored; commit writes synchronously.
	 */
	public void saveMediaList() {
		String mediaList = "";
		for (int i = 0; i < appGlobals.itemList.length; i++) {
			mediaList += appGlobals.itemList[i] + "!@#@";
		}
		appGlobals.prefsEditorRef.putString("media_data", mediaList);
		appGlobals.prefsEditorRef.commit();
	}

	/**
	 * Runs on a background thread from loadMediaAsync. For each entry it fills two caches:
	 * thumbnailCache, keyed by the field between "#" and "##", and pendingThumbnails, keyed by the
	 * name field with spaces as "_". A list refresh is posted to the UI thread after each entry,
	 * so thumbnails appear one by one.
	 */
	public void loadThumbnails() {
		String fileName, appName, thumbType;
		String[] files;
		Bitmap bmp = null;
		String item, thumbFile, formattedName;
		// Read again here because the crop below depends on it: mode 0 squares the media
		// thumbnails, while other modes keep their shape.
		appGlobals.listLayoutMode = Integer.parseInt(appGlobals.prefsRef.getString("narrow_or_wide_view_pref", "0"));
		if (appGlobals.itemCount != 0) {
			if (appGlobals.thumbnailCache == null) {
				appGlobals.thumbnailCache = new HashMap<String, Bitmap>();
			}
			if (appGlobals.pendingThumbnails == null) {
				appGlobals.pendingThumbnails = new HashMap<String, Bitmap>();
			}
			if (!activity.isFinishing())
			{
				for (int i = 0; i < appGlobals.itemList.length; i++)
				{
					item = appGlobals.itemList[i];
					thumbFile = item.substring(item.indexOf("#") + 1, item.indexOf("##"));
					appName = item.substring(item.indexOf("###") + 3, item.indexOf("####"));
					thumbType = item.substring(item.indexOf("****") + 4, item.length());
					// A missing file is stored as null, and get also returns null for it, so such
					// entries are retried on every pass until the file appears.
					if (appGlobals.thumbnailCache.get(thumbFile) == null)
					{
						fileName = item.substring(item.indexOf("##") + 2, item.indexOf("###"));
						// For any type but "Default" the thumbnail is tempPath + field +
						// "_thumb.jpg"; "Default" decodes the first media file of the entry
						// itself.
						if (!thumbType.equals("Default"))
						{
							fileName = appGlobals.tempPath + thumbFile + "_thumb.jpg";
							if (!new File(fileName).exists())
							{
								bmp = null;
							}
							else
							{
								bmp = decodeThumbnail(fileName);
								if (bmp != null)
								{
									if (appGlobals.listLayoutMode == 0)
									{
										bmp = cropToSquare(bmp);
									}
								}
							}
						}
						else
						{
							files = fileName.split("\\{");
							fileName = appGlobals.mediaPath + files[0];
							if (!new File(fileName).exists())
							{
								bmp = null;
							}
							else
							{
								bmp = decodeThumbnail(fileName);
								if (bmp != null)
								{
									if (appGlobals.listLayoutMode == 0)
									{
										bmp = cropToSquare(bmp);
									}
								}
							}
						}
						appGlobals.thumbnailCache.put(thumbFile, bmp);
					}
					// The name picture is always cropped square, whatever the layout mode.
					formattedName = appName.replaceAll(" ", "_");
					if (appGlobals.pendingThumbnails.get(formattedName) == null) {
						fileName = appGlobals.tempPath + formattedName + ".jpg";
						if (new File(fileName).exists())
						{
							bmp = decodeThumbnail(fileName);
							if (bmp != null) {
								bmp = cropToSquare(bmp);
							}
						} else {
							bmp = null;
						}
						appGlobals.pendingThumbnails.put(formattedName, bmp);
					}
					activity.runOnUiThread(new Runnable() {
							public void run() {
								appGlobals.fileAdapter.notifyDataSetChanged();
							}
						});
				}
			}
		}
	}
	
	public void loadRecentThumbnails() {
		// Runs in the background from showRecentLayout. Pictures keyed by name with "_" for spaces
		// are decoded from tempPath once and stored even when null, so missing ones are looked up
		// again on the next call.
		if (appGlobals.thumbnailCacheMap == null) {
			appGlobals.thumbnailCacheMap = new HashMap<String, Bitmap>();
		}
		if (!activity.isFinishing()) 
		{
			for (int i = 0; i < appGlobals.fileNames.length; i++)
			{
				String fileName = appGlobals.fileNames[i].replaceAll(" ", "_");
				if (appGlobals.thumbnailCacheMap.get(fileName) == null)
				{
					Bitmap bitmap = null;
					String filePath = appGlobals.tempPath + fileName + ".jpg";
					if (new File(filePath).exists())
					{
						bitmap = decodeThumbnail(filePath);
						// Cropping depends on appGlobals.placeholderBitmap being set, not on this
						// class's own field of the same name.
						if (appGlobals.placeholderBitmap != null)
						{	
							bitmap = cropToSquare(bitmap);
						}
					}
					appGlobals.thumbnailCacheMap.put(fileName, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
						public void run() {
							appGlobals.adapter.notifyDataSetChanged();
						}
					});
			}
		}
	}
	
	/**
	 * isChecked 0 appends value; 1 removes the element at position index, since an int argument
	 * selects ArrayList.remove(int) rather than removal by value. Other values leave the list
	 * unchanged. selectedIndexes is then rebuilt as a copy in the same order, so positions found
	 * in it are also positions in the list.
	 */
	public void updateSelection(ArrayList<Integer> list, int value, int index, int isChecked) {
		if (isChecked == 0) {
			list.add(value);
		} else if (isChecked == 1) {
			list.remove(index);
		}
		appGlobals.selectedIndexes = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			appGlobals.selectedIndexes[i] = list.get(i);
		}
	}
	
	/**
	 * true enters selection mode: the menu icons switch to share, delete and unchecked, the drawer
	 * is locked shut, and the toolbar shows an up arrow whose click leaves the mode. false
	 * restores the normal icons, title and drawer. Both reset the selection and refresh the list.
	 */
	public void setActionMode(boolean isSelected) {
		if (isSelected) {
			appGlobals.searchMenuItem.setIcon(appGlobals.shareIconRes);
			appGlobals.sortingMenuItem.setIcon(appGlobals.deleteIconRes);
			appGlobals.selectMenuItem.setIcon(appGlobals.uncheckedIconRes);
			appGlobals.deleteMode = 1;
			resetSelection();
			appGlobals.fileAdapter.notifyDataSetChanged();
			appGlobals.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			appGlobals.drawerToggle.setDrawerIndicatorEnabled(false);
			((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The flag keeps the navigation listener from being set again on each entry into the
			// mode; leaving the mode clears both the listener and the flag.
			if (!appGlobals.navigationListenerSet) {
				appGlobals.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setActionMode(false);
						}
					});
				appGlobals.navigationListenerSet = true;
			}
			((AppCompatActivity) activity).getSupportActionBar().setSubtitle(null);
		} else {
			appGlobals.searchMenuItem.setIcon(appGlobals.instaIconRes);
			appGlobals.sortingMenuItem.setIcon(appGlobals.sortIconRes);
			appGlobals.selectMenuItem.setIcon(appGlobals.bigViewIconRes);
			appGlobals.deleteMode = 0;
			resetSelection();
			appGlobals.fileAdapter.notifyDataSetChanged();
			updateTitleStyle();
			appGlobals.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			appGlobals.drawerToggle.setDrawerIndicatorEnabled(true);
			appGlobals.drawerToggle.setToolbarNavigationClickListener(null);
			appGlobals.navigationListenerSet = false;
		}
	}
	
	public void resetSelection() {
		appGlobals.selectedItems = new ArrayList<Integer>();
		appGlobals.selectedIndexes = null;
	}
	
	/**
	 * Height is 156 dp for fewer than five names and 230 dp otherwise; at density 2.0 that is 312
	 * or 460 pixels.
	 */
	public void setRecentLayoutHeight(RelativeLayout layout) {
		ViewGroup.LayoutParams layoutParam = layout.getLayoutParams();
		int heightInDp = (appGlobals.fileNames.length < 5) ? 156 : 230; // dp value
		int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, activity.getResources().getDisplayMetrics());
		layoutParam.height = heightInPixels;
		layout.setLayoutParams(layoutParam);
	}
	
	/**
	 * Swaps the gallery for the empty-state view and wires its buttons. sharedButton brings the
	 * gallery back, and the view's noMediaBtn opens the Facebook app or its store page.
	 * settingsFlag is 1 while the empty view shows and 0 after sharedButton is pressed, and flag 1
	 * also animates sharedButton.
	 */
	public void showNoMediaView(Context context, int flag) {
		appGlobals.settingsFlag = 1;
		appGlobals.sharedButton.setVisibility(View.GONE);
		appGlobals.scrollView.setVisibility(View.GONE);
		appGlobals.emptyStateView.setVisibility(View.VISIBLE);
		log("Came here-1..........");
		appGlobals.sharedButton.setBackgroundColor(appGlobals.accentColorLight);
		appGlobals.sharedButton.setVisibility(View.VISIBLE);
		if (flag == 1) {
			Animation combineAnim = AnimationUtils.loadAnimation(this.context, R.anim.come_up_disappear2);
			appGlobals.sharedButton.startAnimation(combineAnim);
		}
		setupHowToLayout(appGlobals.emptyStateView);
		appGlobals.sharedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appGlobals.settingsFlag = 0;
					appGlobals.scrollView.setVisibility(View.VISIBLE);
					appGlobals.emptyStateView.setVisibility(View.GONE);
				}
			});
		appGlobals.bottomButton = (Button) appGlobals.emptyStateView.findViewById(R.id.noMediaBtn);
		appGlobals.bottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Clicked here...");
					openFacebook(MediaGalleryHelper.this.context, activity);
				}
			});
		appGlobals.bottomButton.setBackgroundColor(appGlobals.accentColorLight);
		appGlobals.bottomButton.setTextColor(appGlobals.navBackgroundColor);
		appGlobals.bottomButton.setCompoundDrawablesWithIntrinsicBounds(appGlobals.instaIconWhite, 0, 0, 0);
	}

	/**
	 * Waits for the given time, then opens the status dialog with whatever pendingPromptType holds
	 * at that moment; ticks do nothing. Its callbacks are delivered on the looper of the thread
	 * that created it.
	 */
	public class DelayedStatusTimer extends CountDownTimer {

		public DelayedStatusTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			showStatusDialog(context, activity, pendingPromptType);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * Reads media_data, drops records whose files are gone (saving the pruned text), and splits
	 * the rest into itemList. When nothing remains, itemCount is 0 and itemList keeps its previous
	 * array.
	 */
	public void loadMediaData() {
		String mediaData = appGlobals.prefsRef.getString("media_data", "");
		mediaData = removeMissingMedia(mediaData);
		if (mediaData.length() != 0) {
			appGlobals.itemList = mediaData.split("!@#@");
			appGlobals.itemCount = appGlobals.itemList.length;
		} else {
			appGlobals.itemCount = 0;
		}
	}
	
	/**
	 * Removes each record, with its separator, that names any file missing from mediaPath, then
	 * stores the result back. Removal works by text replacement, so identical duplicate records
	 * are removed together. Empty input is returned as it is, without a write.
	 */
	public String removeMissingMedia(String mediaList) {
		if (mediaList.length() != 0) {
			String[] mediaItems = mediaList.split("!@#@");
			for (int i = 0; i < mediaItems.length; i++) {
				String mediaFileNames = mediaItems[i].substring(mediaItems[i].indexOf("##") + 2, mediaItems[i].indexOf("###"));
				String[] files = mediaFileNames.split("\\{");
				for (int j = 0; j < files.length; j++) {
					files[j] = appGlobals.mediaPath + files[j];
					if (!new File(files[j]).exists()) {
						mediaList = mediaList.replace(mediaItems[i] + "!@#@", "");
						break;
					}
				}
			}
			appGlobals.prefsEditorRef.putString("media_data", mediaList);
			appGlobals.prefsEditorRef.commit();
		}
		return mediaList;
	}
	
	@SuppressLint("NewApi")
	public void showRecentLayout(int operationType, RelativeLayout recentLayout, final View root, final Activity activity) {
		log("recentLayout:-"+recentLayout+", root:-"+root);
		setupRecentLayout(recentLayout, root);
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				loadRecentThumbnails();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!activity.isFinishing()) {
					appGlobals.adapter.notifyDataSetChanged();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			t.execute((Void[]) null);
		}
	}
	
	/**
	 * Names come from getRecentNames, reordered by sortRecentByDate, and are kept in
	 * appGlobals.fileNames, which the adapter, the height rule and the click handler all read.
	 */
	public void setupRecentLayout(RelativeLayout layout, View rootView) {
		layout.setVisibility(View.VISIBLE);
		appGlobals.recentGridView = (GridView) rootView.findViewById(R.id.recentGrid);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Four columns on screens up to 1800 pixels wide, five beyond. Each column is its share of
		// the width less 10 dp: 1080 px at density 3 gives 270 - 30 = 240 px.
		int columnCount = (width <= 1800) ? 4 : 5;
		appGlobals.recentGridView.setNumColumns(columnCount);
		final float scale = context.getResources().getDisplayMetrics().density;
		int colWidth = (int)(width/columnCount) - (int)(10 * scale);
		appGlobals.recentGridView.setColumnWidth(colWidth);
		String fileNames = getRecentNames();
		String[] fileNameArr = fileNames.split("\\|");
		// sorts fileNameArr in place
		sortRecentByDate(fileNameArr);
		appGlobals.fileNames = fileNameArr;
		setRecentLayoutHeight(layout);
		appGlobals.adapter = new ProfileAdapter((Activity)activity, R.layout.recentitem_grid, R.drawable.ic_launcher);
		appGlobals.recentGridView.setAdapter(appGlobals.adapter);
		appGlobals.adapter.notifyDataSetChanged();
		appGlobals.recentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressLint("ResourceAsColor")
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Maps the clicked name back to the first stored record with that name and
					// reduces its link to a page link, then opens that in the Facebook app,
					// falling back to any handler. With no matching record the null link makes
					// getProfileLink return its default.
					String mediaLink = findMediaLink(appGlobals.fileNames[pos]);
					log(">>>" + mediaLink);
					String profileLink = getProfileLink(mediaLink);
					log(">>>" + profileLink);
					Uri uri = Uri.parse("fb://facewebmodal/f?href=" + profileLink);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage("com.facebook.katana");
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
			});
	}
	
	/**
	 * Creates a new list adapter on each call, using galleryitem for mode 0 and galleryitem_big
	 * for mode 1, and attaches it to listView; for other modes the previous fileAdapter stays. The
	 * stored list-or-grid preference is read but then set to 1, and the grid view is hidden.
	 */
	public void setupGallery(Context context, Activity activity) {
		appGlobals.listOrGridPref = Integer.parseInt(appGlobals.prefsRef.getString("list_or_grid_pref", "2"));
		appGlobals.listOrGridPref = 1;
		appGlobals.listView.setVisibility(View.VISIBLE);
		appGlobals.archiveGridView.setVisibility(View.GONE);
		MediaListAdapter adapterObj = null;
		appGlobals.listLayoutMode = Integer.parseInt(appGlobals.prefsRef.getString("narrow_or_wide_view_pref", "0"));
		if (appGlobals.listLayoutMode == 0) {
			adapterObj = new MediaListAdapter(context, activity, R.layout.galleryitem, R.drawable.ic_launcher);
			appGlobals.fileAdapter = adapterObj;
		} else if (appGlobals.listLayoutMode == 1) {
			adapterObj = new MediaListAdapter(context, activity, R.layout.galleryitem_big, R.drawable.ic_launcher);
			appGlobals.fileAdapter = adapterObj;
		}
		appGlobals.listView.setAdapter(appGlobals.fileAdapter);
		appGlobals.fileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows titleText in the action bar at 90% size, in the theme text colour and a sans-serif
	 * face.
	 */
	public void setTitleText(String titleText) {
		SpannableString ss = new SpannableString(titleText);
		ss.setSpan(new RelativeSizeSpan(0.9f), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(appGlobals.textColor), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TypefaceSpan("sans-serif"), 0, ss.length(), 0);
		((AppCompatActivity) activity).getSupportActionBar().setTitle(ss);
	}
	
	/**
	 * Shows at most one prompt per call, and each only once: type 1 after more than 20 days, type
	 * 3 after 40, type 2 after 70, each needing the earlier ones done. The flags are saved before
	 * the 3-second timer fires, so a prompt lost to a closing activity is not offered again.
	 * Nothing runs unless com.whatsapp is installed, getUsageCount is non-zero and storage write
	 * permission is granted (0 is PERMISSION_GRANTED).
	 */
	public void showReminderIfDue(Context context, Activity activity) {
		if (isPackageInstalled("com.whatsapp") && getUsageCount(context) != 0
				&& androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			java.util.Date d1 = null;
			java.util.Date d2 = null;
			try {
				String installDate = appGlobals.prefsRef.getString("install_date", "nodate");
				// The first call that passes the checks records today as the start date, so the
				// day count begins then.
				if (installDate.equals("nodate")) {
					installDate = sdf.format(Calendar.getInstance().getTime());
					appGlobals.prefsEditorRef.putString("install_date", installDate);
					appGlobals.prefsEditorRef.commit();
				}
				d1 = sdf.parse(installDate);
				// Today is formatted and parsed back so both dates fall at midnight and the
				// difference is whole days: 21 days is 1814400000 ms, which is 504 hours and then
				// 21 days.
				d2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
				long diff = d2.getTime() - d1.getTime();
				diff = diff / 3600000L;
				diff = diff / 24L;
				String statusSetPref = appGlobals.prefsRef.getString("statusSet", "no");
				String websiteSetPref = appGlobals.prefsRef.getString("websiteSet", "no");
				String usersSetPref = appGlobals.prefsRef.getString("usersSet", "no");
				if (diff > 20 && statusSetPref.equals("no")) {
					appGlobals.prefsEditorRef.putString("statusSet", "yes");
					appGlobals.prefsEditorRef.commit();
					int randDelay = 3000;
					pendingPromptType = 1;
					DelayedStatusTimer timer = new DelayedStatusTimer(randDelay, 1000);
					timer.start();
				}
				if (diff > 40 && websiteSetPref.equals("no") && statusSetPref.equals("yes")) {
					appGlobals.prefsEditorRef.putString("websiteSet", "yes");
					appGlobals.prefsEditorRef.commit();
					int randDelay = 3000;
					pendingPromptType = 3;
					DelayedStatusTimer timer = new DelayedStatusTimer(randDelay, 1000);
					timer.start();
				}
				if (diff > 70 && usersSetPref.equals("no") && websiteSetPref.equals("yes") && statusSetPref.equals("yes")) {
					appGlobals.prefsEditorRef.putString("usersSet", "yes");
					appGlobals.prefsEditorRef.commit();
					int randDelay = 3000;
					pendingPromptType = 2;
					DelayedStatusTimer timer = new DelayedStatusTimer(randDelay, 1000);
					timer.start();
				}
			} catch (Exception e) {
				log("Exception...");
			}
		}
	}
	
	/**
	 * Tries the YouTube app with the app URI first, and opens the web link with any handler if
	 * that fails.
	 */
	public void openYoutube(String uri, String videoLink) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.google.android.youtube");
			intent.setData(Uri.parse(uri));
			context.startActivity(intent);
		} catch (Exception e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink)));
		}
	}
	
	/**
	 * After confirmation, deletes each "%%%%%"-separated entry through deleteMedia, which also
	 * reloads the list. isSelected 0 then leaves selection mode; otherwise only the list is
	 * refreshed. The recent strip is rebuilt if media_data still has content, or hidden if not.
	 * The dialog is 90 dp narrower than the screen.
	 */
	public void showDeleteConfirm(Context context, final String itemsToDelete, final int isSelected) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.yes_no_dlg);
		int paddingDp = 90;
		float scale = context.getResources().getDisplayMetrics().density;
		int padding = (int)(paddingDp * scale);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = display.getWidth() - padding;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Button btnCancel = (Button)dialog.findViewById(R.id.cancelbtn);
		Button btnYes = (Button)dialog.findViewById(R.id.okbtn);
		TextView tv = (TextView) dialog.findViewById(R.id.faq);
		RelativeLayout faqLayout = (RelativeLayout)dialog.findViewById(R.id.contact);
		faqLayout.setBackgroundColor(appGlobals.cardColor);
		btnCancel.setTextColor(appGlobals.accentTextColor);
		btnYes.setTextColor(appGlobals.accentTextColor);
		tv.setTextColor(appGlobals.textColor);
		btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] mediaItems = itemsToDelete.split("%%%%%");
					for (int i = 0; i < mediaItems.length; i++) {
						deleteMedia(mediaItems[i], 1);
					}
					if (isSelected == 0) {
						setActionMode(false);
					} else
						appGlobals.fileAdapter.notifyDataSetChanged();
					if (appGlobals.prefsRef.getString("media_data", "").length() != 0) {
						showRecentLayout(1, appGlobals.progressLayout, appGlobals.progressView, activity);
					} else {
						appGlobals.progressLayout.setVisibility(View.GONE);
					}
					dialog.dismiss();
				}
			});
		btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.show();
	}

	/**
	 * Full-screen transparent dialog with a rotating icon and the given name; it is kept in
	 * appGlobals.loadingDialog so other code can dismiss it.
	 */
	public void showLoadingDialog(Activity activity, String name) {
		appGlobals.loadingDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
		appGlobals.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appGlobals.loadingDialog.setContentView(R.layout.transparent_dialog);
		appGlobals.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ImageView loadingImage = (ImageView) appGlobals.loadingDialog.findViewById(R.id.currentImageBitmap);
		((TextView) appGlobals.loadingDialog.findViewById(R.id.currentImageName)).setText(name);
		loadingImage.setImageResource(appGlobals.loadingIconRes);
		Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate);
		loadingImage.startAnimation(rotateAnim);
		appGlobals.loadingDialog.show();
	}

	/**
	 * Reduces a post link to its page link and keeps group pages: the groups prefix plus
	 * abc12/posts/9 yields the groups prefix plus abc12. Several kinds of link return the
	 * site-root default: those whose first path part starts with photo or watch, story.php links,
	 * links with no further "/" and links off the site. A first path part shorter than five
	 * characters makes substring throw, which is caught and also gives the default.
	 */
	public String getProfileLink(String mediaLink) {
		String profileLink = "https://www.facebook.com/";
		String urlPref = "https://www.facebook.com/groups/";
		try {
			if (mediaLink.contains(urlPref)) {
				urlPref = "https://www.facebook.com/groups/";
			} else if (mediaLink.contains("https://www.facebook.com/")) {
				urlPref = "https://www.facebook.com/";
			} else {
				urlPref = "";
			}
			if (mediaLink.contains("https://www.facebook.com/")) {
				// replaceAll reads the prefix as a regular expression; its dots match any
				// character, including the literal dots of the prefix.
				String path = mediaLink.replaceAll(urlPref, "");
				if (path.contains("/")) {
					String segment = path.substring(0, path.indexOf("/"));
					String temp = segment.substring(0, 5);
					if (!temp.equals("photo") && !temp.equals("watch") && !mediaLink.contains("/story.php")) {
						profileLink = urlPref + segment;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Profile link exception.....");
		}
		return profileLink;
	}

	/**
	 * Returns the link field, between "$$" and the first "#", of the first stored record whose
	 * name field equals appName, or null when none does.
	 */
	public String findMediaLink(String appName) {
		String mediaLink = null;
		mediaLink = appGlobals.prefsRef.getString("media_data", "");
		String[] mediaItems = mediaLink.split("!@#@");
		for (int i = 0; i < mediaItems.length; i++) {
			String temp = mediaItems[i].substring(mediaItems[i].indexOf("###") + 3, mediaItems[i].indexOf("####"));
			if (temp.equals(appName)) {
				mediaLink = mediaItems[i].substring(mediaItems[i].indexOf("$$") + 2, mediaItems[i].indexOf("#"));
				return mediaLink;
			}
		}
		return null;
	}

	/**
	 * Returns NetworkChecker's type, asking for the active network's type when the first answer is
	 * 0; showReminderIfDue treats any non-zero result as a go-ahead.
	 */
	public int getUsageCount(Context context) {
		NetworkChecker networkChecker = new NetworkChecker(context);
		int networkType = networkChecker.getNetworkType();
		if (networkType == 0) {
			networkType = networkChecker.getActiveNetworkType();
		}
		return networkType;
	}

	/**
	 * Adds pos to the selection if it is absent, or removes it if present. It then refreshes the
	 * list and shows "N selected" as the title. The select-all icon is set when the count equals
	 * the number of entries.
	 */
	public void toggleSelection(int pos) {
		if (!appGlobals.vibrateSetting.equals("2")) {
			appGlobals.vibrator.vibrate(80L);
		}
		int count = appGlobals.selectedItems.size();
		// findSelectedIndex also stores the match's position in selectedIndex, which the removal
		// call below relies on.
		if (findSelectedIndex(pos) == 0) {
			updateSelection(appGlobals.selectedItems, pos, 0, 0);
		} else {
			updateSelection(appGlobals.selectedItems, pos, selectedIndex, 1);
		}
		count = appGlobals.selectedItems.size();
		appGlobals.fileAdapter.notifyDataSetChanged();
		setTitleText(count + " selected");
		if (appGlobals.selectedIndexes.length == appGlobals.itemList.length) {
			appGlobals.selectAllState = 1;
			appGlobals.selectMenuItem.setIcon(appGlobals.checkBoxIconRes);
		} else {
			appGlobals.selectAllState = 0;
			appGlobals.selectMenuItem.setIcon(appGlobals.uncheckedIconRes);
		}
	}

	/**
	 * Returns 1 if pos is in selectedIndexes and 0 otherwise, including when the array is null; on
	 * a match, selectedIndex holds its position (the last one if repeated).
	 */
	public int findSelectedIndex(int pos) {
		int flag = 0;
		if (appGlobals.selectedIndexes != null) {
			for (int i = 0; i < appGlobals.selectedIndexes.length; i++) {
				if (pos == appGlobals.selectedIndexes[i]) {
					selectedIndex = i;
					flag = 1;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Shows the apps dialog whenever today, taken at midnight, is later than a fixed date; parse
	 * errors are only logged.
	 */
	public void checkExpiry(Context context, Activity activity) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date d1 = null;
		java.util.Date d2 = null;
		try {
			d2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
			d1 = sdf.parse("15/08/2021");
			long diff = d2.getTime() - d1.getTime();
			if (diff > 0) {
				showAppsDialog(context, activity);
			}
		} catch (Exception e) {
			log("No Activity...-2");
		}
	}

	/**
	 * Reuses the status dialog layout with only the title, first message and button shown; the
	 * message gets the same brace handling as in showStatusDialog. The button and the back key
	 * both close it and then open the developer page, and all keys are consumed.
	 */
	public void showAppsDialog(Context context, Activity activity) {
		appsDialog = new Dialog(activity);
		appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appsDialog.setContentView(R.layout.set_status);
		Button saveBtn = (Button) appsDialog.findViewById(R.id.savebtn);
		String	message1 = null;
		float scale = context.getResources().getDisplayMetrics().density;
		int dpWidthInPx = 40;
		int dialogWidth = (int) (dpWidthInPx * scale);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
		params.copyFrom(appsDialog.getWindow().getAttributes());
		params.width = display.getWidth() - dialogWidth;
		appsDialog.getWindow().setAttributes(params);
		RelativeLayout howUseLayout = (RelativeLayout) appsDialog.findViewById(R.id.howLayout);
		TextView titleTxt1 = (TextView) appsDialog.findViewById(R.id.how1);
		titleTxt1.setText(appGlobals.activity.getResources().getString(R.string.appsBtnOption1));
		TextView txt0 = (TextView) appsDialog.findViewById(R.id.howText0);
		TextView txt1 = (TextView) appsDialog.findViewById(R.id.howText1);
		TextView txt2 = (TextView) appsDialog.findViewById(R.id.howText2);
		TextView txt3 = (TextView) appsDialog.findViewById(R.id.howText3);
		TextView text1Count = (TextView) appsDialog.findViewById(R.id.howCount1);
		TextView text2Count = (TextView) appsDialog.findViewById(R.id.howCount2);
		TextView scText3 = (TextView) appsDialog.findViewById(R.id.howCount3);
		TextView tvYoutube = (TextView) appsDialog.findViewById(R.id.howToSetStatus);
		text1Count.setBackgroundResource(appGlobals.ovalRes);
		text2Count.setBackgroundResource(appGlobals.ovalRes);
		scText3.setBackgroundResource(appGlobals.ovalRes);
		Button helpBtn = (Button) appsDialog.findViewById(R.id.cancelbtn);
		helpBtn.setText(appGlobals.activity.getResources().getString(R.string.appsBtnOption3));
		helpBtn.setTextColor(appGlobals.accentTextColor);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_slow_y);
		helpBtn.startAnimation(anim);
		howUseLayout.setBackgroundColor(appGlobals.cardColor);
		titleTxt1.setTextColor(appGlobals.accentTextColor);
		txt0.setTextColor(appGlobals.textColor);
		txt1.setTextColor(appGlobals.textColor);
		txt2.setTextColor(appGlobals.textColor);
		txt3.setTextColor(appGlobals.textColor);
		tvYoutube.setTextColor(appGlobals.switchColor);
		appsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		appsLayout = (RelativeLayout) appsDialog.findViewById(R.id.howLayout);
		anim = AnimationUtils.loadAnimation(context, R.anim.come_down_show);
		appsLayout.startAnimation(anim);
		tvYoutube.setVisibility(View.GONE);
		txt1.setVisibility(View.GONE);
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		text1Count.setVisibility(View.GONE);
		text2Count.setVisibility(View.GONE);
		scText3.setVisibility(View.GONE);
		message1 = appGlobals.activity.getResources().getString(R.string.appsBtnOption2);
		int i1 = message1.indexOf("{");
		int i2 = message1.indexOf("}");
		int i12 = message1.lastIndexOf("{") - 2;
		int i22 = message1.lastIndexOf("}") - 3;
		
		message1 = message1.replace("{", "").replace("}", "");
		SpannableString spanMessage = new SpannableString(message1);
		if (i1!=-1 && i2!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanMessage.setSpan(new ForegroundColorSpan(appGlobals.accentTextColor), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			spanMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanMessage.setSpan(new ForegroundColorSpan(appGlobals.accentTextColor), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt0.setText(spanMessage);
		final MainActivity activityObj = new MainActivity();
		final FancySettings settingsObj = new FancySettings();
		helpBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activityObj.animateDialogDismiss(appsDialog, context, appsLayout, null, 1);
					settingsObj.openDeveloperPage(MediaGalleryHelper.this.context);
				}
			});
		appsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							activityObj.animateDialogDismiss(appsDialog, context, appsLayout, null, 1);
							settingsObj.openDeveloperPage(MediaGalleryHelper.this.context);
						}
					}
					return true;
				}
			});
		try {
			if (!activity.isFinishing()) {
				appsDialog.show();
			} else {
				log("No Activity...-2");
			}
		} catch (Exception e) {
			log("Exception >>>?");
		}		
	}
	
	/**
	 * Decodes the whole image at full size with default options; returns null if the file cannot
	 * be opened or decoded.
	 */
	public Bitmap decodeThumbnail(String fileName) {
		BitmapFactory.Options optionsBmp = new BitmapFactory.Options();
		Bitmap bitmap = null;
		try {
			File f = new File(fileName);
			FileInputStream stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null, optionsBmp);
			stream.close();
		} catch (Exception ex) {
			log("Thumbnail Exception");
		}
		return (bitmap);
	}
	
	@SuppressLint("NewApi")
	public void loadMediaAsync(final int operationType) {
		final Context context = appGlobals.appContext;
		final Activity activity = appGlobals.activity;
		setupGallery(context, activity);
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				if (operationType == 1) {
					loadMediaData();
				} else if (operationType == 2) {
					loadThumbnails();
				} 
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (!activity.isFinishing()) {
					if (operationType == 1) {
						appGlobals.fileAdapter.notifyDataSetChanged();
						loadMediaAsync(2);
					} else if (operationType == 2) {
						appGlobals.fileAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			t.execute((Void[]) null);
		}
	}
	
	/**
	 * Sizes scale with density: above 2.4 the factors are 0.37 and 0.34, otherwise 0.45 and 0.41.
	 * So density 3 gives relative sizes 1.11 and 1.02, and density 2 gives 0.9 and 0.82. The span
	 * ends 8 and 11 equal the lengths of the literal texts and must change with them.
	 */
	public void updateTitleStyle() {
		int head = appGlobals.secondaryTextColor; 
		int subTitle = appGlobals.dividerColor; 
		float scale = context.getResources().getDisplayMetrics().density;
		float titleSize;
		float subTitleSize;
		if (scale > 2.4f) {
			titleSize = 0.37f;
			subTitleSize = 0.34f;
		} else {
			titleSize = 0.45f;
			subTitleSize = 0.41f;
		}
		SpannableString ss1 = new SpannableString("DownBook");
		ss1.setSpan(new RelativeSizeSpan(titleSize*scale), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(head), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((AppCompatActivity) activity).getSupportActionBar().setTitle(ss1);
		SpannableString ss2 =  new SpannableString("By: Zentrio");
		ss2.setSpan(new RelativeSizeSpan(scale*subTitleSize), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(new ForegroundColorSpan(subTitle), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((AppCompatActivity) activity).getSupportActionBar().setSubtitle(ss2);
	}

	/**
	 * When the Facebook app has no launch intent, its store page opens instead, with
	 * FLAG_ACTIVITY_NEW_TASK because it starts from a context. Otherwise the file goes to the
	 * app's share handler class inside a chooser, as an image if the path contains ".jpg" and as
	 * video otherwise.
	 */
	public void shareToFacebook(final String fileName, int type) {
		PackageManager pkManager = context.getPackageManager();
		Intent pkValidate = pkManager.getLaunchIntentForPackage("com.facebook.katana"); 
		String extension="";
		if (null == pkValidate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.facebook.katana"));
			context.startActivity(intent);
		} else {
			if (fileName.contains(".jpg")) {
				extension = "image/*";
			} else {
				extension = "video/*";
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setPackage("com.facebook.katana");
			i.setClassName("com.facebook.katana","com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
			i.setType(extension);
			File fileWithinMyDir = new File(fileName);
			Uri uriObj;
			String mPackageName = context.getPackageName();
			try {
				uriObj = FileProvider.getUriForFile(context, mPackageName + ".provider", fileWithinMyDir);
			} catch (Exception e) {
				uriObj = Uri.fromFile(fileWithinMyDir);
				log("File Not Found...");
			}
			i.putExtra(Intent.EXTRA_STREAM, uriObj);
			activity.startActivity(Intent.createChooser (i, "Share to"));
		}
	}

	/**
	 * Same flow as shareToFacebook, aimed at the Instagram app and its share handler class.
	 */
	public void shareToInstagram(final String fileName, int type) {
		PackageManager pkManager = context.getPackageManager();
		Intent pkValidate = pkManager.getLaunchIntentForPackage("com.instagram.android"); 
		String extension="";
		if (null == pkValidate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			context.startActivity(intent);
		} else {
			if (fileName.contains(".jpg")) {
				extension = "image/*";
			} else {
				extension = "video/*";
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setPackage("com.instagram.android");
			i.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
			i.setType(extension);
			File fileWithinMyDir = new File(fileName);
			Uri uriObj;
			String mPackageName = context.getPackageName();
			try {
				uriObj = FileProvider.getUriForFile(context, mPackageName + ".provider", fileWithinMyDir);
			} catch (Exception e) {
				uriObj = Uri.fromFile(fileWithinMyDir);
				log("File Not Found...");
			}
			i.putExtra(Intent.EXTRA_STREAM, uriObj);
			activity.startActivity(Intent.createChooser (i, "Share to"));
		}
	}
	
	/**
	 * Themes the how-to section inside rootView and fills three of its texts from string
	 * resources, bolding their braced parts as showStatusDialog does.
	 */
	public void setupHowToLayout(View rootView) {
		RelativeLayout howLayout = (RelativeLayout)rootView.findViewById(R.id.howLayout);
		ScrollView howUseScrl = (ScrollView)rootView.findViewById(R.id.howToUseScrl);
		RelativeLayout howLayout1 = (RelativeLayout)rootView.findViewById(R.id.howLayout1);
		RelativeLayout howLayout2 = (RelativeLayout)rootView.findViewById(R.id.howLayout2);
		RelativeLayout howLayout3 = (RelativeLayout)rootView.findViewById(R.id.howLayout3);
		TextView modeTitle = (TextView)rootView.findViewById(R.id.how0);
		TextView title1 = (TextView)rootView.findViewById(R.id.how1);
		TextView title2 = (TextView)rootView.findViewById(R.id.how2);
		TextView title3 = (TextView)rootView.findViewById(R.id.how3);
		TextView txt1 = (TextView)rootView.findViewById(R.id.howText1);
		TextView txt2 = (TextView)rootView.findViewById(R.id.howText2);
		TextView txt3 = (TextView)rootView.findViewById(R.id.howText3);
		TextView txt4 = (TextView)rootView.findViewById(R.id.howText4);
		TextView txt5 = (TextView)rootView.findViewById(R.id.howText5);
		TextView txt6 = (TextView)rootView.findViewById(R.id.howText6);
		TextView text1Count = (TextView)rootView.findViewById(R.id.howCount1);
		TextView text2Count = (TextView)rootView.findViewById(R.id.howCount2);
		TextView scText3 = (TextView)rootView.findViewById(R.id.howCount3);
		TextView scText4 = (TextView)rootView.findViewById(R.id.howCount4);
		TextView scText5 = (TextView)rootView.findViewById(R.id.howCount5);
		TextView scText6 = (TextView)rootView.findViewById(R.id.howCount6);
		ImageView divider1 = (ImageView)rootView.findViewById(R.id.howImage1);
		ImageView divider2 = (ImageView)rootView.findViewById(R.id.howImage2);
		ImageView divider3 = (ImageView)rootView.findViewById(R.id.howImage3);
		ImageView divider4 = (ImageView)rootView.findViewById(R.id.howImage4);
		ImageView divider5 = (ImageView)rootView.findViewById(R.id.howImage5);
		ImageView divider6 = (ImageView)rootView.findViewById(R.id.howImage6);
		howUseScrl.setBackgroundColor(appGlobals.navSurfaceColor);
		howLayout1.setBackgroundColor(appGlobals.navBorderColor);
		howLayout2.setBackgroundColor(appGlobals.navBorderColor);
		howLayout3.setBackgroundColor(appGlobals.navBorderColor);
		modeTitle.setTextColor(appGlobals.accentTextColor);
		title1.setTextColor(appGlobals.accentTextColor);
		title2.setTextColor(appGlobals.accentTextColor);
		title3.setTextColor(appGlobals.accentTextColor);
		txt1.setTextColor(appGlobals.textColor);
		txt2.setTextColor(appGlobals.textColor);
		txt3.setTextColor(appGlobals.textColor);
		txt4.setTextColor(appGlobals.textColor);
		txt5.setTextColor(appGlobals.textColor);
		txt6.setTextColor(appGlobals.textColor);
		divider1.setBackgroundResource(appGlobals.dividerRes);
		divider2.setBackgroundResource(appGlobals.dividerRes);
		divider3.setBackgroundResource(appGlobals.dividerRes);
		divider4.setBackgroundResource(appGlobals.phoneModelRes);
		divider5.setBackgroundResource(appGlobals.dividerRes);
		divider6.setBackgroundResource(appGlobals.dividerRes);
		text1Count.setBackgroundResource(appGlobals.ovalRes);
		text2Count.setBackgroundResource(appGlobals.ovalRes);
		scText3.setBackgroundResource(appGlobals.ovalRes);
		scText4.setBackgroundResource(appGlobals.ovalRes);
		scText5.setBackgroundResource(appGlobals.ovalRes);
		scText6.setBackgroundResource(appGlobals.ovalRes);
		ImageButton iv = (ImageButton) rootView.findViewById(R.id.hand1);
		// The hand image is turned by 180 degrees about (30, 30), the centre of a 60 by 60 area;
		// an image of another size turns about a point away from its centre.
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		int bmHeight = 60;
		int bmWidth = bmHeight;
		int centerX = bmWidth/2;
		int centerY = bmHeight/2;
		matrix.postRotate(180, centerX, centerY);
		iv.setImageMatrix(matrix);
		int i1;
		int i2;
		int i12;
		int i22;
		String msg;
		SpannableString msg_ss;
		msg = appGlobals.appContext.getResources().getString(R.string.how_dlg_txt4);
		i1 = msg.indexOf("{");
		i2 = msg.indexOf("}");
		i12 = msg.lastIndexOf("{") - 2;
		i22 = msg.lastIndexOf("}") - 3;
		msg = msg.replace("{", "").replace("}", "");
		msg_ss = new SpannableString(msg);
		if (i1!=-1 && i2!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt1.setText(msg_ss);
		msg = appGlobals.activity.getResources().getString(R.string.how_dlg_txt7);

		i1 = msg.indexOf("{");
		i2 = msg.indexOf("}");
		i12 = msg.lastIndexOf("{") - 2;
		i22 = msg.lastIndexOf("}") - 3;
		msg = msg.replace("{", "").replace("}", "");
		msg_ss = new SpannableString(msg);
		if (i1!=-1 && i2!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt3.setText(msg_ss);
		msg = appGlobals.activity.getResources().getString(R.string.how_dlg_txt10);

		i1 = msg.indexOf("{");
		i2 = msg.indexOf("}");
		i12 = msg.lastIndexOf("{") - 2;
		i22 = msg.lastIndexOf("}") - 3;
		msg = msg.replace("{", "").replace("}", "");
		msg_ss = new SpannableString(msg);
		if (i1!=-1 && i2!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (i12!=-1 && i22!=-1) {
			msg_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i12, i22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txt5.setText(msg_ss);
	}
	
	/**
	 * Applies the language chosen in manualLangSelection: 0 en, 1 es, 2 id, 3 pt, 4 ru, while the
	 * default 100 keeps the system language. Defaults from preference_settings are applied first,
	 * so the reads below find their XML values.
	 */
	public void applyLanguage(Activity activity, Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		PreferenceManager.setDefaultValues(context, R.xml.preference_settings, true);
		String firstTimeFlagNew = pref.getString("firstTimeInstallDetection_Pref", "2");
		int languagePosition = Integer.parseInt(pref.getString("manualLangSelection", "100"));
		String language = null;
		if (languagePosition != 100) {
			if (languagePosition == 0) {
				language = "en";
			} else if (languagePosition == 1) {
				language = "es";
			} else if (languagePosition == 2) {
				language = "id";
			} else if (languagePosition == 3) {
				language = "pt";
			} else if (languagePosition == 4) {
				language = "ru";
			}
			// The current default is read before setDefault changes it; when it differs from the
			// one saved last time, pendingCode is set to 1 and the new value is saved.
			String currentLocale = Locale.getDefault().toString();
			String previousLocale = pref.getString("selectedLocalePref", "100");
			if (!(previousLocale.toLowerCase(Locale.getDefault()).equals(currentLocale.toLowerCase(Locale.getDefault())))) {
				appGlobals.pendingCode = 1;
				editor.putString("selectedLocalePref", currentLocale);
				editor.commit();
			}
			// updateConfiguration changes the resources of the activity's base context, so texts
			// loaded from it afterwards use the chosen language.
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		} else {
			log("!!!!! DEFAULT LANGUAGE IS SELECTED !!!!!");
		}
	}

	/**
	 * listType 0 sorts by app name, case-insensitively. Type 1 sorts by the size and type 2 by the
	 * modification time of the record's first media file.
	 * sortOption 0 sorts ascending and 1 descending. Arrays of zero or one entries are returned
	 * unchanged.
	 */
	public String[] sortMediaList(String[] filesNames, final int listType, final int sortOption) {
		// styledItems is cleared on every call, even when nothing gets sorted.
		appGlobals.styledItems = null;
		if (filesNames != null)
		{
			if (filesNames.length > 1)
			{
				if (listType == 0)
				{
					for (int i = 0; i < filesNames.length; i++) {
						// Each entry is prefixed with its name and "|" so the comparator orders by
						// name first; after sorting, the prefix is cut off at the first "|".
						filesNames[i] = filesNames[i].substring(filesNames[i].indexOf("###") + 3, filesNames[i].indexOf("####")) + "|" + filesNames[i];
					}
					if (sortOption == 0) {
						Comparator<String> cmp = new Comparator<String>() {
							public int compare(String s1, String s2) {
								return s1.toLowerCase().compareTo(s2.toLowerCase());
							}
						};
						Arrays.sort(filesNames, cmp);
					} else if (sortOption == 1) {
						Comparator<String> cmp = new Comparator<String>() {
							public int compare(String s1, String s2) {
								return s2.toLowerCase().compareTo(s1.toLowerCase());
							}
						};
						Arrays.sort(filesNames, cmp);
					}
					for (int i = 0; i < filesNames.length; i++) {
						filesNames[i] = filesNames[i].substring(filesNames[i].indexOf("|") + 1, filesNames[i].length());
					}
				}
				else if (listType == 1)
				{
					if (sortKeyMap != null)
					{
						sortKeyMap.clear();
					}
					Long[] sortKeyArray = new Long[filesNames.length];
					sortKeyMap = new HashMap<Long, String>();
					for (int i = 0; i < filesNames.length; i++)
					{
						String fileName = filesNames[i].substring(filesNames[i].indexOf("##") + 2, filesNames[i].indexOf("###"));
						// A missing file has length 0, so it sorts first in ascending order.
						long length = new File(appGlobals.mediaPath + fileName.split("\\{")[0]).length();
						String temp = sortKeyMap.get(length);
						if (temp == null) {
							sortKeyMap.put(length, filesNames[i]);
						} else {
							// Records with equal keys are chained with the "!@#@" record separator,
							// which no record holds, under one map key. The chain is expanded into
							// consecutive slots below.
							sortKeyMap.put(length, filesNames[i] + "!@#@" + temp);
						}
						sortKeyArray[i] = length;
					}
					if (sortOption == 0)
					{
						Arrays.sort(sortKeyArray);
					}
					else if (sortOption == 1)
					{
						Arrays.sort(sortKeyArray, Collections.reverseOrder());
					}
					// Example, ascending, with sizes A=5, B=3, C=5: the map holds 3 for B and 5
					// for "C!@#@A", and the keys sort to 3, 5, 5. Slot 0 gets B; at slot 1 the
					// chain fills slots 1 and 2 with C and A, and i moves past them, so the second
					// 5 is never looked up.
					for (int i = 0; i < filesNames.length; i++)
					{
						String temp = sortKeyMap.get(sortKeyArray[i]);
						if (!temp.contains("!@#@"))
						{
							filesNames[i] = temp;
						}
						else
						{
							String[] temps = temp.split("!@#@");
							int k = 0;
							for (k = 0; k < temps.length; k++)
							{
								filesNames[i] = temps[k];
								i++;
							}
							i--;
						}
					}
				}
				else if (listType == 2) {
					if (sortKeyMap != null) {
						sortKeyMap.clear();
					}
					Long[] sortKeyArray = new Long[filesNames.length];
					sortKeyMap = new HashMap<Long, String>();
					for (int i = 0; i < filesNames.length; i++)
					{
						String fileName = filesNames[i].substring(filesNames[i].indexOf("##") + 2, filesNames[i].indexOf("###"));
						fileName = appGlobals.mediaPath + fileName.split("\\{")[0];
						// lastModified is 0 for a missing file, so such entries sort first in
						// ascending order.
						long key = new File(fileName).lastModified();
						String temp = sortKeyMap.get(key);
						if (temp == null) {
							sortKeyMap.put(key, filesNames[i]);
						} else {
							sortKeyMap.put(key, filesNames[i] + "!@#@" + temp);
						}
						sortKeyArray[i] = key;
					}
					if (sortOption == 0)
					{
						Arrays.sort(sortKeyArray);
					}
					else if (sortOption == 1)
					{
						Arrays.sort(sortKeyArray, Collections.reverseOrder());
					}
					for (int i = 0; i < filesNames.length; i++)
					{
						// Records with equal times are chained with "!@#@"; each slot takes the
						// next record of the chain.
						String[] chain = sortKeyMap.get(sortKeyArray[i]).split("!@#@", 2);
						filesNames[i] = chain[0];
						if (chain.length > 1) sortKeyMap.put(sortKeyArray[i], chain[1]);
					}
				}
			}
		}
		return filesNames;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * reported as false.
	 */
	public boolean isPackageInstalled(String packageName) {
		PackageManager pManager = context.getPackageManager();
		try {
			PackageInfo pInfo = pManager.getPackageInfo(packageName , PackageManager.GET_META_DATA);
			return true;
		} catch (Exception e){
			return false;
		}   
	}
	
	/**
	 * Removes every occurrence of item's text from media_data, deletes its files, and with
	 * isFromNotif 1 reloads through loadMediaAsync(1). The text is removed first, so
	 * deleteMediaFiles sees only the remaining records when deciding whether the shared name
	 * picture is still used.
	 */
	public void deleteMedia(String item, int isFromNotif) {
		String mediaData = appGlobals.prefsRef.getString("media_data", "");
		mediaData = mediaData.replace(item, "");
		appGlobals.prefsEditorRef.putString("media_data", mediaData);
		appGlobals.prefsEditorRef.commit();
		deleteMediaFiles(item);
		if (isFromNotif == 1) {
			loadMediaAsync(1);
		}
	}
	
	/**
	 * Opens the package's page in the Play Store app, or the web page with any handler if that
	 * launch fails.
	 */
	public void openPlayStore(Context context, Activity activity, String pkName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			intent.setData(Uri.parse("market://details?id=" + pkName));
			activity.startActivity(intent);
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkName)));
		}
	}
		
	/**
	 * Launches the Facebook app; if the launch throws, its store page opens instead.
	 */
	public void openFacebook(Context context, Activity activity) {
		PackageManager manager = context.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage("com.facebook.katana");
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			openPlayStore(context, activity, "com.facebook.katana");
		}
	}
	
	/**
	 * All debug output goes to logcat at debug level under one fixed tag.
	 */
	public void log(String log) {
		Log.d("AKAK", log);
	}
	
	/**
	 * Returns the text after the first open up to the next close after it, for example "b" for
	 * "a[b]c" with "[" and "]"; returns null when open is absent.
	 */
	public String substringBetween(String substr, String open, String close) {
			String Between_these=null;
			int start;
			int end;
			if(substr.indexOf(open)!=-1) {
				start=substr.indexOf(open)+open.length();
				end=substr.indexOf(close, start);
				Between_these = substr.substring(start,end);
			}
			return Between_these;
	}
	
	/**
	 * Cuts the largest centred square: a 1920x1080 bitmap starts at x = 960 - 540 = 420 and keeps
	 * 1080x1080. A square input is returned as the same object.
	 */
	public Bitmap cropToSquare(Bitmap scrBitmap) {
		int width = scrBitmap.getWidth();
		int height = scrBitmap.getHeight();
		if (width > height) {
			// cut equal parts from left and right
			scrBitmap = Bitmap.createBitmap(scrBitmap, width / 2 - height / 2, 0, height, height);
		} else if (height > width) {
			// cut equal parts from top and bottom
			scrBitmap = Bitmap.createBitmap(scrBitmap, 0, height / 2 - width / 2, width, width);
		}
		return scrBitmap;
	}
}
