/*
 * Runs on the main thread via mainHandler and sets the fragment's profile bitmap on the URL tab's
 * icon, but only in mode 0.
 */
package roid.inpause.facebook_video_download;

class ProfileIconUpdater implements Runnable{
    final ProfileIconLoader loader;

    ProfileIconUpdater(ProfileIconLoader o){
        this.loader = o;
    }

    @Override
    public void run(){
        if(loader.mode == 0) {
            MainActivity.appGlobals.postProfileIcon.setImageBitmap(loader.fragment.profileBitmap);
        }
    }
}
