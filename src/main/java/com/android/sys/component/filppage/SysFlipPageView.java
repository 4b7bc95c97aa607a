/*
 * Fragment that shows pages in a ViewPager built in onCreateView, one page per index across six
 * parallel string arrays. The setters only store the arrays and flags. refresh must run after the
 * view exists and after the arrays are set: it counts pages as the length of the longest non-null
 * array and installs a new adapter. Each page is built on demand by buildPage, which stacks a
 * title, three images, a description and a bottom image for that index and leaves out any part
 * whose array is missing, too short or null there. Loop mode maps a very large position range back
 * onto the pages with a modulo, and the editable flag is read on every touch to block swiping.
 */
package com.android.sys.component.filppage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * 翻页示例图：每页依次为标题、上图、主图(或中图)、说明、下图，缺的部分不显示。
 * 图片路径以 assets/ 开头时从应用的 assets 读取。setLoop 为 true 时首尾相接；setEditable(false) 时不能手动翻页。
 * 布局里以 fragment 标签放置，页面用 findFragmentById 取得。
 */
public class SysFlipPageView extends Fragment {

    private String[] titles;
    private String[] imagePaths;
    private String[] descriptions;
    private String[] topImages;
    private String[] middleImages;
    private String[] bottomImages;
    private boolean loop;
    private boolean editable = true;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both touch hooks return false while editable is false, so swipes are ignored. The flag
        // is read on each event, so setEditable takes effect without a refresh.
        pager = new ViewPager(inflater.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return editable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return editable && super.onTouchEvent(ev);
            }
        };
        return pager;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setImagePaths(String[] paths) {
        this.imagePaths = paths;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }

    public void setTopImages(String[] paths) {
        this.topImages = paths;
    }

    public void setMiddleImages(String[] paths) {
        this.middleImages = paths;
    }

    public void setBottomImages(String[] paths) {
        this.bottomImages = paths;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Takes the longest of the non-null arrays. For example, 3 titles and 5 image paths give 5
     * pages, and pages 3 and 4 have no title. All arrays null gives 0.
     */
    private int pageCount() {
        int count = 0;
        for (String[] array : new String[][]{titles, imagePaths, descriptions, topImages, middleImages, bottomImages}) {
            if (array != null) {
                count = Math.max(count, array.length);
            }
        }
        return count;
    }

    /**
     * 按当前的内容重建各页。
     */
    public void refresh() {
        // count is fixed when the adapter is created, so later setter calls show only after
        // another refresh.
        final int count = pageCount();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With loop on and at least two pages, the pager reports Integer.MAX_VALUE
                // positions and instantiateItem maps each one back with position % count. A single
                // page never loops.
                return loop && count > 1 ? Integer.MAX_VALUE : count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When count is 0, getCount returns 0, so this modulo is never reached with a zero
                // divisor.
                View page = buildPage(position % count);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (loop && count > 1) {
            // Starting at count * 1000 leaves room to swipe backwards, and since it is a multiple
            // of count it shows page 0 first: with 4 pages it starts at 4000, and 4000 % 4 is 0.
            pager.setCurrentItem(count * 1000, false);
        }
    }

    /**
     * index is the real page number, already reduced modulo count. From top to bottom: title, top
     * image, image path, middle image, description, bottom image.
     */
    private View buildPage(int index) {
        LinearLayout page = new LinearLayout(pager.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        addText(page, titles, index, 18);
        addImage(page, topImages, index);
        addImage(page, imagePaths, index);
        addImage(page, middleImages, index);
        addText(page, descriptions, index, 14);
        addImage(page, bottomImages, index);
        return page;
    }

    private void addText(LinearLayout page, String[] texts, int index, int sp) {
        // A missing array, an array too short for this index, or a null entry leaves this part off
        // the page.
        if (texts == null || index >= texts.length || texts[index] == null) {
            return;
        }
        TextView text = new TextView(pager.getContext());
        text.setText(texts[index]);
        text.setTextSize(sp);
        text.setGravity(Gravity.CENTER);
        page.addView(text);
    }

    private void addImage(LinearLayout page, String[] paths, int index) {
        if (paths == null || index >= paths.length || paths[index] == null) {
            return;
        }
        ImageView image = new ImageView(pager.getContext());
        image.setAdjustViewBounds(true);
        String path = paths[index];
        try {
            // A path starting with assets/ is opened from the app's assets with that prefix
            // removed, so assets/guide/1.png opens guide/1.png. Any other path is read as a file.
            InputStream in = path.startsWith("assets/")
                    ? pager.getContext().getAssets().open(path.substring("assets/".length()))
                    : new java.io.FileInputStream(path);
            try {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                // The stream is closed even if decoding throws.
                in.close();
            }
        } catch (java.io.IOException e) {
            // On an IO error, such as a missing file, the image view is dropped and the page keeps
            // its other parts.
            return;
        }
        page.addView(image);
    }
}
