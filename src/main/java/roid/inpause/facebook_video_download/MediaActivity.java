package roid.inpause.facebook_video_download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Shows one record's media: a video plays, a photo shows, with the duration text. "pos" is the
 * record's index in itemList, or -1 with the record itself in "entry". The files are those the
 * caller put in downloadNames; pendingCounter 1 marks the post's remote file (the panel's WATCH row).
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity);
        String fileName = MainActivity.appGlobals.downloadNames[0];
        boolean remote = MainActivity.appGlobals.pendingCounter == 1;
        String path = remote ? fileName : MainActivity.appGlobals.mediaPath + fileName;
        TextView durationText = (TextView) findViewById(R.id.durationText);
        if (MainActivity.appGlobals.sortNames != null && MainActivity.appGlobals.sortNames[0] != null) {
            durationText.setText(MainActivity.appGlobals.sortNames[0]);
        }
        if (fileName.contains(".jpg")) {
            final ImageView photoView = (ImageView) findViewById(R.id.photoView);
            photoView.setVisibility(View.VISIBLE);
            if (remote) {
                final String photoUrl = path;
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = new VideoDownloadFragment().loadBitmapFromUrl(photoUrl, MediaActivity.this);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                photoView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
            } else {
                photoView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        } else {
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(remote ? Uri.parse(path) : Uri.fromFile(new File(path)));
            videoView.start();
        }
    }
}
