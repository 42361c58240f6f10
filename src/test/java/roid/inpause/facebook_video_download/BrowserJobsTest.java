/*
 * Runs MainActivity under Robolectric against a FakeFacebook server and checks the ways a post
 * arrives other than a typed link: a shared or copied link picked up when the window gains focus,
 * a members-only post read through the hidden WebView, and video redirects caught in the browser
 * tab. Before each test the server is started, a 12-second duration is registered for the media
 * files it serves, and storage permissions are granted. The hidden WebView is driven by hand:
 * pageHandsBack fires onPageFinished and then pushes the page's HTML into the app's HTMLOUT
 * bridge. Results are read from shared AppGlobals fields and from the latest dialog, through
 * DownloadJobTest's await and panel helpers.
 */
package roid.inpause.facebook_video_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static roid.inpause.facebook_video_download.DownloadJobTest.await;
import static roid.inpause.facebook_video_download.DownloadJobTest.panel;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import fakefacebook.FakeFacebook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A link handed in, a post read through the in-app browser, and the browser tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    static final String VIDEO = "https://www.facebook.com/harborlightsstudio/videos/771234567890123/";
    /**
     * A post the server shows in full only to a request that carries the c_user cookie. Without
     * the cookie the page is the login wall.
     */
    static final String MEMBERS_ONLY = "https://www.facebook.com/closedcircleclub/videos/982345678901234/";
    FakeFacebook facebook;

    @Before
    public void start() throws Exception {
        facebook = FakeFacebook.start(DownloadJobTest.POSTS);
        // Each pair is a post id and a quality. A duration is registered only for these three
        // media URLs, so only they report a length through the shadow MediaMetadataRetriever.
        for (String[] file : new String[][] {{"771234567890123", "hd"}, {"982345678901234", "hd"}, {"1122334455667788", "sd"}}) {
            // 12000 ms is a duration of 12 seconds. DataSource must match the URL string the app
            // passes to setDataSource, or the shadow finds no metadata.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(facebook.mediaUrl(file[0], file[1]), new HashMap<>()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() runs the activity through create, start and resume with the given intent. Idling the
     * main looper then runs whatever the activity posted during startup.
     */
    MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void sharedOrCopiedLinkRunsTheDownloadOnFocus() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this " + MEMBERS_ONLY.replace("www.", "m.") + " wow");
        MainActivity activity = launch(share);
        activity.onWindowFocusChanged(true);
        // thirdPartyRequest holds the pending link with "*" appended.
        assertEquals(MEMBERS_ONLY + "*", MainActivity.appGlobals.thirdPartyRequest);
        WebView hidden = MainActivity.appGlobals.hiddenWebView;
        // The post is fetched on another thread, so the test polls until the hidden WebView has
        // been told to load it.
        await(() -> MEMBERS_ONLY.equals(shadowOf(hidden).getLastLoadedUrl()));
        pageHandsBack(hidden, MEMBERS_ONLY, null); // not logged in: the login wall
        assertEquals(MEMBERS_ONLY, MainActivity.appGlobals.baseUrl);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing() && login.findViewById(R.id.cancelbtn) != null);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip with no link clears the pending request on the next focus, and the clip itself is
        // left alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no link here"));
        ShadowDialog.reset();
        activity.onWindowFocusChanged(true);
        assertNull(MainActivity.appGlobals.thirdPartyRequest);
        assertTrue(clipboard.hasPrimaryClip());
        // A clip that holds a link starts the job, and the clipboard is emptied once the panel is
        // shown, as the last assert checks.
        clipboard.setPrimaryClip(ClipData.newPlainText("", VIDEO));
        activity.onWindowFocusChanged(true);
        await(() -> panel() != null);
        assertFalse(clipboard.hasPrimaryClip());
    }

    /** The page as the WebView shows it, handed back through the HTMLOUT bridge the app registered (the host's part). */
    static void pageHandsBack(WebView webView, String url, String cookie) throws Exception {
        // WebView itself would fire onPageFinished once the page loaded. The app's client reacts
        // to that call before any HTML arrives.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The HTML comes straight from the FakeFacebook server. With cookie set to null the
        // login-wall version is returned.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) page.setRequestProperty("Cookie", cookie);
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The object the app registered under the name HTMLOUT through addJavascriptInterface.
        Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method processInnerHTML = bridge.getClass().getMethod("processInnerHTML", String.class);
        // getMethod finds the public method, but the bridge's class may not be public.
        // setAccessible lets the reflective call go through either way.
        processInnerHTML.setAccessible(true);
        processInnerHTML.invoke(bridge, html);
    }

    @Test
    public void postBehindLoginIsReadThroughTheHiddenBrowser() throws Exception {
        MainActivity activity = launch(new Intent());
        ((EditText) activity.findViewById(R.id.urlInput)).setText(MEMBERS_ONLY);
        activity.findViewById(R.id.instaDownBtn).performClick();
        WebView hidden = MainActivity.appGlobals.hiddenWebView;
        await(() -> MEMBERS_ONLY.equals(shadowOf(hidden).getLastLoadedUrl()));
        // With the c_user cookie the full post comes back, so the panel lists the HD file, 2.50
        // KB, or 2560 bytes.
        pageHandsBack(hidden, MEMBERS_ONLY, "c_user=1");
        await(() -> panel() != null && DownloadJobTest.rows(panel()).startsWith("DOWNLOAD HD VIDEO 2.50 KB"));

        ShadowDialog.reset();
        pageHandsBack(hidden, MEMBERS_ONLY, null); // still the login wall: nothing to take
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(MEMBERS_ONLY, MainActivity.appGlobals.baseUrl);
        // Cancelling the login dialog moves to tab 2, the in-app browser, and loads the same post
        // there so the user can sign in.
        login.findViewById(R.id.cancelbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MainActivity.appGlobals.tabLayout.getSelectedTabPosition());
        assertEquals(MEMBERS_ONLY, shadowOf(MainActivity.appGlobals.webView).getLastLoadedUrl());
    }

    @Test
    public void browserTabStopsVideoRedirectsAndReadsTheirPost() throws Exception {
        MainActivity activity = launch(new Intent());
        MainActivity.appGlobals.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        WebView browser = MainActivity.appGlobals.webView;
        // The browser tab opens on the mobile home page when it is first selected.
        assertEquals("https://m.facebook.com", shadowOf(browser).getLastLoadedUrl());
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // A false return means the WebView loads ordinary pages itself.
        assertFalse(client.shouldOverrideUrlLoading(browser, "https://m.facebook.com/harborlightsstudio"));
        // A video_redirect URL is intercepted (true is returned). The id query parameter names the
        // post, whose SD file then appears in the panel at 2.00 KB.
        assertTrue(client.shouldOverrideUrlLoading(browser,
                "https://m.facebook.com/video_redirect/?src=x&source=misc&id=1122334455667788&noredirect=1"));
        await(() -> panel() != null && DownloadJobTest.rows(panel()).startsWith("DOWNLOAD SD VIDEO 2.00 KB"));
        assertTrue(client.shouldOverrideUrlLoading(browser,
                "https://m.facebook.com/video_redirect/?src=x&source=misc&id=771234567890123&noredirect=1"));
        // The second redirect, for a different id, shows the checking dialog first. The panel for
        // that post then lists HD at 6.00 KB.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Checking URL ..."
        await(() -> panel() != null && DownloadJobTest.rows(panel()).startsWith("DOWNLOAD HD VIDEO 6.00 KB"));

        // pendingPostUrl stands for a post that was waiting for the login to finish.
        MainActivity.appGlobals.pendingPostUrl = VIDEO;
        client.onPageFinished(browser, "https://m.facebook.com/home.php?sk=h_chr");
        // When the home page finishes loading, the waiting post is queued with "*" appended and
        // the app goes back to tab 0.
        assertEquals(VIDEO + "*", MainActivity.appGlobals.thirdPartyRequest);
        assertEquals(0, MainActivity.appGlobals.tabLayout.getSelectedTabPosition());
        MainActivity.appGlobals.thirdPartyRequest = null;
        // The same page finishing a second time queues nothing, so the pending post is used only
        // once.
        client.onPageFinished(browser, "https://m.facebook.com/home.php?sk=h_chr");
        assertNull(MainActivity.appGlobals.thirdPartyRequest);
    }

    @Test
    public void loggingInWithNothingPendingEndsInTheInvalidUrlToast() throws Exception {
        MainActivity activity = launch(new Intent());
        MainActivity.appGlobals.pendingPostUrl = null; // as in a new process: no post waits for the login
        MainActivity.appGlobals.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        WebView browser = MainActivity.appGlobals.webView;
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "https://m.facebook.com/home.php?sk=h_chr");
        shadowOf(Looper.getMainLooper()).idle();
        // A null pendingPostUrl is concatenated as the text "null". That text is then rejected as
        // an invalid link, and the activity stays open.
        assertEquals("null*", MainActivity.appGlobals.thirdPartyRequest);
        assertEquals("Invalid URL....", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
