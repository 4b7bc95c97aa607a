/*
 * Wraps each url as a type 0 DocTag and opens this subclass through the shared start, so every
 * page is a zoomable picture and no PDF page can appear.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;

import com.hyphenate.easeui.model.DocTag;

import java.util.ArrayList;

/**
 * Pages through pictures only.
 */
public class PurePhotoPageActivity extends PhotoViewViewpagerActivity {

    public static void startActivity(Context context, ArrayList<String> imageUrls, int position, boolean showIndex) {
        ArrayList<DocTag> docs = new ArrayList<>();
        for (String url : imageUrls) {
            docs.add(new DocTag(0, url));
        }
        start(context, PurePhotoPageActivity.class, docs, position, showIndex);
    }
}
