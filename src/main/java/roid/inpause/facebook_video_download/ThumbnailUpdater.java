package roid.inpause.facebook_video_download;

/**
 * Applies the fragment's thumbnail bitmap on the main thread.
 */
class ThumbnailUpdater implements Runnable{
    final ThumbnailLoader loader;

    ThumbnailUpdater(ThumbnailLoader m){
        this.loader = m;
    }

    @Override
    public void run(){
        // The URL tab's thumbnail is set only in mode 0; the panel's is always set.
        if(loader.mode == 0) {
            MainActivity.appGlobals.postThumbnail.setImageBitmap(loader.fragment.thumbnailBitmap);
        }
        MainActivity.appGlobals.panelThumbnail.setImageBitmap(loader.fragment.thumbnailBitmap);
    }
}
