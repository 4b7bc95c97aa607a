/*
 * Shows a list of image folders and, on the way in, immediately opens ImgMultiSelectActivity
 * without a folder so that screen starts over every image. A background thread asks FolderScanner
 * for the folders, builds one display row per folder, and hands the rows to folderHandler, which
 * appends them on the main thread and refreshes the adapter. Tapping a row opens
 * ImgMultiSelectActivity again with that folder plus the same limits and prior selections read by
 * resloveIntent. Cancel just finishes this screen.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 目录列表activity
 */
public class ImgFolderListActivity extends SysFragmentActivity implements AdapterView.OnItemClickListener {
    private ListView folderListView;
    private FolderScanner folderScanner;
    private FolderListAdapter folderAdapter;
    /**
     * Backing list of folderAdapter; it only grows inside folderHandler on the main thread, and
     * its rows are built in the same order as folders, so a list position indexes both.
     */
    private List<HashMap<String, String>> folderItems = new ArrayList<HashMap<String, String>>();
    private List<FileTraversal> folders;
    private ArrayList<String> selectedPaths;
    private String inputClassName;
    private int maxCount;
    private int currentIndex;
    /**
     * Receives the row list built on the scanning thread, because the adapter's data may only be
     * changed and refreshed on the main thread.
     */
    private Handler folderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 模型发生变化，通知UI刷新
            folderItems.addAll((List<HashMap<String, String>>) msg.obj);
            folderAdapter.notifyDataSetChanged();
        }
    };
    private int startFlag;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_img_folder_list);
        // No "path" extra is put here, so the started screen has no folder and loads images from
        // all folders.
        startMultiSelect();
        folderListView = (ListView) findViewById(AppResources.id.listView1);
        folderScanner = new FolderScanner(this);
        folderAdapter = new FolderListAdapter(this, folderItems);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(this);
        TextView cancelView = (TextView) findViewById(AppResources.id.righttext);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImgFolderListActivity.this.finish();
            }
        });
        loadFolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending row message so the adapter is not updated after the screen is destroyed.
        folderHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resloveIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        inputClassName = bundle.getString("inputClassName");
        maxCount = bundle.getInt("maxCount");
        selectedPaths = (ArrayList<String>) bundle.getSerializable("size");
        currentIndex = bundle.getInt("currIndex");
        startFlag = bundle.getInt("startFlag");
    }

    private void startMultiSelect() {
        Intent intent = new Intent(this, ImgMultiSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("inputClassName", inputClassName);
        bundle.putInt("maxCount", maxCount);
        bundle.putSerializable("size", selectedPaths);
        bundle.putInt("currIndex", currentIndex);
        bundle.putInt("startFlag", startFlag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 单击文件夹开始多选
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImgMultiSelectActivity.class);
        Bundle bundle = new Bundle();
        // The tapped row's folder goes along as a Parcelable, which restricts the next screen to
        // that folder's images.
        bundle.putParcelable("path", folders.get(position));
        bundle.putString("inputClassName", inputClassName);
        bundle.putInt("maxCount", maxCount);
        bundle.putSerializable("size", selectedPaths);
        bundle.putInt("currIndex", currentIndex);
        bundle.putInt("startFlag", startFlag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 加载文件夹
     */
    private void loadFolders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // folders is assigned on this worker thread and later read by onItemClick on the
                // main thread.
                folders = folderScanner.listFolders();
                if (folders != null) {
                    List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < folders.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The count label wraps the number in brackets, e.g. a folder holding 12
                        // images shows "( 12 )"; folder_path is the folder's first image.
                        map.put("folder_file_count", "( " + folders.get(i).filePaths.size() + " )");
                        map.put("folder_path",
                                folders.get(i).filePaths.get(0) == null ? null : folders.get(i).filePaths.get(0));
                        map.put("folder_name", folders.get(i).folderName);
                        items.add(map);
                    }
                    // Sends nothing when the scanner returns null, leaving the list empty.
                    folderHandler.obtainMessage(0, items).sendToTarget();
                }

            }
        }).start();
    }

}
