/*
 * Keeps a grid of up to maxDocCount document images, with an optional "plus" tile for adding more.
 * All changes go through the shared docBeans list. Gallery picks, marked photos, edits and
 * deletions each change the list, then call refreshDocList to put the plus tile back in place,
 * notify the adapter and, when set, report the list to changeListener. EventBus registration in
 * onAttach is paired with unregistration in onDetach, so the event handlers only run while the
 * fragment is attached. initGrid must run before any handler touches docAdapter.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.callback.ResultCallback;
import com.syteza.ngaridoctor.consultation.data.DocGridAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 添加文档Fragment
 */
public class AddDocListFragment extends SysFragment implements DocGridAdapter.DeleteListener {
    private View rootView;//根视图

    private SysGridView docGrid;//文档展示九宫格

    private DocGridAdapter docAdapter;//文档展示适配器

    private ResultCallback changeListener;//回调变量

    /**
     * Called when the source dialog for the plus tile is shown.
     */
    private PickerCallback pickerCallback;//回调变量

    /**
     * Holds document entries, plus at most one entry whose plusFlag is set. This list is the
     * adapter's data and is also what listeners and getDocList receive.
     */
    private ArrayList<DocTransferBean> docBeans = new ArrayList<>();

    private int maxDocCount = 9;//最多展示的文档数


    @Override
    protected void init(Object initData) {
        // initData must be a TransferDocListParam. The layout id taken from it is what
        // getLayoutResource later returns.
        layoutId = ((TransferDocListParam) initData).getLayoutId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must exist before initGrid, because initGrid finds the grid with
        // findViewById.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initGrid();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }


    /**
     * 初始化文档展示布局九宫格
     */
    private void initGrid() {
        docGrid = (SysGridView) findViewById(R.id.module_gv);
        // Only an empty list is seeded with the plus tile. Entries kept in the field from an
        // earlier view stay as they are.
        if (docBeans.isEmpty()) {
            DocTransferBean docBean = new DocTransferBean();
            docBean.plusFlag = true;
            docBeans.add(docBean);
        }
        docAdapter = new DocGridAdapter(docBeans, AppBootstrap.getInstance().getAppContext());
        docAdapter.setListener(this);
        docGrid.setScrollEnabled(false);
        docGrid.setAdapter(docAdapter);
        docGrid.setOnItemClickListener(mNoDoubleItemClickListener);
        docAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int position) {
        // The position comes from the adapter, whose data is this same list, so it indexes
        // docBeans directly.
        docBeans.remove(position);
        refreshDocList();
        docAdapter.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onResult(docBeans);
        }
    }

    /***
     * 打开相册的回调
     */
    public void onEventMainThread(PhotoEvent photoEvent) {
        // Events meant for other screens are ignored. Only picks tagged with this class name are
        // handled.
        if (!photoEvent.getClassName().equals(AddDocListFragment.class.getName())) {
            return;
        }
        AppUtils.handlePhotoEvent(photoEvent, getActivity(), AddDocListFragment.class.getName());
    }

