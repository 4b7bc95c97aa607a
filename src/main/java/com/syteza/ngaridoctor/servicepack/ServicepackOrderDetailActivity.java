/*
 * Shows one service pack order to the doctor. It reads the order id from the intent, fetches the
 * order, and then fills in the patient header, the prices, the validity period, the order code, a
 * list of service contents with their remaining counts, and a grid of attached documents. onCreate
 * sets up the views and the list adapter before loadOrderDetail starts, so the response callback
 * can fill them in. The loaded Servicepack is kept in order, and onClick and the picture grid
 * listener do nothing until it is set. The chat row asks the server for a follow-up session, and
 * the arrow expands or collapses a disease description that is cut at five lines.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.servicepack.adapter.OtherdocAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The route lets ARouter open this screen, and start() opens it with an explicit intent.
 * resloveIntent reads the orderId extra, so callers on either path must supply it.
 */
@Route(path = "/servicepack/orderDetail")
public class ServicepackOrderDetailActivity extends SysFragmentActivity {
    /**
     * The order of steps matters here. findViews must run first because setupPatientList attaches
     * its adapter to contentList, and the adapter and its backing list must exist before
     * loadOrderDetail's callback appends to them.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_order_detail);
        mHintView.getActionBar().setTitle("患者服务详情");
        findViews();
        setupPatientList();
        loadOrderDetail();
        // These are the view ids that onClick checks.
        setClickableItems(new int[]{AppResources.IdRes2.rl_chat, AppResources.IdRes2.ll_patient, AppResources.IdRes2.iv_arrow});
    }

    private void setupPatientList(){
        patients = new ArrayList<>();
        // The adapter holds the same patients list that showServicepack later fills, so this list
        // object must not be replaced after this point.
        patientAdapter = new BaseListAdapter<ServiceContentPatient>(patients, AppResources.LayoutRes.ngr_appoint_item_servicepack_list_item){
            @Override
            public ArrayList<Integer> bindView( int position, View view, ViewGroup parent, int viewType ){
                TextView servicepackName = (TextView) view.findViewById(AppResources.IdRes2.tv_servicepack_name);
                TextView nurse = (TextView) view.findViewById(AppResources.IdRes2.tv_nurse);
                ServiceContentPatient data = dataList.get(position);
                // service type 6 is a nursing service
                if (data.serviceType.intValue() == 6){
                    nurse.setVisibility(View.VISIBLE);
                }else {
                    nurse.setVisibility(View.GONE);
                }
                // The alias is shortened by the helper before the count or the unlimited label is
                // added.
                String name = ServicepackHelper.truncateAlias(data.alias);
                // a service count of -1 means unlimited
                if (data.serviceNum.intValue() != -1){
                    // For example, alias "A" with serviceNum 10 and servicerisidueNum 3 shows "A*
                    // 10" followed by the remaining count 3 in blue inside parentheses.
                    String content = name + "* " + data.serviceNum + " (剩余<font color=\"#476df7\">"
                            + data.servicerisidueNum + "</font>次)";
                    servicepackName.setText(Html.fromHtml(content));
                }else {
                    String content = name + "* <font color=\"#476df7\">不限次</font>";
                    servicepackName.setText(Html.fromHtml(content));
                }
                return null;
            }
        };
        patientAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<ServiceContentPatient>(){
            @Override
            public void onItemClick( View view, int position, ServiceContentPatient data ){
                // Only nursing items open a detail screen, and tapping any other item does
                // nothing. The whole loaded order is passed along with the tapped content.
                if (data.serviceType.intValue() == 6){
                    ServicepackNurseDetailActivity.start(getActivity(), order, data);
                }

            }
        });
        contentList.setAdapter(patientAdapter);

    }

    private TextView statusView;
    private ImageView avatarView;
    private TextView patientNameView;
    private TextView patientInfoView;
    private TextView diseaseDescView;
    private ImageView arrowView;
    private TextView servicepackNameView;
    private TextView priceTotalView;
    private TextView priceDiscountView;
    private TextView validTimeView;
    private TextView orderTimeView;
    private TextView orderCodeView;
    private SysListView contentList;

    private void findViews(){
        statusView = (TextView) findViewById(AppResources.IdRes2.tv_status);
        avatarView = (ImageView) findViewById(AppResources.IdRes2.iv_avator);
        patientNameView = (TextView) findViewById(AppResources.IdRes2.tv_patient_name);
        patientInfoView = (TextView) findViewById(AppResources.IdRes2.tv_patient_info);
        diseaseDescView = (TextView) findViewById(AppResources.IdRes2.tv_disease_desc);
        servicepackNameView = (TextView) findViewById(AppResources.IdRes2.tv_servicepack_name);
        priceTotalView = (TextView) findViewById(AppResources.IdRes2.tv_servicepack_sold_info_price_total);
        validTimeView = (TextView) findViewById(AppResources.IdRes2.tv_servicepack_validtime);
        orderTimeView = (TextView) findViewById(AppResources.IdRes2.tv_servicepack_time);
        orderCodeView = (TextView) findViewById(AppResources.IdRes2.tv_ordercode);
        priceDiscountView = (TextView) findViewById(AppResources.IdRes2.tv_servicepack_sold_info_price_discount);
        contentList = (SysListView) findViewById(AppResources.IdRes2.lv_content);
        arrowView = (ImageView) findViewById(AppResources.IdRes2.iv_arrow);
        picsGridView = (SysGridView) findViewById(AppResources.IdRes2.tl_gridView);

        // Scrolling is turned off, so the grid itself does not scroll.
        picsGridView.setScrollEnabled(false);
        picsGridView.setOnItemClickListener(new ItemClickListener(){
            @Override
            public void onItemClicked( AdapterView<?> parent, View view, int position, long id ){
                // Opens the large picture viewer at the tapped index. It passes the full document
                // list and the description, using the same "无" fallback as the header when the
                // description is empty.
                if (order != null && CollectionUtils.isNotEmpty(order.otherdocBeen)){
                    ARouter.getInstance().build("/emr/viewbigpic").withInt("initIndex", position).withString("patientCondition",
                            (StringUtils.isEmpty(order.diseaseDescription)? "无" : order.diseaseDescription))
                            .withSerializable("docList", order.otherdocBeen).navigation(getActivity());
                }
            }
        });
    }

    private ArrayList<ServiceContentPatient> patients;
    private BaseListAdapter<ServiceContentPatient> patientAdapter;

    /**
     * Stays null until the detail request succeeds. If the request fails it remains null, so the
     * click handlers return without acting.
     */
    private Servicepack order;

