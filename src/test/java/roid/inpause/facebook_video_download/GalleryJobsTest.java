/*
 * Tests the gallery side of MainActivity and MediaGalleryHelper on hand-written media_data
 * records. start writes real JPEG files with staggered modification times under the FaceGetPost
 * folder, seeds the preference, clears the static caches, and waits until startup has loaded the
 * thumbnails and author pictures. The tests then drive the list, toolbar menu, popup menu, recent
 * grid and viewer through their real listeners. They check the saved preferences, the files left
 * on disk and the intents that were started. The last few tests call sortMediaList,
 * getRecentNames, deleteMediaFiles, checkMediaFiles, updateSelection and findSelectedIndex
 * directly.
 */
package roid.inpause.facebook_video_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import roid.inpause.facebook_video_download.MainActivity.AppGlobals;

/** The gallery, its menus, the recent authors and the viewer, on records in the download's media_data format, with real files. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * A video record for post 111 by "Page A", with duration 00:12, file 111_1.mp4, a description
     * holding one hashtag, and thumbnail 111_thumb.jpg.
     */
    static final String A = "1$00:12$$https://www.facebook.com/PageA/videos/111/#111##111_1.mp4{###Page A####nice #clip now***video****111_thumb.jpg";
    /**
     * A photo record for post 222 by "Page B", with duration text "null" and file 222_1.jpg.
     */
    static final String B = "0$null$$https://www.facebook.com/PageB/photos/222/#222##222_1.jpg{###Page B####a photo***photo****222_thumb.jpg";
    /**
     * Media and tmp folders of the current test, filled in by start.
     */
    File media, tmp;

    /** B's files, then A's (newer); the records; MainActivity started with storage allowed. */
    MainActivity start(String... records) throws Exception {
        // The app keeps downloads in Media and thumbnails and author pictures in tmp, both under
        // this root.
        File root = new File(Environment.getExternalStorageDirectory(), "FaceGetPost");
        media = new File(root, "Media");
        tmp = new File(root, "tmp");
        media.mkdirs();
        tmp.mkdirs();
        // A fixed base time in milliseconds for the file timestamps.
        long t = 1_700_000_000_000L;
        for (String f : "Media/222_1.jpg tmp/222_thumb.jpg tmp/Page_B.jpg Media/111_1.mp4 tmp/111_thumb.jpg tmp/Page_A.jpg".split(" ")) {
            try (FileOutputStream out = new FileOutputStream(new File(root, f))) {
                // Each file is a real 8x6 JPEG, so decoding a thumbnail, a picture or even the
                // .mp4 succeeds.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each file is one minute newer than the one before it. So all of B's files are older
            // than all of A's, and date sorting and the newest-picture-first rule have a fixed
            // order.
            new File(root, f).setLastModified(t += 60_000);
        }
        // Gives A's local video a 12000 ms duration, which the viewer shows as 00:12.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(media, "111_1.mp4"))), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // Records are joined with "!@#@" and end with one more, the same shape the download
        // writes.
        prefs().edit().putString("media_data", String.join("!@#@", records) + "!@#@").commit();
        AppGlobals.thumbnailCache = null; // a fresh process: no bitmaps cached, no storage root kept from another test
        AppGlobals.thumbnailCacheMap = null;
        // FileProvider keeps its cache in a private static field, so it is reached by reflection
        // and emptied.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup loads thumbnails keyed by post id and author pictures keyed by file base name on
        // another thread. B's entries are waited for, since with this timing they are the last
        // ones needed.
        await(() -> AppGlobals.thumbnailCache != null && AppGlobals.thumbnailCache.containsKey("222")
                && AppGlobals.thumbnailCacheMap != null && AppGlobals.thumbnailCacheMap.containsKey("Page_B"));
        return a;
    }

    /**
     * The default preferences, where the app keeps media_data and the view and sort settings.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds. One more idle before the final assert
     * applies anything posted during the last check.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Switches to tab 1, the downloads list, and idles the looper so the tab change takes effect.
     */
    static ListView downloads(MainActivity a) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.list_archive);
    }

    /**
     * A fresh view with no convertView, so it always reflects the adapter's current data.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Calls onOptionsItemSelected with the item from the toolbar's inflated menu. The same ids act
     * differently in selection mode, where Select toggles all rows, Search shares and Sorting
     * deletes, as the tests show.
     */
    static void tap(MainActivity a, int id) { // a toolbar item, the real MenuItem
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    /**
     * Calls the long-click listener directly, with a freshly built row as the view.
     */
    static void longPress(ListView list, int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String title(MainActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Gives "true " or "false " for each file in turn, with a trailing space after each.
     */
    static String exist(File... files) {
        String s = "";
        for (File f : files) s += f.exists() + " ";
        return s;
    }

    /** Rows, tap to viewer, narrow/wide, sort dialog, a reload. */
    @Test
    public void galleryListsOpensTogglesAndSorts() throws Exception {
        MainActivity a = start(A, B);
        ListView list = downloads(a);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        // Author and duration come from A's record, which is listed first.
        assertEquals("Page A 00:12", text(row, R.id.profileName) + " " + text(row, R.id.videoDuration));
        Spanned des = (Spanned) ((TextView) row.findViewById(R.id.des)).getText();
        ForegroundColorSpan tag = des.getSpans(0, des.length(), ForegroundColorSpan.class)[0];
        // The hashtag "#clip" runs from index 5 to 10 in "nice #clip now" and is the text that
        // gets the colour span.
        assertEquals("nice #clip now 5-10", des + " " + des.getSpanStart(tag) + "-" + des.getSpanEnd(tag));
        assertTrue(((ImageView) row.findViewById(R.id.mediaThumbnail)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) row.findViewById(R.id.profileIcon)).getDrawable() instanceof BitmapDrawable);
        list.performItemClick(row, 0, 0);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // The viewer is opened with the row's position in the extra "pos".
        assertEquals(MediaActivity.class.getName() + " 0", viewer.getComponent().getClassName() + " " + viewer.getIntExtra("pos", -9));

        tap(a, R.id.Select);
        // Select switches the narrow/wide preference to "1", and the rows are then rebuilt with
        // vertical orientation.
        assertEquals("1", prefs().getString("narrow_or_wide_view_pref", ""));
        await(() -> ((LinearLayout) row(list, 0)).getOrientation() == LinearLayout.VERTICAL);

        tap(a, R.id.Sorting);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.ztoA).performClick();
        // Z to A stores sort code "4", puts Page B first and rewrites media_data in the new order.
        assertEquals("4 Page B", prefs().getString("sorting_pref", "") + " " + text(row(list, 0), R.id.profileName));
        assertEquals(B + "!@#@" + A + "!@#@", prefs().getString("media_data", ""));
        // The chosen option is marked with the option_rectangle background.
        assertEquals(R.drawable.option_rectangle, shadowOf(sort.findViewById(R.id.ztoA).getBackground()).getCreatedFromResId());
        sort.findViewById(R.id.aToZ).performClick();
        assertEquals("Page A", text(row(list, 0), R.id.profileName));
        prefs().edit().putString("media_data", A.replace("nice", "good") + "!@#@" + B + "!@#@").commit(); // other records, same count
        tap(a, R.id.Select);
        // Select reloads from preferences, so the changed description shows up even though the
        // record count is the same.
        await(() -> text(row(list, 0), R.id.des).equals("good #clip now"));
    }

    /** Long press, toggle, select-all, share, delete, Back and home. */
    @Test
    public void selectionSharesDeletesAndLeaves() throws Exception {
        MainActivity a = start(A, B);
        ListView list = downloads(a);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // A long press enters selection mode. The title shows the count and the side drawer is
        // locked shut.
        longPress(list, 0);
        assertEquals("1 selected " + DrawerLayout.LOCK_MODE_LOCKED_CLOSED, title(a) + " " + drawer.getDrawerLockMode(Gravity.LEFT));
        // In selection mode a tap toggles the row instead of opening the viewer.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("2 selected", title(a));
        // Select clears the two chosen rows. Pressing it again selects every row, so the share
        // sends both files.
        tap(a, R.id.Select);
        assertEquals("0 selected", title(a));
        tap(a, R.id.Select);
        tap(a, R.id.Search);
        // The share is wrapped in a chooser. Its inner intent carries the files as content URIs
        // from the FileProvider.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("2 content", uris.size() + " " + uris.get(1).getScheme());
        // Sharing ends selection mode, restores the title and unlocks the drawer.
        assertEquals("DownBook " + DrawerLayout.LOCK_MODE_UNLOCKED, title(a) + " " + drawer.getDrawerLockMode(Gravity.LEFT));

        // In selection mode Sorting asks for confirmation and then deletes. Deleting B removes its
        // media file, its thumbnail and Page_B.jpg, and its record.
        longPress(list, 1);
        tap(a, R.id.Sorting);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertEquals(A + "!@#@", prefs().getString("media_data", ""));
        assertEquals("false false false ", exist(new File(media, "222_1.jpg"), new File(tmp, "222_thumb.jpg"), new File(tmp, "Page_B.jpg")));
        assertEquals("DownBook", title(a));

        // Back ends selection mode without deleting anything.
        longPress(list, 0);
        a.onBackPressed();
        assertEquals("DownBook", title(a));
        longPress(list, 0);
        // The home button is found as the toolbar's ImageButton child. It ends selection mode as
        // well.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // home
        }
        assertEquals("DownBook", title(a));
    }

    /** Item menu; Facebook installed, Instagram not. */
    @Test
    public void itemMenuOpensSharesAndDeletes() throws Exception {
        MainActivity a = start(A, B);
        // Makes the Facebook app look installed with a launcher activity. No Instagram package is
        // added, so that option falls back to the store link.
        ComponentName fb = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(fb);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(fb, launcher);
        ListView list = downloads(a);
        row(list, 0).findViewById(R.id.menuIcon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item1));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.katana fb://facewebmodal/f?href=https://www.facebook.com/PageA/videos/111/", open.getPackage() + " " + open.getData());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item2));
        Intent toFb = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias video/* content://" + a.getPackageName()
                + ".provider/external_files/FaceGetPost/Media/111_1.mp4",
                toFb.getComponent().getClassName() + " " + toFb.getType() + " " + toFb.getParcelableExtra(Intent.EXTRA_STREAM));
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item3));
        assertEquals("market://details?id=com.instagram.android", shadowOf(a).getNextStartedActivity().getDataString());
        // The general share sends one stream with ACTION_SEND_MULTIPLE.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item4));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " 1", share.getAction() + " " + share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Delete asks first, then removes A's file and record. Only B is left in media_data.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item5));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertEquals(B + "!@#@", prefs().getString("media_data", ""));
        assertEquals("false ", exist(new File(media, "111_1.mp4")));
        await(() -> list.getAdapter().getCount() == 1);
    }

    /** Recent authors, newest picture first; tap opens the profile. */
    @Test
    public void recentGridShowsAuthorsAndOpensProfile() throws Exception {
        // Records are stored B then A, but the grid's first cell is Page A, whose picture file was
        // written last.
        MainActivity a = start(B, A);
        GridView recent = a.findViewById(R.id.recentGrid);
        assertEquals(2, recent.getAdapter().getCount());
        View cell = recent.getAdapter().getView(0, null, recent);
        assertEquals("Page A", text(cell, R.id.profileName));
        // The author picture is the first child of profileIconLayout1.
        ImageView picture = (ImageView) ((ViewGroup) cell.findViewById(R.id.profileIconLayout1)).getChildAt(0);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        recent.performItemClick(cell, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The profile link is the post link cut back to its first path segment, opened in the
        // Facebook app.
        assertEquals("com.facebook.katana fb://facewebmodal/f?href=https://www.facebook.com/PageA", open.getPackage() + " " + open.getData());
    }

    /** Video with duration from a gallery tap; photo from the latest-download strip. */
    @Test
    public void viewerShowsVideoOrPhotoWithDuration() throws Exception {
        MainActivity a = start(A, B);
        ListView list = downloads(a);
        // A gallery tap sets the shared fields MediaActivity reads: the file name, the local flag
        // and the duration text.
        list.performItemClick(row(list, 0), 0, 0);
        MediaActivity video = Robolectric.buildActivity(MediaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        VideoView player = video.findViewById(R.id.videoView);
        // The local video is given as a file URI, and the player is made visible.
        assertEquals(View.VISIBLE + " " + Uri.fromFile(new File(media, "111_1.mp4")), player.getVisibility() + " " + shadowOf(player).getVideoURIString());
        assertEquals("00:12", text(video.getWindow().getDecorView(), R.id.durationText));

        AppGlobals.latestEntry = B + "!@#@"; // as the download's fillMediaData leaves it after saving this photo
        // The latest-download strip opens the viewer for latestEntry. The photo is decoded from
        // the local file into the ImageView.
        AppGlobals.linearBlock.performClick();
        MediaActivity photo = Robolectric.buildActivity(MediaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ImageView image = photo.findViewById(R.id.photoView);
        assertTrue(image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable);

        File silent = new File(media, "444_1.mp4"); // a video whose metadata has no duration
        Files.copy(new File(media, "111_1.mp4").toPath(), silent.toPath());
        // checkMediaFiles counts 1 for a record whose file exists. A missing duration leaves
        // "00:00" in sortNames[0].
        assertEquals(1, new MediaGalleryHelper(a, a).checkMediaFiles(rec("444", "Page D")));
        assertEquals("00:00", AppGlobals.sortNames[0]);
    }

    /**
     * Copies A and replaces every "111", in the link, id and file names, and the author name.
     */
    static String rec(String id, String author) {
        return A.replace("111", id).replace("Page A", author);
    }

    /** sortMediaList by name (case ignored), date and size, both ways. */
    @Test
    public void sortMediaListByNameDateAndSizeBothWays() throws Exception {
        MainActivity a = start(A, B);
        MediaGalleryHelper helper = new MediaGalleryHelper(a, a);
        String c = rec("333", "apple"); // no file: oldest
        // The second and third arguments select the field and the direction. The expected orders
        // show 0 is name with case ignored, 1 is size, 2 is date, and 0 or 1 is ascending or
        // descending.
        assertArrayEquals(new String[]{c, A, B}, helper.sortMediaList(new String[]{A, B, c}, 0, 0));
        assertArrayEquals(new String[]{B, A, c}, helper.sortMediaList(new String[]{A, c, B}, 0, 1));
        // By date, c has no file and counts as oldest, then B, then A, whose files were written
        // later.
        assertArrayEquals(new String[]{c, B, A}, helper.sortMediaList(new String[]{A, B, c}, 2, 0));
        assertArrayEquals(new String[]{A, B, c}, helper.sortMediaList(new String[]{c, B, A}, 2, 1));
        // By size, c has no file and comes before A's real file.
        assertArrayEquals(new String[]{c, A}, helper.sortMediaList(new String[]{A, c}, 1, 0));
        assertArrayEquals(new String[]{A, c}, helper.sortMediaList(new String[]{A, c}, 1, 1));
    }

    /** getRecentNames: first 8 unique; deleteMediaFiles keeps a picture still in use. */
    @Test
    public void recentNamesAndDeleteKeepSharedPicture() throws Exception {
        MainActivity a = start(A, B);
        MediaGalleryHelper helper = new MediaGalleryHelper(a, a);
        String data = "";
        for (String author : "P1 P2 P1 P3 P4 P5 P2 P6 P7 P8 P9".split(" ")) {
            // The id "9" plus the current length of data differs for every record, because data
            // grows with each one added.
            data += rec("9" + data.length(), author) + "!@#@";
        }
        prefs().edit().putString("media_data", data).commit();
        // Unique authors in record order, stopping at 8, so P9 is left out. Each name is followed
        // by "|".
        assertEquals("P1|P2|P3|P4|P5|P6|P7|P8|", helper.getRecentNames());

        // The only remaining record, 555, is also by Page A.
        prefs().edit().putString("media_data", rec("555", "Page A") + "!@#@").commit();
        helper.deleteMediaFiles(A + "!@#@");
        // A's media file and thumbnail are deleted, but Page_A.jpg stays because record 555 still
        // uses it.
        assertEquals("false false true ", exist(new File(media, "111_1.mp4"), new File(tmp, "111_thumb.jpg"), new File(tmp, "Page_A.jpg")));
    }

    /** updateSelection adds a value or removes an index; findSelectedIndex finds it. */
    @Test
    public void updateSelectionAndFindSelectedIndex() {
        // Null contexts are enough for these methods.
        MediaGalleryHelper helper = new MediaGalleryHelper(null, null);
        ArrayList<Integer> list = new ArrayList<>();
        for (int v : new int[]{5, 3, 7}) {
            // Mode 0 appends the value. The list is mirrored into AppGlobals.selectedIndexes.
            helper.updateSelection(list, v, 0, 0);
        }
        assertArrayEquals(new int[]{5, 3, 7}, AppGlobals.selectedIndexes);
        // Gives 1 when the value is found and stores its position in selectedIndex. Gives 0 when
        // it is absent.
        assertEquals(0, helper.findSelectedIndex(4));
        assertEquals("1 at 1", helper.findSelectedIndex(3) + " at " + helper.selectedIndex);
        // Mode 1 removes the entry at the given position, here 1, which holds the value 3.
        helper.updateSelection(list, 3, helper.selectedIndex, 1);
        assertArrayEquals(new int[]{5, 7}, AppGlobals.selectedIndexes);
        // After the removal, 7 has moved from position 2 to position 1.
        assertEquals("1 at 1", helper.findSelectedIndex(7) + " at " + helper.selectedIndex);
    }
}
