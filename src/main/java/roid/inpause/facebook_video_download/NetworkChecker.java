package roid.inpause.facebook_video_download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context c) {
        context = c;
    }

    /**
     * Returns 0 for none or unknown, 1 for mobile and 2 for Wi-Fi. Mobile is tested first, so when
     * both report CONNECTED the result is 1. A device with no mobile network info, such as a
     * Wi-Fi-only tablet, goes straight to the Wi-Fi test.
     */
    public int getNetworkType(){
        int result=0;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager != null) {
                NetworkInfo mMobile = connManager.getActiveNetworkInfo();
                if (mMobile != null) {
                    NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                        result = 1; // Mobile data connection is active
                    } else if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        result = 2;
                    }
                }
            }
        }
        catch (NullPointerException e) {
        }
        return  result;
    }

    /**
     * Uses only the active network's type. Any other type, such as Ethernet, or an active network
     * that is not connected, returns 0.
     */
    public int getActiveNetworkType(){
        int result=0;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = networkInfo.getType();
                    String netTypeName = networkInfo.getTypeName();
                    boolean connected = networkInfo.isConnected();
                    if (netType==ConnectivityManager.TYPE_MOBILE && connected) {
                        result = 1; // Mobile data connection is active
                    } else if (netType==ConnectivityManager.TYPE_WIFI && connected) {
                        result = 2;
                    }
                }
            }
        }
        catch (NullPointerException e) {
        }
        return  result;
    }
}
