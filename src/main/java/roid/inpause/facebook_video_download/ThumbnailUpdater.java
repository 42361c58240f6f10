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
        // The first image view is set only in mode 0; the icon image is always set.
        if(loader.mode == 0) {
            MainActivity.instance.imageView1.setImageBitmap(loader.fragment.thumbnailBitmap);
        }
        MainActivity.instance.iconImage.setImageBitmap(loader.fragment.thumbnailBitmap);
    }
}
