/*
 * Shows the home-page functions and the remaining functions in two grids, lets the user choose
 * which functions sit on the home page, and opens the function behind a tapped item. Both grids
 * read shared lists: commonItems feeds the upper draggable grid, while the lower grid shows
 * moreItems normally and allItems in edit mode. Edits move ActionItem objects between commonItems
 * and moreItems and flip their used flag. Finishing sends both lists to the server; on success
 * they are posted as a CommoList on EventBus and become the new baseline, while leaving edit mode
 * without saving restores the baseline. Outside edit mode a tap is dispatched on linkType and
 * boxLink to a web page, a router path or a server lookup.
 */
package com.syteza.ngaridoctor.home;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.home.data.DragGridViewForFunciton;
import com.syteza.ngaridoctor.home.data.FunctionAdapter;
import com.syteza.ngaridoctor.home.data.SelectableFunctionAdapter;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.request.DoctorService_auditPrescriptionOrNotrRequest;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.other.ServiceCallDialogs;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavigator;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tortalix.business.support.deptspatient.RouterHelper;
import com.tortalix.business.support.deptspatient.init.EnvironmentHelper;
import com.tortalix.business.support.deptspatient.init.InitListener;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MobileCheckResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多功能页面
 *
 * 上方为首页功能列表，下方为更多功能列表。
 * 点击编辑后进入编辑模式，下方显示全部功能，可在首页与更多功能之间移动功能，
 * 首页功能最少1个、最多9个；点击完成提交到服务端，返回则恢复为初始列表。
 */
public class MoreFunctionActivity extends SysFragmentActivity {


    /**
     * Upper grid; its adapter is always built over commonItems, so its click positions index
     * commonItems.
     */
    private DragGridViewForFunciton dragGridView;
    /**
     * Lower grid; its adapter is built over moreItems outside edit mode and over allItems in edit
     * mode, so what a click position means depends on editMode.
     */
    private SysGridView gridView;
    /**
     * Serializable bundle of the three function lists, posted on EventBus by handleSaved once the
     * server has accepted an edit.
     */
    public static class CommoList implements Serializable {
        public  CommoList(ArrayList<ActionItem> listAll,ArrayList<ActionItem> listCommon, ArrayList<ActionItem> listMore ){
            this.listAll = listAll;
            this.listCommon = listCommon; this.listMore = listMore;
        }
        public  ArrayList<ActionItem> listAll;
        public ArrayList<ActionItem> listCommon;
        public ArrayList<ActionItem> listMore;
    }


    /**
     * 打开功能列表页面
     * @param commonPageItems 首页功能列表
     * @param morePageItems  更多功能列表
     */
    public static void launch(Context context, ArrayList<ActionItem> commonPageItems, ArrayList<ActionItem> morePageItems) {
        // The extra keys "listCommon" and "listMore" must match the keys read back in onCreate.
        Intent intent = new Intent(context, MoreFunctionActivity.class);
        intent.putExtra("listCommon", commonPageItems);
        intent.putExtra("listMore", morePageItems);
        context.startActivity(intent);
    }

    /**
     * Items are the same ActionItem objects as in commonItems (addAll adds references), so
     * changing used on one shows through every list that holds the item.
     */
    private ArrayList<ActionItem> initialCommon = new ArrayList<>();//初始首页功能集合，用于取消编辑时恢复
    private ArrayList<ActionItem> initialMore = new ArrayList<>();//初始更多功能集合，用于取消编辑时恢复
    /**
     * Built once in onCreate as the home items followed by the more items, and never reordered
     * afterwards. In edit mode it is the lower grid's data, so its order fixes what each
     * lower-grid position points to.
     */
    private ArrayList<ActionItem> allItems = new ArrayList<>();//完整的功能列表，即为第一、二排列表的合并
    private ArrayList<ActionItem> commonItems;//首页功能列表，第一行
    private ArrayList<ActionItem> moreItems;//更多功能列表，第二行

