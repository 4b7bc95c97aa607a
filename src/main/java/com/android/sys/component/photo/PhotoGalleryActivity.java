/*
 * Displays a list of image paths in a SysGallery through PhotoPreviewAdapter. Callers use
 * startGallery, which packs the paths and a start index into the intent that resloveIntent unpacks
 * before the adapter is created.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.gallery.SysGallery;
import com.syteza.ngaridoctor.res.AppResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends SysFragmentActivity {

    private PhotoPreviewAdapter galleryAdapter;
    private SysGallery gallery;
    private ArrayList<String> pathList;
    private int initIndex = 0;

    public static void startGallery(Context context, List<String> pathList, int initIndex) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("initIndex", initIndex);
        // The cast needs a List that is Serializable, such as an ArrayList; resloveIntent casts it
        // back to ArrayList.
        intent.putExtra("pathList", (Serializable) pathList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.layout.activity_photo_gallery);
        gallery = (SysGallery) findViewById(AppResources.id.gy);
        findViewById(AppResources.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGalleryActivity.this.finish();
            }
        });
        galleryAdapter = new PhotoPreviewAdapter(this, pathList, initIndex);
        gallery.setAdapter(galleryAdapter);

        // The gallery is moved only for positive values, to one less than initIndex: 3 selects
        // position 2, while 0 or the missing-extra default -1 leave the default position.
        if (initIndex > 0)
            gallery.setSelection(initIndex - 1);
    }

    @Override
    public void resloveIntent(Intent intent) {
        initIndex = intent.getIntExtra("initIndex", -1);
        pathList = (ArrayList<String>) intent.getSerializableExtra("pathList");
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {
    }
}