    /***
     * 文档裁剪返回回调
     */
    public void onEventMainThread(PhotoMarkEvent photoMarkEvent) {
        // Builds one entry for each marked picture. Each entry's name and type are the event's
        // doctype, turned into a string.
        ArrayList<String> picPaths = photoMarkEvent.getPathList();
        for (int i = 0; i < picPaths.size(); i++) {
            String picPathString = picPaths.get(i);
            File picFile = new File(picPathString);
            DocTransferBean docBean = new DocTransferBean();
            docBean.plusFlag = false;
            docBean.picPath = picPathString;
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.setDocFormat("13");
            otherdoc.setDocName(String.valueOf(photoMarkEvent.getDoctype()));
            otherdoc.setDocType(String.valueOf(photoMarkEvent.getDoctype()));
            docBean.otherDoc = otherdoc;
            if (docBeans.size() < maxDocCount) {
                // Inserts at size - 1, which is before the last entry, normally the plus tile.
                // Paths stop being added once the list reaches maxDocCount. For example, with 9 as
                // the limit and a list of 3 docs plus the plus tile (size 4), 7 paths add 5
                // entries and the last 2 are dropped.
                docBeans.add(docBeans.size() - 1, docBean);
            }
        }
        refreshDocList();
        docAdapter.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onResult(docBeans);
        }
    }

    /***
     * 文档编辑返回回调
     */
    public void onEventMainThread(PhotoMarkEditEvent photoMarkEditEvent) {
        if (photoMarkEditEvent.isReplace) {
            // Replace mode clears the plus tile as well. refreshDocList adds it back afterwards.
            docBeans.clear();
        }
        docBeans.addAll(photoMarkEditEvent.getDocBeanList());
        refreshDocList();
        docAdapter.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onResult(docBeans);
        }
    }


    /***
     * 刷新添加按钮
     */
    private void refreshDocList() {
        // Removes the first plus tile, then breaks at once. Removing during a for-each loop and
        // then going on would throw ConcurrentModificationException.
        for (DocTransferBean valueEntity : docBeans) {
            //将已存在的添加按钮移除
            if (valueEntity.plusFlag) {
                docBeans.remove(valueEntity);
                break;
            }
        }
        if (docBeans.size() >= maxDocCount) {
            //达到最大允许值时不做处理
            for (int i = maxDocCount - 1; i < docBeans.size(); i++) {
            }
        } else if (docBeans.size() != maxDocCount - 1) {
            //未达到最大则在最后添加一个添加按钮
            boolean hasAdd = false;
            for (int i = 0; i < docBeans.size(); i++) {
                if (docBeans.get(i).plusFlag) {
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) {
                DocTransferBean valueEntity = new DocTransferBean();
                valueEntity.plusFlag = true;
                docBeans.add(valueEntity);
            }
        }
        // The grid is laid out in rows of four square tiles, each a quarter of the screen width.
        // For example, 5 tiles give (4 / 4 + 1) = 2 rows, which is 2 × width / 4.
        int docGridHeight = ((docBeans.size() - 1)
                / 4 + 1) * DensityUtils.getScreenWidth() / 4;
        RelativeLayout.LayoutParams docGridParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, docGridHeight);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles a tap on a tile. The plus tile opens the source dialog, and any other tile opens
        // the editor in preview mode.
        DocTransferBean docBean = (DocTransferBean) docAdapter.getItem(position);
        if (docBean.plusFlag) {
            String[] items = getResources().getStringArray(
                    R.array.source);
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                    mActivity);
            builder.setTitle(R.string.ngr_consult_photo_select_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            PhotoMultiSelectActivity.start(getActivity(), 1,
                                    AddDocListFragment.class.getName(), maxDocCount - docBeans.size());
                            break;
                        case 1:
                            PhotoMultiSelectActivity.start(getActivity(), 2,
                                    AddDocListFragment.class.getName(), maxDocCount - docBeans.size());
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.ngr_consult_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

            // The callback fires as soon as the dialog is shown, before the user picks a source or
            // cancels.
            if (pickerCallback != null) {
                pickerCallback.onPickerOpen();
            }
        } else {

            // Passes the whole list, including the plus tile if present, together with the tapped
            // index. Edits come back through PhotoMarkEditEvent.
            ARouter.getInstance().build("/emr/photoeditnew").withInt("initIndex", position).withSerializable("mDocList", this.docBeans).withBoolean("isPreview", true).navigation(AddDocListFragment.this.getActivity());
        }
    }

    /***
     * 获取文档列表
     */
    public List<DocTransferBean> getDocList() {
        // Returns the live list, so it may contain the plus tile, and changes made by the caller
        // show up in the grid.
        return docBeans;
    }

    /***
     * 追加显示文档
     */
    public void appendDocs(List<DocTransferBean> docs) {
        // Docs go before the add tile, or at the end when the grid is full and has none. On an
        // empty list the call throws. Call this only after onCreateView has built the grid.
        docBeans.addAll(docBeans.get(docBeans.size() - 1).plusFlag ? docBeans.size() - 1 : docBeans.size(), docs);
        refreshDocList();
        docAdapter.notifyDataSetChanged();
    }

    /***
     * 设置文档最大显示值
     */
    public void setMaxDocCount(int count) {
        // Takes effect at the next insert or refresh. This method does not redraw the grid.
        maxDocCount = count;
    }

    /***
     * 设置打开相册回调
     */
    public void setPickerCallback(PickerCallback callback) {
        pickerCallback = callback;
    }

    /**
     * 打开相册回调
     */
    public interface PickerCallback {
        public void onPickerOpen();
    }


    /**
     * Carries a Doctor alongside the layout id that init reads through getLayoutId.
     */
    public static class TransferDocListParam extends SysFragmentParam {
        //默认序列号
        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }
}
