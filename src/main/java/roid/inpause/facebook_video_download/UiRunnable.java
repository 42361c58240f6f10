package roid.inpause.facebook_video_download;

/**
 * Calls MainActivity.buildExitAdDialog with the task's context and activity.
 */
class UiRunnable implements Runnable {
    final UiTask task;

    UiRunnable(UiTask task) {
        this.task = task;
    }

    public void run() {
        this.task.mainActivity.buildExitAdDialog(this.task.context, this.task.activity);
    }
}
