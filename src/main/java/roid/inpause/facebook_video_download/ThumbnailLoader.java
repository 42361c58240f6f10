/*
 * Downloads a post's thumbnail on a background thread and crops it square. It stores the result
 * both in the fragment and as the global placeholderBitmap, then posts a ThumbnailUpdater to show
 * it. onPostExecute sets thumbDownloadStatus to 1 when the result is "1".
 */
package roid.inpause.facebook_video_download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

class ThumbnailLoader extends AsyncTask<String,String, String> {

    final VideoDownloadFragment fragment;
    final String url;
    final Context context;
    final int mode;

    ThumbnailLoader(VideoDownloadFragment f, String u, Context c, int m){
        this.fragment = f;
        this.url = u;
        this.context = c;
        this.mode = m;
    }

    @Override
    protected String doInBackground(String... strg){
        String result="0";

        // Cleared first so that a failed download leaves no earlier post's image as the
        // placeholder.
        MainActivity.appGlobals.placeholderBitmap = null;

        String thumbnailUrl = fragment.getThumbnailUrl(url);

        // A null thumbnail URL or a failed download keeps the result at "0" and posts nothing.
        if(thumbnailUrl != null) {

            fragment.thumbnailBitmap = fragment.loadBitmapFromUrl(thumbnailUrl, context);

            if(fragment.thumbnailBitmap != null){
                fragment.thumbnailBitmap = fragment.mediaManager.cropToSquare(fragment.thumbnailBitmap);
                MainActivity.appGlobals.placeholderBitmap = fragment.thumbnailBitmap;

                MainActivity.appGlobals.mainHandler.post(new ThumbnailUpdater(this));
                result = "1";
            }
        }

        return result;
    }

    /**
     * Marks the thumbnail as downloaded on success
     */
    @Override
    protected void onPostExecute(String result){
        // A "0" leaves thumbDownloadStatus at its previous value.
        int resultCode = Integer.parseInt(result);
        if(resultCode == 1){
            fragment.thumbDownloadStatus = 1;
        }
    }
}
