/*
 * Looks up a post URL and downloads the media file the user picks from it, recording each download
 * in a saved list. A typed URL, or one handed over by another app, is fetched as raw HTML and
 * classified as public or private. A public page is parsed directly. A private one is loaded in a
 * hidden WebView whose JavaScript bridge hands the rendered HTML back. Marker strings are then
 * used to cut media links, author, description, profile picture and thumbnail URLs out of the
 * text. fetchPostMedia turns the links into parallel arrays on the shared MainActivity.appGlobals
 * object, shows a bottom panel listing them, and starts loader tasks for thumbnails and sizes. A
 * tap on a row downloads that file on a worker thread and, on success, prepends an entry string to
 * the "media_data" preference. Nearly all state lives in instance fields and in appGlobals, so
 * loadPublicPostPage must set the markers and page-mode flags before any extractor runs.
 */
package roid.inpause.facebook_video_download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-lookup state lives in plain fields that each new URL check overwrites, so only one lookup
 * and one download are tracked at a time. onDownloadClicked refuses to start a new lookup while
 * the shared downloadStartedFlag is 1.
 */
public class VideoDownloadFragment extends Fragment {
    String postUrl;
    /**
     * Streams of the file currently being written, kept in fields so the panel's cancel button can
     * close them from the UI thread. Closing them makes the read loop in downloadFile throw, which
     * deletes the partial file and returns 0.
     */
    InputStream downloadStream;
    OutputStream outputStream;
    Context appContext;
    /**
     * Flag passed into startUrlCheck. A value of 1 shows the loading dialog. It is then forwarded
     * to fetchPostMedia, where 0 skips the already-downloaded check.
     */
    int checkMode;
    /**
     * Set to 1 by DownloadWebViewClient whenever the hidden WebView reports a load error.
     */
    int loadErrorFlag;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Application context captured in onCreateView. Because it is static, every instance shares
     * it; it is used for toasts and resource strings from callbacks that are not given a context.
     */
    static Context fragmentContext;
    Activity hostActivity;
    RelativeLayout recentLayout;

    String urlText;
    RelativeLayout inHouseAdLayout;
    Button downloadButton;
    MediaGalleryHelper mediaManager;
    TextView recentText;
    RelativeLayout profileIconLayout;
    int downloadStatus;

    SharedPreferences prefs;
    Bitmap thumbnailBitmap;
    Bitmap profileBitmap;
    String authorName;
    int fileIndex;
    String cachedUrlCode;
    String cachedMediaData;
    String profilePictureUrl = null;
    String mediaCategory = "hastag";
    String descriptionText = null;
    /**
     * Size in bytes of the file picked in the panel, copied from pendingDurations on tap.
     * updateDownloadProgress divides bytesDownloaded by it, and fetchPostMedia resets it to 0 for
     * each parsed page.
     */
    long expectedBytes = 0;
    /**
     * Both loader status fields are zeroed when the size and thumbnail loaders start. Until both
     * read 1, a tap on a panel row only shows "Wait".
     */
    int metaDownloadStatus = 0;
    long durationMillis = 0;
    int thumbDownloadStatus = 0;

    String postId = null;

    String thumbnailFileName = null;

    String mediaKind = null;
    /**
     * Formatted duration of the first media file, such as "01:35". It starts as "%", is set to
     * null while sizes are fetched, and is copied into the stored entry and the media viewer.
     */
    String durationText = "%";

    /**
     * Local file names of the current download, separated and terminated by '*', for example
     * "123_0.mp4*". downloadSelectedMedia builds it and fillMediaData splits it.
     */
    String mediaFileList = "";
    /**
     * savePostDownloadedData writes the entry only when metaReady and fileDownloadResult are both
     * 1. fileDownloadResult is reset to 0 at the start of every download.
     */
    int metaReady = 0;
    int fileDownloadResult = 0;

    String photoUrl = null;//*** store extracted photo url here
    /**
     * Set to 1 by extractVideoLinks when links were found but none contains ".mp4". fetchPostMedia
     * then shows a generic error instead of the login dialog and resets the flag to 0.
     */
    int noMediaFlag = 0;
    /**
     * True when the raw HTML already holds media markers. False, including when the fetch failed,
     * sends the URL to the hidden WebView path instead.
     */
    boolean isPublicPost = false;

    /**
     * Start and end markers for extractBetween. All are null until initMarkerStrings assigns them,
     * and String.indexOf throws on a null argument, so loadPublicPostPage calls it before any
     * parsing.
     */
    String videoIdPrefix = null;
    String idSeparator = null;
    String storyTokenKey = null;
    String storyTokenEnd = null;
    String videoIdKey = null;
    String videoIdEnd = null;
    String containerIdKey = null;
    String containerIdEnd = null;
    String videoIdJsonKey = null;
    String videoIdJsonEnd = null;
    String videoIdAltKey = null;
    String videoIdAltEnd = null;
    String containerJsonKey = null;
    String containerJsonEnd = null;
    String nameKey = null;
    String nameEnd = null;
    String organizationNameKey = null;
    String organizationNameEnd = null;
    String titleKey = null;
    String titleEnd = null;
    String captionNameKey = null;
    String captionNameEnd = null;
    String metaDescKey = null;
    String metaDescEnd = null;
    String storyMessageKey = null;
    String storyMessageEnd = null;
    String titleEntitiesKey = null;
    String titleEntitiesEnd = null;
    String profilePictureKey = null;
    String profilePictureEnd = null;
    String orgLogoKey = null;
    String orgLogoEnd = null;
    String imgSrcKey = null;
    String imgSrcEnd = null;
    String profilePicAltKey = null;
    String profilePicAltEnd = null;
    String profilePicFallbackKey = null;
    String profilePicFallbackEnd = null;
    String profilePicThirdKey = null;
    String profilePicThirdEnd = null;
    String ogImageKey = null;
    String ogImageEnd = null;
    String preferredThumbKey = null;
    String preferredThumbEnd = null;
    String thumbnailImageKey = null;
    String thumbnailImageEnd = null;
    String hdSrcKey = null;
    String hdSrcEnd = null;
    String hdUrlQualityKey = null;
    String hdUrlQualityEnd = null;
    String sdSrcKey = null;
    String sdSrcEnd = null;
    String playableUrlKey = null;
    String playableUrlEnd = null;
    String audioUrlKey = null;
    String audioUrlEnd = null;
    String audioChannelKey = null;
    String audioBaseUrlEnd = null;

    /**
     * Fixed markers that need no per-fetch setup. They locate a story bucket, the first page
     * actor, the scaled image container and a source-text block, and they decide which part of the
     * page the name and picture searches start from.
     */
    String storyBucketKey = "\"story_bucket\":";
    String actorNameKey = "\"actors\":[{\"__typename\":\"Page\",\"name\":\"";
    String imageContainerId = "uiScaledImageContainer";
    String sourceTextKey = "\"source\":{\"text\":\"";

    /**
     * Page-type switches set by decidePublicOrPrivate: storyBucketMode 1 for a page with a story
     * bucket, videoPageMode 1 for a page that only shows an ".mp4" in its markup. Each extractor
     * checks them in the same order: plain page (both 0), then story, then video page.
     * startUrlCheck resets both to 0 for every new URL.
     */
    int storyBucketMode = 0;
    int videoPageMode = 0;
    /**
     * Chooses photo or video parsing on plain pages. decidePublicOrPrivate forces it to true for
     * story pages and false for video pages; otherwise it comes from hasPhotoMarkers.
     */
    boolean isPhotoPost = false;
    /**
     * Guard for DownloadWebViewClient.onPageFinished. It is reset to 0 before a private post loads
     * and set to 1 when the HTML is sent to the bridge, so the extraction runs once per load.
     */
    int pageLoadCount = 0;
    String privatePostUrl = null;//*** url of the private post currently loaded in the WebView

    long bytesDownloaded = 0;//*** bytes of the current file downloaded so far
    double downloadPercent = 0;
    View rootView = null;
    /**
     * URL received from another app through processThirdPartyRequest. It is used when the input
     * field is empty, written back into the field in onResume, and cleared by updateMediaCache
     * after a download is recorded.
     */
    String pendingUrl = null;
    /**
     * Set when the tapped panel row's label contains "audio". It makes fillMediaData store kind
     * "2" and is cleared at the end of fillMediaData.
     */
    boolean isAudioSelected = false;
    Dialog downloadPanelDialog = null;
    /**
     * Mode remembered by setupWebView, because the JavaScript bridge callback receives only HTML
     * and must pass a mode on to fetchPostMedia.
     */
    int downloadMode = 0;
    int thirdPartyIndex = 0;

