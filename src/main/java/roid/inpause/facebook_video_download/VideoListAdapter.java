/*
 * Lists the entries held in parallel arrays in appGlobals, recycling rows through VideoViewHolder.
 * pendingStrings sets the row count, pendingNames supplies each label and pendingDurations each
 * size figure. The last row is drawn as a play entry with its size hidden; every other row shows a
 * download icon and the size produced by formatSize.
 */
package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoListAdapter  extends BaseAdapter {
    Context context;
    Activity activity;
    int layoutId;
    private LayoutInflater inflater;

    public VideoListAdapter(Context contx,Activity act,int resId,int rowId) {
        inflater = (LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutId = resId;
        activity = act;
        context = contx;
    }

    /**
     * Thresholds are tested in KB after dividing by 1024. For example, 500 gives "500 Bytes", 1536
     * gives "1.50 KB" and 5,242,880 gives "5.00 MB". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public String formatSize(long bytes){
        Float size=bytes/1024F;
        String displaySize;
        if (bytes<1024){
            displaySize=bytes+" Bytes";
        }else if (size >= (1024F * 1024) ) {
            displaySize = (String.format("%.2f", size / (1024F * 1024)) + " GB");
        } else if (size >= (1024F)  ){
            displaySize = (String.format("%.2f", size / (1024F)) + " MB");
        } else {
            displaySize = (String.format("%.2f", size ) + " KB");
        }

        return displaySize;
    }

    public void log(String txt){
        Log.d("AKAK",txt);
    }

    @Override
    public int getCount() {
        // The count comes from pendingStrings alone, so pendingNames and pendingDurations must be
        // at least as long, or getView goes out of bounds.
        return MainActivity.appGlobals.pendingStrings.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoListAdapter.VideoViewHolder holder;
        if (convertView == null) {
            holder=new VideoListAdapter.VideoViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.dispButton=(ImageView) convertView.findViewById(R.id.dispBtn);
            holder.videoText=(TextView)convertView.findViewById(R.id.videoText);
            holder.videoSize=(TextView)convertView.findViewById(R.id.videoSize);
            holder.dataStrip=(LinearLayout)convertView.findViewById(R.id.dataViewStrip);
            // Logs only when a new row view is inflated, not when a view is recycled.
            String message=">>position--------------------> "+position;
            log(message);
            convertView.setTag(holder);
        }else{
            holder=(VideoListAdapter.VideoViewHolder)convertView.getTag();
        }
        holder.dataStrip.setBackgroundResource(MainActivity.appGlobals.rippleRes);
        holder.videoText.setTextColor(MainActivity.appGlobals.textColor);
        holder.videoSize.setTextColor(MainActivity.appGlobals.textColor);
        holder.dispButton.setBackgroundResource(MainActivity.appGlobals.ovalRes);

        // Only the final index gets the play icon and hidden size.
        if (position == MainActivity.appGlobals.pendingStrings.length-1){
            holder.videoSize.setVisibility(View.GONE);
            holder.dispButton.setImageResource(R.drawable.ic_play_arrow_24dp);
        }else {
            holder.videoSize.setVisibility(View.VISIBLE);
            holder.dispButton.setImageResource(R.drawable.down_btn_24);
        }

        // The size text is set even on the last row, where it stays hidden; pendingDurations
        // values are formatted as byte counts.
        holder.videoSize.setText(formatSize(MainActivity.appGlobals.pendingDurations[position]));
        holder.videoText.setText(MainActivity.appGlobals.pendingNames[position]);
        holder.position=position;
        return convertView;
    }

    class VideoViewHolder {
        ImageView dispButton;
        TextView videoText;
        TextView videoSize;
        LinearLayout dataStrip;
        int position;


    }


}
