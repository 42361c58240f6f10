/*
 * Shows the saved-media archive and handles taps on it. onCreateView publishes the list and grid
 * views in appGlobals, attaches the listeners, applies the theme colours and asks a
 * MediaGalleryHelper to load the media list asynchronously. In normal mode (deleteMode 0), a tap
 * opens MediaActivity at that row only when checkMediaFiles returns 1. A long press turns on
 * action mode and toggles the row, and while deleteMode is non-zero, taps only toggle selection.
 */
package roid.inpause.facebook_video_download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class DownloadFragment extends Fragment {
    View rootView=null;
    Context context;
    Activity activity;
    MediaGalleryHelper archiveAdapter;




    public DownloadFragment() {
    }


    /**
     * The arguments are stored in the Bundle only; onCreate and onCreateView here never read them.
     */
    public static DownloadFragment newInstance(int param1, int param2, String param3 ) {
        DownloadFragment fragment = new DownloadFragment();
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

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_fragment_layout, container, false);
        activity=getActivity();
        context=getActivity().getApplicationContext();
        MainActivity.appGlobals.listView =(ListView) rootView.findViewById(R.id.list_archive);
        MainActivity.appGlobals.archiveGridView =(GridView) rootView.findViewById(R.id.grid_archive);
        // Must follow the appGlobals.listView assignment, because it attaches the listeners to
        // that view. The listeners read archiveAdapter only when they fire, after it has been
        // assigned.
        setupListeners();

        LinearLayout openedWindows=(LinearLayout) rootView.findViewById(R.id.openedWindows);
        openedWindows.setBackgroundColor(MainActivity.appGlobals.cardBackgroundColor);
        float dp = context.getResources().getDisplayMetrics().density;

        MainActivity.appGlobals.listView.setDivider(new ColorDrawable(MainActivity.appGlobals.panelBackgroundColor));
        // The divider is 8dp converted to pixels; at density 2.0 that is 16 px.
        MainActivity.appGlobals.listView.setDividerHeight((int)(dp*8));
        archiveAdapter =new MediaGalleryHelper(activity,context);
        refreshList();
        return rootView;
    }


    public void refreshList() {
        // Loading runs asynchronously, so the list may fill in after onCreateView has returned.
        archiveAdapter.loadMediaAsync(1);
    }



    public void setupListeners(){


        MainActivity.appGlobals.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Action mode is turned on before the toggle, so the long-pressed row becomes the
                // first selection.
                archiveAdapter.setActionMode(true);
                archiveAdapter.toggleSelection(i);
                return true;
            }
        });
        MainActivity.appGlobals.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if(MainActivity.appGlobals.deleteMode==0){
                    // The tapped position indexes appGlobals.itemList directly, so itemList must
                    // be in the same order as the adapter's rows.
                    String selectedFile= MainActivity.appGlobals.itemList[i];
                    int state=archiveAdapter.checkMediaFiles(selectedFile);
                    if(state==1){
                        // pendingCounter is cleared before MediaActivity starts, so it opens the
                        // local file (1 is the panel's remote one).
                        MainActivity.appGlobals.pendingCounter=0;
                        Intent intent= new Intent(activity,MediaActivity.class);
                        intent.putExtra("pos",i);
                        activity.startActivity(intent);
                    }
                }else{
                    archiveAdapter.toggleSelection(i);
                }



            }
        });
    }

}
