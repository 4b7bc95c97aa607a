/*
 * Lets the user choose which function items appear as shortcuts, up to four and at least one. The
 * top draggable grid shows listTop. The lower grid shows listAll, which is the top items followed
 * by the bottom items, with each item's select flag true when it is not among the shortcuts. Taps
 * on either grid move items between the two lists and refresh both adapters. The Done action saves
 * the shortcut itemIds under key "1" and the remaining itemIds under key "2", stored as JSON in
 * prefs named by busType.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.syteza.ngaridoctor.AppSession;
import com.google.gson.Gson;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.data.AllFunctionGridViewAdapter;
import com.hyphenate.easeui.ui.data.CommonFunctionGridViewAdapter;
import com.hyphenate.easeui.ui.data.DragGridView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionEditActivity extends SysFragmentActivity {

    private DragGridView mDragGridView;
    private GridView mGridView;
    private CommonFunctionGridViewAdapter commonAdapter;
    private AllFunctionGridViewAdapter allAdapter;

    /**
     * Current shortcut items; both click handlers and the Done action keep it in step with the
     * select flags in listAll.
     */
    ArrayList<ChatFragment.ExtendItem> listTop = new ArrayList<>(); // 要显示的 上面的功能（用户自定义）
    ArrayList<ChatFragment.ExtendItem> listAll = new ArrayList<>();
    ArrayList<ChatFragment.ExtendItem> listBottom = new ArrayList<>(); // 下面的功能表



    /**
     * Both lists travel as Serializable extras; onCreate reads them back with getSerializableExtra
     * under the same keys.
     */
    public static void startActivity(Context context, ArrayList<ChatFragment.ExtendItem> listTop, ArrayList<ChatFragment.ExtendItem> listBottom,String busType) {
        Intent intent = new Intent(context, FunctionEditActivity.class);
        intent.putExtra("listTop", listTop);
        intent.putExtra("listBottom", listBottom);
        intent.putExtra("busType",busType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ease_activity_functionedit);
        mHintView.getActionBar().setTitle("功能编辑");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("完成") {
            @Override
            public void performAction(View view) {

                // Saved order follows listTop's current order, for example [3, 1] when item 3 sits
                // before item 1.
                List<Integer> integers = new ArrayList<>();
                for (ChatFragment.ExtendItem item :listTop){
                    integers.add(item.itemId);
                }
                PrefsWriter.put(busType,"1",(Object) new Gson().toJson(integers));

                // listBottom is rebuilt from listAll in listAll's order, keeping only items whose
                // select is true, meaning items that are not shortcuts.
                listBottom.clear();
                for (int i = 0;i<listAll.size();i++) {
                    if (listAll.get(i).select){
                        listBottom.add(listAll.get(i));
                    }
                }

                List<Integer> integerList = new ArrayList<>();
                for (ChatFragment.ExtendItem item :listBottom){
                    integerList.add(item.itemId);
                }
                PrefsWriter.put(busType,"2",(Object) new Gson().toJson(integerList));

                // Reads back and logs the JSON just stored under key "2".
                LogUtils.w(PrefsWriter.get(busType, "2", ""));

                finish();

            }
        });

        Intent intent = getIntent();
        listTop = (ArrayList<ChatFragment.ExtendItem>) intent.getSerializableExtra("listTop");
        // Resets the flags so that select false marks a shortcut and select true marks a
        // non-shortcut; the grid handlers rely on this meaning.
        for (int i = 0; i < listTop.size(); i++) listTop.get(i).select = false;

        listBottom = (ArrayList<ChatFragment.ExtendItem>) intent.getSerializableExtra("listBottom");
        busType = intent.getStringExtra("busType");
        for (int i = 0; i < listBottom.size(); i++) listBottom.get(i).select = true;

        // listAll holds the same object references as both lists, so a select change made through
        // one list is seen through the other.
        listAll.addAll(listTop);
        listAll.addAll(listBottom);

        // This check runs after the lists are loaded; on failure the grids are never bound.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        initView();
        initData();
    }


    /**
     * Name of the prefs group under which both ID lists are saved.
     */
    public String busType;

    private void initView() {
        mDragGridView = (DragGridView) findViewById(R.id.drag_grid_view);
        mGridView = (GridView) findViewById(R.id.gridview);
    }


    public void initData() {

        commonAdapter = new CommonFunctionGridViewAdapter(this, listTop);
        allAdapter = new AllFunctionGridViewAdapter(this, listAll);
        mDragGridView.setAdapter(commonAdapter);
        mGridView.setAdapter(allAdapter);

        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Removing is allowed only while more than one shortcut remains. The matching
                // listAll item, found by titleId, is flagged as non-shortcut before the removal.
                if (listTop.size() > 1) {
                    for (int i = 0; i < listAll.size(); i++) {
                        if (listAll.get(i).titleId == listTop.get(position).titleId) {
                            listAll.get(i).select = true;
                            allAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    listTop.remove(position);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastHolder.ToastUtil.show("快捷功能最少添加1个", Toast.LENGTH_SHORT);
                }

            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // select false means the tapped item is currently a shortcut, so this branch
                // removes it, with a minimum of one; the else branch adds it, with a maximum of
                // four. Example: with four shortcuts, tapping a non-shortcut shows the limit toast
                // and changes nothing.
                if (!listAll.get(position).select) {
                    // 将要移去的item
                    if (listTop.size() <= 1) {
                        ToastHolder.ToastUtil.show("快捷功能最少添加1个", Toast.LENGTH_SHORT);
                        return;
                    }

                    // remove(Object) finds the element through ExtendItem equality; listAll and
                    // listTop share the same references.
                    listTop.remove(listAll.get(position));
                    listAll.get(position).select = true;
                    commonAdapter.notifyDataSetChanged();
                    allAdapter.notifyDataSetChanged();
                } else {
                    if (listTop.size() >= 4) {
                        ToastHolder.ToastUtil.show("快捷功能最多添加4个", Toast.LENGTH_SHORT);
                        return;
                    }
                    // New shortcuts are appended at the end of the top grid.
                    listTop.add(listAll.get(position));
                    commonAdapter.notifyDataSetChanged();

                    listAll.get(position).select = false;
                    allAdapter.notifyDataSetChanged();
                }

            }
        });

    }

}
