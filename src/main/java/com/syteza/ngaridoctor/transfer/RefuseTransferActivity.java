/*
 * Lets the doctor enter a reason, up to 100 characters, for refusing a transfer and send it to the
 * server. onStart loads a dictionary of stock reasons into a list, and tapping one appends its
 * text to the edit field. The same call records the organization and transfer ids used for
 * sending. Confirming sends RefuseTransferRequest with the reason and the current time. On both
 * success and failure, refresh events are posted over EventBus, and a code-200 reply closes this
 * screen and the detail screen and then opens the detail again for the same transfer.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RefuseDictRequest;
import com.syteza.ngaridoctor.action.RefuseTransferRequest;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝转诊
 */

public class RefuseTransferActivity extends SysFragmentActivity {
    private TextView rightLabel;
    private TextView titleLabel;
    private ImageView rightIcon;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;
    private SysEditText contentEdit;
    private String refuseContent;
    /**
     * Set in loadTransferInfo from AppSession.doctorId, not from the model.
     */
    private int organizationId;
    /**
     * Taken from model.transfer in loadTransferInfo; submitRefuse sends it and reuses it to reopen
     * the detail screen.
     */
    private int transferId;
    private TransferDetailModel model;
    /**
     * Formats the moment of sending, with the pattern "yyyy-MM-dd HH:mm:ss", for the refuse
     * request.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView dictHeader;
    private ListView dictList;
    /**
     * Null until the dictionary reply arrives; DictAdapter reports 0 rows until then.
     */
    private List<String> dictItems;
    private LayoutInflater inflater;

    public static void start(Context context, TransferDetailModel transferDetailModel) {
        Intent intent = new Intent(context, RefuseTransferActivity.class);
        intent.putExtra("transferDetailModel", transferDetailModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_refusezhuanzhen);
        model = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");
        inflater = LayoutInflater.from(mContext);
        // The views are set up only when checkLogin returns true.
        if (AppSession.getInstance().checkLogin(this)) {
            initViews();
        } else {
            return;
        }
    }


    private void initViews() {
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        dictList = (ListView) findViewById(R.id.lvtransferdict);
        // Appends the tapped reason to whatever has been typed and moves the cursor to the end. No
        // separator is added, so picking two reasons joins them directly.
        dictList.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

                String curStr = contentEdit.getText().toString();
                String newStr = dictItems.get(position);

                contentEdit.setText(curStr + newStr);
                contentEdit.setSelection(contentEdit.getText().toString().length());

            }

        });
        dictHeader = (TextView) findViewById(R.id.lbllabletitle);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        // The three header views share the inherited mNoDoubleClickListener; onClick below handles
        // their ids.
        backLayout.setOnClickListener(this.mNoDoubleClickListener);

        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setOnClickListener(this.mNoDoubleClickListener);

        rightLabel = (TextView) findViewById(R.id.lblright);
        rightLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_ensure));
        rightLabel.setOnClickListener(this.mNoDoubleClickListener);
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setTextColor(getResources().getColor(R.color.white));
        rightIcon = (ImageView) findViewById(R.id.iv_top_right);
        rightIcon.setVisibility(View.GONE);

        titleLabel = (TextView) findViewById(R.id.lblcenter);
        titleLabel.setText(R.string.ngr_appoint_zhuanzhen_refusezhuanzhentip);

        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        // Caps the reason at 100 characters and shows the length counter.
        contentEdit.setMaxLength(100);
        contentEdit.setMaxLengthShow(true);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the screen opens.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Caches the row's label so recycled views skip findViewById.
     */
    public class DictViewHolder {
        public TextView dictLabel;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the dictionary each time the screen starts, replacing dictItems and the adapter.
        loadDicts();
    }

    public class DictAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dictItems == null ? 0 : dictItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dictItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DictViewHolder holder = null;
            View view;
            // Inflates and tags a new row only when there is no view to recycle; otherwise the
            // holder is read back from the tag.
            if (convertView == null) {
                holder = new DictViewHolder();
                view = inflater.inflate(R.layout.ngr_appoint_item_refusedic, null);
                holder.dictLabel = (TextView) view.findViewById(R.id.lbldict);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DictViewHolder) view.getTag();
            }
            String dictStr = dictItems.get(position);
            holder.dictLabel.setText(dictStr);
            return view;
        }
    }

    private void loadDicts() {
        RefuseDictRequest refuseDict = new RefuseDictRequest(this);
        refuseDict.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
            }
        });
        refuseDict.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(stringResponseInfo.result);
                        jsonObject = jsonObject.getJSONObject("body");
                        // names() gives the keys of body. Each key's string value becomes one row,
                        // so the rows follow names() order and the keys are never shown.
                        JSONArray array = jsonObject.names();
                        dictItems = new ArrayList();

                        for (int i = 0; i < array.length(); i++) {
                            String name = array.getString(i);

                            String x = jsonObject.getString(name);
                            dictItems.add(x);

                        }
                        dictHeader.setVisibility(View.VISIBLE);

                        dictList.setAdapter(new DictAdapter());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        refuseDict.execute();
        // Called right after the dictionary request is sent; the ids it stores are the ones
        // submitRefuse sends.
        loadTransferInfo();
    }

    private void loadTransferInfo() {
        organizationId = Integer.parseInt(AppSession.doctorId);
        transferId = model.transfer.getTransferId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this screen and is then passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the right-hand layout and its label send the refusal.
        if (id == R.id.llrigtht || id == R.id.lblright) {
            submitRefuse();
        } else if (id == R.id.llback) {
            goBack();
        }
    }


    private void submitRefuse() {
        refuseContent = contentEdit.getText().toString();
        // An empty reason sends nothing. A toast is shown, the field takes focus and the keyboard
        // is raised.
        if (StringUtils.isEmpty(refuseContent)) {
            ToastUtil.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrefusecontent),
                    Toast.LENGTH_SHORT);
            contentEdit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        // Both callbacks below dismiss this dialog.
        LoadingDialog.show(this);
        RefuseTransferRequest refuse = new RefuseTransferRequest(this, organizationId, refuseContent, transferId,
                dateFormat.format(new Date()));
        refuse.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                LoadingDialog.dismiss();
                // A failure still posts the same three refresh events, so other screens reload
                // their state.
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            }
        });
        refuse.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                // The events are posted before the reply code is checked, so they go out for any
                // successful HTTP reply.
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                JSONObject jsonObject;
                try {
                    LoadingDialog.dismiss();
                    jsonObject = new JSONObject(stringResponseInfo.result);
                    // On code 200 this screen and the detail screen close, and the detail is
                    // launched again for the same transfer and request patient. Codes of 600 and
                    // above show the server's msg as a toast, and any other code only dismisses
                    // the dialog.
                    if (jsonObject.getInt("code") == 200) {
                        ActivityNavigator.finishActivity(RefuseTransferActivity.class);
                        ActivityNavigator.finishActivity(TransferDetailActivity.class);

                        TransferDetailActivity.launchTransferDetail(RefuseTransferActivity.this, transferId, false, model.transfer.getRequestMpi(), null, 2, false, 1);
                    } else if (jsonObject.getInt("code") >= 600) {
                        ToastUtil.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        refuse.execute();
    }

    @Override
    public Object getInstanceParam(Object state) {
        return null;
    }

    @Override
    public void handle(View view, Object param) {

    }

}