    private SelectableFunctionAdapter dragAdapter;
    private FunctionAdapter gridAdapter;
    private TextView titleView;
    private TextView editText;
    private TextView bottomText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morefunction);

        // The cast relies on the caller passing an ArrayList of ActionItem under this key, as
        // launch does.
        commonItems = (ArrayList<ActionItem>) getIntent().getSerializableExtra("listCommon");
        // Drops the final entry of the incoming home list before anything else uses it, so the
        // caller must append one trailing item. An empty list would make size()-1 equal -1 and
        // throw.
        commonItems.remove(commonItems.size()-1);
        moreItems = (ArrayList<ActionItem>) getIntent().getSerializableExtra("listMore");
        // Every item arriving in the more list starts unselected; the home items keep whatever
        // used value they came with.
        for (ActionItem item: moreItems) {
            item.used = false;
        }
        // Snapshots the starting lists so that leaving edit mode without saving can rebuild them.
        initialCommon.addAll(commonItems);
        initialMore.addAll(moreItems);
        
        allItems.addAll(commonItems);
        allItems.addAll(moreItems);
        initViews();
        // Adapters must exist before any click, because refreshData notifies dragAdapter and
        // gridAdapter without a null check.
        initAdapters();
    }

    private boolean editMode = false;//是否处于编辑模式：全局变量
    /**
     * Set only by handleSaved after a successful save, so that the next updateEditMode keeps the
     * edited lists instead of restoring the baseline; updateEditMode clears it again.
     */
    private boolean justSaved = false;

    private void initViews() {
        findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {//返回监听
            @Override
            public void onClick(View v) {
                // Both edit-mode branches only leave edit mode; whether the edits are kept depends
                // on justSaved inside updateEditMode. Outside edit mode, back closes the page.
                if(editMode&&justSaved){
                    editMode = false;
                    updateEditMode();
                }else if(editMode) {
                    editMode = false;
                    updateEditMode();
                }else{
                    finish();
                }

            }
        });
        dragGridView = (DragGridViewForFunciton) findViewById(R.id.drag_grid_view);

        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
        dragGridView.setmScrollView(scrollView);

        dragGridView.setEditable(false);//非编辑状态，拖动无效
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//功能点击监听

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {//非编辑模式，直接打开功能
                    openFunction(commonItems.get(position));//点击直接进入点击模块
                } else {//编辑模式下点击首页功能，将该功能移出首页并放入更多功能
                    //commonItems为首页功能集合，allItems为完整的功能集合，moreItems为更多功能集合。
                    if(commonItems.size()<=1){
                        ToastUtil.show("首页展示最少添加1个",Toast.LENGTH_SHORT);
                    }else {
                        commonItems.get(position).used = false;
                        // The tapped item is also found in allItems by its boxLink and its flag
                        // cleared there, stopping at the first match, so the lower all-functions
                        // grid shows it as unselected.
                        for (int i = 0; i <allItems.size() ; i++) {//在总依次查找，对号入座
                            if(allItems.get(i).boxLink==(commonItems.get(position).boxLink)){
                                allItems.get(i).used=false;
                                break;
                            }
                        }
                        moreItems.add(commonItems.get(position));// 将该功能移动至更多功能中
                        // The add must run before the remove, because the remove shifts the list
                        // and position would then name a different item.
                        commonItems.remove(position);
                        refreshData();
                    }
                }
            }
        });
        gridView = (SysGridView) findViewById(R.id.gridview);
        gridView.setEditable(false);//非编辑状态，拖动无效
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//更多功能点击监听

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {//非编辑模式，直接打开功能
                    // In this branch the lower adapter holds moreItems, so position indexes
                    // moreItems.
                    openFunction(moreItems.get(position));//点击直接进入点击模块
                } else {//编辑模式下点击全部功能中的功能，在首页与更多功能之间切换

                // In edit mode the lower adapter holds allItems, so position indexes allItems, not
                // moreItems; used tells whether the item is currently on the home page.
                if(!allItems.get(position).used) {//未选中的功能，加入首页
		                // Adding is allowed only while the home page has fewer than 9 items; with
		                // 9 already there, the toast is shown and nothing moves.
		                if(commonItems.size()<9){//首页最多9个
		                    // The item is first taken out of moreItems, then marked used and
		                    // appended to the end of the home list.
		                    moreItems.remove(allItems.get(position));
			                allItems.get(position).used=true;
	                        commonItems.add(allItems.get(position)); // 将该功能移动至首页
	                        refreshData();
		                }else{
		                    ToastUtil.show("首页展示最多添加9个",Toast.LENGTH_SHORT);
		                }
                        
                    }else{//已选中的功能，撤销选择，移回更多功能
                    
			            // Same lower bound as the upper grid: the last home function cannot be
			            // deselected.
			            if(commonItems.size()<=1){//首页最少保留一个功能
		                    ToastUtil.show("首页展示最少添加1个",Toast.LENGTH_SHORT);
		                }else{
		                    // The deselected item goes to the end of moreItems, so the more list's
		                    // order follows the order of edits, not the original order.
		                    commonItems.remove(allItems.get(position));
			                allItems.get(position).used=false;
		                    moreItems.add(allItems.get(position));
	                        refreshData();
		                }

                    }

                }
            }
        });

        titleView = (TextView) findViewById(R.id.lblcenter);
        // These two views are looked up with ids from a different R class than the rest of the
        // layout.
        editText = (TextView) findViewById(com.hyphenate.easeui.R.id.lblright);
        bottomText = (TextView) findViewById(com.hyphenate.easeui.R.id.tv_bottom);
        editText.setText("编辑");
        editText.setOnClickListener(new View.OnClickListener() {//编辑和完成点击监听
            @Override
            public void onClick(View v) {
                if (editMode) {//完成操作
                    // The loading dialog stays up until handleSaved or onError dismisses it.
                    LoadingDialog.show(MoreFunctionActivity.this);
                    // The submitted list is the home items followed by the more items, each in its
                    // current order.
                    ArrayList<ActionItem> list = new ArrayList<ActionItem>();
                    list.addAll(commonItems);
                    list.addAll(moreItems);
                    HttpClient.getInstance().create(MainHttpService.class).saveScratchableSelf(list).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            // The response is cast to a list of ActionItem; handleSaved then works
                            // from the activity's own lists.
                            handleSaved((ArrayList<ActionItem>)o);

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure editMode is unchanged, so the user stays in edit mode
                            // with the edits intact and can try again.
                            LoadingDialog.dismiss();
                            ToastUtil.show("提交失败请稍后再试", Toast.LENGTH_SHORT);

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } else {//编辑操作
                    // Reached only when editMode is false, so this always enters edit mode.
                    editMode = !editMode;
                    updateEditMode();
                }
            }
        });
        titleView.setText("更多功能");
    }
    /**
     * Recomputes used from list membership, then redraws both grids. Order matters: an item that
     * started in the more list and was moved to the home page is first set false by the first
     * loop, then set true by the second, because home membership wins.
     */
    private void refreshData() {
        for (ActionItem item: initialMore) {//初始更多功能置为未选中
            item.used = false;
        }
        for (ActionItem item: commonItems) {//首页功能置为选中
            item.used = true;
        }
        dragAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Switches every view between the two modes and installs fresh adapters over the list each
     * mode shows. Later clicks and refreshData use whichever adapters this method installed last.
     */
    private void updateEditMode() {
        if (editMode) {
            findViewById(R.id.img_back).setVisibility(View.GONE);
            findViewById(R.id.img_back).setEnabled(false);
            dragGridView.setmEditTag(true);//进入编辑模式
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            // The true flag builds the home adapter in edit mode, over the same commonItems list
            // the click handlers change.
            dragAdapter = new SelectableFunctionAdapter(this, commonItems,true);//重置首页功能适配器，编辑模式
            dragGridView.setAdapter(dragAdapter);
            // From here until edit mode ends, lower-grid positions refer to allItems.
            gridAdapter = new FunctionAdapter(this, allItems, true);//重置下方列表适配器，包含全部功能
            gridView.setAdapter(gridAdapter);
            findViewById(R.id.tv_toptitle).setVisibility(View.VISIBLE);
            bottomText.setText("全部功能");
            titleView.setText("更多功能编辑");
            editText.setText("完成");
        } else {
            dragGridView.setmEditTag(false);//退出编辑模式
            findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            findViewById(R.id.img_back).setEnabled(true);
            findViewById(R.id.tv_back).setVisibility(View.GONE);
            // Without a save the edits are thrown away: both live lists are cleared and refilled
            // from the snapshots, and the flags are reset to match. Because the items are shared
            // objects, this also resets the flags seen in allItems.
            if(!justSaved) {
                moreItems.clear();
                commonItems.clear();
                for (ActionItem item : initialMore) {//初始更多功能置为未选中
                    item.used = false;
                }
                for (ActionItem item : initialCommon) {//初始首页功能置为选中
                    item.used = true;
                }
                moreItems.addAll(initialMore);
                commonItems.addAll(initialCommon);
            }
            // Cleared here so that a later cancel restores the baseline again.
            justSaved=false;
            dragAdapter = new SelectableFunctionAdapter(this, commonItems,false);//重置首页功能适配器，非编辑模式
            dragGridView.setAdapter(dragAdapter);
            // Leaving edit mode, the lower grid goes back to moreItems, so its positions index
            // moreItems again.
            gridAdapter = new FunctionAdapter(this, moreItems, false);//重置底部栏列表，非编辑模式
            gridView.setAdapter(gridAdapter);
            findViewById(R.id.tv_toptitle).setVisibility(View.GONE);
            bottomText.setText("更多功能");
            titleView.setText("更多功能");
            editText.setText("编辑");
        }
    }

    /**
     * Starting state: both grids are outside edit mode, upper over commonItems and lower over
     * moreItems.
     */
    private void initAdapters() {
        dragAdapter = new SelectableFunctionAdapter(this, commonItems,false);//首页功能适配器，非编辑模式
        dragGridView.setAdapter(dragAdapter);

        gridAdapter = new FunctionAdapter(this, moreItems, false);//更多功能适配器，非编辑模式
        gridView.setAdapter(gridAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * linkType "2" opens boxLink as a web page and "5" asks the server for a link keyed by
     * boxLink. Any other non-null value does nothing, while null or "3" falls through to the
     * numeric dispatch below.
     */
    private void openFunction(ActionItem actionItem) {
        String linkType = actionItem.linkType;
        if ("2".equals(linkType)) {
            WebViewActivity.start(getActivity(), actionItem.boxLink, actionItem.title);
            return;
        }
        if ("5".equals(linkType)) {
            openDynamicLink(actionItem.boxLink);
            return;
        }

        if (actionItem.linkType!=null){
            if(!"3".equals(linkType)){
                return;
            }
        }

        // linkType == 3 业务逻辑
        Integer boxLink = Integer.valueOf(actionItem.boxLink);
        if (boxLink == null) {
            return;
        }
        // Each case routes to a fixed router path or web page. Values with no case, such as 17, do
        // nothing. Several cases check the doctor's status and open an introduction page instead
        // of the function unless the status is 1.
        switch (boxLink) {
            case 0: // 在线咨询
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/6326193",
                            "咨询服务功能介绍", MainIndex.INDEX_INQUERY);
                } else {
                    ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                }
                break;
            case 1: // 预约管理
                ARouter.getInstance().build("/appoint/appointment").navigation(getActivity());
                break;
            case 2: // 转诊管理
                ARouter.getInstance().build("/transfer/transfer").withInt("type", 0).navigation(getActivity());
                break;
            case 3: // 会诊
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/5dc8fd776f67e74d2e953dd7",
                            "会诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
                } else {
                    ARouter.getInstance().build("/consult/main").withInt("type", 0).navigation(getActivity());
                }
                break;
            case 4: // 云门诊
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/6338452",
                            "云门诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
                } else {
                    openCloudClinic();
                }
                break;
            case 5: // 日程管理
                ARouter.getInstance().build("/patient/calendar").navigation(this);
                break;
            case 6: // 切换主页面
                EventBus.getDefault().post(new PageIndex(2));
                break;
            case 7: // 检查检验
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/6326175",
                            "检验检查服务功能介绍", MainIndex.INDEX_EXAMINATION);
                } else {
                    ExamNavigator.checkPermissionAndOpen(getActivity());
                }
                break;
            case 8: // 电子处方
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/6326149",
                            "电子处方使用帮助", MainIndex.INDEX_ELECTRONIC);
                } else {
                    ARouter.getInstance().build("/recipe/eprescribing").navigation(getActivity());
                }
                break;
            case 9: // 写处方
                // Passing null as the recipe id opens the prescription entry without a specific
                // recipe.
                openRecipe(this, null);
                break;
            case 10: // 签约消息
                ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());
                break;
            case 11: // 随访管理
                ARouter.getInstance().build("/patient/myfollowup").navigation(getActivity());
                break;
            case 12:
                //打开文章筛选界面
                String prof = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", prof).withSerializable("bottomeType", BottomType.Share).navigation(this);

                break;
            case 13:
                //胎心判读
                if (TextUtils.isEmpty(Config.reportHost)) {
                    ToastUtil.show("正在加载，请稍后");
                    return;
                }
                WebViewActivity.start(getActivity(), Config.reportHost + "?doctorID=" + AppSession.doctorId, "胎心判读");
                break;
            case 14:
                WebViewActivity.start(getActivity(), Config.signMode, getString(R.string.func_shipinjiaoxue_head_title));
                break;
            case 15: //tpn计算器
                // The TPN page address is built only once and cached in Config.cdnHost; later taps
                // reuse the cached address even if the login details change.
                if(Config.cdnHost == null){
                    String password = null;
                    if(LoginManager.getInstance().getPassword() != null){
                        password = LoginManager.getInstance().getPassword();
                    }
                    String userName = LoginManager.getInstance().getMobile();
                    // Without both a stored password and a mobile number, nothing opens and
                    // nothing is cached.
                    if(StringUtils.isEmpty(password) || StringUtils.isEmpty(userName)){
                        break;
                    }
                    // The resulting address has the form certPath +
                    // "tpnindex.html?un=<mobile>&psd=<encoded password>&accessToken=<encoded
                    // token>", with the password and token URI-encoded.
                    StringBuffer tpnBuffer = new StringBuffer(Config.certPath);
                    tpnBuffer.append("tpnindex.html?");
                    tpnBuffer.append("un=");
                    tpnBuffer.append(userName);
                    if(password != null){
                        tpnBuffer.append("&psd=");
                        tpnBuffer.append(Uri.encode(password));
                    }
                    tpnBuffer.append("&accessToken=");
                    tpnBuffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    Config.cdnHost = tpnBuffer.toString();
                }
                if(Config.cdnHost != null){
                    WebViewActivity.start(getActivity(), Config.cdnHost, "TPN计算器");
                }
                break;
            case 16: // 直播
                // Cases 16, 20 and 21 open their page only if DoctorUiHelper.checkCertificate
                // returns true for this activity.
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                }
                ARouter.getInstance().build("/live/all").navigation(getActivity());
                break;
            case 18://病人特征列表
                ARouter.getInstance().build("/patient/doctorchars").navigation(getActivity());
                break;
            case 19://科室病人列表
                ARouter.getInstance().build("/patient/departmentpatientlist").navigation(getActivity());
                break;
            case 20://医院预约号序
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                }
                ARouter.getInstance().build("/hosappoint/hosappoint").navigation(getActivity());
                break;
            case 21:
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                }
                ARouter.getInstance().build("/audit/audit").navigation(getActivity());
                break;
            case 24:
                ARouter.getInstance().build("/netclinic/main").navigation(getActivity());
                break;
            case 40: // 移动查房
                checkMobileAuth();
                break;
            case 27://名医live
                if (AppSession.doctor.getStatus() != 1) {
                    FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/base/upload/6326169", "名医Live服务功能说明", MainIndex.INDEX_ELECTRONIC);
                } else {
                    ARouter.getInstance().build("/lightlive/main").navigation(getActivity());
                }
                break;
            case 28://我的门诊线
                ARouter.getInstance().build("/lightlive/line").navigation(getActivity());
                break;
            case 29:
                ARouter.getInstance().build("/consult/main_yj").withInt("type", 1).navigation(getActivity());
                break;
            case 30:
                ARouter.getInstance().build("/consult/main_yj").withInt("type", 0).navigation(getActivity());
                break;
            case 31:
                ARouter.getInstance().build("/servicepack/orderlist").navigation(getActivity());
                break;
            case 32:
                ARouter.getInstance().build("/remoteclinic/invoice_history").navigation(getActivity());
                break;
            case 33://群聊
                ARouter.getInstance().build("/consult/group_chat").navigation(getActivity());
                break;
            case 34://CQBD智能辅诊列表
                ARouter.getInstance().build("/cqbdisease/main").navigation(getActivity());
                break;
        }
    }

    /**
     * Looks up the mobile rounds configuration for the logged-in doctor's organ and id. Rounds
     * open only when the server returns all of ip, port and job number; otherwise the call dialog
     * is shown.
     */
    private void checkMobileAuth() {
        Doctor commonDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        HttpClient.getInstance().create(MainHttpService.class).getMobileCheckByOrganIdAndDoctorId(commonDoctor.organ, commonDoctor.getDoctorId()).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleMobileCheck((MobileCheckResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows a toast; nothing is opened.
                ToastUtil.show("请求失败请稍后再试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete() {

            }

            private void handleMobileCheck(MobileCheckResponse result) {
                // A null response is ignored without any message to the user.
                if (result == null) {
                    return;
                }
                String mobileCheckIp = result.mobileCheckIp;
                String mobileCheckPort = result.mobileCheckPort;
                String jobNumber = result.jobNumber;
                if (StringUtils.isEmpty(mobileCheckIp) || StringUtils.isEmpty(mobileCheckPort) || StringUtils.isEmpty(jobNumber)) {
                    ServiceCallDialogs.showCallDialog(getActivity());
                } else {
                    openPatientList(mobileCheckIp, mobileCheckPort, jobNumber);
                }
            }
        });
    }

    /**
     * Sets up the rounds environment for the given host, port and job number, then opens the
     * patient list once setup succeeds. A failure is only logged.
     */
    private void openPatientList(String mobileCheckIp, String mobileCheckPort, String jobNumber) {
        EnvironmentHelper verificationEnvironmentHelper = new EnvironmentHelper(getActivity(), new InitListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                RouterHelper.goToPatientList(getActivity());
                LogUtils.i("MainFragment:" + "移动查房初始化成功");
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.i("MainFragment:" + msg);
            }

            @Override
            public void onFinish() {

            }
        });
        verificationEnvironmentHelper.setHost(getActivity(), "http://" + mobileCheckIp, mobileCheckPort);
        verificationEnvironmentHelper.doInit(jobNumber);

    }


    /**
     * Static so other screens can reuse it. The activity must be a SysFragmentActivity because of
     * the cast, and nothing happens if it is null or no longer active. User type 5 first asks the
     * server whether it may prescribe; every other user type goes straight to the recipe service.
     */
    public static void openRecipe(Activity activity, @Nullable  Integer eleRecipeId) {
        if (activity == null || !((SysFragmentActivity)activity).isActive()) {
            return;
        }
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        int userType = doctor.getUserType();
        if (userType == 5) { // 药师
            DoctorService_auditPrescriptionOrNotrRequest request = new DoctorService_auditPrescriptionOrNotrRequest();
            request.doctorid = Integer.parseInt(AppSession.doctorId);
            RequestHelper.request(request, new RequestHelper.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    // Checked again because the reply arrives later, when the activity may already
                    // be gone.
                    if(activity == null || !((SysFragmentActivity)activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        // A reply without a boolean "result" field throws JSONException, which is
                        // only printed, so nothing is shown.
                        boolean result = object.getBoolean("result");
                        if (result) {//跳转
                            // A missing password becomes an empty psd value; the password and
                            // token are URI-encoded, but the mobile number is not.
                            String url = Config.certPath
                                    + "?un=" + LoginManager.getInstance().getMobile()
                                    + "&psd=" + Uri.encode((LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword()))
                                    + "&accessToken=" + Uri.encode(LoginManager.getInstance().getAccessToken2());
                            // With a recipe id, the page opens that recipe's detail; for example
                            // id 42 appends "&type=wapRecipeDetail&recipeId=42".
                            if (eleRecipeId != null) {
                                url = url + "&type=wapRecipeDetail&recipeId=" + String.valueOf(eleRecipeId);
                            }
                            ARouter.getInstance().build("/recipe/medicine")
                                    .withString("url", url)
                                    .withString("title", activity.getResources().getString(R.string.home_icon8_2))
                                    .navigation(activity);
                        } else {//弹出对话框
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                            String tips = activity.getResources().getString(R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;

                            SpannableStringBuilder style = new SpannableStringBuilder(tips);
                            // The span covers only the service phone: it starts one character
                            // after the no-authority text, skipping the newline, and runs to the
                            // end. For a 10-character message it covers from index 11 to the end.
                            style.setSpan(new MainFragment.RecipeAuthSpan(activity), activity.getResources().getString(R.string.addrecipe_no_authority).length() + 1, tips.length(), 0);
                            builder.setMessage(style);
                            builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so the dialog closes only through the confirm
                            // button.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.show(msg);
                }
            });
        } else {
            // If the router cannot supply the service, the call is silently skipped.
            AddRecipeService service = ARouter.getInstance().navigation(AddRecipeService.class);
            if (service != null) {
                service.startActivity(activity, false);
            }
        }
    }

    /**
     * Asks the server whether this doctor belongs to a cloud clinic center and routes to the
     * shared or the main remote clinic page accordingly. The request is bound to the activity
     * lifecycle until DESTROY.
     */
    private void openCloudClinic() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(MainHttpService.class).isCloudClinicCenter(AppSession.doctor.doctorId, AppSession.doctor.organ).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleCloudClinic((Boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            private void handleCloudClinic(Boolean result) {
                LoadingDialog.dismiss();
                if (result) { // 中心
                    ARouter.getInstance().build("/remoteclinic/shared").navigation();
                } else {
                    ARouter.getInstance().build("/remoteclinic/main").navigation();
                }
                // The answer is also kept on the session doctor for code that reads
                // cloudClinicCenter later.
                AppSession.doctor.cloudClinicCenter = result;
            }
        });
    }


    /**
     * Fetches a link by the item's boxLink and opens the returned URL in a web view, with the
     * request bound to the activity lifecycle until DESTROY.
     */
    private void openDynamicLink(String boxLink) {
        HttpClient.getInstance().create(MainHttpService.class).getDynamicLinkByKey(boxLink, "").compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleLink((String) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onComplete() {

            }

            private void handleLink(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply must be a JSON object with a "dynamicLink" string; otherwise the
                    // exception is printed and no page opens.
                    String dynamicLink = object.getString("dynamicLink");
                    WebViewActivity.start(getActivity(), dynamicLink, "床位预约");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 编辑完成后，提交成功的处理
     */
    private void handleSaved(ArrayList<ActionItem> commomItems){
        // Runs only after the server accepted the lists. The parameter is not read; the event and
        // the new baseline come from the activity's own lists. Setting justSaved before
        // updateEditMode makes it keep the edited lists rather than restore the old snapshot.
        LoadingDialog.dismiss();
        // The event carries the activity's live list objects, not copies.
        EventBus.getDefault().post(new CommoList(allItems,commonItems,moreItems));
        initialCommon.clear();
        initialCommon.addAll(commonItems);
        initialMore.clear();
        initialMore.addAll(moreItems);
        // editMode is true here, so the toggle leaves edit mode.
        editMode = !editMode;
        justSaved = true;
        updateEditMode();
    }



}
