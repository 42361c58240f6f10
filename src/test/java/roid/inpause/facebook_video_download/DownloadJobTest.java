/*
 * Checks the main download flow against a FakeFacebook server that serves posts from
 * src/test/resources/posts. A link is typed and tapped, the app fetches and parses the post, and
 * the result panel dialog lists one row per file with its size, plus a WATCH row that opens
 * MediaActivity. Choosing a row downloads the file into mediaPath, saves a record in the
 * media_data preference, and refreshes the gallery list and the recent grid. The static helpers
 * await, panel and rows are shared with BrowserJobsTest. A final test calls the parser methods of
 * VideoDownloadFragment directly.
 */
package roid.inpause.facebook_video_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import fakefacebook.FakeFacebook;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A typed link, read from the Facebook stand-in (stubs/), listed in the panel and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    /**
     * Folder the FakeFacebook server reads its posts from. BrowserJobsTest uses it too.
     */
    static final File POSTS = new File("src/test/resources/posts");
    FakeFacebook facebook;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // A new server is started for each test. Activity setup comes after the permission grant,
        // so storage is already allowed when the activity starts.
        facebook = FakeFacebook.start(POSTS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the link field and taps the download button, the same path a user takes.
     */
    void typeAndTap(String link) {
        ((EditText) activity.findViewById(R.id.urlInput)).setText(link);
        activity.findViewById(R.id.instaDownBtn).performClick();
    }

    /**
     * Polls up to 500 times, sleeping 20 ms between tries, for about 10 seconds in all. Each pass
     * idles the main looper so results that background threads posted to it get applied. The last
     * check runs once more, so a timeout fails with the message "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only a dialog that contains the list_archive list counts as the result panel. Any other
     * latest dialog, such as the checking progress dialog, gives null.
     */
    static Dialog panel() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.findViewById(R.id.list_archive) != null ? d : null;
    }

    /**
     * Builds every row afresh with a null convertView and writes "label size" for each, ending
     * every row with a newline. An empty adapter gives "".
     */
    static String rows(Dialog panel) {
        ListView list = panel.findViewById(R.id.list_archive);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.videoText)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.videoSize)).getText()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void videoPostIsListedAndTheChosenFileDownloaded() throws Exception {
        String id = "771234567890123";
        // A duration of 83000 ms is 83 seconds, which the panel must show as "01:23".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(facebook.mediaUrl(id, "hd"), new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "83000");
        typeAndTap("https://www.facebook.com/harborlightsstudio/videos/" + id + "/");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Checking URL ..."
        await(() -> panel() != null && "01:23".contentEquals(((TextView) panel().findViewById(R.id.videoDuration)).getText()));
        Dialog panel = panel();
        // Four rows in adapter order. The HD size of 6.00 KB is 6144 bytes, which the downloaded
        // file must match further down.
        assertEquals("DOWNLOAD HD VIDEO 6.00 KB\nDOWNLOAD SD VIDEO 3.00 KB\nDOWNLOAD AUDIO 1.50 KB\nWATCH VIDEO 0 Bytes\n", rows(panel));
        assertEquals("Harbor Lights Studio", ((TextView) panel.findViewById(R.id.profileName)).getText().toString());
        CharSequence description = ((TextView) panel.findViewById(R.id.des)).getText();
        assertTrue(description.toString().startsWith("Sunset timelapse over the old harbor"));
        // The description text carries three coloured spans.
        assertEquals(3, ((Spanned) description).getSpans(0, description.length(), ForegroundColorSpan.class).length);
        ImageView thumbnail = panel.findViewById(R.id.mediaThumbnail); // the post's 64x36 thumbnail cropped square
        // The thumbnail is set from a background load, so the test waits for a bitmap 36 pixels
        // wide.
        await(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 36);

        ListView list = panel.findViewById(R.id.list_archive);
        list.performItemClick(null, 3, 3); // WATCH: the viewer plays the remote SD file
        // The started intent is turned into a real MediaActivity. Its VideoView then shows which
        // URI it was given.
        MediaActivity viewer = Robolectric.buildActivity(MediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(facebook.mediaUrl(id, "sd"), shadowOf((VideoView) viewer.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("01:23", ((TextView) viewer.findViewById(R.id.durationText)).getText().toString());
        // Row 0 is the HD download. The saved file is named after the post id with the suffix _0.
        list.performItemClick(null, 0, 0);
        await(() -> "Downloaded Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        File media = new File(MainActivity.appGlobals.mediaPath, id + "_0.mp4");
        // 6144 bytes, which is the 6.00 KB the panel showed.
        assertTrue(Files.readAllBytes(media.toPath()).length == 6144);
        // kept once both the file and the author picture are in, whichever comes last
        await(() -> new File(MainActivity.appGlobals.tempPath, id + "_thumb.jpg").exists()
                && new File(MainActivity.appGlobals.tempPath, "Harbor_Lights_Studio.jpg").exists());
        // The saved record holds the post id, followed by the saved file name.
        assertTrue(MainActivity.appGlobals.prefsRef.getString("media_data", "").contains("#" + id + "##" + id + "_0.mp4{"));
        // The new record shows up as one entry in both the gallery list and the recent grid.
        await(() -> MainActivity.appGlobals.listView.getAdapter().getCount() == 1 && MainActivity.appGlobals.recentGridView.getAdapter().getCount() == 1);
    }

    @Test
    public void photoPostGivesItsPhoto() throws Exception {
        String id = "10161234567890123";
        typeAndTap("https://www.facebook.com/photo/?fbid=" + id);
        // A photo post gives only a photo row of 807 bytes and a WATCH row.
        await(() -> panel() != null && rows(panel()).equals("DOWNLOAD PHOTO 807 Bytes\nWATCH 0 Bytes\n"));
        ((ListView) panel().findViewById(R.id.list_archive)).performItemClick(null, 0, 0);
        await(() -> "Downloaded Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(MainActivity.appGlobals.mediaPath, id + "_0.jpg").length() > 0);
    }

    @Test
    public void checkedMistakesGiveTheirMessages() throws Exception {
        // Both checks here happen synchronously on the tap, so the toast is read without waiting.
        typeAndTap("");
        assertEquals("URL field is empty", ShadowToast.getTextOfLatestToast());
        // A link on a host other than Facebook is rejected before any request is made.
        typeAndTap("https://example.com/videos/1/");
        assertEquals("Invalid URL....", ShadowToast.getTextOfLatestToast());

        String missing = "https://www.facebook.com/harborlightsstudio/videos/1/"; // a 404 goes to the hidden browser
        typeAndTap(missing);
        await(() -> MainActivity.appGlobals.hiddenWebView != null && missing.equals(shadowOf(MainActivity.appGlobals.hiddenWebView).getLastLoadedUrl()));
        String id = "771234567890123";
        typeAndTap("https://www.facebook.com/harborlightsstudio/videos/" + id + "/"); // no duration in the video's metadata
        await(() -> panel() != null && "00:00".contentEquals(((TextView) panel().findViewById(R.id.videoDuration)).getText()));
        // A record for this id and file name is written into media_data first, so tapping the same
        // link again is answered with the already-downloaded toast.
        MainActivity.appGlobals.prefsEditorRef.putString("media_data", "1$00:10$$link#" + id + "##" + id + "_0.mp4{###A####B***C****D!@#@").commit();
        typeAndTap("https://www.facebook.com/harborlightsstudio/videos/" + id + "/");
        await(() -> "Already Downloaded...".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails at once, before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeAndTap("https://www.facebook.com/harborlightsstudio/videos/" + id + "/");
        assertEquals("Internet not available...", ShadowToast.getTextOfLatestToast());
    }

    /** The parser rules the panel rests on: title and description cuts, escapes, and the public/private decision. */
    @Test
    public void parserRules() {
        VideoDownloadFragment parser = new VideoDownloadFragment();
        // The marker strings are set up before any of the parsing calls below.
        parser.initMarkerStrings();
        String titled = "<title id=\"pageTitle\">Harbor Lights - Sunset \\u0023pier | Facebook</title>";
        assertEquals("Harbor Lights", parser.extractPageAuthorName(titled));
        assertEquals("Sunset #pier", parser.extractDescriptionFromPage(titled));
        // A 160-character description is cut to 150 characters.
        String longText = "<meta name=\"description\" content=\"" + "x".repeat(160) + "\" />";
        assertEquals(150, parser.extractDescriptionFromPage(longText).length());
        // Two escaped surrogates in a row are combined into one character outside the Basic
        // Multilingual Plane.
        assertEquals("caf\u00e9 \ud83d\ude00", parser.decodeUnicodeEscapes("caf\\u00e9 \\ud83d\\ude00"));
        assertEquals("https://x/a?b=1&c=2", parser.replaceAllPairs(
                parser.replaceAllPairs("https3a //x/a?b3d 1&amp;c3d 2", "&amp;*", "&*"), "3a *3d *26 *", ":*=*&*"));

        // A page that has playable_url or photo_encodings counts as readable. A page with the
        // login form does not.
        assertTrue(parser.decidePublicOrPrivate("{\"playable_url\":\"v.mp4\",\"x\"}"));
        assertTrue(parser.decidePublicOrPrivate("\"photo_encodings\":[]"));
        assertFalse(parser.decidePublicOrPrivate("<form action=\"/login.php\">"));
        // An og:video page also sets videoPageMode to 1 and takes postId from the escaped
        // top_level_post_id value, which here is "42".
        assertTrue(parser.decidePublicOrPrivate("og:video v.mp4 top_level_post_id&quot;:&quot;42&quot;"));
        assertEquals(1, parser.videoPageMode);
        assertEquals("42", parser.postId);
        // A page with no media links gives null, not an empty result.
        assertNull(parser.extractVideoLinks("<p>text only</p>"));
    }
}
