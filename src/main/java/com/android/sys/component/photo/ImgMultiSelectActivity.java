/*
 * Shows a grid of images, from one folder when a FileTraversal arrives as "path" or from every
 * folder otherwise, and lets the user tick images up to a limit. Scanning runs on a worker thread
 * on each resume and posts the string "updateAdapter" through EventBus; the main-thread handler
 * then rebuilds the grid adapter, marks the current selection and stores the path list in
 * preferences. Tick changes go through checkListener into selectedPaths and refresh the send
 * button. Sending appends the new picks to the paths passed in and posts them as a PhotoEvent.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.ImageLoaderUtil;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.PrefKeys;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片多选activity
 */
public class ImgMultiSelectActivity extends SysFragmentActivity {
    private FileTraversal singleItem;
    /**
     * Paths chosen before this screen opened; they count against maxCount and are the list the new
     * picks are appended to on send.
     */
    private ArrayList<String> initialSelected;
    /**
     * Paths ticked on this screen only; replaced as a whole when a PhotoPreviewEvent arrives.
     */
    protected ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Written by the scanning threads and read on the main thread once "updateAdapter" is
     * delivered.
     */
    List<String> pathList;
    // gridview
    private GridView gridView;
    // 选择按钮
    private TextView sendView;
    private int maxCount;
    private Button confirmButton;
    private PhotoGridAdapter gridAdapter;
    private FolderScanner scanner;
    private List<FileTraversal> fileList;
    private TextView rightText;
    private int currentIndex;
    private View.OnClickListener sendClickListener;
    private int startFlag;
    private PrefsWriter settingsStore;
    private TextView titleView;
    /**
     * 核心：点击事件 这里定义了选中与非选中的操作
     */
    PhotoGridAdapter.OnItemCheckListener checkListener = new PhotoGridAdapter.OnItemCheckListener() {
        @Override
        public void onItemCheck(View v, int position, CheckBox checkBox) {
            // 修改数据
            String item;
            // Positions index pathList once it has been loaded; before that they fall back to the
            // single folder's own file list.
            if (pathList != null && pathList.size() > 0) {
                item = pathList.get(position);
            } else {
                item = singleItem.filePaths.get(position);
            }
            // The checkbox already shows its new state, so unchecked means the user just
            // deselected this item.
            if (!checkBox.isChecked()) {
                selectedPaths.remove(item);
            } else {
                // 判断是否超过最大可选数量。
                // 有初始选中数量的情况下，就需要减去初始选中的数量。
                if (initialSelected == null) {
                    // When the limit is reached checkSelectionLimit unticks the box again and the
                    // item is not added.
                    if (ImgMultiSelectActivity.this.checkSelectionLimit(checkBox, 0)) {
                        return;
                    }
                } else {
                    if (ImgMultiSelectActivity.this.checkSelectionLimit(checkBox, initialSelected.size())) {
                        return;
                    }
                }
                selectedPaths.add(item);
            }
            updateSendButton();// 发生变化，需要刷新

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_photo_grid_new);
        gridView = (GridView) findViewById(AppResources.id.gridView1);
        scanner = new FolderScanner(this);
        settingsStore = new PrefsWriter(this, PrefKeys.PHOTO_PREFS_NAME);
        Bundle bundle = getIntent().getExtras();
        final String inputClassName = bundle.getString("inputClassName");
        initialSelected = (ArrayList<String>) bundle.getSerializable("size");
        maxCount = bundle.getInt("maxCount");
        currentIndex = bundle.getInt("currIndex");
        singleItem = bundle.getParcelable("path");
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    ImageLoaderUtil.getInstance(ImgMultiSelectActivity.this).resume();
                } else {
                    ImageLoaderUtil.getInstance(ImgMultiSelectActivity.this).pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        confirmButton = (Button) findViewById(AppResources.id.button);
        rightText = (TextView) findViewById(AppResources.id.righttext);
        titleView = (TextView) findViewById(AppResources.id.title);
        sendView = (TextView) findViewById(AppResources.id.tv_send);
        // Merges only on an actual tap: existing paths keep their order and the new picks follow,
        // or the new list is used directly when none were passed in.
        sendClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (initialSelected != null) {
                    initialSelected.addAll(selectedPaths);
                } else {
                    initialSelected = selectedPaths;
                }
                // 若已有选中照片,在此基础上进行叠加
                EventBus.getDefault().post(new PhotoEvent(inputClassName, initialSelected, currentIndex));
                ActivityNavigator.finishActivities(ImgFolderListActivity.class, ImgFolderListActivity.class);
                // 结束当前activity
                ImgMultiSelectActivity.this.finish();
            }
        };
        // 返回
        findViewById(AppResources.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImgMultiSelectActivity.this.finish();
            }
        });
        // 取消
        rightText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityNavigator.finishActivity(ImgFolderListActivity.class);
                ImgMultiSelectActivity.this.finish();
            }
        });

        updateSendButton();
        // Must precede the scans posting "updateAdapter", which happen from onResume; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
        startFlag = intent.getIntExtra("startFlag", 0);
    }

    /**
     * 加载图片 所有文件夹数据
     */
    private void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileList = scanner.listFolders();// 传入本地所有图库图片路径
                pathList = scanner.listImagePaths(fileList);
                EventBus.getDefault().post("updateAdapter");
            }
        }).start();
    }

    /**
     * 加载当前文件夹下的所有图片
     */
    private void loadPaths(final List<FileTraversal> files) {
        // 当前目录下传入数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                pathList = scanner.listImagePaths(files);
                EventBus.getDefault().post("updateAdapter");

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen rescans and rebuilds the adapter;
        // selectedPaths survives and is re-marked.
        if (singleItem == null) {
            loadFiles();
        } else {
            fileList = new ArrayList<FileTraversal>();
            fileList.add(singleItem);
            loadPaths(fileList);
        }
    }

    /**
     * 检查选择数量是否超出最大限制值。
     *
     * @param initialSelectedCount 初始已选中数量。
     */
    private boolean checkSelectionLimit(CheckBox checkBox, int initialSelectedCount) {
        // Worked case: maxCount 9 with 3 paths passed in leaves room for 6; ticking a seventh new
        // one unticks it and shows "最多选择6张".
        if (selectedPaths.size() >= maxCount - initialSelectedCount) {
            checkBox.setChecked(false);
            ToastUtil.show(this, "最多选择" + (maxCount - initialSelectedCount) + "张", 1000);
            return true;
        }
        return false;
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从预览界面回调的事件，监听选中的图片是否发生变化
     * <p/>
     * event 改变后的选中列表
     */
    public void onEventMainThread(PhotoPreviewEvent event) {
        // Relies on gridAdapter having been created by an earlier "updateAdapter" event.
        selectedPaths = event.mNewestList;
        gridAdapter.markSelected(selectedPaths);
        gridAdapter.notifyDataSetChanged();
        updateSendButton();
    }

    /**
     * 更新图片adapter
     */
    public void onEventMainThread(String event) {
        if ("updateAdapter".equals(event)) {
            // List.toString gives e.g. "[/a.jpg, /b.jpg]"; the brackets are cut off and all spaces
            // removed, storing "/a.jpg,/b.jpg".
            String urlStr = pathList.toString();
            String time = urlStr.substring(1, urlStr.toString().length() - 1).replace(" ", "");
            settingsStore.putString(PrefKeys.PHOTO_PATH_LIST, time);
            // A new adapter is built per scan, so the previous one's selection marks are reapplied
            // from selectedPaths.
            gridAdapter = new PhotoGridAdapter(this, pathList, checkListener, maxCount);
            gridAdapter.markSelected(selectedPaths);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * 更新发送按钮显示文字
     */
    public void updateSendButton() {
        if (selectedPaths.size() == 0) {
            if (startFlag == 1) {
                sendView.setText("发送( 0 )");
            } else {
                sendView.setText("完成( 0 )");
            }
        } else {
            if (startFlag == 1) {
                sendView.setText("发送( " + selectedPaths.size() + " )");
            } else {
                sendView.setText("完成( " + selectedPaths.size() + " )");
            }
        }
        // With nothing selected the listener is removed, so tapping the label does nothing.
        sendView.setOnClickListener(selectedPaths.size() > 0 ? sendClickListener : null);
    }

    /**
     * Carries the selection list as edited on the preview screen; the received list becomes
     * selectedPaths itself.
     */
    public static class PhotoPreviewEvent implements Serializable {
        public ArrayList<String> mNewestList;

        public PhotoPreviewEvent(ArrayList<String> newest) {
            mNewestList = newest;
        }
    }

}
