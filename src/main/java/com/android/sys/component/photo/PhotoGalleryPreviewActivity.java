/*
 * Shows image paths one at a time in a gallery and lets the user mark or unmark the shown image,
 * keeping the marks in the list from the "selected" extra, which is edited in place. onCreate
 * fills pathList from a comma-separated preference and builds the gallery over it. The gallery's
 * selection listener records currentIndex, and toggleSelection acts on that index. Both refresh
 * the same views: the select label, its icon, and the complete button, whose count and click
 * handler follow the selection size. Pressing complete posts a PhotoPreviewEvent with the list and
 * closes the screen.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.gallery.SysGallery;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.PrefKeys;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 图片多选预览
 */
public class PhotoGalleryPreviewActivity extends SysFragmentActivity {
    private ArrayList<String> pathList;
    private SysGallery gallery;
    private int startIndex = 0;
    private int currentIndex = 0;
    private TextView selectStateText;
    private ImageView selectStateImage;
    private PhotoPreviewAdapter adapter;
    private int maxCount = 0;
    private ArrayList<String> selectedPaths;
    private TextView completeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_photo_preview);
        Intent intent = getIntent();
        // Reads pathList here, before the adapter is created from it; whatever pathList held
        // before is replaced.
        loadSavedPaths();
        selectedPaths = (ArrayList<String>) intent.getSerializableExtra("selected");
        // position is 1-based, with 0 meaning none, so setSelection below subtracts one: position
        // 4 selects index 3, while 0 leaves the gallery at its first item.
        startIndex = intent.getIntExtra("position", 0);
        maxCount = intent.getIntExtra("maxCount", 0);
        gallery = (SysGallery) findViewById(AppResources.id.gy);
        selectStateText = (TextView) findViewById(AppResources.id.select_state);
        completeText = (TextView) findViewById(AppResources.id.complete);
        selectStateImage = (ImageView) findViewById(AppResources.id.select_state_pic);
        adapter = new PhotoPreviewAdapter(this, pathList, startIndex);
        gallery.setAdapter(adapter);
        if (startIndex > 0) {
            gallery.setSelection(startIndex - 1);
        }
        selectStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });
        selectStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so toggleSelection adds or removes the image now on screen.
                currentIndex = position;
                String path = pathList.get(position);
                if (selectedPaths.indexOf(path) == -1) {
                    // -1 is the color int 0xFFFFFFFF, opaque white.
                    selectStateText.setTextColor(-1);
                    selectStateText.setText(AppResources.string.photo_select);
                    selectStateImage.setImageResource(AppResources.drawable.weixuan);
                } else {
                    selectStateText.setTextColor(getResources().getColor(AppResources.color.color_text_select_green));
                    selectStateText.setText(AppResources.string.photo_cancel_select);
                    selectStateImage.setImageResource(AppResources.drawable.photo_select);
                }
                completeText.setText(getText(AppResources.string.photo_complete) + "( " + selectedPaths.size() + " )");
                completeText.setTextColor(selectedPaths.size() > 0 ? getResources().getColor(AppResources.color.color_text_select_green) : getResources().getColor(AppResources.color.textColorHint));
                // With nothing selected the click handler is cleared, so complete does nothing
                // until an image is chosen.
                completeText.setOnClickListener(selectedPaths.size() > 0 ? confirmListener : null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Takes startIndex from the "initIndex" extra, defaulting to -1, and pathList from the
        // "pathList" extra.
        this.startIndex = intent.getIntExtra("initIndex", -1);
        pathList = (ArrayList<String>) intent.getSerializableExtra("pathList");
    }


    private void toggleSelection() {
        String path = pathList.get(currentIndex);
        if (selectedPaths.indexOf(path) == -1) {
            // Adding is refused once the list holds maxCount paths: with maxCount 3 and three
            // chosen, a fourth tap only shows the toast. With maxCount at its default of 0, every
            // add is refused.
            if (selectedPaths != null && selectedPaths.size() >= maxCount) {
                ToastUtil.show(PhotoGalleryPreviewActivity.this, "最多选择" + maxCount + "张", 1000);
                return;
            }
            selectedPaths.add(path);
            selectStateText.setTextColor(getResources().getColor(AppResources.color.color_text_select_green));
            selectStateText.setText(AppResources.string.photo_cancel_select);
            selectStateImage.setImageResource(AppResources.drawable.photo_select);
        } else {
            // Removes the first entry equal to path.
            selectedPaths.remove(path);
            selectStateText.setTextColor(-1);
            selectStateText.setText(AppResources.string.photo_select);
            selectStateImage.setImageResource(AppResources.drawable.weixuan);
        }
        completeText.setText(getText(AppResources.string.photo_complete) + "( " + selectedPaths.size() + " )");
        completeText.setTextColor(selectedPaths.size() > 0 ? getResources().getColor(AppResources.color.color_text_select_green) : getResources().getColor(AppResources.color.textColorHint));
        completeText.setOnClickListener(selectedPaths.size() > 0 ? confirmListener : null);
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts the same list object that was edited here, then closes the preview.
            EventBus.getDefault().post(new ImgMultiSelectActivity.PhotoPreviewEvent(selectedPaths));
            finish();
        }
    };

    /**
     * A missing or empty preference gives an empty list; otherwise the value is split on commas,
     * so "a.jpg,b.jpg" yields two paths.
     */
    private void loadSavedPaths() {
        String path = PrefsWriter.getString(PrefKeys.PREVIEW_PREFS_NAME, PrefKeys.PREVIEW_PATHS_KEY, "");
        if (!StringUtils.isEmpty(path)) {
            pathList = new ArrayList<String>(Arrays.asList(path.split(",")));
        } else {
            pathList = new ArrayList<String>();
        }
    }
}
