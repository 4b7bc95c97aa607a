/*
 * Shows the consultation photos passed in the launching intent as a full-screen, swipeable pager,
 * loading each one with Glide into a zoomable view. In reply mode the action bar has a delete
 * button that removes the current photo after a confirmation popup. Otherwise the action bar is
 * hidden and tapping a photo closes the screen. The photos list is shared by the adapter, the page
 * listener and the delete handler, and each of them keeps the title as position over total. When
 * the screen is destroyed, the remaining list is posted on the default EventBus so subscribers see
 * any deletions.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.viewpager.HackyViewPager;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter;
import com.syteza.ngaridoctor.consultation.popup.DeleteMenuPopup;
import com.syteza.ngaridoctor.popup.BasePopWindow;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ConsultationPhotoPageActivity extends SysFragmentActivity {
    private HackyViewPager viewPager;
    private PagerAdapter pagerAdapter;



    /**
     * Packs the photo list, the starting page index and the reply flag as extras. The list must be
     * serializable because onCreate reads it back with getSerializableExtra.
     */
    public static void start(Context context, ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos, int postion, boolean isReply) {
        Intent intent = new Intent(context, ConsultationPhotoPageActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("currentItem", postion);
        intent.putExtra("isReply", isReply);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_photo_page);
        // When the login check fails, setup stops here and the extras, pager and action bar are
        // never set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        isReply = getIntent().getBooleanExtra("isReply", false);
        photos = (ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>) getIntent().getSerializableExtra("photos");
        currentItem = getIntent().getIntExtra("currentItem", 0);
        // A trailing entry flagged as the add-photo placeholder is dropped so it never becomes a
        // page. For example, three photos plus the add entry give a pager of three.
        if (photos.get(photos.size() - 1).isAddFlag)//如果最后一个是+ 那么去掉
            photos.remove(photos.size() - 1);
        viewPager = (HackyViewPager) findViewById(R.id.vp_photo);
        initPager();
        updateActionBar();
    }

    private BasePopWindow popWindow;
    private void updateActionBar() {
        // Outside reply mode the bar is hidden, but its title is still set below.
        if(!isReply){
            mHintView.getActionBar().hide();
        }
        mHintView.getActionBar().setTitle((currentItem+1)+"/"+photos.size());
        ActionbarFrameLayout actionbarFrameLayout=mHintView.getActionBar();
        if(isReply)
          actionbarFrameLayout.addAction(new ActionbarFrameLayout.Action(R.drawable.ngr_consult_del) {
            @Override
            public void performAction(View view) {
                // The popup and its click listener are built on the first tap only and reused on
                // later taps.
                if(popWindow==null){
                    popWindow = new DeleteMenuPopup(ConsultationPhotoPageActivity.this, R.layout.ngr_consult_popwin_phpto_page);
                    popWindow.setClickListener(new InternalClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            if (view.getId() == R.id.tv_cancel) {
                                popWindow.dismiss();
                            } else if (view.getId() == R.id.tv_delete) {
                                popWindow.dismiss();
                                ToastUtil.show("删除成功");
                                // This local index shadows the field, which keeps the launch
                                // position and is not updated here.
                                int currentItem = viewPager.getCurrentItem();
                                photos.remove(currentItem);
                                // Deleting the last remaining photo closes the screen, and
                                // onDestroy then posts the now empty list.
                                if(photos.size()==0){
                                    finish();
                                    return;
                                }
                                // Because getItemPosition returns POSITION_NONE, this rebuilds
                                // every page from the shortened list.
                                pagerAdapter.notifyDataSetChanged();
                                viewPager.setCurrentItem(currentItem>=photos.size()?photos.size()-1:currentItem);
                                String title;
                                ActionbarFrameLayout actionbarFrameLayout = mHintView.getActionBar();
                                // When the deleted photo was the last page, the old index equals
                                // the new last one-based position. Deleting index 2 of three moves
                                // to page 1 with title 2/2. Deleting index 0 of three stays at 0
                                // with title 1/2.
                                if (currentItem >= photos.size()) {
                                    title = currentItem + "/" + photos.size();
                                } else {
                                    title = (currentItem + 1) + "/" + photos.size();
                                }
                                actionbarFrameLayout.setTitle(title);
                            }
                        }
                    });
                }
                popWindow.show();
            }
        });
    }

    private int currentItem;
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos;
    private boolean isReply;
    private void initPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ConsultAdviceReplyAdapter.PhotoReplyEvent path = photos.get(position);
                PhotoView v = new PhotoView(ConsultationPhotoPageActivity.this);
                v.setBackgroundColor(Color.parseColor("#000000"));
                v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Bare file names are fetched from Config.pushHost, and anything containing a
                // slash is loaded as given.
                if(isRelativePath(path.photoPath)){
                    Glide.with(ConsultationPhotoPageActivity.this).load(Config.pushHost + path.photoPath).
                            placeholder(R.drawable.loading_wave_1).into(v);
                }else {
                    Glide.with(ConsultationPhotoPageActivity.this).load(path.photoPath).
                            placeholder(R.drawable.loading_wave_1).into(v);
                }

                v.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        // In reply mode taps are ignored; otherwise a tap on the photo closes the
                        // screen.
                        if (!isReply) {
                            finish();
                        }
                    }

                    public void onOutsidePhotoTap() {

                    }
                });
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed from the container only if it is still attached to a parent.
                if (((PhotoView) object).getParent() != null)
                    container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes the pager recreate all views on
                // notifyDataSetChanged. The delete path depends on this because a removal shifts
                // later positions.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own PhotoView, so identity is enough to match the two.
                return view == object;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the title in step with swiping, as one-based position over total.
                mHintView.getActionBar().setTitle((i + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photos != null) {
            // Subscribers get the list without the add entry and without any photos deleted on
            // this screen.
            EventBus.getDefault().post(photos);
        }
    }

    /**
     * A non-empty string with no slash counts as a name relative to the push host. "image.jpg"
     * gives true, while a full URL, a path with slashes or an empty string gives false.
     */
    private boolean isRelativePath(String path){
        if(StringUtils.isEmpty(path))
            return false;
        if(path.contains("/"))
            return false;
        return true;
    }
}
