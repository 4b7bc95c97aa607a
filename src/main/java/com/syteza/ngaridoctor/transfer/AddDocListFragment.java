/*
 * Fragment that shows a grid of picture tiles plus a trailing add tile. The add tile offers a
 * two-option picker, and the other tiles open a preview. Pictures arrive as EventBus events while
 * the fragment is attached; each handler changes docBeans, runs updateLayout to restore the add
 * tile and the count limit, and tells docListChangedListener. updateLayout also resizes the grid
 * to four square columns across the screen width. The handlers rely on onCreateView having built
 * docAdapter and the grid first.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.transfer.listener.DocListChangedListener;
import com.syteza.ngaridoctor.transfer.listener.DocListClickListener;
import com.syteza.ngaridoctor.transfer.data.DocTransferAdapter;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加转诊资料组件（可删除，可预览，可补充）
 */
public class AddDocListFragment extends SysFragment implements DocTransferAdapter.DocRemoveListener {

    /**
     * Fragment parameters: init reads only the layout id from them, and the doctor field is just
     * held alongside.
     */
    public static class TransferDocListParam extends SysFragmentParam {

        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(Doctor doctor){
            this.doctor = doctor;
        }

        public Doctor getDoctor(){
            return this.doctor;
        }
    }

    private View rootView;
    private GridView gridView;
    private ArrayList<DocTransferBean> docBeans = new ArrayList<>();
    private DocTransferAdapter docAdapter;
    private DocListChangedListener docListChangedListener;
    private DocListClickListener docListClickListener;
    /**
     * Upper limit on docBeans, add tile included. It also sets how many more pictures the picker
     * may return.
     */
    private int maxDocCount = 9;

    public void setDocListClickListener(DocListClickListener docListClickListener) {
        this.docListClickListener = docListClickListener;
    }

