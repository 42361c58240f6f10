package roid.inpause.facebook_video_download;

import android.text.Html;
import android.widget.TextView;

/**
 * Shows the loaded author name and description, with HTML stripped and hashtags highlighted.
 */
class DescriptionUpdater implements Runnable{
    final DescriptionLoader loader;

    DescriptionUpdater(DescriptionLoader l){
        this.loader = l;
    }

    @Override
    public void run(){
        // Mode 0 also fills the URL tab's name and description; the panel's are set in
        // every mode.
        if(loader.mode == 0) {
            MainActivity.instance.postProfileName.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
            MainActivity.instance.postDescription.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.descriptionText).toString()));
        }
        MainActivity.instance.panelProfileName.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
        MainActivity.instance.panelDescription.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.descriptionText).toString()));
    }
}