    /**
     * Packs the three values into the fragment's argument Bundle under the "param1" to "param3"
     * keys, so they survive the framework re-creating the fragment.
     */
    public static VideoDownloadFragment newInstance(int param1, int param2, String param3) {
        VideoDownloadFragment fragment = new VideoDownloadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the text between the first occurrence of startMarker and the next endMarker after
     * it, or null if either is missing. For example, source 'id:"42",' with markers 'id:"' and
     * '",' gives startIdx 4 and endIdx 6, so the result is "42".
     */
    public String extractBetween(String source, String startMarker, String endMarker) {
        int startIdx;
        int endIdx;

        if (source.indexOf(startMarker) != -1) {
            startIdx = source.indexOf(startMarker)+startMarker.length();
            // The end marker is searched only from just after the start marker. An end marker
            // earlier in the text, or one that overlaps the start marker, is therefore never
            // matched.
            endIdx = source.indexOf(endMarker,startIdx);

            if (startIdx != -1 && endIdx != -1) {
                return source.substring(startIdx, endIdx);
            }
        }
        return null;
    }

    //************ Open a Play Store listing, falling back to the web page ************
    public void openStoreListing(String marketUri, String webUri) {
        // Tries the store app's package first so the market URI opens there. If no activity
        // accepts it, the catch sends the web URL to any app that can view it.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse(marketUri));
            hostActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    public String extractPhotoAuthorName(String data, String id){
        String name = null;

        int startIdx = data.lastIndexOf("{\"__isMedia\":\"Photo\",\"id\":\""+id+"\",");
        if(startIdx != -1) {
            data = data.substring(startIdx,data.length());
            name = extractBetween(data,captionNameKey,captionNameEnd);
        }
        if (name != null){
            name = decodeUnicodeEscapes(name);
            name = Html.fromHtml(name).toString();
        }
        return name;

    }

    /**
     * Same lookup as extractPhotoAuthorName but for the profile picture URL that follows the
     * matching photo object.
     */
    public String extractPhotoProfilePictureUrl(String data, String id){
        String urlString = null;
        int startIdx = data.lastIndexOf("{\"__isMedia\":\"Photo\",\"id\":\""+id+"\",");
        if(startIdx != -1) {
            data = data.substring(startIdx,data.length());
            urlString = extractBetween(data,profilePicThirdKey,profilePicThirdEnd);
        }
        if (urlString != null){
            urlString = replaceAllPairs(urlString,"&amp;*","&*");
            urlString = replaceAllPairs(urlString,"3a *3d *26 *",":*=*&*");
            urlString = urlString.replaceAll("\\\\","");
        }
        return urlString;

    }

    /**
     * Entry point for a lookup. It records the context and flag, then starts loadPublicPostPage on
     * a worker thread.
     */
    public void startUrlCheck(String urlStr, Context ctx, Activity act, int flag){
        appContext = ctx;
        checkMode = flag;

        // Only URLs containing one of the two host strings are looked up. Anything else gets a
        // toast, and only appContext and checkMode have changed.
        if ((urlStr.contains("facebook.com")) || (urlStr.contains("fb.watch"))){
            // bannerColorCode 0 makes HtmlBridge run classifyPage. The new main-looper handler is
            // what worker threads later use to post panel and progress updates.
            MainActivity.appGlobals.bannerColorCode = 0;
            MainActivity.appGlobals.mainHandler = new Handler(Looper.getMainLooper());
            storyBucketMode = 0;
            videoPageMode = 0;
            if (flag == 1){
                showTransDialog(ctx,act,"Checking URL ...");
            }
            loadPublicPostPage(appContext,urlStr,0);
        }else{
            Toast.makeText(fragmentContext,"Invalid URL....",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records a finished download in the "media_data" preference and refreshes the gallery. It
     * reads postId, postUrl, durationText, mediaFileList, authorName, descriptionText,
     * mediaCategory and thumbnailFileName, so those must be filled before it runs.
     */
    public void fillMediaData(Context appCtx, Activity act){
        logDebug("++++++++++ fillMediaData entry ++++++++++");
        // Splitting on '*' drops the trailing empty part, so "123_0.mp4*" yields one element.
        String[] mediaUrls = mediaFileList.split("\\*");

        String entry = "";
        String mediaData = MainActivity.appGlobals.prefsRef.getString("media_data","");
        //*** Add this data to the media list
        String urlCode = postId;
        String actualUrl = postUrl;
        String urlMediaDurationString = durationText;
        // Plain substring test: if the post id appears anywhere in the stored data, no entry is
        // written, but the gallery refresh below still runs.
        if(!mediaData.contains(urlCode)){
            // Kind is chosen in order: an audio row gives "2", a first file ending ".mp4" gives
            // "1", a ".jpg" gives "0". Otherwise the previous value of mediaKind stays.
            if (isAudioSelected){
                mediaKind = "2";
            }else if (mediaUrls[0].contains(".mp4")) {
                mediaKind = "1";
            } else if (mediaUrls[0].contains(".jpg")) {
                mediaKind = "0";
            }
            // Resulting entry for a video with id 123:
            // "1$01:35$$URL#123##123_0.mp4{###Author####Desc***hastag****123_thumb.jpg!@#@". The
            // old data is appended after it, so the newest entry comes first and "!@#@" separates
            // entries.
            entry = mediaKind+"$"+urlMediaDurationString+"$"+"$"+actualUrl+"#"+urlCode+"##";
            for (int i = 0; i < mediaUrls.length; i++) {
                entry += mediaUrls[i] + "{";
            }
            entry = entry + "###";
            entry = entry + authorName + "####";
            entry = entry + descriptionText + "***";
            entry = entry + mediaCategory + "****";
            entry = entry + thumbnailFileName + "!@#@";
            logDebug("entry:" + entry);
            // latestEntry is captured before the old data is appended, so it holds only the new
            // entry; the preview strip's click handler reads it.
            MainActivity.appGlobals.latestEntry = entry;
            entry = entry + mediaData;
            storeMediaEntry(entry);
            logDebug("link_prefix:-" + postUrl);
            logDebug("------>Entry filled...");
        }else{
            logDebug("------>Entry exists already");
        }

        // Reloads the gallery list asynchronously. updateMediaCache then shows the recent layout
        // and clears the third-party request state.
        new MediaGalleryHelper(act,appCtx).loadMediaAsync(1);
        updateMediaCache(act);
        logDebug("++++++++++ fillMediaData exit ++++++++++");
        isAudioSelected = false;
    }

    /**
     * Story-page photo extractor. It takes the first photo_image uri and returns it twice: a
     * "DOWNLOAD PHOTO|url*" row and a final "WATCH|url*" row. photoUrl keeps the cleaned URL for
     * getThumbnailUrl.
     */
    public String extractPhotoMediaLinks(String data){
        String mediaLinks = null;
        photoUrl = null;//*** initially set to NULL

        String keyStart = "\"photo_image\":{\"uri\":\"";
        String keyEnd = "\",\"";
        mediaLinks = extractBetween(data,keyStart,keyEnd);
        if (mediaLinks != null){
            mediaLinks = replaceAllPairs(mediaLinks,"&amp;*","&*");
            mediaLinks = decodeUnicodeEscapes(mediaLinks);
            mediaLinks = mediaLinks.replaceAll("\\\\","");
            photoUrl = mediaLinks;
            // Every link extractor returns rows shaped "LABEL|url*" with the watch row last. The
            // panel downloads any row except the last, which opens the media viewer instead.
            mediaLinks = "DOWNLOAD PHOTO"+"|"+mediaLinks+"*";
            mediaLinks = mediaLinks + "WATCH"+"|"+photoUrl+"*";
        }
        return mediaLinks;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the pending third-party URL back into the input field when the fragment resumes, so
        // it is not lost while the screen was away.
        if(pendingUrl != null){
            MainActivity.appGlobals.searchField.setText(pendingUrl);
        }
    }

    /**
     * Runs after a download's onPostExecute. Here data is the selected file URL, not the page, and
     * saveThumbnails uses it to tell a video (".mp4") from a photo.
     */
    public void savePostDownloadedData(Context appCtx, Activity act, String data){
        if ((metaReady == 1) && (fileDownloadResult == 1)){
            logDebug("!!!!!!!!!!!!!!!!!!!!!! savePostDownloadedData !!!!!!!!!!!!!!!!!!!!!!");
            //*****Thumbnail and profile image save section *****//
            saveThumbnails(data);
            fillMediaData(appCtx, act);
        }
    }

    /**
     * Decodes a bitmap straight from the URL's stream. Any failure leaves bmp null and the
     * launcher icon is decoded instead. An inSampleSize below 1 is treated by BitmapFactory as 1,
     * so no downscaling happens.
     */
    public Bitmap loadBitmapFromUrl(String url, Context appCtx){
        Bitmap bmp = null;
        try {
            //***** Decoding the bitmap straight from the connection stream ****//
            InputStream in = new URL(url).openConnection().getInputStream();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 0;
            bmp = BitmapFactory.decodeStream(in, null, opt);
            in.close();
        } catch (Exception e) {
        }
        if (bmp == null) {//**** Set Launcher Icon
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 0;
            bmp = BitmapFactory.decodeResource(appCtx.getResources(), R.drawable.ic_launcher, opt);
        }
        return bmp;
    }

    /**
     * Photo posts take their id from the two container_id markers only; other posts try the longer
     * list in extractVideoId.
     */
    public String extractPostId(String content){
        String returnString;

        if(isPhotoPost){
            returnString = parseContainerVideoId(content);
        }else{
            returnString = extractVideoId(content);
        }
        return  returnString;
    }

    /**
     * Puts the preview strip back to placeholder image, icon, name and description and hides it.
     * It runs before each new lookup and after a failed download in mode 0.
     */
    public void resetPreviewViews(){
        String defaultDescription;
        MainActivity.appGlobals.postThumbnail.setImageResource(R.drawable.ic_default_image);
        MainActivity.appGlobals.postProfileIcon.setImageResource(R.drawable.ic_person_pink_100dp); //*** Default Image
        MainActivity.appGlobals.postProfileName.setText("DisplayName");
        defaultDescription = "Description of the post";
        MainActivity.appGlobals.postDescription.setText(defaultDescription);
        MainActivity.appGlobals.linearBlock.setVisibility(View.GONE);
    }

    /**
     * Parses a fetched page on a worker thread and reports the result as a code. "0" means already
     * stored, "1" means links parsed and panel shown, "2" means no id or no HTML, and "3" means no
     * media links. Only "1" starts the panel and the loaders.
     */
    @SuppressLint("NewApi")
    public void fetchPostMedia(String pageHtml, String postUrl, String code, Context ctx, Activity act,  int flag, int mode){
        AsyncTask<String, String, String> threadObj = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... args) {
                String fileId;
                String[] mediaURLs = null;
                String retVal = "2";//*** (0->Already Downloaded, 1->Parsed,  2-> Code Not Found (NULL), 3-> Media Urls Not Parsed

                String mediaData = MainActivity.appGlobals.prefsRef.getString("media_data","");
                fileId = code;
                logDebug("urlCode<" + postId + ">");
                // postId is replaced by the id passed in, which was extracted by the caller from
                // the same HTML.
                postId = fileId;
                if(postId != null) {
                    // With flag 0 the stored-data check is skipped and the page is parsed again
                    // even when the id is already listed.
                    if ((mediaData.contains(fileId)) && (flag != 0)) {
                        retVal = "0";
                        cachedUrlCode = postId;
                        cachedMediaData = mediaData;
                        downloadStatus = 0;
                    }else {

                        // A null page leaves retVal at "2", so the user sees "Invalid URL" just as
                        // for a missing id.
                        if(pageHtml != null){
                            expectedBytes = 0;
                            String mediaUrlsString = extractMediaLinks(pageHtml);
                            if (mediaUrlsString != null) {
                                mediaURLs = mediaUrlsString.split("\\*");
                                retVal =  "1";//"Parsed successfully.."
                                // Order matters: setupMediaLists fills the shared name, URL and
                                // size arrays and posts the panel to the main thread, then both
                                // loaders start from this worker thread and fill thumbnails and
                                // sizes into what the panel shows.
                                setupMediaLists(ctx, act, mediaURLs, mode);
                                startThumbnailFetch(pageHtml, ctx, act, flag, mode);
                                startSizeFetch(pageHtml, mediaURLs, ctx, act, flag, mode);
                            } else {
                                logDebug("Media files are not retreived.....");
                                retVal = "3";
                            }
                        }else{
                            downloadStatus = 0;
                        }

                    }
                }else{
                    retVal = "2";//"Invalid Url.."
                    downloadStatus = 0;
                }
                return retVal;
            }

            @Override
            protected void onPostExecute(String status)
            {
                Toast msg;
                // A status of "1" shows no toast here because the panel has already been posted.
                // Every status ends with clearPanels closing the loading dialog.
                if(Integer.parseInt(status) == 0){
                    msg = Toast.makeText(ctx,"Already Downloaded...",Toast.LENGTH_SHORT);
                    msg.show();
                }else if(Integer.parseInt(status) == 2){
                    msg = Toast.makeText(ctx,"Invalid URL...",Toast.LENGTH_LONG);
                    msg.show();
                }else if(Integer.parseInt(status) == 3){
                    // Links found but none an ".mp4" gives the generic error and resets
                    // noMediaFlag. No links at all is treated as a text-only or restricted post
                    // and opens the login dialog.
                    if(noMediaFlag != 1) {
                        Toast.makeText(ctx,"Simple text...",Toast.LENGTH_LONG).show();
                        showLoginDialog(ctx,MainActivity.appGlobals.activity, postUrl);
                    }else{
                        noMediaFlag = 0;
                        msg = Toast.makeText(ctx,"Something went wrong...",Toast.LENGTH_LONG);
                        msg.show();
                    }
                }
                clearPanels();
            }
        };
        // executeOnExecutor runs the task on the thread pool instead of the serial executor that
        // execute() uses, so it does not wait behind other running AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            threadObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        }
        else {
            threadObj.execute((String[]) null);
        }
    }

    public void setupMediaLists(Context ctx, Activity act, String[] urlsList, int mode){
        clearPanels();
        int maxFiles = urlsList.length;
        MainActivity.appGlobals.pendingNames = null;
        MainActivity.appGlobals.pendingDurations = null;
        MainActivity.appGlobals.pendingStrings = null;

        MainActivity.appGlobals.pendingNames  = new String[maxFiles];
        MainActivity.appGlobals.pendingStrings = new String[maxFiles];
        MainActivity.appGlobals.pendingDurations  = new long[maxFiles];

        for (int i = 0; i < maxFiles; i++)  {
            String[] mediaParts = urlsList[i].split("\\|");
            MainActivity.appGlobals.pendingNames[i] = mediaParts[0];
            MainActivity.appGlobals.pendingStrings[i] = mediaParts[1];
            MainActivity.appGlobals.pendingDurations[i] = 0;
        }
        MainActivity.appGlobals.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showDownloadPanel(MainActivity.appGlobals.appContext,MainActivity.appGlobals.activity, mode);
            }
        });
    }