    public void setDocListChangedListener(DocListChangedListener docListChangedListener) {
        this.docListChangedListener = docListChangedListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with unregistering in onDetach, so events are only delivered
        // between attach and detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init(Object params) {
        // The layout id stored here is what getLayoutResource returns when the base class builds
        // the view.
        this.layoutId = ((TransferDocListParam) params).getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    private void initViews() {
        gridView = (GridView) findViewById(AppResources.IdRes2.module_gv);

        // On a first build the list holds only the add tile. A list kept from an earlier view is
        // reused, add tile included.
        if (docBeans.isEmpty()) {
            DocTransferBean plusBean = new DocTransferBean();
            plusBean.plusFlag = true;
            docBeans.add(plusBean);
        }
        docAdapter = new DocTransferAdapter(docBeans, getActivity());
        docAdapter.setDocRemoveListener(this);
        gridView.setAdapter(docAdapter);
        gridView.setOnItemClickListener(mNoDoubleItemClickListener);
        docAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDocRemoved(int position) {
        // The position comes from the adapter, so it indexes docBeans directly. updateLayout then
        // re-adds the add tile if it was missing.
        docBeans.remove(position);
        updateLayout();
        docAdapter.notifyDataSetChanged();
        if (docListChangedListener != null) {
            docListChangedListener.onDocListChanged(docBeans);
        }
    }

    /**
     * 接收从相册返回的click事件
     */
    public void onEventMainThread(PhotoEvent mPhotoEvent) {
        String className = mPhotoEvent.getClassName();
        // Picker events carry the requesting class name. Events for other screens are ignored here
        // because the same name is passed to PhotoMultiSelectActivity below.
        if (!className.equals(AddDocListFragment.class.getName()))
            return;
        AppUtils.handlePhotoEvent(mPhotoEvent, getActivity(), AddDocListFragment.class.getName());
    }

    /**
     * 接收从拍照或者电子笔返回的事件
     */
    public void onEventMainThread(PhotoMarkEvent PhotoMarkEvent) {
        ArrayList<String> pathList = PhotoMarkEvent.getPathList();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            String picPath = pathList.get(i);
            File localPic = new File(picPath);
            DocTransferBean bean = new DocTransferBean();
            bean.plusFlag = false;
            bean.picPath = picPath;
            Otherdoc otherdoc = new Otherdoc();
            // Every picture gets format "13", and both its name and its type are the event's
            // doctype.
            otherdoc.setDocFormat("13");    //所有图片都是13
            otherdoc.setDocName(String.valueOf(PhotoMarkEvent.getDoctype()));    //docName ==type
            otherdoc.setDocType(String.valueOf(PhotoMarkEvent.getDoctype()));    //拍照或者电子笔的type
            bean.otherDoc = otherdoc;
            // Each new picture is inserted before the last element, which is taken to be the add
            // tile. Once the list holds 9 beans the rest are dropped; for example, 7 pictures plus
            // the add tile accept one more before the limit is reached.
            if (docBeans.size() < maxDocCount)
                docBeans.add(docBeans.size() - 1, bean);
        }
        updateLayout();
        docAdapter.notifyDataSetChanged();
        if (docListChangedListener != null) {
            docListChangedListener.onDocListChanged(docBeans);
        }
    }

    public void onEventMainThread(PhotoMarkEditEvent PhotoMarkEditEvent) {
        // With isReplace the incoming list replaces everything, add tile included; updateLayout
        // then re-adds the add tile.
        if (PhotoMarkEditEvent.isReplace)
            docBeans.clear();
        docBeans.addAll(PhotoMarkEditEvent.getDocBeanList());
        updateLayout();
        docAdapter.notifyDataSetChanged();
        if (docListChangedListener != null) {
            docListChangedListener.onDocListChanged(docBeans);
        }
    }

    private void updateLayout() {
        // Only the first add tile is removed. The break is required because removing inside a
        // for-each and then continuing would throw ConcurrentModificationException.
        for (DocTransferBean docBean : docBeans) {
            if (docBean.plusFlag) {
                docBeans.remove(docBean);
                break;
            }
        }
        int docSize = docBeans.size();
        // At 9 or more beans, the loop removes every index from 8 upward, which leaves 8 beans and
        // no add tile.
        if (docSize >= maxDocCount) {
            // remove from the end so indices stay valid
            for (int i = docSize - 1; i >= maxDocCount - 1; i--) {
                docBeans.remove(i);
            }
        } else if (docSize != maxDocCount - 1) {
            boolean hasPlus = false;
            for (int i = 0; i < docSize; i++) {
                if (docBeans.get(i).plusFlag) {
                    hasPlus = true;
                    break;
                }
            }
            if (!hasPlus) {
                DocTransferBean bean = new DocTransferBean();
                bean.plusFlag = true;
                docBeans.add(bean);
            }
        }
        // Four tiles per row, each as tall as a quarter of the screen width. For example, 5 beans
        // give (5-1)/4+1 = 2 rows, so the height is screenWidth*2/4.
        int rows = (docBeans.size() - 1) / 4 + 1;
        int gvHeight = DensityUtils.getScreenWidth() * rows / 4;
        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gvHeight);
        gridView.setLayoutParams(rLParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (docListClickListener != null)
            docListClickListener.onDocListClicked();
        DocTransferBean bean = (DocTransferBean) docAdapter.getItem(position);
        //+号摁钮
        if (bean.plusFlag) {
            String[] image = getResources().getStringArray(AppResources.Arrays2.ngr_appoint_source);
            // 创建自定对话框builder
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
            builder.setTitle(AppResources.Strings.ngr_appoint_photo_select_title);
            builder.setItems(image, new DialogInterface.OnClickListener() {
                @Override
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
            builder.setNegativeButton(AppResources.Strings.ngr_appoint_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        //图片
        else {
            // 预览
            ARouter.getInstance().build("/emr/photoeditnew").withInt("initIndex", position)
                    .withSerializable("mDocList", docBeans).withBoolean("isPreview", true).navigation(getActivity());
        }
    }

    /**
     * Must run after onCreateView. On an empty docBeans, this throws. Unlike the
     * event handlers, this does not notify docListChangedListener.
     */
    public void addDocs(List<DocTransferBean> docs) {
        // Inserts before the trailing add tile when there is one, otherwise at the end. Any excess
        // is then trimmed by updateLayout.
        docBeans.addAll(docBeans.get(docBeans.size() - 1).plusFlag ? docBeans.size() - 1 : docBeans.size(), docs);
        updateLayout();
        docAdapter.notifyDataSetChanged();
    }

}
