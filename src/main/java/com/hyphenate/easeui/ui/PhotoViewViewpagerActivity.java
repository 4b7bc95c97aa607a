/*
 * Pages through a list of DocTag attachments in a ViewPager. The static starters all funnel into
 * start, which puts the list, start position and showIndex flag into the intent, so a subclass
 * reuses this screen by passing its own class. onCreate reads them back, and the adapter builds
 * each page on demand: a zoomable Glide-loaded PhotoView for any type but 1, or a PDF icon that
 * hands the url to an outside viewer. The "n/total" counter updates on each page change.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.bumptech.glide.Glide;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through pictures (zoomable) and PDFs (a tap opens them in a PDF viewer), starting at the
 * given one; the page number shows when asked for.
 */
public class PhotoViewViewpagerActivity extends SysFragmentActivity {
    private ArrayList<DocTag> docs;
    private TextView indexView;

    public static void startActivity(Context context, List<DocTag> docs, int position, boolean showIndex) {
        // Copies into an ArrayList because the intent extra needs a Serializable list.
        start(context, PhotoViewViewpagerActivity.class, new ArrayList<>(docs), position, showIndex);
    }

    public static void start(Activity activity, ArrayList<String> imageUrls, int position, boolean showIndex) {
        ArrayList<DocTag> docs = new ArrayList<>();
        for (String url : imageUrls) {
            docs.add(new DocTag(0, url));
        }
        start(activity, PhotoViewViewpagerActivity.class, docs, position, showIndex);
    }

    /**
     * Package-private so subclasses in this package can launch themselves with the same extras;
     * activityClass decides which screen opens.
     */
    static void start(Context context, Class<?> activityClass, ArrayList<DocTag> docs, int position, boolean showIndex) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("docs", docs);
        intent.putExtra("position", position);
        intent.putExtra("showIndex", showIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_photo_pager);
        // Unchecked cast back to the list start put in; its size drives both getCount and the
        // counter.
        docs = (ArrayList<DocTag>) getIntent().getSerializableExtra("docs");
        indexView = (TextView) findViewById(R.id.tv_index);
        indexView.setVisibility(getIntent().getBooleanExtra("showIndex", false) ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return docs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its view itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final DocTag doc = docs.get(position);
                ImageView view;
                // Only type 1 is treated as a PDF; every other type is loaded as an image.
                if (doc.type == 1) {
                    view = new ImageView(container.getContext());
                    view.setImageResource(R.drawable.ease_pdf);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(doc.url), "application/pdf");
                            // Without a PDF-capable app the tap does nothing instead of crashing.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app on this device can view PDFs
                            }
                        }
                    });
                } else {
                    view = new PhotoView(container.getContext());
                    Glide.with(PhotoViewViewpagerActivity.this).load(doc.url).placeholder(R.drawable.ease_default_image).into(view);
                }
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager no longer keeps are taken out of the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // setCurrentItem reports no page change when position is 0, the current page, so the
        // counter is set here as well.
        showIndex(position);
    }

    private void showIndex(int position) {
        // E.g. position 2 of 5 docs shows "3/5"; the text is set even when the counter is hidden.
        indexView.setText((position + 1) + "/" + docs.size());
    }
}