    /**
     * Clears metaDownloadStatus so panel taps wait, then runs DescriptionLoader with the page, the
     * row list and the activity on the thread pool.
     */
    @SuppressLint("NewApi")
    public void startSizeFetch(String pageHtml, String[] listFiles, Context ctx, Activity act, int flag, int mode){
        metaDownloadStatus = 0;
        AsyncTask aObj;
        aObj = new DescriptionLoader(this,pageHtml,mode,listFiles,act);
        if (Build.VERSION.SDK_INT >= 11) {
            aObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Object[])null);
        } else {
            aObj.execute((Object[]) null);
        }
    }

    /**
     * Shows the recent-downloads layout when stored data exists and the activity is still alive.
     * Then it clears the third-party URL list, pendingUrl and its index, so the next lookup starts
     * from the input field.
     */
    public void updateMediaCache(Activity act){
        if (!act.isFinishing()) {
            if (MainActivity.appGlobals.prefsRef.getString("media_data", "").length() != 0) {
                mediaManager.showRecentLayout(1, MainActivity.appGlobals.progressLayout, MainActivity.appGlobals.progressView, act);
            }
        }
        MainActivity.appGlobals.extraNames = null;
        pendingUrl = null;
        thirdPartyIndex = 0;
    }

    /**
     * Clears thumbDownloadStatus so panel taps wait, then runs ThumbnailLoader on the page HTML on
     * the thread pool.
     */
    @SuppressLint("NewApi")
    public void startThumbnailFetch(String pageHtml, Context ctx, Activity act, int flag, int mode){
        thumbDownloadStatus = 0;
        AsyncTask aObj;
        aObj = new ThumbnailLoader(this,pageHtml,ctx,mode);
        if (Build.VERSION.SDK_INT >= 11) {
            aObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
        } else {
            aObj.execute((Object[])null);
        }
    }

    /**
     * Blocking worker-thread step: for a list of HD, SD and WATCH rows it sends two HEAD requests
     * and stores the sizes at indexes 0 and 1. The last (watch) row is skipped. Sizes go into
     * pendingDurations, -1 when unknown, and onItemClick later reads them as expectedBytes.
     */
    public void updateDurationUi(String[] listFiles, Activity act){
        logDebug("LEN:-"+listFiles.length);
        for (int i = 0; i < listFiles.length-1; i++)
        {
            logDebug("VAL:-"+listFiles[i]);
        }
        //******* Sizes of all files, duration of the first media file only
        durationText = null;
        for (int i = 0; i < listFiles.length-1; i++){
            String url = listFiles[i].split("\\|")[1];
            long len = getContentLength(url,"Content-Length");
            MainActivity.appGlobals.pendingDurations[i] = len;
        }
        // Only the first row's URL is probed for a duration, and photos get none, so durationText
        // stays null for them.
        if (!isPhotoPost){
            durationText = getVideoDuration(listFiles[0].split("\\|")[1]); //[1] => url Part
        }
        logDebug("\n++++++++++++++++++++++++++++++\nduration:-"+durationText+"\nGlobal.urlMediaDurationInLong:-"+MainActivity.appGlobals.pendingDelay+"\n++++++++++++++++++++++++++++++");
        // The panel's views may only be touched on the UI thread. This swaps the spinning loader
        // for the duration text and redraws the list so the sizes appear.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.appGlobals.panelDuration.setVisibility(View.VISIBLE);
                MainActivity.appGlobals.panelDurationLoader.setAnimation(null);
                MainActivity.appGlobals.panelDurationLoader.setVisibility(View.GONE);
                MainActivity.appGlobals.panelDuration.setText(durationText);
                MainActivity.appGlobals.sortAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * First stage of every lookup: fetches the raw HTML on a worker thread, then decides on the UI
     * thread whether to parse it here or load the URL in the hidden WebView.
     */
    @SuppressLint("NewApi") //*** Downloading Public Post Page
    public void loadPublicPostPage(Context ctx, String publicPostUrl, int mode) {
        AsyncTask<String, String, String> threadObj = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... args) {
                String databuff = null;
                String urlString = publicPostUrl;
                // Markers must be set before decidePublicOrPrivate reads them. That call may also
                // set storyBucketMode, videoPageMode, isPhotoPost and postId as side effects.
                initMarkerStrings();
                databuff = fetchPageContent(urlString);
                isPublicPost = (databuff != null) && decidePublicOrPrivate(databuff);
                logDebug(">>isPublicPost:-"+isPublicPost);
                return databuff;
            }

            @Override
            protected void onPostExecute(String data)
            {
                logDebug("onPostExecute publicPostDownloadHandler....");
                postUrl = publicPostUrl;
                logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>link_prefix>>>>"+postUrl);
                if (isPublicPost){
                    //***** Check for Photo and Story posts
                    if((storyBucketMode == 0) && (videoPageMode == 0)){//*** if not story bucket post and also not regular video
                        // Photo detection runs only on plain pages because story mode has already
                        // forced isPhotoPost to true and video-page mode to false.
                        isPhotoPost= isPhotoPost(data);
                    }
                    logDebug(">>Its Public Post...");
                    logDebug(">>isPhotoUrlFlag:-"+isPhotoPost);
                    // On a video page decidePublicOrPrivate already took postId from the
                    // HTML-escaped attributes, so it is not extracted again.
                    if(videoPageMode == 0) {
                        postId = extractPostId(data);
                    }
                    logDebug("postID:-"+postId);
                    // A public page with no usable id opens the login dialog instead of the panel.
                    if(postId != null) {
                        fetchPostMedia(data, publicPostUrl, postId, MainActivity.appGlobals.appContext,MainActivity.appGlobals.activity, checkMode,mode);
                    }else{
                        showLoginDialog(fragmentContext,MainActivity.appGlobals.activity, publicPostUrl);
                    }
                }else{
                    //***** Private post: load it in the WebView
                    logDebug("Its Private post...");
                        // pageLoadCount 0 re-arms the one-shot bridge call, and setupWebView must
                        // attach the client and bridge before loadUrl starts the page.
                        pageLoadCount = 0;
                        setupWebView(mode,ctx);
                        MainActivity.appGlobals.pendingPostUrl = publicPostUrl;
                        privatePostUrl = publicPostUrl;
                        MainActivity.appGlobals.hiddenWebView.loadUrl(publicPostUrl);

                }
            }
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            threadObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        }
        else {
            threadObj.execute((String[]) null);
        }
    }

    /**
     * Clears the settings flag and swaps the empty-state view for the scroll view that holds the
     * preview.
     */
    public void showPreviewProgress(){
        MainActivity.appGlobals.settingsFlag = 0;
        MainActivity.appGlobals.scrollView.setVisibility(View.VISIBLE);
        MainActivity.appGlobals.emptyStateView.setVisibility(View.GONE);
    }

    /**
     * Sends a HEAD request so only headers are transferred. It returns the reported length, or -1
     * when the server sends none or the request throws an IOException.
     */
    public long getContentLength(String url, String propertyName){
        long contentLength = -1;
        HttpURLConnection con = null;
        try{
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            contentLength = con.getContentLengthLong();
        }catch(IOException e){
        }
        finally{
            con.disconnect();
        }
        return contentLength;
    }

    /**
     * Dispatch follows the page-mode order used by every extractor. On a plain page the result
     * depends on isPhotoPost; a story page uses photo_image and a video page uses og:video.
     */
    public String extractMediaLinks(String pageHtml){
        String mediaLinks = null;
        if((storyBucketMode == 0) && (videoPageMode == 0)){//*** if is not story bucket post
            if(isPhotoPost){
                mediaLinks = extractPhotoEncodingLinks(pageHtml);
            }else{
                mediaLinks = extractVideoLinks(pageHtml);
            }
        }else if (storyBucketMode == 1){
            mediaLinks = extractPhotoMediaLinks(pageHtml);
        }else if(videoPageMode == 1){
            mediaLinks = extractOgVideo(pageHtml);
        }
        return mediaLinks;
    }

    /**
     * Empty text/plain body that the WebView receives in place of a skipped resource.
     */
    public WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8",new ByteArrayInputStream("".getBytes()));
    }

    /**
     * Builds rows in a fixed order: HD, SD and audio downloads, then one watch row. For example, a
     * page with only an SD link gives "DOWNLOAD SD VIDEO|u*WATCH VIDEO|u*".
     */
    public String extractVideoLinks(String data){
        String mediaUrls;
        String videoUrlHD;
        String videoUrlSD;

        String audioUrl;

        // Each quality has two marker pairs, and the second pair is tried only when the first
        // finds nothing.
        videoUrlHD = extractBetween(data,hdSrcKey,hdSrcEnd);
        if (videoUrlHD == null){
            videoUrlHD = extractBetween(data,hdUrlQualityKey,hdUrlQualityEnd);
        }
        if (videoUrlHD != null){
            mediaUrls = "DOWNLOAD HD VIDEO|"+videoUrlHD+"*";
        }else{
            mediaUrls = "";
        }

        videoUrlSD = extractBetween(data,sdSrcKey,sdSrcEnd);
        if (videoUrlSD == null){
            videoUrlSD = extractBetween(data,playableUrlKey,playableUrlEnd);
        }
        if (videoUrlSD != null){
            mediaUrls = mediaUrls + "DOWNLOAD SD VIDEO"+"|"+videoUrlSD+"*";
        }

        //*************************Extracting Audio URL**************************
        audioUrl = extractBetween(data,audioUrlKey,audioUrlEnd);
        // Audio falls back to a second marker pair when the first finds nothing.
        if (audioUrl == null){
            audioUrl = extractBetween(data,audioChannelKey,audioBaseUrlEnd);
        }
        if(audioUrl != null){
            mediaUrls = mediaUrls + "DOWNLOAD AUDIO"+"|"+audioUrl+"*";
        }

        //**** Link used for watching the video, SD preferred
        if (videoUrlSD != null){
            // The watch row uses the SD link when there is one, otherwise the HD link, and is left
            // out when neither exists.
            mediaUrls = mediaUrls + "WATCH VIDEO"+"|"+videoUrlSD+"*";
        }else if (videoUrlHD != null){
            mediaUrls = mediaUrls + "WATCH VIDEO"+"|"+videoUrlHD+"*";
        }

        if (mediaUrls.length() != 0){
            mediaUrls = decodeUnicodeEscapes(replaceAllPairs(mediaUrls,"&amp;*","&*"));
            mediaUrls = mediaUrls.replaceAll("\\\\","");
        }else{
            mediaUrls = null;
        }
        //****** No .mp4 link found: report no media
        if((mediaUrls != null) && !mediaUrls.contains(".mp4")){
            // A result with rows but no ".mp4" anywhere, such as audio only, is reported as no
            // media and sets noMediaFlag.
            noMediaFlag = 1;
            mediaUrls = null;
        }
        return mediaUrls;
    }

    //*****Downloads one file; progressMode 1 updates the progress display *****//
    public int downloadFile(String fileUrl, String filepath, Activity act, Context ctx, int progressMode){
        // Streams fileUrl to filepath in 8192-byte chunks and returns 1 on success or 0 on any
        // exception, including the one caused when the cancel button closes the streams.
        File file = new File(filepath);
        int dowloadResult = 1;
        try {
            URL url = new URL(fileUrl);
            URLConnection conn = url.openConnection();
            downloadStream = conn.getInputStream(); //**** Rather Than BufferedStream Normal stream is used
            outputStream = new FileOutputStream(filepath);

            byte data[] = new byte[8192];
            int count;
            // Mode 1 adds each chunk to bytesDownloaded and posts a progress update per chunk, but
            // only while the activity is not finishing. Mode 0 just copies.
            if (progressMode == 1) {
                while ((count = downloadStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    bytesDownloaded += count;//***** Total bytes received
                    if (!act.isFinishing()) {
                        updateDownloadProgress(act);
                    }
                }
            }
            else if(progressMode == 0){
                while ((count = downloadStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
            }

            downloadStream.close();
            outputStream.close();
            // After a complete write the media scanner is asked to index the file so galleries can
            // see it.
            scanMediaFile(filepath, ctx);
        }catch(Exception e){
            // Streams are closed one at a time and close errors are ignored, so a failed first
            // close still closes the second. The partial file is then removed.
            try { downloadStream.close(); } catch (Exception closeError) { }
            try { outputStream.close(); } catch (Exception closeError) { }
            if(file.exists()){
                file.delete(); // corrupt file...need to be deleted
            }
            dowloadResult = 0;
        }
        return dowloadResult;
    }

    //*******Extract the photo link of a photo post *******//
    public String extractPhotoEncodingLinks(String data){
        String mediaLinks = null;
        photoUrl = null;//*** initially set to NULL
        //************ Extracting Photo URL
        String keyStart = "\"photo_encodings\"";
        // Looks only at the text before the first "photo_encodings" and takes the last image uri
        // in it, that is, the nearest one before the encodings block.
        int startIdx = data.indexOf(keyStart);
        if(startIdx != -1)   {
            String processedData = data.substring(0,startIdx);
            keyStart = "\"image\":{\"uri\":\"";
            int keyStartIdx = processedData.lastIndexOf(keyStart)+keyStart.length();
            int keyEndIdx = processedData.indexOf("\",\"",keyStartIdx);
            mediaLinks = processedData.substring(keyStartIdx, keyEndIdx);
        }
        // The photo URL becomes both a "DOWNLOAD PHOTO" row and the final "WATCH" row, and
        // photoUrl keeps it for getThumbnailUrl.
        if (mediaLinks != null){
            mediaLinks = replaceAllPairs(mediaLinks,"&amp;*","&*");
            mediaLinks = decodeUnicodeEscapes(mediaLinks);
            mediaLinks = mediaLinks.replaceAll("\\\\","");
            photoUrl = mediaLinks;
            mediaLinks = "DOWNLOAD PHOTO"+"|"+mediaLinks+"*";
            mediaLinks = mediaLinks + "WATCH"+"|"+photoUrl+"*";
        }
        return mediaLinks;
    }

    //*****Save a bitmap as PNG unless the file already exists *****//
    public int saveBitmap(Bitmap bitmap, String filePath){
        // Returns 1 only when a new file was created and compressed as PNG at quality 100. An
        // existing file is left untouched and gives 0, as does any exception, which also deletes
        // the file.
        int status = 1;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file.getAbsoluteFile());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.close();
            } else {
                status = 0;
            }
        } catch (Exception e) {
            new File(filePath).delete();
            status = 0;
            logDebug("!!! saveBitmapsToFile Exception !!!!");
        }
        return status;
    }

    /**
     * Assigns every marker the extractors use; loadPublicPostPage calls it at the start of each
     * fetch. Several start keys are identical and differ only in their end marker, which decides
     * where the value is cut, for example before a closing brace or before the next field.
     */
    public void initMarkerStrings() {
        videoIdPrefix = "videoID:";
        idSeparator = ",";
        storyTokenKey = "story_token\":\"";
        storyTokenEnd = "\",\"";
        videoIdKey = "video_id:\"";
        videoIdEnd = "\",";
        containerIdKey = "\"container_id\":\"";
        containerIdEnd = "\"}";
        videoIdJsonKey = "\"videoID\":\"";
        videoIdJsonEnd = "\"}";
        videoIdAltKey = "\"videoId\":\"";
        videoIdAltEnd = "\",\"";
        containerJsonKey = "{\"container_id\":\"";
        containerJsonEnd = "\",\"";
        nameKey = ",\"name\":\"";
        nameEnd = "\",\"";
        organizationNameKey = "\"Organization\",\"name\":\"";
        organizationNameEnd = "\",\"";
        titleKey = "<title id=\"pageTitle\">";
        titleEnd = "</title>";
        captionNameKey = ",\"name\":\"";
        captionNameEnd = "\",\"";
        profilePictureKey = "\"profile_picture\":{\"uri\":\"";
        profilePictureEnd = "\",\"";
        // Escape sequences such as the backslash-u text are part of the marker as written. They
        // match the escaped form in the page source, not the characters they stand for.
        orgLogoKey = "\"Organization\",\"logo\":{\"\\u0040type\":\"ImageObject\",\"url\":\"";
        orgLogoEnd = "\"},\"";
        imgSrcKey = "src=\"";
        imgSrcEnd = "\"";
        profilePicAltKey = "\"profile_picture\":{\"uri\":\"";
        profilePicAltEnd = "\"";
        profilePicFallbackKey = "\"profile_picture\":{\"uri\":\"";
        profilePicFallbackEnd = "\"}";
        profilePicThirdKey = "\"profile_picture\":{\"uri\":\"";
        profilePicThirdEnd = "\"}";
        metaDescKey = "<meta name=\"description\" content=\"";
        metaDescEnd = "\" />";
        storyMessageKey = "\"story\":{\"message\":{\"text\":\"";
        storyMessageEnd = "\",\"";
        titleEntitiesKey = "\"title_with_entities\":{\"text\":\"";
        titleEntitiesEnd = "\"},";
        ogImageKey = "<meta property=\"og:image\" content=\"";
        ogImageEnd = "\" />";
        preferredThumbKey = "\"preferred_thumbnail\":{\"image\":{\"uri\":\"";
        preferredThumbEnd = "\"}";
        thumbnailImageKey = "\"thumbnailImage\":{\"uri\":\"";
        thumbnailImageEnd = "\"},";
        hdSrcKey = "hd_src:\"";
        hdSrcEnd = "\",";
        hdUrlQualityKey = "\"playable_url_quality_hd\":\"";
        hdUrlQualityEnd = "\",\"";
        sdSrcKey = "sd_src:\"";
        sdSrcEnd = "\",";
        playableUrlKey = "\"playable_url\":\"";
        playableUrlEnd = "\",\"";
        audioUrlKey = "audio:[{url:\"";
        audioUrlEnd = "\",";
        // These markers match markup embedded inside a JSON string, so their backslashes, escaped
        // slashes and backslash-u sequences are compared literally.
        audioChannelKey = "audio_channel_configuration:2011\\\" value=\\\"2\\\"\\/>\\u003CBaseURL>";
        audioBaseUrlEnd = "\\u003C\\/BaseURL>";
    }

    /**
     * Author lookup by page mode: photo posts use the name after the matching photo object, plain
     * video and story pages use the page-level search, and video pages use og:title.
     */
    public String extractAuthorName(String data, String id){
        String name = null;
        if ((storyBucketMode == 0) && (videoPageMode == 0)){
            if(isPhotoPost){
                name = extractPhotoAuthorName(data,id);
            }
            else{
                name = extractPageAuthorName(data);
            }
        }else if (storyBucketMode == 1){
            name = extractPageAuthorName(data);
        }else if(videoPageMode == 1){
            name = extractOgTitle(data);
        }
        return name;
    }

    //*****Save Thumbnails(Photo , Video) and Profile Icon *****//
    public void saveThumbnails(String data){
        // Saves the profile bitmap under the author's name and, for video downloads, the thumbnail
        // as "<postId>_thumb.jpg" in tempPath. Any other download gets the name "Default", which
        // fillMediaData stores in the entry.
        String msg = "";
        String filePath = "";
        int status;
        if (profileBitmap != null){
            filePath = MainActivity.appGlobals.tempPath;
            // Spaces in the author name become underscores, so "My Page" is saved as
            // "My_Page.jpg".
            filePath = filePath + authorName.replaceAll(" ","_")+".jpg";
            // The file name comes from page text, so the path is checked to still lie under
            // tempPath after resolution before anything is written.
            if (isInsideFolder(MainActivity.appGlobals.tempPath, filePath)) {
                status = saveBitmap(profileBitmap, filePath);
                if (status == 1){
                    msg = "!!! Profile bitmap saved to file !!!!";
                    logDebug(msg);
                }
            } else {
                msg = "!!! Profile bitmap NOT saved to file !!!!";
                logDebug(msg);
            }
        }else{
            msg = "!!! Profile bitmap NOT saved to file !!!!";
            logDebug(msg);
        }
        // data is the selected file URL here, so this test sees the chosen row, not the whole
        // page.
        if (data.contains(".mp4")) {//*** If the post is video
            thumbnailFileName = postId + "_thumb.jpg";
            filePath = MainActivity.appGlobals.tempPath;
            filePath = filePath + thumbnailFileName;
            status = saveBitmap(thumbnailBitmap, filePath);
            if (status == 1) {
                msg = "!!! Thumbnail bitmap saved to file !!!!";
                logDebug(msg);
            }
        }else {
            thumbnailFileName = "Default";
        }
    }

    /**
     * Compares canonical paths, with the base made to end in a separator so a sibling such as
     * "/data/tmp2" does not pass as inside "/data/tmp". For example, tempPath "/data/t/" with name
     * "../x" resolves to "/data/x.jpg" and returns false. An empty or null base means the current
     * directory.
     */
    private boolean isInsideFolder(String baseFolder, String filePath) {
        try {
            String base = (baseFolder == null || baseFolder.isEmpty()) ? "." : baseFolder;
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(filePath).getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Name search in order: the first name after a story bucket, an Organization name, the title
     * tag, and the first name after the page actor. Any hit then has escapes decoded and HTML
     * entities resolved.
     */
    public String extractPageAuthorName(String data){
        String name;

        String keyStart = "";
        String keyEnd = "";
        name = null;

        if(data.indexOf(storyBucketKey) != -1){//*****IS STORY
            keyStart = storyBucketKey;
            data = data.substring(data.indexOf(keyStart),data.length());
            keyStart = nameKey;
            keyEnd = nameEnd;
            name = extractBetween(data,keyStart,keyEnd);
        }else{
            name = extractBetween(data,organizationNameKey,organizationNameEnd);
            if(name == null){
                keyStart = titleKey;
                keyEnd = titleEnd;
                name = extractBetween(data,titleKey,titleEnd);
                if (name != null){
                    // A title like "Page - Clip | Facebook" loses the suffix and keeps the text
                    // before " - ", giving "Page".
                    name = name.replace(" | Facebook","");
                    if (name.indexOf(" - ") != -1){
                        name = name.split(" - ")[0];
                    }
                }else{
                    keyStart = actorNameKey;
                    if (data.indexOf(keyStart) != -1){
                        data = data.substring(data.indexOf(keyStart),data.length());
                        keyStart = nameKey;
                        keyEnd = nameEnd;
                        name = extractBetween(data,keyStart,keyEnd);
                    }
                }
            }
        }
        if (name != null){
            name = decodeUnicodeEscapes(name);
            name = Html.fromHtml(name).toString();
        }
        return name;
    }

    //*****Replace Key value pair in a given data*****//
    public String replaceAllPairs(String data, String keyGroup, String valGroup){
        // Keys and values are '*'-separated lists paired by position, and each key is used as a
        // regular expression. The value list must have at least as many parts as the key list, or
        // vals[i] throws.
        String[] keys = keyGroup.split("\\*");
        String[] vals = valGroup.split("\\*");
        for (int i = 0; i < keys.length; i++) {
            data = data.replaceAll(keys[i], vals[i]);
        }
        return data;
    }

    public String decodeUnicodeEscapes(String data){
        String decodedData = "";
        //*** Decoding Unicode Part
        StringBuffer buf = new StringBuffer();
        Pattern unescapedPattern = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");
        Matcher unescapedMatcher = unescapedPattern.matcher(data);
        while (unescapedMatcher.find()) {
            try {
                int unicodeValue = Integer.parseInt(unescapedMatcher.group(1), 16);
                unescapedMatcher.appendReplacement(buf, ""); // Empty replacement, the code point is appended below
                buf.appendCodePoint(unicodeValue);
            } catch (NumberFormatException nfe) {
                // Not a valid Unicode Escape Sequence
                // Leave Untouched
            }
        }
        // appendTail copies whatever follows the last match; without it the end of the text would
        // be lost.
        unescapedMatcher.appendTail(buf);
        decodedData = buf.toString();
        return decodedData;
    }

    /**
     * Colours each run from a '#' up to the next space, or the end of the text, in the navigation
     * header colour. For "go #fun now" the span covers indexes 3 to 7.
     */
    public SpannableString highlightHashtags(String data){
        SpannableString spannableString;
        String searchString;
        int myColor;
        int start;
        int end;

        spannableString = new SpannableString(data);
        searchString = "#";
        myColor = MainActivity.appGlobals.navHeaderColor;
        start = data.indexOf(searchString);
        while (start >= 0) {
            end = data.indexOf(" ", start);
            if(end == -1){
                end = data.length();
            }
            spannableString.setSpan(new ForegroundColorSpan(myColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes one character after the current '#', so "##a" gets two overlapping
            // spans.
            start = data.indexOf(searchString, start + 1);
        }
        return spannableString;
    }

    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view.
     */
    public void hideKeyboard(Activity act){
        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = act.getCurrentFocus();
        if (view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Mode 0 also resets the preview strip; every mode closes the loading dialog if it is showing.
     */
    public void dismissDialogs(Context ctx, int mode){
        if(mode == 0) {
            resetPreviewViews();
        }
        if (MainActivity.appGlobals.loadingDialog != null){
            if (MainActivity.appGlobals.loadingDialog.isShowing()) {
                MainActivity.appGlobals.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Checks a rendered private page. 1 means no id, 2 means a video page with neither playable
     * URL marker, 4 means a photo page without ".jpg", and 0 means usable. Any non-zero value
     * leads HtmlBridge to the login dialog.
     */
    public int classifyPage(String buff, String id){
        int returnCode;
        if(id != null){
            if((!isPhotoPost) && (!buff.contains(hdUrlQualityKey)) && (!buff.contains(playableUrlKey))){
                returnCode = 2;//*** Video post without a playable url
            }else if((isPhotoPost) && (!buff.contains(".jpg"))) {
                returnCode = 4;//**** Photo post without a .jpg url
            }else{
                returnCode = 0;
            }
        }else{
            returnCode = 1;//*** No post id
        }
        return returnCode;
    }

    /**
     * Runs on the UI thread because downloadFile calls it from a worker. For example, 4096 of 8192
     * bytes gives 50, shown as "50%"; any value above 100 is capped at 100.
     */
    public void updateDownloadProgress(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //****Formulae => Percentage(Part from Full) = (part/full)* 100
                downloadPercent = (double) ((bytesDownloaded / ((double)expectedBytes)) * 100);
                if(downloadPercent > 100){
                    downloadPercent = 100;
                }
                int downloadPercentInteger = (int)(new Double(downloadPercent).intValue());
                MainActivity.appGlobals.progressBar.setProgress(downloadPercentInteger);
                MainActivity.appGlobals.statusText.setText(downloadPercentInteger + "%");
            }
        });
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so callers treat 0 as "no id found".
     */
    public long parseLongSafe(String str){
        long returnValue = 0;
        try{
            returnValue = Long.parseLong(str);
        }catch(Exception e){
        }
        return returnValue;
    }

    //*****To Fetch html content code of a given page url*****//
    public String fetchPageContent(String pageURL){
        // Returns the whole page joined line by line with "\n", or null on any exception. URLs
        // without "/posts/" are sent with browser-like User-Agent and Accept headers; "/posts/"
        // URLs get the connection's default headers.
        String buff = null;
        try {
            URL url = new URL(pageURL);
            URLConnection urlConn = url.openConnection();
            if(!pageURL.contains("/posts/")){
                logDebug("++++++++++++Contains NO /posts/ Character in url.....");
                urlConn.setRequestProperty("User-Agent", "Mozilla/5.0");
                urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            }else{
                logDebug("++++++++++++Contains /posts/ Character in url.....");
            }
            InputStream inStream = urlConn.getInputStream();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inStream));
            StringBuilder strBuff = new StringBuilder();
            String inputLine;
            while ((inputLine = buffReader.readLine()) != null) {
                strBuff.append(inputLine + "\n");
            }
            buffReader.close();
            inStream.close();
            buff = strBuff.toString();
        } catch (Exception e) {
            logDebug("getUrlContent Exception.....");
        }
        return buff;
    }

    //******* Extract the numeric id of the post from the page content *********
    public String extractVideoId(String content){
        // Tries marker pairs in a fixed order and keeps the first value that parses to a non-zero
        // long. For example, content holding "videoID:987," gives "987"; a marker whose text is
        // not numeric falls through to the next pair. Returns null when all pairs fail.
        String videoId = null;

        //**** parseLongSafe returns 0 when nothing is found
        long id = parseLongSafe(extractBetween(content,videoIdPrefix,idSeparator));
        if(id == 0) {
            id = parseLongSafe(extractBetween(content,storyTokenKey,storyTokenEnd));

            if(id == 0){
                id = parseLongSafe(extractBetween(content, videoIdKey, videoIdEnd));
            }
            if(id == 0){
                id = parseLongSafe(extractBetween(content, containerIdKey, containerIdEnd));
            }
            if(id == 0){
                id = parseLongSafe(extractBetween(content, videoIdJsonKey, videoIdJsonEnd));
            }
            if(id == 0){
                id = parseLongSafe(extractBetween(content, videoIdAltKey, videoIdAltEnd));
            }
            if(id == 0){
                id = parseLongSafe(extractBetween(content, containerJsonKey, containerJsonEnd));
            }
        }
        if(id != 0) {
            videoId = id + "";
        }
        return videoId;
    }

    /**
     * Stores views from the inflated layout into the shared globals so other classes can reach
     * them; rootView must already be inflated.
     */
    public void bindViews(){
        MainActivity.appGlobals.searchEditText = rootView.findViewById(R.id.urlInput);
        MainActivity.appGlobals.actionButton = rootView.findViewById(R.id.instaDownBtn);
        MainActivity.appGlobals.panelLayout = rootView.findViewById(R.id.dataViewStrip);
        MainActivity.appGlobals.emptyStateLayout =  rootView.findViewById(R.id.recentLayout);
        MainActivity.appGlobals.headerLayout =  rootView.findViewById(R.id.howLayout);
    }

    /**
     * Shown when a post cannot be read without signing in. It re-attaches the fragment at index 2
     * of the fragment manager, which is cast to BrowserFragment, and offers a button that switches
     * to tab 2.
     */
    public void showLoginDialog(Context ctx,Activity act,String publicPostUrl){
        clearPanels();
        final Dialog dialog =new Dialog(act);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_reason_dlg);
        int dialogWidth;
        float padding;
        float density;

        RelativeLayout contactLayout;

        // baseUrl records the post URL for the browser side before that fragment is re-attached.
        MainActivity.appGlobals.baseUrl = publicPostUrl;

        FragmentActivity activity = (FragmentActivity) act;
        BrowserFragment browserFragment = (BrowserFragment) activity.getSupportFragmentManager().getFragments().get(2);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.detach(browserFragment);
        // A detach and attach in one transaction leave the view as it is; the attach comes after.
        transaction.commitNow();
        transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.attach(browserFragment);
        transaction.commit();

        // The dialog is 25 dp narrower than the screen; on a density-2 screen with a 1080-pixel
        // display that is 1080 − 50 = 1030 pixels.
        density = act.getResources().getDisplayMetrics().density;
        padding = 25 * density;//******** Used as dialog border
        Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialogWidth = (int)padding - 0;
        lp.width = display.getWidth() - dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelbtn);
        final TextView faqTxtView = (TextView)dialog.findViewById(R.id.faq);
        final TextView msgView = (TextView)dialog.findViewById(R.id.msg);
        dialog.setCanceledOnTouchOutside(false);
        int D_Start;
        int D_End;
        String rawText;
        SpannableString newText;
        // The message string marks a part with '{' and '}'. Both braces are removed, and a blue
        // bold span runs from the old index of '{' to the old index of '}'; the span is skipped
        // when either brace is missing.
        rawText = fragmentContext.getResources().getString(R.string.login2);
        D_Start = rawText.indexOf("{");
        D_End = rawText.indexOf("}");
        rawText = rawText.replace("{", "");
        rawText = rawText.replace("}", "");
        newText = new SpannableString(rawText);
        if ((D_Start != -1) && (D_End != -1)) {
            newText.setSpan(new ForegroundColorSpan(Color.parseColor("#2282FD")), D_Start, D_End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newText.setSpan(new StyleSpan(Typeface.BOLD), D_Start, D_End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        faqTxtView.setText(fragmentContext.getResources().getString(R.string.login1));
        msgView.setText(newText);
        contactLayout = (RelativeLayout) dialog.findViewById(R.id.contact);
        msgView.setTextColor(Color.parseColor("#57696F"));

        cancelBtn.setText(fragmentContext.getResources().getString(R.string.login3));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.appGlobals.tabLayout.getTabAt(2).select();
                dialog.dismiss();
            }

        });

        // The dialog is shown only while the activity is alive, because showing a dialog on a
        // finishing activity fails.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Prepares the hidden WebView for a private post: cookies accepted, JavaScript and DOM storage
     * on, no cache, and a bridge object named "HTMLOUT".
     */
    public void setupWebView(int mode, Context ctx){
        boolean b = true;
        logDebug("webview Elements initialized...");
        downloadMode = mode;
        // Cookie acceptance lets the WebView send its stored session cookies, which is what allows
        // a private post to render.
        CookieSyncManager.createInstance(ctx);
        CookieManager.getInstance().setAcceptCookie(b);
        MainActivity.appGlobals.hiddenWebView.setWebViewClient(new DownloadWebViewClient());
        WebSettings webSettings = MainActivity.appGlobals.hiddenWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(b);
        webSettings.setUseWideViewPort(b);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(b);
        webSettings.setUserAgentString("Mozilla/5.0");
        webSettings.setDomStorageEnabled(b);
        webSettings.setBuiltInZoomControls(b);
        webSettings.setSupportZoom(b);
        webSettings.setTextZoom((int)(100.0f * ctx.getResources().getConfiguration().fontScale));
        // The name "HTMLOUT" must match the window.HTMLOUT call that onPageFinished injects.
        MainActivity.appGlobals.hiddenWebView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        MainActivity.appGlobals.hiddenWebView.setInitialScale(0);
        MainActivity.appGlobals.hiddenWebView.requestFocus();
        MainActivity.appGlobals.hiddenWebView.requestFocusFromTouch();
    }

    //*** Bottom panel listing the downloadable files of a post
    public void showDownloadPanel(Context ctx, Activity act, int mode){ //****For Private Posts mode 0 , For Public Posts mode 1
        // Bottom dialog that lists the parsed rows. Mode 0 is for private posts, with progress in
        // the preview strip; mode 1 is for public posts, with the horizontal bar. Its list item,
        // duration, name, icon, description and thumbnail views are published to appGlobals so the
        // loaders can fill them.
        Button saveBtn;
        RelativeLayout aboutDialogLayout;
        downloadPanelDialog = new Dialog(act);
        downloadPanelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadPanelDialog.setContentView(R.layout.download_panel_dlg);
        saveBtn = (Button) downloadPanelDialog.findViewById(R.id.savebtn);
        float density = ctx.getResources().getDisplayMetrics().density;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(downloadPanelDialog.getWindow().getAttributes());
        // Full screen width, anchored to the bottom.
        lp.width = display.getWidth() - 0;
        lp.gravity = Gravity.BOTTOM;
        downloadPanelDialog.getWindow().setAttributes(lp);
        aboutDialogLayout = downloadPanelDialog.findViewById(R.id.about);
        //***************** Creating List *****************//
        MainActivity.appGlobals.panelListView = (ListView)downloadPanelDialog.findViewById(R.id.list_archive);
        MainActivity.appGlobals.panelDuration = (TextView)downloadPanelDialog.findViewById(R.id.videoDuration);
        MainActivity.appGlobals.panelProfileName = (TextView)downloadPanelDialog.findViewById(R.id.profileName);
        MainActivity.appGlobals.panelProfileIcon = (ImageView)downloadPanelDialog.findViewById(R.id.profileIcon);
        MainActivity.appGlobals.panelDescription = (TextView)downloadPanelDialog.findViewById(R.id.des);
        MainActivity.appGlobals.panelThumbnail = (ImageView)downloadPanelDialog.findViewById(R.id.mediaThumbnail);
        MainActivity.appGlobals.footerLayout = downloadPanelDialog.findViewById(R.id.optionsStrip1);

        MainActivity.appGlobals.panelDurationLoader = (ImageView)downloadPanelDialog.findViewById(R.id.videoDurationLoad);
        // Photos hide the duration text. Videos show a spinning loader until updateDurationUi
        // replaces it.
        if (isPhotoPost) {
            //***** Hide the duration for photos
            MainActivity.appGlobals.panelDuration.setVisibility(View.INVISIBLE);
        } else {
            MainActivity.appGlobals.panelDurationLoader.setVisibility(View.VISIBLE);
            MainActivity.appGlobals.panelDurationLoader.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.rotate));
        }
        if (MainActivity.appGlobals.selectedThemeCode.equals("1")) {

        } else if (MainActivity.appGlobals.selectedThemeCode.equals("2")) {

        } else if ((MainActivity.appGlobals.selectedThemeCode.equals("3")) || (MainActivity.appGlobals.selectedThemeCode.equals("4")) || (MainActivity.appGlobals.selectedThemeCode.equals("5"))) {
            Color.parseColor("#101010");
        }
        //*****Setting up colours for parts of the dialog
        aboutDialogLayout.setBackgroundColor(MainActivity.appGlobals.cardBackgroundColor);
        MainActivity.appGlobals.panelProfileName.setTextColor(MainActivity.appGlobals.subtitleColor);
        MainActivity.appGlobals.panelDescription.setTextColor(MainActivity.appGlobals.iconTintColor);
        MainActivity.appGlobals.cancelDownloadButton.setBackgroundColor(MainActivity.appGlobals.accentColorLight);
        MainActivity.appGlobals.footerLayout.setBackgroundColor(MainActivity.appGlobals.backgroundColor);

        downloadPanelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        aboutDialogLayout = downloadPanelDialog.findViewById(R.id.about);//**** For Fading Animation
        aboutDialogLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.come_up_disappear1));
        // The adapter is stored globally so updateDurationUi can call notifyDataSetChanged once
        // sizes arrive.
        MainActivity.appGlobals.sortAdapter = new VideoListAdapter(fragmentContext, act, R.layout.panelitem, R.drawable.ic_launcher);
        MainActivity.appGlobals.panelListView.setAdapter(MainActivity.appGlobals.sortAdapter);
        MainActivity.appGlobals.sortAdapter.notifyDataSetChanged();

        MainActivity.appGlobals.panelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                logDebug("thumbDownStatus:- " + thumbDownloadStatus);
                logDebug("metaDownStatus:- " + metaDownloadStatus);
                // Taps are accepted only after both loaders finished, so the thumbnail and size
                // data are present before a download starts.
                if ((thumbDownloadStatus == 1) && (metaDownloadStatus == 1)) {
                    // Every row except the last starts a download; the last row is the watch
                    // entry.
                    if (position < MainActivity.appGlobals.pendingStrings.length-1){
                                if (MainActivity.appGlobals.pendingNames[position].toLowerCase().contains("audio")){
                                    isAudioSelected = true;
                                }
                                downloadPanelDialog.setCanceledOnTouchOutside(false);
                                logDebug("Selected File:- "+MainActivity.appGlobals.pendingStrings[position]);
                                // The row's size, fetched by the HEAD request, becomes the
                                // progress denominator.
                                expectedBytes = MainActivity.appGlobals.pendingDurations[position];
                                downloadPanelDialog.dismiss();
                                MainActivity.appGlobals.cancelDownloadButton.setVisibility(View.VISIBLE);
                                // Points the shared progress bar and status text at the views for
                                // this mode, so downloadFile and updateDownloadProgress update the
                                // right widgets.
                                if (mode == 0) {
                                    MainActivity.appGlobals.statusText = MainActivity.appGlobals.progressText;
                                    MainActivity.appGlobals.progressBar = MainActivity.appGlobals.progressBarSmall;
                                    MainActivity.appGlobals.horizontalProgressBlock.setVisibility(View.GONE);
                                    MainActivity.appGlobals.linearBlock.setVisibility(View.VISIBLE);
                                } else if (mode == 1) {
                                    MainActivity.appGlobals.statusText = MainActivity.appGlobals.percentageText;
                                    MainActivity.appGlobals.progressBar = MainActivity.appGlobals.downloadProgressBar;
                                    MainActivity.appGlobals.horizontalProgressBlock.setVisibility(View.VISIBLE);
                                    MainActivity.appGlobals.progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#2282FD")));
                                }
                                downloadPanelDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                // Starts the download, then runs ProfileIconLoader with the same
                                // file URL in parallel.
                                downloadSelectedMedia(ctx, act, MainActivity.appGlobals.pendingStrings[position], 1, mode);
                                startDurationFetch(ctx, act, MainActivity.appGlobals.pendingStrings[position], mode);
                    }else{
                        openMediaViewer(position, act);//*** Last entry opens the media viewer
                    }
                }
                else
                {
                    Toast.makeText(ctx, "Wait", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancels by closing the active streams, which makes downloadFile fail, delete the partial
        // file and return 0. It then hides the cancel and progress views. Both closes are in one
        // try, so a null or already-closed input stream skips the output close.
        MainActivity.appGlobals.cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //*** Closing the streams aborts the running download
                try{
                    logDebug("------------------------------->0");
                    downloadStream.close();
                    logDebug("------------------------------->1");
                    outputStream.close();
                    logDebug("------------------------------->2");
                }catch(Exception ex){
                    logDebug("Close handle exception...");
                }
                downloadStatus = 0;
                MainActivity.appGlobals.cancelDownloadButton.setVisibility(View.GONE);
                MainActivity.appGlobals.horizontalProgressBlock.setVisibility(View.GONE);
            }
        });
        //****** Dialog Show ****//
        try{
            // Guarded because showing a dialog on a finishing or detached activity throws.
            if (!act.isFinishing()) {
                downloadPanelDialog.show();
            }
        }catch(Exception e){
            logDebug("DLG PANEL EXCEPTION....");
        }
    }

    /**
     * Opens MediaActivity for the watch row without downloading. It builds a one-item entry in the
     * same "$", "#" and "*"-separated format the stored list uses, with "%" and "null" standing
     * where no duration or thumbnail is known.
     */
    public void openMediaViewer(int position,Activity act){
        String entry;
        String entry2, entry3;
        int maxFiles2;
        maxFiles2 = 1;
        // pendingCounter 1 marks this as the unsaved preview path; the preview strip's click
        // handler sets it to 0 for a stored entry.
        MainActivity.appGlobals.pendingCounter = 1;
        MainActivity.appGlobals.itemIds = new long[maxFiles2];
        MainActivity.appGlobals.sortNames = new String[maxFiles2];
        entry = MainActivity.appGlobals.pendingStrings[position];
        // Only an ".mp4" entry carries the duration in milliseconds and its formatted text; a
        // photo leaves the arrays at their defaults.
        if (entry.contains(".mp4")) {
            MainActivity.appGlobals.itemIds[0] = MainActivity.appGlobals.pendingDelay; //*****Duration In Milli Secs
            MainActivity.appGlobals.sortNames[0] = durationText;
        }
        entry3 = entry + "{";
        // Appending '{' before splitting gives exactly one element, the URL itself.
        MainActivity.appGlobals.downloadNames = entry3.split("\\{");
        entry2 = "1$"+"%"+"$"+"$";
        String urlCode = postId;
        String actualUrl = entry;
        entry3 = entry2+"null" + "#" + urlCode + "##" + actualUrl + "{";
        entry3 = entry3 + "###";
        entry3 = entry3 + authorName + "####";
        entry3 = entry3 + descriptionText + "***";
        entry3 = entry3 + "hastag" + "****";
        entry3 = entry3 + "null";
        entry = entry3;

        Intent intent = new Intent(act, MediaActivity.class);
        intent.putExtra("pos", -1);
        intent.putExtra("entry", entry);
        act.startActivity(intent);
    }

    /**
     * Closes the shared loading dialog only if it exists and is showing, so it can be called on
     * any path without checking first.
     */
    public void clearPanels(){
        if (MainActivity.appGlobals.loadingDialog != null){
            if (MainActivity.appGlobals.loadingDialog.isShowing()){
                MainActivity.appGlobals.loadingDialog.dismiss();
            }
        }
    }

    //***** To Sync With Media scanner after saving file to location *****//
    public void scanMediaFile(String filepath, Context ctx){
        // Broadcasts a media scan request for the file's URI so the new file is indexed.
        File f2 = new File(filepath);
        Uri contentUri = Uri.fromFile(f2);
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
    }

    /**
     * Creates the helper that storeMediaEntry and updateMediaCache later use, and clears
     * latestEntry. The dialog itself is shown through the main handler, so this may be called from
     * any thread.
     */
    public void showTransDialog(Context ctx, Activity act, String dlgText){
        logDebug("showTransDlg Called.....");
        mediaManager = new MediaGalleryHelper(act,ctx);
        MainActivity.appGlobals.latestEntry = "";
        MainActivity.appGlobals.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mediaManager.showLoadingDialog(act, dlgText);
            }
        });
    }

    /**
     * Splits the combined data into entries on "!@#@", sorts them by the "sorting_pref" setting
     * (default "2") and saves. Settings 1 to 4 map to sortMediaList arguments (2,0), (2,1), (0,0)
     * and (0,1); any other setting keeps the newest-first order.
     */
    public void storeMediaEntry(String entry){
        int sortType;
        String[] listMedia;
        sortType = Integer.parseInt(MainActivity.appGlobals.prefsRef.getString("sorting_pref","2"));
        listMedia = entry.split("!@#@");
        MainActivity.appGlobals.itemList = listMedia;
        if (sortType == 1){
            mediaManager.sortMediaList(listMedia, 2, 0);
            MainActivity.appGlobals.itemList = listMedia;
        }else if(sortType == 2){
            mediaManager.sortMediaList(listMedia, 2, 1);
            MainActivity.appGlobals.itemList = listMedia;
        }else if(sortType == 3){
            mediaManager.sortMediaList(listMedia, 0, 0);
            MainActivity.appGlobals.itemList = listMedia;
        }else if(sortType == 4){
            mediaManager.sortMediaList(listMedia, 0, 1);
            MainActivity.appGlobals.itemList = listMedia;
        }
        mediaManager.saveMediaList();
    }

    /**
     * Photo posts reuse photoUrl, which is set only by the link extractors, so this must be called
     * after extractMediaLinks. Video posts search the page instead.
     */
    public String getThumbnailUrl(String data){
        String url = "";
        if(isPhotoPost){//**Image url is the photoUrl captured earlier
            url = photoUrl;
        }else{
            url = extractImageUrl(data);
        }
        return url;
    }

    /**
     * Thumbnail lookup in order: og:image, preferred_thumbnail, then thumbnailImage, followed by
     * the same URL cleanup as the profile picture.
     */
    public String extractImageUrl(String data){
        String url = null;
        String keyStart = ogImageKey;
        String keyEnd = ogImageEnd;
        url = extractBetween(data,keyStart,keyEnd);
        if(url == null){
            keyStart = preferredThumbKey;
            keyEnd = preferredThumbEnd;
            url = extractBetween(data,keyStart,keyEnd);
            if(url == null){
                keyStart = thumbnailImageKey;
                keyEnd = thumbnailImageEnd;
                url = extractBetween(data,keyStart,keyEnd);
            }
        }
        if (url != null){
            url = replaceAllPairs(url,"&amp;*","&*");
            url = replaceAllPairs(url,"3a *3d *26 *",":*=*&*");
            url = url.replaceAll("\\\\","");
        }
        return url;
    }

    /**
     * Sends every debug message under one fixed tag, so filtering logcat by that tag shows this
     * class's trace.
     */
    public void logDebug(String message)    {
        Log.d("AKAK",message);
    }

    /**
     * Returns 1 for scripts, styles, images, ".mp4" requests, icons and "/ajax/" calls, which the
     * WebView client answers with an empty body so only the page markup loads.
     */
    public int isResourceUrl(String urlStr){
        int ret;
        ret = 0;
        if (urlStr.contains(".js?")  || urlStr.contains(".css?") || urlStr.contains(".jpg?")
                || urlStr.contains(".png?") || urlStr.contains(".mp4?") || urlStr.contains(".ico") || urlStr.contains("/ajax/")) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Picture lookup by page mode, following the same order as the other extractors.
     */
    public String extractProfilePictureUrl(String data, String id) {
        String url = null;
        if ((storyBucketMode == 0) && (videoPageMode == 0)){
            if(isPhotoPost){
                url = extractPhotoProfilePictureUrl(data, id);
            }
            else{
                url = extractPageProfilePictureUrl(data);
            }
        }else if (storyBucketMode == 1){
            url = extractPageProfilePictureUrl(data);
        }else if(videoPageMode == 1){
            url = extractOgImage(data);
        }
        return url;
    }

    /**
     * Story pages take the first profile picture after the story bucket. Other pages try the
     * Organization logo, then an img src inside the scaled image container, then a picture after
     * the page actor, and finally the first profile_picture anywhere. The substring calls narrow
     * each later search to the text after its anchor.
     */
    public String extractPageProfilePictureUrl(String data){
        String urlString;
        String keyStart = "";
        String keyEnd = "";
        if(data.indexOf(storyBucketKey) != -1){//*****IS STORY
            data = data.substring(data.indexOf(storyBucketKey),data.length());
            keyStart = profilePictureKey;
            keyEnd = profilePictureEnd;
            urlString = extractBetween(data,keyStart,keyEnd);
        }else{
            urlString = extractBetween(data,orgLogoKey,orgLogoEnd);
            if (urlString == null) {
                if(data.indexOf(imageContainerId) != -1){
                    data = data.substring(data.indexOf(imageContainerId),data.length());
                    keyStart = imgSrcKey;
                    keyEnd = imgSrcEnd;
                }else if(data.indexOf(actorNameKey) != -1){//****IS PUBLIC FACEBOOK PAGES
                    data = data.substring(data.indexOf(actorNameKey),data.length());
                    keyStart = profilePicFallbackKey;
                    keyEnd = profilePicFallbackEnd;
                }else {
                    keyStart = profilePicAltKey;
                    keyEnd = profilePicAltEnd;
                }
                urlString = extractBetween(data,keyStart,keyEnd);
            }
        }

        //*****Modifying the URL Part is done Here
        if (urlString != null){
            urlString = replaceAllPairs(urlString,"&amp;*","&*");
            urlString = replaceAllPairs(urlString,"3a *3d *26 *",":*=*&*");
            urlString = urlString.replaceAll("\\\\","");
        }
        return urlString;
    }

    /**
     * A page is a photo post exactly when hasPhotoMarkers finds "photo_encodings".
     */
    public boolean isPhotoPost(String data){
        boolean isPhotoPost = false;
        isPhotoPost = hasPhotoMarkers(data);
        return isPhotoPost;
    }

    /**
     * Runs ProfileIconLoader for the chosen file on the thread pool.
     */
    public void startDurationFetch(Context ctx, Activity act, String mediaName,  int mode){
        AsyncTask loadObj = new ProfileIconLoader(this,ctx,mode,act,mediaName);
        if (Build.VERSION.SDK_INT >= 11) {
            loadObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
        } else {
            loadObj.execute((Object[]) null);
        }
    }

    /**
     * Returns true when the raw page can be parsed without the WebView. Checks run in order: video
     * URL markers, then photo encodings, then a story bucket (which also sets isPhotoPost and
     * storyBucketMode), then any ".mp4" (which sets videoPageMode and postId).
     */
    public boolean decidePublicOrPrivate(String data){
        //************ Detect Photo/Post And Story
        boolean publicPostStatus = false;
        logDebug("publicPrivateDecision Start...");
        publicPostStatus = hasVideoMarkers(data);
        if(!publicPostStatus) {
            publicPostStatus = hasPhotoMarkers(data);
        }
        if (!publicPostStatus){
            if(data.contains(storyBucketKey)){
                logDebug("Story Bucket Present...");
                publicPostStatus = true;
                isPhotoPost = true;//** Enable Photo Post On Detecting Story Bucket
                storyBucketMode = 1;
            }else{
                if(data.contains(".mp4")){
                    isPhotoPost = false;
                    videoPageMode = 1;
                    // These markers use "&quot;" because on such pages the ids sit inside HTML
                    // attribute text rather than raw JSON.
                    String urlCode = extractBetween(data,"top_level_post_id&quot;:&quot;","&quot;");
                    if(urlCode == null){
                        urlCode = extractBetween(data,"videoID&quot;:&quot;","&quot;");
                    }
                    postId = urlCode;
                    publicPostStatus = true;
                    logDebug(".MP4 Present...");
                    logDebug("urlCode:-"+postId);
                }
            }
        }
        logDebug("publicPrivateDecision Finish...");
        return publicPostStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * True when either the sd_src or the playable_url marker occurs anywhere in the page.
     */
    public boolean hasVideoMarkers(String data){//*** Called by public Video Post
        boolean hasVideoMarkers;
        int ind1;
        int ind2;
        //***** Detect the presence of video media in the page
        hasVideoMarkers = false;
        ind1 = data.indexOf(sdSrcKey);
        ind2 = data.indexOf(playableUrlKey);
        logDebug("Video ind1:- "+ind1);
        logDebug("Video ind2:- "+ind2);
        if ((ind1 != -1) || (ind2 != -1)){
            hasVideoMarkers = true;
        }
        return hasVideoMarkers;
    }

    /**
     * True when "photo_encodings" occurs anywhere in the page.
     */
    public boolean hasPhotoMarkers(String data){//*** Called by public Photo post
        boolean hasPhotoMarkers;
        int ind1;
        //***** Detect the presence of photo media in the page
        hasPhotoMarkers = false;
        String keyStart = "\"photo_encodings\"";
        ind1 = data.indexOf(keyStart);
        logDebug("Photo ind1:- "+ind1);
        if (ind1 != -1){
            hasPhotoMarkers = true;
        }
        return hasPhotoMarkers;
    }

    /**
     * Reads the duration from the remote file's metadata. On failure durationMillis stays 0 and
     * the result is "00:00"; the value is also stored in pendingDelay for the media viewer.
     */
    @SuppressLint("NewApi")
    public String getVideoDuration(String myUrl) {
        String durationString = null;
        durationMillis = 0; //reset here
        logDebug("==============================>>>>myUrl" + myUrl);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(myUrl, new HashMap<String, String>());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMillis = Long.parseLong(time);
        } catch (Exception e) {
        }
        MainActivity.appGlobals.pendingDelay = durationMillis;
        try { retriever.release(); } catch (IOException e) { }
        durationString = formatDuration();
        return durationString;
    }

    /**
     * Formats durationMillis as MM:SS, or HH:MM:SS from one hour up. For example, 95000 ms gives
     * 95 s, which is 1 minute and 35 seconds, so the result is "01:35"; 3725000 ms gives 3725 s,
     * which is 1 hour, 2 minutes and 5 seconds, so the result is "01:02:05".
     */
    public String formatDuration() {
        String durationString = null;
        //****************** Formulae based on => 1Hour = 60 Mins = 60 x 60 Secs and 1 Min = 60 Secs
        long totalSecs = durationMillis/1000;//***** Every Second Has 1000 Millis Sec
        long hours = totalSecs/(3600); //***60Mins * 60 Secs => 3600 Secs
        totalSecs = totalSecs - (hours*3600);
        long mins = totalSecs/60;//*** Here Minutes Calculated
        totalSecs = totalSecs - (mins*60);
        long secs = totalSecs;
        if (hours == 0) { //******* LESS THAN HOUR
            durationString = String.format("%02d", mins) + ":" + String.format("%02d", secs);
        } else { //******** GREATER THAN HOUR
            durationString = String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);
        }
        return durationString;
    }

    /**
     * Description lookup by page mode: photo posts use the message text, plain video and story
     * pages use the page search, and video pages use og:description.
     */
    public String extractDescription(String data){
        String description = null;//*** Description is the Only One which can be NULL
        if ((storyBucketMode == 0) && (videoPageMode == 0)){//****If not a story bucket photo view post then
            if (isPhotoPost) {
               description = extractPostDescription(data);
            } else{
               description = extractDescriptionFromPage(data);
           }
        }else if(storyBucketMode == 1){
           description = extractDescriptionFromPage(data);
        } else if(videoPageMode == 1){
           description = extractOgDescription(data);
        }
        return description;
    }

    /**
     * Inflates the layout, binds views into the globals, then shows either the recent-downloads
     * block or the empty view depending on whether "media_data" holds anything. fragmentContext is
     * set here, before any callback that uses it can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.main_fragment_layout, container, false);
        hostActivity = getActivity();
        fragmentContext = getActivity().getApplicationContext();
        MainActivity.appGlobals.extraNames = null;

        initViews(hostActivity, fragmentContext);

        String mediaData = MainActivity.appGlobals.prefsRef.getString("media_data","");
        logDebug("mediaData:-\n"+mediaData);
        if(mediaData.length() != 0) {
            MainActivity.appGlobals.helperRef.showRecentLayout(1, recentLayout,rootView, hostActivity);
        }else{
            MainActivity.appGlobals.helperRef.showNoMediaView(fragmentContext,1);
        }
        //***** Handling click events
        MainActivity.appGlobals.linearBlock.setOnClickListener(new View.OnClickListener() {
            // Opens the most recent download in the viewer, but only if its id is still in the
            // stored data and the helper confirms its files are present.
            public void onClick(View v) {
                String myLatest;
                String myLatest2;
                MainActivity.appGlobals.helperRef.vibrateIfEnabled();
                String mediaData = MainActivity.appGlobals.prefsRef.getString("media_data","");
                myLatest = MainActivity.appGlobals.latestEntry; //*** latestEntry holds the latest downloaded media data
                logDebug("myLatest: " + myLatest);
                if(myLatest.length() != 0) { //*** if there is any recently downloaded media
                    myLatest2 = myLatest.replaceAll("!@#@", "");
                    // The id is the text between the first '#' and the first "##", so
                    // "1$01:35$$U#123##..." gives "123".
                    String urlCode = myLatest2.substring(myLatest2.indexOf("#") + 1, myLatest2.indexOf("##"));
                    if (mediaData.contains(urlCode)) {
                        logDebug("hello-1");
                        if (MainActivity.appGlobals.helperRef.checkMediaFiles(myLatest2) == 1) {
                            logDebug("hello-2");
                            MainActivity.appGlobals.pendingCounter = 0;
                            Intent intent = new Intent(hostActivity, MediaActivity.class);
                            intent.putExtra("pos", -1);
                            intent.putExtra("entry", myLatest2);  // Pass Entry Directly
                            hostActivity.startActivity(intent);
                            // Tab 1 is selected after the viewer starts, so returning lands on
                            // that tab.
                            MainActivity.appGlobals.tabLayout.getTabAt(1).select();
                        }
                    }
                }
            }
        });

        MainActivity.appGlobals.searchField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the input field clears it for a new URL.
                MainActivity.appGlobals.searchField.setText("");
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                MainActivity.appGlobals.helperRef.vibrateIfEnabled();
                onDownloadClicked(hostActivity, fragmentContext);
            }
        });
        return rootView;
    }

    /**
     * Fallback chain: meta description, then the part of the title after " - ", then the story
     * message, then the text before savable_description (cut after the is_show_video name key),
     * then the title text inside a source block. A hit then has escapes decoded and entities
     * resolved.
     */
    public String extractDescriptionFromPage(String data){
        String description = null;
        description = extractBetween(data,metaDescKey,metaDescEnd);
        if(description == null){
            description = extractBetween(data,titleKey,titleEnd);
            if (description != null){
                description = description.replace(" | Facebook","");
                if (description.indexOf(" - ") != -1){
                    // For a title "Page - Clip" the result is "Clip"; index 0 would be the page
                    // name.
                    description = description.split(" - ")[1]; //[0]=>Title, [1]Page Name
                }
            }else{
                description = extractBetween(data,storyMessageKey,storyMessageEnd);
                if (description == null){//******* POST SYSTEM
                    if(data.indexOf("\",\"savable_description\"") != -1) {//******* GROUPS SYSTEM
                        String keyEndDescription = "\",\"savable_description\"";
                        String keyStartDescription = "\"is_show_video\":false,\"name\":\"";
                        description = data.substring(0,data.indexOf(keyEndDescription));
                        description = description.substring(description.indexOf(keyStartDescription)+keyStartDescription.length(),description.length());
                    }else if(data.indexOf(sourceTextKey) != -1){
                        data = data.substring(data.indexOf(sourceTextKey),data.length());
                        description = extractBetween(data,titleEntitiesKey,titleEntitiesEnd);//*** Description is put in title tag
                    }
                }
            }
        }
        if (description != null){
            description = decodeUnicodeEscapes(description);
            description = Html.fromHtml(description).toString();
            if(description != null){
                // Text longer than 152 characters is cut to its first 150, so a 151- or
                // 152-character description stays whole and a 200-character one becomes 150.
                if (description.length() > 152){
                    description = description.substring(0,150);
                }
            }
        }
        return description;
    }

    /**
     * Hides the preview's progress and play views, resets the preview, and starts a lookup from
     * the input field. An empty field falls back to pendingUrl; if that is null too, the user gets
     * a toast.
     */
    public void startFetchFromInput(Activity act, Context ctx){
        MainActivity.appGlobals.progressBarSmall.setVisibility(View.INVISIBLE);
        MainActivity.appGlobals.progressText.setVisibility(View.INVISIBLE);
        MainActivity.appGlobals.playIcon.setVisibility(View.INVISIBLE);
        //**** Get Text Entered In EditText Area And Check for URL
        resetPreviewViews();
        urlText = MainActivity.appGlobals.searchField.getText().toString();
        if(urlText.length() == 0){
            if(pendingUrl != null){
                //*** Use third party request to fill data to search field
                urlText = pendingUrl;
                MainActivity.appGlobals.searchField.setText(pendingUrl);
            }
        }
        if (urlText.length() != 0) {
            startUrlCheck(urlText,ctx,act,1);
        } else {
            Toast.makeText(ctx, "URL field is empty", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the first URL of a '*'-separated request, for example "u1*u2" gives pendingUrl "u1"
     * and thirdPartyIndex 1. It clears the field so startFetchFromInput falls back to pendingUrl,
     * then runs the same path as a button press.
     */
    public void processThirdPartyRequest(Context ctx, Activity act){
        if(MainActivity.appGlobals.thirdPartyRequest != null) {
            logDebug("Global.thirdPartyAppReqStr:-" + MainActivity.appGlobals.thirdPartyRequest);
            thirdPartyIndex = 0;
            logDebug("_____________________ testToast CALLED________________> " + thirdPartyIndex);
            MainActivity.appGlobals.extraNames = MainActivity.appGlobals.thirdPartyRequest.split("\\*");
            pendingUrl = MainActivity.appGlobals.extraNames[thirdPartyIndex++];
            logDebug("thirdPartyUrl:-" + pendingUrl);
            MainActivity.appGlobals.searchField.setText("");//**** Remove data from text field
            onDownloadClicked(act,ctx);
        }
    }

    /**
     * Starts a lookup only when no download is running and the helper's usage count is non-zero. A
     * count of 0 is reported as no internet; a running download puts pendingUrl back in the field
     * and asks the user to cancel first.
     */
    public void onDownloadClicked(Activity act, Context ctx){
        int myCount = MainActivity.appGlobals.helperRef.getUsageCount(ctx);
        if ((MainActivity.appGlobals.downloadStartedFlag == 0) && (myCount != 0)){
            showPreviewProgress();
            hideKeyboard(act);
            startFetchFromInput(act,ctx);
        }else{
            if(myCount == 0) {
                Toast.makeText(ctx, "Internet not available...", Toast.LENGTH_LONG).show();
            }else {
                if (MainActivity.appGlobals.downloadStartedFlag == 1) {
                    MainActivity.appGlobals.searchField.setText(pendingUrl);
                    Toast.makeText(ctx, "Ongoing Download is in progress.\n\nCancel it to proceed.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Called from onCreateView after rootView is inflated. It resets downloadStartedFlag to 0,
     * creates the shared helper, binds the preview views into the globals and applies the theme
     * colours.
     */
    public void initViews(Activity act, Context ctx){
        // A three-slot array where only indexes 1 and 2 are filled, with the video and audio
        // icons; index 0 keeps its default of 0.
        MainActivity.appGlobals.selectedPositions = new int[3];
        MainActivity.appGlobals.selectedPositions[1] = R.drawable.video_24;
        MainActivity.appGlobals.selectedPositions[2] = R.drawable.audio_24;
        //************** No download running yet
        MainActivity.appGlobals.downloadStartedFlag = 0;
        MainActivity.appGlobals.helperRef = new MediaGalleryHelper(act,ctx);
        prefs = PreferenceManager.getDefaultSharedPreferences(act);
        prefs.edit();
        downloadButton =  rootView.findViewById(R.id.instaDownBtn);
        MainActivity.appGlobals.hiddenWebView = rootView.findViewById(R.id.webView);
        MainActivity.appGlobals.linearBlock = rootView.findViewById(R.id.dataViewStrip);
        MainActivity.appGlobals.postThumbnail = rootView.findViewById(R.id.mediaThumbnail);
        MainActivity.appGlobals.postProfileIcon = rootView.findViewById(R.id.profileIcon);
        MainActivity.appGlobals.postProfileName = rootView.findViewById(R.id.profileName);
        MainActivity.appGlobals.postDescription = rootView.findViewById(R.id.des);
        MainActivity.appGlobals.searchField = rootView.findViewById(R.id.urlInput);
        MainActivity.appGlobals.progressBarSmall = rootView.findViewById(R.id.progressBar);
        MainActivity.appGlobals.progressText = rootView.findViewById(R.id.progressText);
        MainActivity.appGlobals.playIcon = rootView.findViewById(R.id.playIcon);
        recentLayout = rootView.findViewById(R.id.recentLayout);
        recentText = rootView.findViewById(R.id.recentText);
        profileIconLayout = rootView.findViewById(R.id.profileIconLayout1);
        inHouseAdLayout = rootView.findViewById(R.id.inHouseAdLayout);
        inHouseAdLayout.setBackgroundResource(MainActivity.appGlobals.rippleRes);
        //***** For InHouse Ad
        TextView nameTv1 = rootView.findViewById(R.id.fileType400);
        TextView countTv1 = rootView.findViewById(R.id.count400);
        TextView sizeTv1 = rootView.findViewById(R.id.size400);
        TextView detailsTv1 = rootView.findViewById(R.id.insAd);
        TextView nameTv2 = rootView.findViewById(R.id.fileType401);
        TextView countTv2 = rootView.findViewById(R.id.count401);
        TextView sizeTv2 = rootView.findViewById(R.id.size401);
        TextView detailsTv2 = rootView.findViewById(R.id.faceAd);
        TextView nameTv3 = rootView.findViewById(R.id.fileType402);
        TextView countTv3 = rootView.findViewById(R.id.count402);
        TextView sizeTv3 = rootView.findViewById(R.id.size402);
        TextView detailsTv3 = rootView.findViewById(R.id.twitAd);
        nameTv1.setTextColor(MainActivity.appGlobals.titleTextColor);
        countTv1.setTextColor(MainActivity.appGlobals.titleTextColor);
        sizeTv1.setTextColor(MainActivity.appGlobals.grayTextColor);
        detailsTv1.setTextColor(MainActivity.appGlobals.grayTextColor);

        nameTv2.setTextColor(MainActivity.appGlobals.titleTextColor);
        countTv2.setTextColor(MainActivity.appGlobals.titleTextColor);
        sizeTv2.setTextColor(MainActivity.appGlobals.grayTextColor);
        detailsTv2.setTextColor(MainActivity.appGlobals.grayTextColor);

        nameTv3.setTextColor(MainActivity.appGlobals.titleTextColor);
        countTv3.setTextColor(MainActivity.appGlobals.titleTextColor);
        sizeTv3.setTextColor(MainActivity.appGlobals.grayTextColor);
        detailsTv3.setTextColor(MainActivity.appGlobals.grayTextColor);

        RelativeLayout instaBtn = rootView.findViewById(R.id.instaBtn);
        RelativeLayout faceBtn = rootView.findViewById(R.id.faceBtn);
        RelativeLayout twitBtn = rootView.findViewById(R.id.twitBtn);
        // Each promo button opens a store listing through openStoreListing, using its market URI
        // with a web fallback.
        instaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing("market://details?id=com.example.instagram_video_download","https://play.google.com/store/apps/details?id=com.example.instagram_video_download");
            }
        });

        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing("market://details?id=com.example.whatsapp_status_download","https://play.google.com/store/apps/details?id=com.example.whatsapp_status_download");
            }
        });

        twitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing("market://details?id=com.example.twitter_video_download","https://play.google.com/store/apps/details?id=com.example.twitter_video_download");
            }
        });
        MainActivity.appGlobals.scrollView = (ScrollView) rootView.findViewById(R.id.myScrl);
        MainActivity.appGlobals.emptyStateView = (View) rootView.findViewById(R.id.test_layout);
        MainActivity.appGlobals.sharedButton = (Button) MainActivity.appGlobals.emptyStateView.findViewById(R.id.understandBtn);
        // settingsFlag 1 shows the empty view again when the fragment is rebuilt.
        if (MainActivity.appGlobals.settingsFlag == 1) {
            MainActivity.appGlobals.helperRef.showNoMediaView(ctx, 0);
        }
        MainActivity.appGlobals.progressLayout = recentLayout;
        MainActivity.appGlobals.progressView = rootView;
        bindViews();

        downloadButton.setBackgroundColor(MainActivity.appGlobals.accentColorLight);

        //*** Mainlayout inside layout
        ConstraintLayout myLayoutObj = rootView.findViewById(R.id.mainVessel);
        myLayoutObj.setBackgroundColor(MainActivity.appGlobals.cardBackgroundColor);

        MainActivity.appGlobals.searchField.setBackgroundResource(MainActivity.appGlobals.textBackgroundRes);
        MainActivity.appGlobals.searchField.setHintTextColor(MainActivity.appGlobals.dimColor);
        MainActivity.appGlobals.searchField.setTextColor(MainActivity.appGlobals.mutedTextColor);
        recentLayout.setBackgroundResource(MainActivity.appGlobals.rippleRes);
        recentText.setTextColor(MainActivity.appGlobals.titleTextColor);
        MainActivity.appGlobals.linearBlock.setBackgroundResource(MainActivity.appGlobals.rippleRes); //**** For Particular Item layout clicking effect
        MainActivity.appGlobals.postDescription.setTextColor(MainActivity.appGlobals.iconTintColor);
        MainActivity.appGlobals.postProfileName.setTextColor(MainActivity.appGlobals.subtitleColor);
        profileIconLayout.setBackgroundResource(MainActivity.appGlobals.backButtonRes);
    }

    //***** Download the selected audio, video or photo files *****//
    @SuppressLint("NewApi")
    public void downloadSelectedMedia(Context ctx, Activity act, String mediaUrls, int progressMode, int mode) {
        // Downloads the chosen row on a worker thread. Files are named "<postId>_<index>" with
        // ".mp4" or ".jpg" in mediaPath. The download sets downloadStartedFlag to 1 until
        // onPostExecute clears it, and on success hands over to savePostDownloadedData.
        AsyncTask<String, String, String> threadObj = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... args) {
                logDebug(">>>mediaDownloadingStartedFlag:-" + MainActivity.appGlobals.downloadStartedFlag);
                MainActivity.appGlobals.downloadStartedFlag = 1;
                logDebug("----------------->>downloadSelectedVideo Start------>");
                fileDownloadResult = 0;
                if (progressMode == 1) {
                    // The byte counter is reset before the progress views are reset on the main
                    // thread, so a new download starts at 0%.
                    bytesDownloaded = 0;
                    MainActivity.appGlobals.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.appGlobals.progressBar.setVisibility(View.VISIBLE);
                            MainActivity.appGlobals.statusText.setVisibility(View.VISIBLE);
                            MainActivity.appGlobals.progressBar.setProgress(0);
                            MainActivity.appGlobals.statusText.setText("0%");
                        }
                    });
                }
                fileIndex = 0;
                mediaFileList = "";
                logDebug("Media downloading Started...");
                logDebug(">>>mediaDownloadingStartedFlag:-" + MainActivity.appGlobals.downloadStartedFlag);
                // mediaUrls is a single URL from the panel; appending '*' and splitting yields
                // that one URL.
                String[] urls = (mediaUrls + "*").split("\\*");
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    String extension = ".mp4";
                    if (!url.contains(".mp4")) {
                        extension = ".jpg";
                    }
                    // Any URL without ".mp4", including a photo, gets ".jpg", so the name for row
                    // 0 of post 123 is "123_0.jpg" or "123_0.mp4".
                    mediaFileList = mediaFileList + postId + "_" + i + extension + "*";
                    String filePath = MainActivity.appGlobals.mediaPath + postId + "_" + i + extension;
                    File file = new File(filePath);
                    logDebug("######FILE:-" + urls[i]);
                    logDebug("######FILE:-" + filePath);
                    logDebug(">>>mediaDownloadingStartedFlag:-" + MainActivity.appGlobals.downloadStartedFlag);
                    // An existing file is not fetched again, which leaves fileDownloadResult at 0
                    // from the reset above. The loop then stops and the user sees the "Downloaded
                    // already" toast instead of a new entry.
                    if (!file.exists()) {
                        fileDownloadResult = downloadFile(urls[i], filePath, act, ctx, progressMode);
                    }
                    if (fileDownloadResult == 0) {
                        break;
                    }
                }
                logDebug("Media downloading Finished:- " + fileDownloadResult);
                // Progress views are hidden only after a successful run with progress; in mode 0
                // the preview's play icon appears.
                if (fileDownloadResult == 1 && progressMode == 1) {
                    MainActivity.appGlobals.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.appGlobals.progressBar.setVisibility(View.INVISIBLE);
                            MainActivity.appGlobals.statusText.setVisibility(View.INVISIBLE);
                            if (mode == 0) {
                                MainActivity.appGlobals.playIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                return "" + fileDownloadResult;
            }

            @Override
            protected void onPostExecute(String status)
            {
                logDebug("+++++++++++++++++++++++++++++++++++++++++++>>>>>>>>>Here is locah.......");
                // Result 1 saves thumbnails and the entry; result 0 resets the preview in mode 0.
                // Either way the cancel and progress views are hidden and the running flag is
                // cleared, so the next lookup can start.
                int result = Integer.parseInt(status);
                if (result == 1) {
                    logDebug(">>>>Downloaded...");
                    savePostDownloadedData(ctx, act, mediaUrls);
                    Toast.makeText(ctx, "Downloaded Successfully...", Toast.LENGTH_SHORT).show();
                } else if (result == 0) {
                    logDebug(">>>>Media Files NOT Downloaded...");
                    Toast.makeText(ctx, "Something Went wrong Or Video Downloaded already...", Toast.LENGTH_LONG).show();
                    dismissDialogs(ctx, mode);
                    downloadStatus = 0;
                }
                logDebug("-----------Before CloseOptionsDlg----->");
                MainActivity.appGlobals.cancelDownloadButton.setVisibility(View.GONE);
                MainActivity.appGlobals.horizontalProgressBlock.setVisibility(View.GONE);
                logDebug("-----------After CloseOptionsDlg----->");
                logDebug("----------------->>downloadSelectedVideo End------>");
                MainActivity.appGlobals.downloadStartedFlag = 0;
            }
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            threadObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        }
        else {
            threadObj.execute((String[]) null);
        }
    }

    /**
     * Client for the hidden WebView: it strips static resources from the load and, once the page
     * is fully loaded, injects a script that passes the document's HTML to the HTMLOUT bridge.
     */
    public class DownloadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) { //***** invoke Js only when page is fully loaded.
            // onPageFinished can fire before the page is complete; requiring progress 100 and
            // pageLoadCount 0 makes the HTML go to the bridge exactly once per load.
            if(view.getProgress() == 100){//*** To Avoid false triggering
                if (pageLoadCount == 0) {
                    pageLoadCount = 1;
                    MainActivity.appGlobals.hiddenWebView.loadUrl("javascript:window.HTMLOUT.processInnerHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {//*** Handle Errors
            // Any load error only sets loadErrorFlag; the load is not stopped.
            loadErrorFlag = 1;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        public void onLoadResource(WebView view, String url){

            logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> onLoadResource");
            logDebug("\n" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        //*** Static resources and ajax calls get an empty response
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> shouldInterceptRequest");
            logDebug("\n< "+url+" >");
            // Matching requests get an empty response instead of a network fetch; all others go
            // through the default handling.
            if (isResourceUrl(url) == 1) {
                logDebug("< SENT EMPTY >");
                return emptyResponse();
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

    }

    //****** Called from the page's JavaScript
    class HtmlBridge {
        /**
         * Receives the rendered HTML from the injected script. It repeats the photo detection and
         * id extraction on it, then either parses it through fetchPostMedia with flag 1 or shows
         * the login dialog.
         */
        @JavascriptInterface
        public void processInnerHTML(String html) {
            String postUrl;
            int criteria = 0;
            //****Runs outside the main ui thread
            logDebug("----->>>>processInnerHTML Called ---------------------->>");
            logDebug("+++++++++++++ HTML Length:- " + (html.length() / 1024) + " KB" + " +++++++++++++");
            // These calls overwrite the shared isPhotoPost and postId fields with values from the
            // rendered page, replacing anything left from the raw fetch.
            isPhotoPost = isPhotoPost(html);
            postId = extractPostId(html);
            logDebug("postID:-" + postId);
            // classifyPage runs only when bannerColorCode is 0; otherwise criteria stays 0 and the
            // page is always parsed.
            if (MainActivity.appGlobals.bannerColorCode == 0) {
                criteria = classifyPage(html, postId);
            }
            logDebug("criteria:-" + criteria);
            // A usable page still needs a non-null id before fetchPostMedia is called with the
            // remembered downloadMode.
            if (criteria == 0) {
                postUrl = privatePostUrl;
                 if(postId != null) {
                     fetchPostMedia(html, postUrl, postId, MainActivity.appGlobals.appContext, MainActivity.appGlobals.activity, 1, downloadMode);//**** Flag 1=Download Panel access
                }else{
                     Toast.makeText(fragmentContext,"Post ID is received as NULL in public post",Toast.LENGTH_LONG).show();
                }
            }else{
                postUrl = privatePostUrl;
                showLoginDialog(fragmentContext,MainActivity.appGlobals.activity, postUrl);
            }
        }
    }

    //***** Method to extract the description of a photo post *****//
    public String extractPostDescription(String data){
        // Takes the text after the last "text":" that precedes the message_preferred_body marker;
        // the 8 skipped characters are the length of that key. Literal "\n" pairs become real line
        // breaks, and the result is decoded and cut to 150 characters when longer than 152.
        String description = null;
        String keyEndDescription = "\"},\"message_preferred_body\":{\"";
        int endIdx = data.indexOf(keyEndDescription);
        if(endIdx != -1) {
            String processedData = data.substring(0,endIdx);
            description = processedData.substring(processedData.lastIndexOf("\"text\":\"")+8,processedData.length());
        }
        if (description != null){
            description = decodeUnicodeEscapes(description.replace("\\n","\n"));
            description = Html.fromHtml(description).toString();
            if (description.length() > 152){
                description = description.substring(0,150);
            }
        }
        return description;
    }

    //********For Extracting Post ID of photo posts
    public String parseContainerVideoId(String content){
        // Photo post id from the two container_id marker pairs, returned as text, or null when
        // neither parses to a non-zero number.
        long id;
        String urlSegment = null;
        id = parseLongSafe(extractBetween(content,containerIdKey,containerIdEnd));
        if(id == 0) {
            id = parseLongSafe(extractBetween(content,containerJsonKey,containerJsonEnd));
        }
        if(id != 0) {
            urlSegment = id + "";
        }
        return urlSegment;
    }

    /**
     * Reads the og:title meta content and decodes escapes and entities; null when the tag is
     * absent.
     */
    public String extractOgTitle(String data){
        String title = null;
        String keyStart = "<meta property=\"og:title\" content=\"";
        String keyEnd = "\" />";
        title = extractBetween(data,keyStart,keyEnd);
        if (title != null){
            title = decodeUnicodeEscapes(title);
            title = Html.fromHtml(title).toString();
        }
        return title;
    }

    /**
     * Reads the og:image meta content and applies the same URL cleanup as the profile picture
     * lookups.
     */
    public String extractOgImage(String data){
        String url = null;
        String keyStart = "<meta property=\"og:image\" content=\"";
        String keyEnd = "\" />";
        url = extractBetween(data,keyStart,keyEnd);
        if (url != null){
            url = replaceAllPairs(url,"&amp;*","&*");
            url = replaceAllPairs(url,"3a *3d *26 *",":*=*&*");
            url = url.replaceAll("\\\\","");
        }
        return url;
    }

    /**
     * Reads the og:description meta content, decodes it, and applies the same 152-to-150 character
     * cut as the other description extractors.
     */
    public String extractOgDescription(String data){
        String description = null;
        String keyStart = "<meta property=\"og:description\" content=\"";
        String keyEnd = "\" />";
        description = extractBetween(data,keyStart,keyEnd);
        if (description != null){
            description = decodeUnicodeEscapes(description);
            description = Html.fromHtml(description).toString();
            if(description != null){
                if (description.length() > 152){
                    description = description.substring(0,150);
                }
            }
        }
        return description;
    }

    /**
     * Video-page link extractor. The og:video URL becomes an SD download row and the final watch
     * row, and photoUrl keeps it. When the tag is absent the result is null and fetchPostMedia
     * reports no media.
     */
    public String extractOgVideo(String data){
        String videoUrl = "";
        photoUrl = null;//*** initially set to NULL
        String keyStart = "<meta property=\"og:video\" content=\"";
        String keyEnd = "\"";
        videoUrl = extractBetween(data,keyStart,keyEnd);
        if (videoUrl != null){
            videoUrl = replaceAllPairs(videoUrl,"&amp;*","&*");
            videoUrl = decodeUnicodeEscapes(videoUrl);
            videoUrl = videoUrl.replaceAll("\\\\","");
            photoUrl = videoUrl;
            videoUrl = "DOWNLOAD SD VIDEO"+"|"+videoUrl+"*";
            videoUrl =videoUrl + "WATCH VIDEO"+"|"+photoUrl+"*";
        }
        return videoUrl;
    }

}
