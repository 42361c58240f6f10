/*
 * Starts MainActivity under Robolectric the way a user would, prints the tab titles and saves the
 * screen as a PNG. When the `url` system property is set, it also starts FakeFacebook over
 * DownloadJobTest.POSTS and reads each post's hd and sd videos to register their durations with
 * the shadow media retriever. It then types the link into the URL field, taps the download button,
 * polls the main looper until the download panel has shown and settled, and prints the panel rows
 * and saves its screen. If no panel appears, it prints the last toast instead.
 */
package roid.inpause.facebook_video_download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import fakefacebook.FakeFacebook;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a user would: `mvn -q test -Dtest=Launch`. Robolectric starts
 * MainActivity with the storage permission allowed; the screen is saved as a PNG under target/.
 * With `-Durl=<post link>` the Facebook stand-in (stubs/) serves the posts of src/test/resources/posts,
 * the link is typed into the URL field, the download button tapped, and the download panel saved too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Storage is granted before setup(), so the activity starts with the permission already
        // allowed rather than asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks setup() left posted on the main looper before the tabs are read and the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        // The returned absolute path is printed so the PNG can be found under target/launch.
        System.out.println("screen: " + save(activity.getWindow().getDecorView(), "target/launch/main.png"));
        String url = System.getProperty("url");
        if (url != null) {
            // The posts are read twice: FakeFacebook serves them to the app, and the loop below
            // reads the same folders to learn each video's duration.
            FakeFacebook facebook = FakeFacebook.start(DownloadJobTest.POSTS);
            for (File post : DownloadJobTest.POSTS.listFiles(File::isDirectory)) {
                Properties data = new Properties();
                try (FileInputStream in = new FileInputStream(new File(post, "post.properties"))) {
                    data.load(in);
                }
                for (String key : new String[] {"hd", "sd"}) {
                    if (data.getProperty(key) != null) {
                        // the host's media decoder: the duration stored in the file's mvhd box
                        ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(new File(post, data.getProperty(key)).toPath()));
                        // ISO-8859-1 maps every byte to exactly one char, so the string index of
                        // the "mvhd" tag equals its byte offset in the file.
                        int mvhd = new String(mp4.array(), StandardCharsets.ISO_8859_1).indexOf("mvhd");
                        // From the tag, +16 holds the timescale and +20 the duration, as in a
                        // version-0 mvhd box, read big-endian. For example, timescale 600 and
                        // duration 3000 give 3000 * 1000 / 600 = 5000 ms. The 1000L keeps the
                        // product in long arithmetic.
                        long millis = mp4.getInt(mvhd + 20) * 1000L / mp4.getInt(mvhd + 16);
                        // The duration is keyed by the exact link the post page gives out plus an
                        // empty header map, so only a lookup with that same data source gets it
                        // back.
                        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(facebook.mediaUrl(data.getProperty("id"), key),
                                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
                    }
                }
            }
            ((EditText) activity.findViewById(R.id.urlInput)).setText(url);
            activity.findViewById(R.id.instaDownBtn).performClick();
            // until the panel shows, then a second more for its sizes, texts and pictures
            for (int i = 0, after = 0; i < 500 && after < 50; i++, after += DownloadJobTest.panel() == null ? 0 : 1) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog panel = DownloadJobTest.panel();
            System.out.println(panel == null ? "no panel; last message: " + ShadowToast.getTextOfLatestToast()
                    : "panel:\n" + DownloadJobTest.rows(panel) + "screen: " + save(panel.getWindow().getDecorView(), "target/launch/panel.png"));
        }
    }

    /**
     * Draws the view at its current laid-out size into an ARGB bitmap and writes it as PNG, where
     * the quality value has no effect. The parent folders are created first and an existing file
     * is overwritten. A view with zero width or height makes createBitmap throw.
     */
    static String save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
