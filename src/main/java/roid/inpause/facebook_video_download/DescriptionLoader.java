/*
 * Fills the shared VideoDownloadFragment with a post's author name, description and profile
 * picture URL on a background thread, writing into its fields rather than returning them. A
 * DescriptionUpdater is posted to the main handler to show the text. The result string is "1" only
 * when all three fields end up non-null, and onPostExecute then sets metaDownloadStatus to 1.
 */
package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.os.AsyncTask;

class DescriptionLoader extends AsyncTask<String,String, String> {

    final VideoDownloadFragment fragment;
    final String url;
    final int mode;
    final String[] durations;
    final Activity activity;

    DescriptionLoader(VideoDownloadFragment f, String u, int m, String[] d, Activity a){
        this.fragment = f;
        this.url = u;
        this.mode = m;
        this.durations = d;
        this.activity = a;
    }

    @Override
    protected String doInBackground(String... strg){
        String result="0";
        // Cleared first so a later reader of profilePictureUrl never sees the URL from a previous
        // post while this one is loading.
        fragment.profilePictureUrl = null;

        // When no author name can be extracted, postId is used in its place so the UI still has a
        // name to show.
        fragment.authorName = fragment.extractAuthorName(url, fragment.postId);
        if(fragment.authorName == null){
            fragment.authorName = fragment.postId;
        }

        fragment.descriptionText = fragment.extractDescription(url);

        // A null or empty description is replaced by the author name; for example "" becomes
        // whatever authorName holds at this point.
        if(fragment.descriptionText != null){
            if(fragment.descriptionText != null && fragment.descriptionText.length() == 0){
                fragment.descriptionText = fragment.authorName;
            }
        }
        else{
            fragment.descriptionText =fragment. authorName;
        }

        fragment.logDebug( "----->>description:" + fragment.descriptionText);

        // Posted to the main handler because doInBackground runs off the UI thread; the updater
        // reads authorName and descriptionText, so both are set before this post.
        MainActivity.appGlobals.mainHandler.post(new DescriptionUpdater(this));

        fragment.updateDurationUi(durations, activity);

        fragment.profilePictureUrl = fragment.extractProfilePictureUrl(url, fragment.postId);

        // For example, a null profilePictureUrl yields "0" even when the name and description were
        // found.
        result = ""+ (fragment.authorName != null && fragment.descriptionText != null && fragment.profilePictureUrl != null ? 1 : 0);

        return result;
    }

    /**
     * Marks the metadata as loaded on success
     */
    @Override
    protected void onPostExecute(String result){
        // onPostExecute runs on the UI thread; a "0" leaves metaDownloadStatus unchanged.
        int resultCode = Integer.parseInt(result);
        if(resultCode == 1){
            fragment.metaDownloadStatus = 1;
        }
    }
}
