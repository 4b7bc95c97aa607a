/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the Intent, starting at a given
 * index and keeping a "current/total" counter in sync with the pager. initData reads the extras
 * and rejects a missing or empty URL array with IntentDataException, which BaseActivity turns into
 * a toast and finish(). The inner adapter builds one UrlPhotoView per page and starts its URL load
 * after a short delay. Page changes update the counter through updateIndexText, which reads the
 * photoCount field set in initData.
 */
package com.tortalix.common.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.widget.HackyViewPager;
import com.tortalix.common.widget.UrlPhotoView;

/**
 * 图片预览Activity
 */
public class ImagePreviewActivity extends BaseActivity {
    
    //传入图起始位置
    public static final String ORIGINAL_INDEX_INT = "originalIndex";
    //传入图片地址
    public static final String PHOTOS_STRING_ARRAY = "photos";
    private ViewPager pager;
    private TextView  indexText;
    /**
     * Set once in initData from the URL array length, and used as the total in the counter text.
     */
    private int       photoCount;
    
    @Override
    public int layoutResource() {
        return R.layout.activity_image_preview;
    }
    
    @Override
    public void initView() {
        // The cast throws ClassCastException if the layout's vp view is not a HackyViewPager, even
        // though the field is typed as a plain ViewPager.
        pager = (HackyViewPager) findViewById(R.id.vp);
        indexText = findViewById(R.id.tv_index);
    }
    
    @Override
    public void initData() throws IntentDataException {
        // Defaults to 0 when the extra is absent, and the value is used as-is for both the counter
        // and the start page.
        int originalIndex = getIntent().getIntExtra(ORIGINAL_INDEX_INT, 0);
        String[] photos = getIntent().getStringArrayExtra(PHOTOS_STRING_ARRAY);
        if (photos == null || photos.length == 0) {
            throw new IntentDataException("没有可预览的图片");
        }
        photoCount = photos.length;
        // Needed because the page-change listener is attached only after setCurrentItem, so the
        // start page never reaches onPageSelected. With index 2 and 5 photos, the counter starts
        // at "3/5".
        updateIndexText(originalIndex);
        pager.setAdapter(new PhotoPagerAdapter(photos));
        // Keeps up to 3 pages on each side of the current one alive, so their photo views are not
        // destroyed and rebuilt on short swipes.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(originalIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            
            @Override
            public void onPageSelected(int i) {
                updateIndexText(i);
            }
            
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }
    
    private void updateIndexText(int currentIndex) {
        // Turns the zero-based pager position into a one-based label: position 0 of 4 photos gives
        // "1/4".
        String index = (currentIndex + 1) + "/" + photoCount;
        indexText.setText(index);
    }
    
    @Override
    public void beforeSetContentView() {
        // Called by BaseActivity.onCreate before setContentView, so these window flags are applied
        // before the layout is attached.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置全屏显示, 隐藏顶部状态栏
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 强制非全屏, 让出顶部显示通知栏或状态栏
        WindowManager.LayoutParams lp2 = getWindow().getAttributes();
        lp2.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        getWindow().setAttributes(lp2);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    
    final class PhotoPagerAdapter extends PagerAdapter {
        
        private String[] photoUrls;
        
        PhotoPagerAdapter(String[] photoUrls) {
            this.photoUrls = photoUrls;
        }
        
        @Override
        public int getCount() {
            return photoUrls.length;
        }
    
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final UrlPhotoView urlPhotoView = new UrlPhotoView(ImagePreviewActivity.this);
            urlPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each page owns exactly one view. Returning that same view as the page key lets
            // destroyItem remove it and isViewFromObject match it by identity.
            container.addView(urlPhotoView, 0);
            // 延迟0.24秒后开始加载图片
            final String url = photoUrls[position];
            // The load is posted to the view's queue 240 ms later, so instantiateItem returns
            // right after adding the view and the URL is handed over afterwards.
            urlPhotoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    urlPhotoView.setUrl(url);
                }
            }, 240);
            return urlPhotoView;
        }
        
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == o;
        }
    }
}
