/*
 * Checks a first start without storage permission: the activity must request read and write
 * storage. After the permission is granted and the result delivered, the app must have created its
 * FaceGetPost/Media and FaceGetPost/tmp folders, the three titled tabs, the eight-item drawer menu
 * and the action bar title, and shown the help dialog.
 */
package roid.inpause.facebook_video_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The storage permission is asked; once allowed, the folders, tabs, drawer and help dialog come. */
    @Test
    public void startAsksStorageThenBuildsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Request code 1 with two zero results, where zero is PackageManager.PERMISSION_GRANTED,
        // delivers the answer the app waits for.
        activity.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        // The app builds its screens after the permission callback, so the posted work has to run
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        File app = new File(Environment.getExternalStorageDirectory(), "FaceGetPost");
        assertTrue(new File(app, "Media").isDirectory() && new File(app, "tmp").isDirectory());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The three tab titles are joined with spaces so one assertion shows them all.
        assertEquals("URL DOWNLOADS FACEBOOK", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertEquals(8, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals("DownBook", activity.getSupportActionBar().getTitle().toString());
        // The help dialog is recognised by its savebtn view, and it must be the most recent dialog
        // shown.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && help.findViewById(R.id.savebtn) != null);
    }
}
