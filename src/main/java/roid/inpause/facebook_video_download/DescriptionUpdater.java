/*
 * Writes the loader's author name and description into views held in MainActivity.appGlobals. It
 * must run on the main thread, which DescriptionLoader arranges by posting it to mainHandler.
 */
package roid.inpause.facebook_video_download;

import android.text.Html;
import android.widget.TextView;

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
            // Html.fromHtml(...).toString() turns the HTML into plain text before the hashtags are
            // highlighted.
            MainActivity.appGlobals.postProfileName.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
            MainActivity.appGlobals.postDescription.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.descriptionText).toString()));
        }
        MainActivity.appGlobals.panelProfileName.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.authorName).toString()));
        MainActivity.appGlobals.panelDescription.setText(loader.fragment.highlightHashtags(Html.fromHtml(loader.fragment.descriptionText).toString()));
    }
}
