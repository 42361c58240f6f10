package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Downloads the image at profilePictureUrl, crops it square and shows it; success triggers saving
 * the post data.
 */
class ProfileIconLoader extends AsyncTask<String,String, String> {

    final VideoDownloadFragment fragment;
    final Context context;
    final Activity activity;
    final int mode;
    final String url;

    ProfileIconLoader(VideoDownloadFragment f, Context c, int m, Activity a, String u){
        this.fragment = f;
        this.context = c;
        this.mode = m;
        this.activity = a;
        this.url = u;
    }

    @Override
    protected String doInBackground(String... strg){

        // metaReady stays 0 unless a bitmap is loaded, and is also the task's result.
        fragment.metaReady = 0;

        // profilePictureUrl is filled by DescriptionLoader; while it is null nothing is downloaded
        // and the result is "0".
        if(fragment.profilePictureUrl != null) {

            fragment.profileBitmap = fragment.loadBitmapFromUrl(fragment.profilePictureUrl, context);

            if(fragment.profileBitmap != null){
                fragment.profileBitmap = fragment.mediaManager.cropToSquare(fragment.profileBitmap);
                MainActivity.appGlobals.mainHandler.post(new ProfileIconUpdater(this));
                fragment.metaReady = 1;
            }
        }

        return fragment.metaReady+"";
    }

    /**
     * Saves the downloaded post data once the icon is available
     */
    @Override
    protected void onPostExecute(String result){
        int resultCode = Integer.parseInt(result);

        if(resultCode == 1){
            fragment.logDebug( ">>>>Profile Icon Downloaded...");
            fragment.savePostDownloadedData(context, activity, url);

        }else if(resultCode == 0){
            fragment.logDebug( ">>>>Profile Icon NOT Downloaded...");
        }

        fragment.logDebug( "----------------->>Icon Downloaded End------>");
    }
}
