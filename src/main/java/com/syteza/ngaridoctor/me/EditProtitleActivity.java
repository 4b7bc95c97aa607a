/*
 * Shows a list of professional titles fetched from the server and lets the user pick one. The pick
 * is posted on the EventBus as an InfoTextEvent, and then the activity closes. start() puts
 * className and loginName into the Intent, and resloveIntent reads them back into fields. loadData
 * builds its request from loginName, so that field has to be filled before the request is sent.
 * onCreate creates the list and binds it to the adapter, then fires the request; the success
 * callback appends the parsed titles to that same list and refreshes the adapter.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetProTitleAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetProTitleResponse;
import com.syteza.ngaridoctor.me.data.ProtitleListAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.ProTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditProtitleActivity extends SysFragmentActivity {
    /**
     * The adapter and the success callback share this one list instance, so it must be mutated in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<ProTitle> protitleList;
    private LinearLayoutManager layoutManager;
    private ProtitleListAdapter adapter;
    /**
     * The response body is accepted only if its raw text contains exactly "code":200 with no
     * spaces; for example, text containing "code": 200 goes to the else branch and shows the
     * toast.
     */
    private ActionCallbacks.RequestSuccessListener loadCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            String value;
            try {
                value = responseInfo.result;
                if (value.indexOf("\"code\":200") != -1) {
                    GetProTitleResponse response = objectMapper.readValue(value, GetProTitleResponse.class);
                    List<ProTitle> list = response.getBody();
                    // Parsed titles are appended, not swapped in; loadData runs once from onCreate
                    // here, so the list holds one response's titles.
                    protitleList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 body and every parse failure below end the same way: a save_failed
                    // toast and no change to the list.
                    ToastUtil.show(EditProtitleActivity.this, R.string.save_failed, Config.shortDelay);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                ToastUtil.show(EditProtitleActivity.this, R.string.save_failed, Config.shortDelay);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                ToastUtil.show(EditProtitleActivity.this, R.string.save_failed, Config.shortDelay);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show(EditProtitleActivity.this, R.string.save_failed, Config.shortDelay);
            }
        }
    };
    private String className;
    private String loginName;

    /**
     * The extra keys "className" and "loginName" must match the ones read in resloveIntent.
     */
    public static void start(Context context, String className, String loginname) {
        Intent intent = new Intent(context, EditProtitleActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("loginName", loginname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.syteza.ngaridoctor.nnzhys.R.layout.activity_editinfo_protitle,
                R.id.topbar_fragment, -1);
        // The list must exist before initRecyclerView runs, because the adapter is constructed
        // around this instance.
        protitleList = new ArrayList<>();
        initRecyclerView(protitleList);
        // The start argument is not used by loadData, so 0 has no effect on the request.
        loadData(0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handle(View target, Object value) {
        if (target != null) {
            int id = target.getId();
            // Only the top bar's left (back) control closes the screen; any other target is
            // ignored.
            if (id == com.tortalix.common.R.id.left) {
                finish();
            }
        }
    }


    private void initRecyclerView(List<ProTitle> protitleList) {
        // The layout must contain a RecyclerView with the id android.R.id.list, or the calls below
        // fail on a null view.
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //是否要适应变化头部，会损失一点点性能
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, getResources().getColor(R.color.horizontalDivider)));
        adapter = new ProtitleListAdapter(protitleList, com.syteza.ngaridoctor.nnzhys.R.layout.item_protitle_me);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItemClick(view, position, (ProTitle) item);
            }

            public void handleItemClick(View view, int position, ProTitle item) {
                // The title is taken from the shared list by position, not from the item argument;
                // both refer to the same backing list.
                ProTitle proTitle = protitleList.get(position);
                // The event carries the className received from start unchanged, together with the
                // chosen title's key and text.
                InfoTextEvent textEvent = new InfoTextEvent(className, proTitle.key, proTitle.text);
                EventBus.getDefault().post(textEvent);
                // Closing right after posting means each opening of this screen delivers at most
                // one selection.
                EditProtitleActivity.this.finish();
            }
        });
    }

    /**
     * The request depends only on loginName; start is accepted but not passed on.
     */
    protected void loadData(int start) {
        GetProTitleAction getProTitleAction = new GetProTitleAction(this, loginName);
        getProTitleAction.setSuccessListener(loadCallback);
        getProTitleAction.execute();
    }

    @Override
    public Object getInstanceParam(Object flag) {
        // Top bar settings are returned only when the requester is a TopbarFragment; any other
        // flag gets null.
        if (flag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(getText(R.string.dc_detail_zhichen).toString());
            return topbarParam;
        }
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Both fields are null if the Intent lacks these extras.
        className = intent.getStringExtra("className");
        loginName = intent.getStringExtra("loginName");
    }

}
