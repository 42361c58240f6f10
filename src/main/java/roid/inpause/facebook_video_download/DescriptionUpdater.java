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
        // Mode 0 also fills the first pair of text views; the count and status labels are set in
        // every mode.
        if(loader.mode == 0) {
            MainActivity.instance.textView1.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
            MainActivity.instance.textView2.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.entryTag).toString()));
        }
        MainActivity.instance.countLabel.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
        MainActivity.instance.statusLabel.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.entryTag).toString()));
    }
}
