/*
 * Template fragment that declares its layout through getLayoutResource and makes one text view
 * open a confirm dialog. It also listens on the EventBus for group-info change events from view
 * creation until destruction.
 */
package com.syteza.ngaridoctor.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.me.GroupInfoChangedEvent;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

public class ExampleFragment extends SysFragment {

    private View rootView;
    private TextView fragmentText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=super.onCreateView(inflater, container, savedInstanceState);
        fragmentText = (TextView)rootView.findViewById(R.id.fragment_text);
        //设置view的点击事件
        setClickableItems(fragmentText);
        setupViews();
        // Registration here is undone only in onDestroy, so the bus keeps delivering events to
        // this fragment until it is destroyed, even while its view is gone.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and the switch then adds the dialog for the text
        // view.
        super.onClick(view);
        switch (view.getId()){
            case R.id.fragment_text:
                CustomDialog.showConfirm(mActivity,"This is a example fragment",null);
                break;
        }
    }

    private void setupViews(){
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_example;
    }

    /**
    * 接收群组信息改变的事件
    **/
    public void onEventMainThread(GroupInfoChangedEvent event) {

    }
}
