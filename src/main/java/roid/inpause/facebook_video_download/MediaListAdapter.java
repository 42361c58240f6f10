/*
 * Supplies the rows of the saved-media list. The row count is appGlobals.itemCount, and each row's
 * fields are parsed from an encoded string in appGlobals.itemList. getView reuses views through
 * MediaViewHolder. It fills the profile picture and thumbnail from shared bitmap maps, falling
 * back to default drawables, and colours hashtags in the description through the cache in
 * highlightHashtags. The menu icon is an overflow menu when deleteMode is 0 and a selection
 * checkbox otherwise, with the menu and selection handled by MediaGalleryHelper.
 */
package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

public class MediaListAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    int layoutId;
    private LayoutInflater inflater;
    MediaGalleryHelper helper;

    public MediaListAdapter(Context contx, Activity act, int resId, int rowId) {
        inflater = (LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutId = resId;
        activity = act;
        context = contx;
        helper=new MediaGalleryHelper(act,context);
    }

    /**
     * Caches one coloured copy per row in appGlobals.styledItems. The whole cache is rebuilt when
     * itemCount differs from the count it was built for, which listMode tracks, and a row's copy
     * when its text differs. Each span runs from a '#' to the next space or the end of the text.
     * For example, "nice #clip now" colours characters 5 to 10. The argument is expected to be
     * plain text already.
     */
    public SpannableString highlightHashtags(int i,String html) {
        if (MainActivity.appGlobals.styledItems ==null || MainActivity.appGlobals.listMode!=MainActivity.appGlobals.itemCount){
            MainActivity.appGlobals.listMode=MainActivity.appGlobals.itemCount;
            MainActivity.appGlobals.styledItems =new SpannableString[MainActivity.appGlobals.itemCount];
            Arrays.fill(MainActivity.appGlobals.styledItems, null);
        }
        // A cached copy is reused only when its text equals the new plain text exactly; any change
        // rebuilds that row's spans.
        if (MainActivity.appGlobals.styledItems[i]==null || !MainActivity.appGlobals.styledItems[i].toString().equals(html)){
            SpannableString des = new SpannableString(html.toString());
            MainActivity.appGlobals.styledItems[i]=des;
            int highlightColor= MainActivity.appGlobals.navHeaderColor;
            // Each search starts one character after the previous '#', so "##a" gets two
            // overlapping spans, 0 to 3 and 1 to 3.
            for (int index = html.indexOf("#"); index >= 0; index = html.indexOf("#", index + 1)  ) {
                int end=html.indexOf(" ", index);
                if (end==-1){
                    end=html.length();
                }
                MainActivity.appGlobals.styledItems[i].setSpan(new ForegroundColorSpan(highlightColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return  MainActivity.appGlobals.styledItems[i];
        }else {
            return  MainActivity.appGlobals.styledItems[i];
        }
    }

    @Override
    public int getCount() {
        return MainActivity.appGlobals.itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, because the row data lives in appGlobals.itemList and not
        // in this adapter.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaListAdapter.MediaViewHolder holder;
        if (convertView == null) {
            holder=new MediaListAdapter.MediaViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.thumbnail=(ImageView) convertView.findViewById(R.id.mediaThumbnail);
            holder.identifier=(ImageView)convertView.findViewById(R.id.identifier);
            holder.menuIcon=(ImageView)convertView.findViewById(R.id.menuIcon);
            holder.profileIcon=(ImageView)convertView.findViewById(R.id.profileIcon);
            holder.profileName=(TextView) convertView.findViewById(R.id.profileName);
            holder.description=(TextView) convertView.findViewById(R.id.des);
            holder.durationText=(TextView) convertView.findViewById(R.id.videoDuration);
            holder.dataStrip=(LinearLayout)convertView.findViewById(R.id.dataViewStrip);
            holder.profileIconLayout=(RelativeLayout) convertView.findViewById(R.id.profileIconLayout1);
            convertView.setTag(holder);
        }else{
            holder=(MediaListAdapter.MediaViewHolder)convertView.getTag();
        }

        String media=MainActivity.appGlobals.itemList[position];
        // Each field is cut out by the first occurrence of its marker. For
        // "2$1:05$$#t.jpg###Ann####hi***": selected is 2, duration is "1:05", thumbnailName is
        // "t.jpg", profileName is "Ann" and description is "hi". A '#' inside the thumbnail or
        // profile name would shift these cuts, and the text before the first '$' must parse as an
        // int.
        String profileName=media.substring(media.indexOf("###")+3,media.indexOf("####"));
        String description=media.substring(media.indexOf("####")+4,media.indexOf("***"));
        String thumbnailName=media.substring(media.indexOf("#")+1,media.indexOf("##"));
        int selected=Integer.parseInt(media.substring(0,media.indexOf("$")));
        String duration=media.substring(media.indexOf("$")+1,media.indexOf("$$"));

        // The listener is set again on every bind so that it captures this row's position; a
        // recycled view would otherwise act on the row it showed before.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {       @Override
        public void onClick(View v) {
            if (MainActivity.appGlobals.deleteMode==0){
                helper.showMediaMenu(v, MainActivity.appGlobals.itemList[position]);
            }else {
                helper.toggleSelection(position);
            }

        }});

        if (MainActivity.appGlobals.pendingThumbnails !=null){
            // Profile pictures are keyed by the name with spaces replaced by underscores, so "Ann
            // Lee" looks up "Ann_Lee".
            Bitmap currentThumbnail= MainActivity.appGlobals.pendingThumbnails.get(profileName.replaceAll(" ","_"));
            if (currentThumbnail != null)  {
                holder.profileIcon.setImageBitmap(currentThumbnail);
            }else{
                holder.profileIcon.setImageResource(R.drawable.ic_person_pink_100dp);
            }
        }else{
            holder.profileIcon.setImageResource(R.drawable.ic_person_pink_100dp);
        }


        if (MainActivity.appGlobals.thumbnailCache !=null){
            Bitmap currentThumbnail= MainActivity.appGlobals.thumbnailCache.get(thumbnailName);
            if (currentThumbnail != null)  {
                holder.thumbnail.setImageBitmap(currentThumbnail);
            }else{
                holder.thumbnail.setImageResource(R.drawable.ic_default_image);
            }
        }else{
            holder.thumbnail.setImageResource(R.drawable.ic_default_image);
        }


//-------------------------------------IDENTIFIER VIEW------------------------------------------------------------------/
        if (selected>0){
            holder.identifier.setVisibility(View.VISIBLE);
            holder.identifier.setImageResource(MainActivity.appGlobals.selectedPositions[selected]);
        }else{
            holder.identifier.setVisibility(View.GONE);
        }

        //---------------------------------DURATION TEXT VIEW---------------------------------------------------------------//

        if (selected!=0){
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(duration);
        }else {
            holder.durationText.setVisibility(View.GONE);
        }
        holder.profileName.setText(Html.fromHtml(profileName));
        // The HTML description is reduced to plain text first, and that plain text is what
        // highlightHashtags compares against its cache.
        SpannableString highLightedDes= highlightHashtags(position, Html.fromHtml(description).toString());
        holder.description.setText(highLightedDes);
        if (MainActivity.appGlobals.deleteMode==0){
            holder.menuIcon.setImageDrawable(MainActivity.appGlobals.overflowIcon);
        }else{
            holder.menuIcon.setImageResource(MainActivity.appGlobals.checkOutlineIcon); //un-selected
            // The filled checkbox is set when this position appears anywhere in selectedIndexes; a
            // null array leaves every row unchecked.
            if (MainActivity.appGlobals.selectedIndexes !=null){
                for (int i=0;i< MainActivity.appGlobals.selectedIndexes.length;i++){
                    if(MainActivity.appGlobals.selectedIndexes[i]==position){
                        holder.menuIcon.setImageResource(MainActivity.appGlobals.checkFilledIcon); //selected
                    }
                }
            }
        }
        // Theme resources are set again on every bind so that recycled rows follow the current
        // theme values in appGlobals.
        holder.dataStrip.setBackgroundResource(MainActivity.appGlobals.rippleRes);
        holder.profileIconLayout.setBackgroundResource(MainActivity.appGlobals.backButtonRes);
        holder.description.setTextColor(MainActivity.appGlobals.iconTintColor);
        holder.profileName.setTextColor(MainActivity.appGlobals.subtitleColor);

        holder.position=position;
        return convertView;
    }

    class MediaViewHolder {
        ImageView identifier;
        ImageView thumbnail;
        ImageView profileIcon;
        LinearLayout dataStrip;
        ImageView menuIcon;
        TextView profileName;
        TextView description;
        TextView durationText;
        RelativeLayout profileIconLayout;
        int position;
    }


}
