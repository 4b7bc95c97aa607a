/*
 * Keeps a grid of attached document photos that ends in a plus tile for adding more, and passes
 * the current list to an ObjectCallback after each change. Photos arrive through EventBus events:
 * picks from PhotoMultiSelectActivity filtered to this class's name, marked photos, and an edited
 * list that replaces the whole list. Each change is passed through refreshList, which trims the
 * list against the limits and puts a plus tile back when there is room. Only then is the adapter
 * notified. Tapping the plus tile asks for a photo source, and tapping a photo opens the photo
 * editor with the whole list.
 */
package com.syteza.ngaridoctor.settings;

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
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.settings.callback.ObjectCallback;
import com.syteza.ngaridoctor.settings.data.DocTransferAdapter;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDocListFragment extends SysFragment implements DocTransferAdapter.OnDeleteListener {
    private SysGridView gridView;
    private DocTransferAdapter docAdapter;

    /**
     * Photo entries with the add tile (plusFlag true) kept last; inserts go to index size - 1 so
     * they land just before it.
     */
    private ArrayList<DocTransferBean> docList = new ArrayList<DocTransferBean>();

    /**
     * photoLimit caps the size, plus tile included, for picked photos and for trimming in
     * refreshList. markLimit does the same for marked photos and sets how many more the picker may
     * return.
     */
    private int photoLimit = 5;
    private int markLimit = 5;

    private View rootView;

    public void setListener(ObjectCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives docList itself after each add, delete or replace; while null, no one is told.
     */
    private ObjectCallback listener;

    @Override
    protected void init(Object object) {
        // The layout id comes from the TransferDocListParam passed in; getLayoutResource returns
        // it.
        layoutId = ((TransferDocListParam) object).getLayoutId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach so photo events reach the onEventMainThread handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupGrid();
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


    private void setupGrid() {
        gridView = (SysGridView) findViewById(R.id.module_gv);
        // The plus tile is seeded only for an empty list, so rebuilding the view keeps earlier
        // photos without adding a second tile.
        if (docList.isEmpty()) {
            DocTransferBean docTransferBean = new DocTransferBean();
            docTransferBean.plusFlag = true;
            docList.add(docTransferBean);
        }
        docAdapter = new DocTransferAdapter(docList, AppBootstrap.getInstance().getAppContext());
        docAdapter.setOnDeleteListener(this);
        gridView.setScrollEnabled(false);
        gridView.setAdapter(docAdapter);
        gridView.setOnItemClickListener(mNoDoubleItemClickListener);
        docAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int position) {
        // refreshList puts a plus tile back if none remains: deleting one of four photos leaves
        // three, and the tile is appended.
        docList.remove(position);
        refreshList();
        docAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.accept(docList);
        }
    }

    public void onEventMainThread(PhotoEvent event) {
        // Only picks started with this class's name, as onItemClick passes it, are handled; events
        // for other screens are ignored.
        if (!event.getClassName().equals(AddDocListFragment.class.getName())) {
            return;
        }
        ArrayList<String> photoList = event.getMultiList();
        if (photoList != null && photoList.size() > 0) {
            int size = photoList.size();
            for (int i = 0; i < size; i++) {
                String path = photoList.get(i);
                File file = new File(path);
                DocTransferBean docTransferBean = new DocTransferBean();
                docTransferBean.plusFlag = false;
                docTransferBean.picPath = path;
                Otherdoc otherdoc = new Otherdoc();
                otherdoc.setDocFormat("13");
                docTransferBean.otherDoc = otherdoc;
                // Each photo goes just before the last item while size is below photoLimit, and
                // later ones are dropped. Example: [plus] takes four photos to reach size 5, which
                // refreshList then trims.
                if (docList.size() < photoLimit) {
                    docList.add(docList.size() - 1, docTransferBean);
                }
            }
            refreshList();
            docAdapter.notifyDataSetChanged();
            if (listener != null) {
                listener.accept(docList);
            }
        }
    }

    public void onEventMainThread(PhotoMarkEvent event) {
        ArrayList<String> photoList = event.getPathList();
        int size = photoList.size();
        for (int i = 0; i < size; i++) {
            String path = photoList.get(i);
            File file = new File(path);
            DocTransferBean docTransferBean = new DocTransferBean();
            docTransferBean.plusFlag = false;
            docTransferBean.picPath = path;
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.setDocFormat("13");
            // Name and type both take the event's doctype as text.
            otherdoc.setDocName(String.valueOf(event.getDoctype()));
            otherdoc.setDocType(String.valueOf(event.getDoctype()));
            docTransferBean.otherDoc = otherdoc;
            // There is no class-name check here; a photo is inserted only while size is below
            // markLimit and the last item is still the plus tile.
            if (docList.size() < markLimit && docList.get(docList.size() - 1).plusFlag) {
                docList.add(docList.size() - 1, docTransferBean);
            }
        }
        refreshList();
        docAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.accept(docList);
        }
    }

    /**
     * At photoLimit or more, items from index photoLimit - 1 on are removed: four photos plus tile
     * (size 5) loses index 4, the tile, and keeps four photos. A size of markLimit - 1 (4) is left
     * as is. Smaller lists get a plus tile appended if none is present.
     */
    private void refreshList() {
        int size = docList.size();
        boolean isHaveNoAdd = false;
        if (size >= photoLimit) {
            for (int i = photoLimit - 1; i < size; i++) {
                docList.remove(i);
            }
        } else if (size == markLimit - 1) {

        } else {
            for (int i = 0; i < size; i++) {
                if (docList.get(i).plusFlag) {
                    isHaveNoAdd = true;
                    break;
                }
            }
            if (!isHaveNoAdd) {
                DocTransferBean docTransferBean = new DocTransferBean();
                docTransferBean.plusFlag = true;
                docList.add(docTransferBean);
            }
        }
        int horNum = 4;//每行显示个数
        int gridHeight = ((docList.size() - 1) / horNum + 1) * DensityUtils.getScreenWidth() / horNum;
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gridHeight);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocTransferBean docTransferBean = (DocTransferBean) docAdapter.getItem(position);
        // The plus tile opens a source chooser; any other tile opens the editor.
        if (docTransferBean.plusFlag) {
            final String[] stringItems = getResources().getStringArray(R.array.ngr_settings_source);
            final CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(mActivity);
            dialog.setTitle("请选择照片来源");
            dialog.setItems(stringItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int which1) {
                    switch (which1) {
                        case 0:
                            // Item 0 starts the picker with mode 1 and item 1 with mode 2. The
                            // allowed count is markLimit minus the current size, e.g. two photos
                            // plus tile (size 3) allow 2 more.
                            PhotoMultiSelectActivity.start(getActivity(), 1, AddDocListFragment.class.getName(), markLimit - docList.size());
                            break;
                        case 1:
                            PhotoMultiSelectActivity.start(getActivity(), 2, AddDocListFragment.class.getName(), markLimit - docList.size());
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // The editor gets the tapped index and the whole list, plus tile included, with
            // isFeedback true.
            ARouter.getInstance().build("/emr/photoedit").withInt("initIndex", position).withObject("mDocList", docList).withBoolean("isFeedback", true).navigation(getActivity());
        }
    }

    public List<DocTransferBean> getDocList() {
        // Returns the live list, plus tile included, not a copy.
        return docList;
    }

    public void onEventMainThread(PhotoMarkEditEvent event) {
        // The edited list replaces everything; refreshList then trims it and restores the plus
        // tile where there is room.
        docList.clear();
        docList.addAll(event.getDocBeanList());
        refreshList();
        docAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.accept(docList);
        }
    }

    /**
     * Fragment parameter carrying a Doctor; init reads only its layout id.
     */
    public static class TransferDocListParam extends SysFragment.SysFragmentParam {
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
