/*
 * Loads the professional titles, puts a fixed "any" entry in front, and lists them as single
 * choice with the caller's current title checked. A tap posts that ProTitle on EventBus and
 * closes. Rows are added only after the whole response has parsed, from the titles list, so
 * positions in both match.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.JsonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.GetProTitleAction;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import eh.entity.base.ProTitle;

/**
 * The professional titles, "不限" (any) first; the pick is posted as a ProTitle. The current one
 * (extra "proTitle") is checked.
 */
@Route(path = "/select/protitle")
public class SelectProTitleActivity extends SysFragmentActivity {

    /**
     * Index 0 is always the "any" entry built locally; server titles follow in response order.
     */
    private final ArrayList<ProTitle> titles = new ArrayList<>();

    public static void start(Context context, ProTitle current) {
        context.startActivity(new Intent(context, SelectProTitleActivity.class).putExtra("proTitle", current));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_protitle_transfer));
        // Null when no current title was passed; then no row is checked.
        final ProTitle current = (ProTitle) getIntent().getSerializableExtra("proTitle");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        final ListView list = (ListView) findViewById(R.id.lv_list);
        // Single-choice mode is what lets setItemChecked below show the radio mark.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(titles.get(position));
                finish();
            }
        });
        // The request is keyed by the session doctor's login id; send() at the end starts it only
        // after the success listener is set.
        GetProTitleAction action = new GetProTitleAction(this, AppSession.doctor.loginId);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Built through JsonUtils like the server entries, so it is an ordinary
                    // ProTitle and can be posted the same way.
                    ProTitle any = JsonUtils.fromJson("{\"key\":\"\",\"text\":\"不限\"}", ProTitle.class);
                    titles.add(any);
                    // The titles are read from the "body" array of the response JSON.
                    JSONArray body = new JSONObject(responseInfo.result).getJSONArray("body");
                    for (int i = 0; i < body.length(); i++) {
                        titles.add(JsonUtils.fromJson(body.getJSONObject(i).toString(), ProTitle.class));
                    }
                } catch (Exception e) {
                    // Any parse failure returns before the adapter loop, so no rows appear and
                    // nothing can be picked.
                    return;
                }
                for (int i = 0; i < titles.size(); i++) {
                    adapter.add(titles.get(i).getText());
                    // Matched by display text, not key; if several rows share that text, each is
                    // checked in turn and single-choice mode leaves the last one checked.
                    if (current != null && titles.get(i).getText().equals(current.getText())) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        });
        action.send();
    }
}
