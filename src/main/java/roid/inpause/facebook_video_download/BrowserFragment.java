/*
 * Hosts a WebView that opens MainActivity.appGlobals.baseUrl and sends some of its navigations
 * into the download flow; the URL box and Enter button stay hidden. onCreateView builds the
 * helpers, runs setupWebView, loads the base URL and publishes the WebView in appGlobals. The
 * nested client passes every navigation through handleUri. It blocks links containing
 * "video_redirect" or starting with "intent" and turns them into a watch-page load on the
 * VideoDownloadFragment instance; other links load normally. When a page whose URL contains
 * "/home.php?" finishes, startDownload forwards appGlobals.pendingPostUrl, but only while
 * launchFlag is 0.
 */
package roid.inpause.facebook_video_download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BrowserFragment extends Fragment {

    EditText urlEditText;
    WebView webView;
    Button enterButton;
    /**
     * Holds the full string of the last URL passed to handleUri, whether or not it was blocked.
     */
    String currentUrl=null;
    View rootView=null;
    MediaGalleryHelper linkParser;
    VideoDownloadFragment downloader;
    /**
     * A handler on the main looper, built in onCreateView and copied into appGlobals.mainHandler
     * each time handleUri blocks a link.
     */
    Handler mainHandler;
    Activity activity;
    Context context;
    /**
     * Set to 1 by onReceivedError.
     */
    int errorFlag;

    public BrowserFragment() {
    }

    /**
     * The three values are only stored in the argument Bundle; onCreate and onCreateView here
     * never read them back.
     */
    public static BrowserFragment newInstance(int param1, int param2, String param3 ) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putInt("param2", param2);
        args.putString("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("-----> Browser onCreate----------------->");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("-----> Browser onCreateView----------------->");
        rootView = inflater.inflate(R.layout.browser_fragment_layout, container, false);
        activity=getActivity();
        // Used for the Toast in handleUri, the CookieSyncManager instance and the
        // MediaGalleryHelper.
        context=getActivity().getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        linkParser = new MediaGalleryHelper(activity,context );
        downloader = new VideoDownloadFragment();
        enterButton = (Button)rootView.findViewById(R.id.enter);
        urlEditText =(EditText)rootView.findViewById(R.id.editText) ;
        webView=(WebView)rootView.findViewById(R.id.webView);
        // The hidden URL box still gets the base URL here, and onPageStarted keeps updating it
        // afterwards.
        urlEditText.setText(MainActivity.appGlobals.baseUrl);
        urlEditText.setVisibility(View.GONE);
        enterButton.setVisibility(View.GONE);

        // Must run before loadUrl so that the client, JavaScript, user agent and cookie settings
        // apply to the first load.
        setupWebView();
        webView.setVisibility(View.VISIBLE);
            webView.loadUrl(MainActivity.appGlobals.baseUrl);

        // Publishes the WebView through the shared globals so code outside this fragment can reach
        // it.
        MainActivity.appGlobals.webView=webView;
        return rootView;
    }



    /**
     * launchFlag acts as a one-shot latch: it is set to 1 before the work starts, so later
     * home-page loads do nothing until something sets it back to 0.
     */
    public void startDownload(){
        if (MainActivity.appGlobals.launchFlag==0){
            MainActivity.appGlobals.launchFlag=1;

            // The request is pendingPostUrl with "*" appended. The first tab is selected, and then
            // a new VideoDownloadFragment processes the request using the global context and
            // activity.
            MainActivity.appGlobals.thirdPartyRequest=MainActivity.appGlobals.pendingPostUrl+"*";
            MainActivity.appGlobals.tabLayout.getTabAt(0).select();
            VideoDownloadFragment launcher= new VideoDownloadFragment();
            launcher.processThirdPartyRequest(MainActivity.appGlobals.appContext,MainActivity.appGlobals.activity);

        }

    }


    public class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A plain substring test, so any finished URL containing "/home.php?" counts,
            // including repeats; launchFlag absorbs the repeats.
            if(url.contains("/home.php?")){
                startDownload();
            }
            super.onPageFinished(view, url);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows webView.getUrl() rather than the url argument.
            urlEditText.setText(webView.getUrl());
        }


        /**
         * Used on API 24 and up; the String overload below handles older versions. Both delegate
         * to handleUri, so the blocking rule is the same on every version, and returning true
         * cancels the load.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            log("@@@@@@@@@@@@@@@shouldOverrideUrlLoading >= 24 ------>><<");
            Uri uri = request.getUrl();
            return(handleUri(uri));
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            log("@@@@@@@@@@@@@@@shouldOverrideUrlLoading < 24 ------>><<");
            Uri uri = Uri.parse(url);
            return(handleUri(uri));
        }


        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            errorFlag=1;
        }


    }

    public boolean handleUri(Uri uri) {
        String host = uri.getHost();
        String scheme = uri.getScheme();
        currentUrl = uri.toString();

        log(">>>>>>>>>>>>>>>>>>>>>>>>>host------>"+host);
        log(">>>>>>>>>>>>>>>>>>>>>>>>>scheme------>"+scheme);
        log(">>>>>>>>>>>>>>>>>>>>>>>>>Full Link------>"+currentUrl);




        //if redirect post link founded
        if(currentUrl.contains("video_redirect") || currentUrl.startsWith("intent")){
            log("!!! New URL Blocked !!!>");
            // The handler is shared through appGlobals before the dialog and the page load start.
            MainActivity.appGlobals.mainHandler=mainHandler;
            downloader.showTransDialog(context,MainActivity.appGlobals.activity,"Checking URL ...");
            String postID=linkParser.substringBetween(currentUrl,"misc&id=","&noredirect");
          log("postID Obtained:-"+postID);

            if(postID!=null){
                // The banner colour code and both downloader modes are set before the load, so
                // loadPublicPostPage sees these values.
                MainActivity.appGlobals.bannerColorCode=1;
                downloader.storyBucketMode=0;
                downloader.videoPageMode=0;
                String redirectUrl="https://www.facebook.com/watch/?v="+postID;
                log("Link Generated:-"+redirectUrl);
                downloader.loadPublicPostPage(MainActivity.appGlobals.appContext,redirectUrl,1);
            }else{
                Toast.makeText(context,"Something went wrong in private post..." ,
                        Toast.LENGTH_LONG).show();
            }

            // Returns true even when postID is null, so a blocked link never opens in the WebView.
            return true;
        }
        log("New URL Opened in WebView....");
        return false;
    }


    /**
     * Registered as "HTMLOUT" for page JavaScript; processInnerHTML only logs and ignores the html
     * it receives.
     */
    class HtmlBridge {
        @JavascriptInterface
        public void processInnerHTML(String html) {
            log("----->>>>processInnerHTML Called ---------------------->>");
        }
    }

    public void setupWebView(){
        log(">>>>webview are initialized...");

        // Cookies are accepted so that a session set by one page carries over to later loads in
        // this WebView.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebViewClient(new BrowserWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every request from this WebView sends this fixed mobile user-agent string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Text zoom follows the system font scale; a fontScale of 1.3 gives 130 percent.
        webSettings.setTextZoom((int)(getResources().getConfiguration().fontScale * 100));
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        webView.requestFocus();
        webView.requestFocusFromTouch();


    }

    public void log(String txt){
        Log.d("AKAK",txt);
    }


}