    /**
     * Launches the screen for one order. The id is the only extra passed; everything else is
     * fetched again from the server.
     */
    public static void start( Context context, String orderId ){
        Intent intent = new Intent(context, ServicepackOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    private String orderId;

    @Override
    public void resloveIntent( Intent intent ){
        orderId = intent.getStringExtra("orderId");
    }

    private SysGridView picsGridView;

    private void loadOrderDetail(){
        LoadingDialog.show(getActivity());
        // The request is bound to the activity lifecycle until DESTROY, so its callbacks do not
        // update views after the activity is destroyed. The loading dialog is dismissed on both
        // the success path and the error path.
        HttpClient.getInstance().create(DoctorRpcApi.class).docOrderDetail(orderId).compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){
                    @Override
                    public void onNext(Object data){
                        showServicepack((Servicepack) data);
                    }

                    public void showServicepack( Servicepack order ){
                        LoadingDialog.dismiss();
                        ServicepackOrderDetailActivity.this.order = order;
                        // Appends to the list. The list is empty at this point because the detail
                        // is loaded only once, from onCreate.
                        patients.addAll(order.serviceContentPatientDTOs);
                        patientAdapter.notifyDataSetChanged();
                        showOrderInfo();
                        // The picture grid is shown only when the order has attached documents.
                        // Otherwise it is hidden, which leaves no empty space.
                        if (CollectionUtils.isNotEmpty(order.otherdocBeen)){
                            picsGridView.setVisibility(View.VISIBLE);
                            picsGridView.setAdapter(new OtherdocAdapter(getActivity(), order.otherdocBeen));
                        }else {
                            picsGridView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError( Throwable throwable ){
                        LoadingDialog.dismiss();
                        // A failed load shows a toast and leaves order null, so the screen stays
                        // inert.
                        ToastUtil.show("加载失败", Toast.LENGTH_SHORT);
                    }

                });

    }

    private void showOrderInfo(){
        // Status 1 is shown in yellow and every other status in grey. The list screen uses the
        // same rule.
        if (order.orderStatus.intValue() == 1){
            statusView.setTextColor(getResources().getColor(AppResources.Colors.textColorYellow));
        }else {
            statusView.setTextColor(Color.parseColor("#C2C2C2"));
        }
        statusView.setText(order.orderStatusText);
        PatientAvatarLoader.loadPatientAvatar(getActivity(), order.patientDTO, avatarView);
        patientNameView.setText(order.patientDTO.getPatientName());
        String patientInfoText = order.patientDTO.patientSexText + "  "
                + PatientAvatarLoader.formatBirthday(order.patientDTO) + "岁  "
                + order.patientDTO.patientTypeText;
        String validtimeText = DateUtils.format(order.startTime, "yyyy-MM-dd") + " 至 " + DateUtils.format(order.endTime, "yyyy-MM-dd");
        String priceTotal = "";
        String priceDiscount = "";
        // Each price string stays empty when its field is null.
        if (order.totalPrice != null){
            priceTotal = "￥" + NumberUtils.format(order.totalPrice);
        }
        if (order.servicepackPrice != null){
            priceDiscount = "￥" + NumberUtils.format(order.servicepackPrice);
        }
        // If only the total exists, it is shown as the current price. For example, totalPrice 100
        // with no servicepackPrice moves the formatted total into priceDiscount, and the equality
        // check below then clears priceTotal. If both fields are null, both strings stay empty.
        if (priceDiscount.equals("") && !priceTotal.equals("")){
            priceDiscount = priceTotal;
        }
        // the struck-through original price is only shown when it differs
        if (priceDiscount.equals(priceTotal)){
            priceTotal = "";
        }
        patientInfoView.setText(patientInfoText);
        orderTimeView.setText(DateUtils.format(order.startTime, "yyyy-MM-dd HH:mm"));
        orderCodeView.setText(order.orderId);
        diseaseDescView.setText(new StringBuilder("病情描述: ")
                .append(StringUtils.isEmpty(order.diseaseDescription)? "无" : order.diseaseDescription).toString());
        // Runs right after the full text is set, so the check works on that text.
        ellipsizeDiseaseDesc();
        // The strike-through flag is OR'd into the existing paint flags, so the view's other paint
        // flags are kept.
        priceTotalView.setPaintFlags(priceTotalView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceTotalView.setText(priceTotal);
        priceDiscountView.setText(priceDiscount + " ");
        validTimeView.setText(validtimeText);
        servicepackNameView.setText(order.servicepackName);

    }

    @Override
    public void onClick( View view ){
        // The id is read first, but nothing is dispatched while the order is still unloaded.
        int id = view.getId();
        if (order == null){
            return;
        }
        if (id == AppResources.IdRes2.rl_chat){
            startChat(order.patientDTO);
        }else if (id == AppResources.IdRes2.ll_patient){
            // The patient page is opened with the patient's mpiId and the order's doctor id.
            PatientAvatarLoader.startPatientInfoById(getActivity(),
                    order.patientDTO.getMpiId(), order.doctorId.intValue());
        }else if (id == AppResources.IdRes2.iv_arrow){
            toggleDiseaseDesc();
        }
    }

    /**
     * False means the description is in its cut form or short enough to need no arrow. True means
     * the full text and the up arrow are shown.
     */
    private boolean descExpanded;

    /**
     * Collapsing runs ellipsizeDiseaseDesc again on the full text currently shown, and that call
     * also resets the arrow and the flag. Expanding writes the full description and switches to
     * the up arrow.
     */
    private void toggleDiseaseDesc(){
        if (descExpanded){
            ellipsizeDiseaseDesc();
            descExpanded = false;
        }else {
            diseaseDescView.setText("病情描述: " + order.diseaseDescription);
            arrowView.setImageResource(AppResources.DrawableRes2.arrowup);
            descExpanded = true;
        }
    }

    /**
     * Sends JoinFollowChat for the order's doctor and this patient, with toOpen false and an empty
     * sessionId. The response decides among three outcomes: an empty session id offers an
     * invitation, a false enterFlag shows a toast and stops, and any other response opens the
     * follow-up chat with bussType "6".
     */
    private void startChat( final Patient patient ){
        Analytics.onEvent(mContext, "NRD_Patient_LabelConversation");
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = String.valueOf(order.doctorId);
        request.mpiId = patient.getMpiId();
        request.toOpen = false;
        request.sessionId = "";
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback(){
            @Override
            public void onSuccess( Serializable serializable ){
                LoadingDialog.dismiss();
                JoinFollowChatResponse response = (JoinFollowChatResponse) serializable;
                boolean finished = response.hasEnd;
                String id = response.sessionId;
                // without a session the patient has not joined yet, so offer an invitation
                if (TextUtils.isEmpty(id)){
                    showInviteDialog(patient.getMpiId());
                    Analytics.onEvent(mContext, "NRD_Patient_FailConversation");
                }else {
                    // A session exists but the doctor may not enter it, so the method shows the
                    // tip and returns without navigating.
                    if (!response.enterFlag){
                        ToastUtil.show(mContext.getResources()
                                .getString(AppResources.Strings.exit_group_tips), 0);
                        return;
                    }
                    ARouter.getInstance().build("/patient/followupchat")
                            .withSerializable("userId", id)
                            .withSerializable("mpiId", patient.getMpiId())
                            .withSerializable("patientName", patient.getPatientName())
                            .withSerializable("patientPhoto", patient.getPhoto())
                            .withSerializable("bussType", "6")
                            .withSerializable("tipHasEnd", Boolean.valueOf(response.tipHasEnd))
                            .navigation(getActivity());
                }

            }


        }, new RequestHelper.ObjectFailCallback(){
            @Override
            public void onFail( int code, String msg ){
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Asks whether to send the patient an invitation. Cancel only closes the dialog, and the
     * positive button closes it and sends the message for this mpiId.
     */
    private void showInviteDialog( final String mpiId ){
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mContext);
        builder.setMessage(mContext.getResources().getString(AppResources.Strings.patientinfo_sendsms));
        builder.setTitle("给患者发送邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick( DialogInterface dialog, int which ){
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener(){
            @Override
            public void onClick( DialogInterface dialog, int which ){
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog dialog = builder.create();
        // The button colours are set in the show listener, once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow( DialogInterface arg0 ){
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat
                        .getColor(mContext, AppResources.Colors.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat
                        .getColor(mContext, AppResources.Colors.textColorBlue));

            }
        });
        dialog.show();
    }

    // cuts the description after the fifth line and shows the expand arrow
    private void ellipsizeDiseaseDesc(){
        // The text is cut only at more than 5 lines. Shorter text keeps the arrow hidden.
        if (diseaseDescView.getLineCount() > 5){
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(AppResources.DrawableRes2.arrowdown);
            // getLineEnd(4) is the character offset just after the fifth line, because line
            // indexes start at 0.
            int start = diseaseDescView.getLayout().getLineEnd(4);
            String text;
            // Six characters are dropped to make room for the "...". For example, if the fifth
            // line ends at offset 120, the first 114 characters are kept and "..." is added.
            text = diseaseDescView.getText().toString().substring(0, start - 6) + "...";
            diseaseDescView.setText(text);
            // Marks the view as collapsed, so the next arrow tap expands it.
            descExpanded = false;
        }else {
            arrowView.setVisibility(View.GONE);
        }
    }

}
