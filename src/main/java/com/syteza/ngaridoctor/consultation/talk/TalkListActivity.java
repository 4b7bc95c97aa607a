package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生讨论组列表：本机有消息的讨论会话，点开进入讨论组聊天。
 */
@Route(path = "/consult/talk")
public class TalkListActivity extends SysFragmentActivity {
    private final ArrayList<String> sessionIds = new ArrayList<>();
    private ListView listView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TalkListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_doctor_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{AppResources.id.left});
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionIds.clear();
        List<EMConversation> conversations = ConversationListManager.getInstance(this).getTalkConversationFiltEmpty();
        for (EMConversation conversation : conversations) {
            sessionIds.add(conversation.conversationId());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sessionIds));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatActivityForTalk.start(this, sessionIds.get(position), 0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
