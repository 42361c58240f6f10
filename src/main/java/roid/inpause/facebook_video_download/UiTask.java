package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * No background work is done. doInBackground only posts UiRunnable to the UI thread, so buildExitAdDialog
 * may run before or after onPostExecute.
 */
class UiTask extends AsyncTask<Void, Void, Void> {
    final MainActivity mainActivity;
    final Activity activity;
    final Context context;

    UiTask(MainActivity mainActivity, Activity activity, Context context) {
        this.mainActivity = mainActivity;
        this.activity = activity;
        this.context = context;
    }

    protected void onPreExecute() {
    }

    protected Void doInBackground(Void... params) {
        this.activity.runOnUiThread(new UiRunnable(this));
        return null;
    }

    protected void onPostExecute(Void result) {
        if (!this.activity.isFinishing()) {
        }
    }
}
