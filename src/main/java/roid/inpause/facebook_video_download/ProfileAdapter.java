/*
 * Builds one list row per entry of the global fileNames array, reusing rows through a ViewHolder
 * stored as the view's tag. Each bind sets the name, looks up a thumbnail by that name, and
 * applies background and text colors taken from appGlobals.
 */
package roid.inpause.facebook_video_download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Lists the names in MainActivity.appGlobals.fileNames with a cached thumbnail for each when one
 * exists.
 */
public class ProfileAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Layout resource inflated for each new row; the constructor's third argument is not stored.
     */
    int resId;

    public ProfileAdapter(Activity activity, int res, int resource) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.resId = res;
    }

    @Override
    public int getCount() {
        // Read from the global array on every call, so the count follows whichever array is
        // currently stored there.
        return MainActivity.appGlobals.fileNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no separate data object; the position serves as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView;

        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(resId, null);
            holder.itemLayout = (LinearLayout) rowView.findViewById(R.id.recentLayoutItem);
            holder.profileIconLayout = (RelativeLayout) rowView.findViewById(R.id.profileIconLayout1);
            holder.profileImage = (ImageView) rowView.findViewById(R.id.profileImage);
            holder.profileName = (TextView) rowView.findViewById(R.id.profileName);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Replaces the image view's id with the row position; later binds reach the view through
        // the holder, not findViewById.
        holder.profileImage.setId(position);

        String userName = "";
        Bitmap bitmap;

        userName = MainActivity.appGlobals.fileNames[position];

        Map<String, Bitmap> thumbnailCacheMap = MainActivity.appGlobals.thumbnailCacheMap;
        // The cache key is the name with spaces turned into underscores, so "my video" is looked
        // up as "my_video". A missing cache or entry falls back to the default icon, which also
        // replaces any bitmap left on a recycled row.
        if (thumbnailCacheMap != null && (bitmap = thumbnailCacheMap.get(userName.replaceAll(" ", "_"))) != null) {
            holder.profileImage.setImageBitmap(bitmap);
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_person_pink_100dp);

        }
        holder.profileName.setText(userName);
        // Background and text colors are reapplied on every bind, so recycled rows pick up the
        // current appGlobals values.
        holder.itemLayout.setBackgroundResource(MainActivity.appGlobals.flatRippleRes);
        holder.profileIconLayout.setBackgroundResource(MainActivity.appGlobals.backButtonRes);
        holder.profileName.setTextColor(MainActivity.appGlobals.grayTextColor);

        // Records which row this view was last bound to.
        holder.position = position;

        return rowView;
    }

    class ViewHolder {
        ImageView profileImage;
        TextView profileName;
        LinearLayout itemLayout;
        RelativeLayout profileIconLayout;

        int position;
    }
}
