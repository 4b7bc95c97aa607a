/*
 * Shows the folder names passed in as "folderList" in a plain list, and opens
 * ImgFolderListActivity through chise. When no list was passed the ListView keeps its layout
 * default visibility and gets no adapter.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;

/**
 * 图片多选主页面
 */
public class MultiSelectMainDirActivity extends SysFragmentActivity {

    private ListView folderListView;
    private ArrayList<String> folderList;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(AppResources.layout.activity_photo_multiselect);
        folderListView = (ListView) findViewById(AppResources.id.listView1);
        if (null != folderList) {
            // Made visible only when names were supplied; each name becomes one simple_list_item_1
            // row.
            folderListView.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, folderList);
            folderListView.setAdapter(folderAdapter);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        folderList = (ArrayList<String>) intent.getSerializableExtra("folderList");
    }

    public void chise(View v) {
        // Started with no extras, so ImgFolderListActivity reads no limit or prior selection from
        // here.
        Intent intent = new Intent();
        intent.setClass(MultiSelectMainDirActivity.this, ImgFolderListActivity.class);
        startActivity(intent);

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {
    }

}
