/*
 * Shows one service pack's nursing records for a patient and moves each record through start, end
 * and summary steps against the doctor RPC API. The intent supplies a Servicepack and a
 * ServiceContentPatient. onCreate binds the views, fills the patient header and loads the nursing
 * list, and every write ends by reloading that list, whether it succeeds or fails. Tapping start
 * goes through a location-permission check and, when location is allowed, a Baidu LocationClient
 * fix before addAndStartNursing is sent. Form pages are opened through ARouter after type and
 * selectNurse are recorded; the finished form comes back as a FormTitleUrl EventBus event, and
 * type picks the endpoint that stores it.
 */
package com.syteza.ngaridoctor.servicepack;

import com.alibaba.android.arouter.launcher.ARouter;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysBaseAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.SysItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.toast.SysToast;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response.NurseList;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.servicepack.adapter.OtherdocAdapter;
import com.syteza.ngaridoctor.servicepack.adapter.ServicepackNurseAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.FormTitleUrl;
import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;
import eh.entity.bus.ServicepackNurse;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SysFragmentActivity, overriding its resloveIntent and onClick hooks and using its
 * setClickableItems, hint action bar and lifecycle binding.
 */
public class ServicepackNurseDetailActivity extends SysFragmentActivity {

    /**
     * Pack being shown, read from the "servicepack" extra. Its patientDTO, doctorId, orderId,
     * deviceId and diseaseDescription feed the header, the form routes, chat and submitNursing.
     */
    private Servicepack servicepack;

    private TextView patientNameView;
    private TextView patientInfoView;
    private TextView diseaseDescView;
    /**
     * Backing list shared with nurseAdapter. loadNurses clears and refills this same instance in
     * place, so the adapter only needs notifyDataSetChanged to show new rows.
     */
    private ArrayList<ServicepackNurse> nurses;
    private SysBaseAdapter<ServicepackNurse> nurseAdapter;
    private SysListView nurseListView;
    private ImageView avatarView;
    private ImageView arrowView;

    /**
     * True while diseaseDescView shows the whole description with the up arrow. toggleDescription
     * flips it, and updateDescriptionLines resets it to false whenever it cuts the text.
     */
    private boolean descExpanded;

    //选中的nurse 在点击小结数据的时候保存当前操作的那个护理
    private ServicepackNurse selectNurse;
    /**
     * Content item from the "servicecontent" extra. Its orderId, contentId and serviceNum select
     * the nursing list, and its contentId and alias also go into endNursing and submitNursing.
     */
    private ServiceContentPatient serviceContent;
    private SysGridView otherDocGridView;

    /**
     * NURSE表单类型，另外，一个表单，一个小结
     */
    public enum FormType {
        /**
         * Saved through addOrUpdateNursingData with op 0.
         */
        NURSE,
        /**
         * Saved through addOrUpdateSuppData with op 0.
         */
        ELSE,
        /**
         * Saved through addNursingSummary, which receives only the form's url.
         */
        SUMMARY
    }

    /**
     * Kind of form last opened from a row, set just before each /patient/writeformlist navigation.
     * onEventMainThread reads it to choose the save endpoint, so it must be set before the form
     * result arrives.
     */
    private FormType type;


    /**
     * Returns without starting anything if either argument is null. This guarantees both extras
     * for serviceContent, which initNurseAdapter and loadNurses dereference directly.
     */
    public static void start(Context context, Servicepack serviceItem, ServiceContentPatient serviceContent) {
        if (serviceItem == null || serviceContent == null)
            return;
        Intent intent = new Intent(context, ServicepackNurseDetailActivity.class);
        intent.putExtra("servicepack", serviceItem);
        intent.putExtra("servicecontent", serviceContent);
        context.startActivity(intent);
    }

    /**
     * Stopped in onDestroy and by the listener after its first callback; null until the first
     * start tap.
     */
    private LocationClient locationClient;

    private NurseLocationListener locationListener;

    /**
     * findViews must run before initNurseAdapter, which sets the adapter on nurseListView, and
     * before fillPatientInfo, which writes into the header views. The header is filled only when a
     * pack was passed, while loadNurses always runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_servicepack_nurse_detail);
        mHintView.getActionBar().setTitle("护理详情");
        findViews();
        initNurseAdapter();
        if (servicepack != null)
            fillPatientInfo();
        loadNurses();
        // These three ids are routed to onClick below.
        setClickableItems(new int[]{R.id.rl_chat, R.id.ll_patient, R.id.iv_arrow});
        // Registration lets onEventMainThread receive the completed-form event; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping the client here keeps a late location callback from calling submitNursing after
        // the screen is gone.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Builds the list adapter with two listener sets. NurseActionListener handles tapping or
     * deleting an attached form, and the item-view listener dispatches the row buttons by view id
     * and row status. Both record the touched row in selectNurse before acting.
     */
    private void initNurseAdapter() {
        nurses = new ArrayList<>();
        nurseAdapter = new ServicepackNurseAdapter(nurses, serviceContent);
        ((ServicepackNurseAdapter) nurseAdapter).setListener(new ServicepackNurseAdapter.NurseActionListener() {
            @Override
            public void onFormTextClick(View v, int position, FormTitleUrl formTitleUrl, ServicepackNurse item, int key) {
                selectNurse = item;
                // Opens the attached form's url in a web view titled with the form's title.
                // selectNurse is set so that a later form event targets this row.
                WebViewActivity.start(getActivity(), formTitleUrl.url, formTitleUrl.title);

            }

            @Override
            public void onFormDeleteClick(final View v, final int position, final FormTitleUrl formTitleUrl, final ServicepackNurse item, int key) {
                // Deletion only starts after confirmation; cancelling leaves the row and list
                // untouched.
                CustomDialog.showConfirmDialog(getActivity(), "确定删除该表单吗？", "取消", "删除", null, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        ArrayList<FormTitleUrl> formTitleUrlArrayList = new ArrayList<>();
                        formTitleUrlArrayList.add(formTitleUrl);
                        LoadingDialog.show(getActivity());//进度框
                        selectNurse = item;
                        // Here position selects the form group, not the list row: 0 removes the
                        // form from the nursing data and 1 from the supplementary data, both with
                        // op 1.
                        if (position == 0) {//nurse formTitleUrl数据，op 0，新增 1，删除
                            // bindUntilEvent(DESTROY) ends the subscription when the activity is
                            // destroyed, so its callbacks do not run against a finished screen.
                            HttpClient.getInstance().create(DoctorRpcApi.class).addOrUpdateNursingData(item.nursingId, formTitleUrlArrayList, 1).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                                @Override
                                public void onNext(Object obj) {
                                    // The Boolean value is not inspected; any onNext closes the
                                    // progress dialog and reloads the list.
                                    handleResult((Boolean) obj);
                                }

                                public void handleResult(Boolean b) {
                                    LoadingDialog.dismiss();
                                    loadNurses();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // handleError shows the message, closes the dialog and
                                    // reloads, so the rows match the server after a failed delete.
                                    ServicepackNurseDetailActivity.this.handleError(throwable);
                                }
                            });
                        }
                        //else nurse formTitleUrl数据，op 0，新增 1，删除
                        else if (position == 1) {
                            HttpClient.getInstance().create(DoctorRpcApi.class).addOrUpdateSuppData(item.nursingId, formTitleUrlArrayList, 1).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                                @Override
                                public void onNext(Object obj) {
                                    handleResult((Boolean) obj);
                                }

                                public void handleResult(Boolean b) {
                                    LoadingDialog.dismiss();
                                    loadNurses();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    ServicepackNurseDetailActivity.this.handleError(throwable);
                                }
                            });

                        }
                    }
                });
            }
        });
        // Row status drives the action button: -1 starts nursing through the permission and
        // location path, 1 asks to end it, and 2 handles the summary. In the nursing-data and
        // other-data areas, forms can only be added while status is 1; taps at other statuses do
        // nothing.
        nurseAdapter.setOnItemViewClickListener(new SysBaseAdapter.OnItemViewClickListener<ServicepackNurse>() {
            @Override
            public void onItemViewClick(View view, int position, ServicepackNurse projectPlanOrder) {
                //护理点击
                int id = view.getId();
                selectNurse = projectPlanOrder;
                if (id == R.id.btn_action) {
                    if (projectPlanOrder.status == -1) {
                        //立即护理会传 longitude latitude到后台，需要判断是否有定位权限
                        checkLocationPermission();
                    } else if (projectPlanOrder.status == 1) {
                        //结束护理操作
                        endNursing(projectPlanOrder);
                    } else if (projectPlanOrder.status == 2) {
                        //护理小结
                        if (StringUtils.isEmpty(projectPlanOrder.summary)) {
                            type = FormType.SUMMARY;
                            // All three form routes pass the same extras. Only the type set just
                            // before differs, so the returning event is saved to the right place.
                            ARouter.getInstance().build("/patient/writeformlist")
                                    .withSerializable("mpiId", servicepack.patientDTO.getMpiId())
                                    .withSerializable("mPatientName", servicepack.patientDTO.getPatientName())
                                    .withSerializable("jsNativeMethod", "commitForm")
                                    .withInt("jsNativeType", Integer.valueOf(6))
                                    .withSerializable("teamId", servicepack.doctorId)
                                    .navigation(getActivity());
                        } else {//直接填写小结表单，有后台返回的表单数据
                            WebViewActivity.start(getActivity(), projectPlanOrder.summary, "");
                        }
                    }
                } else if (id == R.id.ll_nursedata) {
                    //护理表单
                    if (projectPlanOrder.status == 1) {
                        type = FormType.NURSE;
                        ARouter.getInstance().build("/patient/writeformlist")
                                .withSerializable("mpiId", servicepack.patientDTO.getMpiId())
                                .withSerializable("mPatientName", servicepack.patientDTO.getPatientName())
                                .withSerializable("jsNativeMethod", "commitForm")
                                .withInt("jsNativeType", Integer.valueOf(6))
                                .withSerializable("teamId", servicepack.doctorId)
                                .navigation(getActivity());
                    }

                } else if (id == R.id.ll_elsedata) {
                    //其他文字表单

                    if (projectPlanOrder.status == 1) {
                        type = FormType.ELSE;
                        ARouter.getInstance().build("/patient/writeformlist")
                                .withSerializable("mpiId", servicepack.patientDTO.getMpiId())
                                .withSerializable("mPatientName", servicepack.patientDTO.getPatientName())
                                .withSerializable("jsNativeMethod", "commitForm")
                                .withInt("jsNativeType", Integer.valueOf(6))
                                .withSerializable("teamId", servicepack.doctorId)
                                .navigation(getActivity());

                    }

                }
            }
        });
        nurseListView.setAdapter(nurseAdapter);
    }

    /**
     * After confirmation, sends the row's nursingId and the content's contentId together with the
     * logged-in doctor's id, organ and department from AppSession. It then reloads the list so the
     * row shows its new status; errors go through handleError.
     */
    private void endNursing(final ServicepackNurse projectPlanOrder) {
        CustomDialog.showConfirmDialog(getActivity(), "确定结束护理操作吗?\n结束后请尽快填写护理小结", "取消", "结束护理", null, new ConfirmListener() {
            @Override
            public void confirminterface() {

                LoadingDialog.show(getActivity());//进度框
                HttpClient.getInstance().create(DoctorRpcApi.class).endNursing(projectPlanOrder.nursingId, serviceContent.contentId, AppSession.doctor.doctorId, AppSession.doctor.organ, AppSession.doctor.department).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object obj) {
                        handleResult((Boolean) obj);
                    }

                    public void handleResult(Boolean b) {
                        LoadingDialog.dismiss();
                        loadNurses();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ServicepackNurseDetailActivity.this.handleError(throwable);
                    }
                });


            }
        });
    }

    /**
     * 判断权限
     */
    private void checkLocationPermission() {
        // AndPermission checks coarse and fine location together. When both are already granted,
        // the fix starts at once with no prompt.
        if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {
            // Otherwise both are requested with request code 100. The rationale callback resumes
            // the request only while permission is still missing, and cancels it if both are
            // granted by then.
            com.yanzhenjie.permission.AndPermission.with(this).requestCode(100).permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).rationale(new RationaleListener() {

                @Override
                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                    if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        rationale.cancel();
                    } else {
                        rationale.resume();
                    }
                }
            }).callback(new PermissionListener() {

                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    // Success and failure both re-check the real grant state. Both permissions
                    // start the fix; anything less leads to showLocationPermissionDialog.
                    if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        startLocation();
                    } else {
                        showLocationPermissionDialog();
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    List<String> locationPermission = new ArrayList<>();
                    locationPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    locationPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), locationPermission)) {
                        startLocation();
                    } else {
                        showLocationPermissionDialog();
                    }
                }
            }).start();
        }
    }

    /**
     * 开始定位service
     */
    private void startLocation() {
        // A new client and listener are created on every start tap, and the previous client is
        // stopped; the listener submits nursing once its first location arrives.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        /*设置定位模式*/
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll asks for Baidu latitude/longitude coordinates, which are the values the listener
        // stores and submitNursing sends.
        option.setCoorType("bd09ll");
        // A 1000 ms scan span would repeat fixes every second, but the listener stops the client
        // inside its first callback.
        option.setScanSpan(1000);
        // Address output is enabled so that getAddrStr in the listener can return a street
        // address.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        locationClient.setLocOption(option);

        locationListener = new ServicepackNurseDetailActivity.NurseLocationListener();
        // The listener is registered before start() so that it is in place for the first result.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }


    /**
     * 弹出没有定位权限的提示
     */
    private void showLocationPermissionDialog() {
        // Chooses the message text by AppKey.isZlys(). The '不允许' button still submits nursing
        // without a new fix, while '允许' only opens this app's details page in system settings and
        // submits nothing.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        String msg = null;
        if (AppKey.isZlys()) {
            msg = "允许“安和健康助手”在您使用该应用时访问您的位置吗？\n安和健康助手需要您的同意才能使用定位服务";
        } else {
            msg = "允许“康途云诊助手”在您使用该应用时访问您的位置吗？\n康途云诊助手需要您的同意才能使用定位服务";
        }
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(msg);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
        // From character offset 26 to the end, the message is drawn at 14 dip (AbsoluteSizeSpan
        // with dip true); the first 26 characters keep the dialog's default size.
        spanBuilder.setSpan(sizeSpan, 26, msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setMessage(spanBuilder).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // latitude, longitude and address keep whatever they hold, which is null if no fix
                // was ever received.
                submitNursing();
            }
        }).setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_APPLICATION_DETAILS_SETTINGS exists only from API 9, so below that the
                // intent carries no action or data.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                }
                startActivity(intent);
                dialog.dismiss();
            }
        }).create().show();
    }

    /*加载护理列表*/
    private void loadNurses() {
        LoadingDialog.show(getActivity());//进度框
        // Fetches rows for the content item by orderId, contentId and serviceNum, with two
        // trailing zero arguments. On error, only a toast is shown and the list keeps its old
        // rows.
        HttpClient.getInstance().create(DoctorRpcApi.class).nursingDTOListAndCanStart(serviceContent.orderId, serviceContent.contentId, serviceContent.serviceNum, 0, 0).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object obj) {
                handleNurses((NurseList) obj);
            }

            public void handleNurses(NurseList nurseList) {
                LoadingDialog.dismiss();
                ServicepackNurseDetailActivity.this.nurses.clear();
                ServicepackNurseDetailActivity.this.nurses.addAll(nurseList.nursingDTOS);
                // When haveCount is true, a blank row with isDefault set goes first. For example,
                // three returned records become four entries, with the placeholder at index 0.
                if (nurseList.haveCount) {
                    ServicepackNurse servicepackNurse = new ServicepackNurse();
                    servicepackNurse.isDefault = true;
                    ServicepackNurseDetailActivity.this.nurses.add(0, servicepackNurse);
                }
                ServicepackNurseDetailActivity.this.nurseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                SysToast.showMessage(throwable.getMessage());
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        LoadingDialog.show(getActivity());//进度框
        servicepack = (Servicepack) intent.getSerializableExtra("servicepack");
        serviceContent = (ServiceContentPatient) intent.getSerializableExtra("servicecontent");
    }

    @Override
    public void onClick(View v) {
        // Each branch dereferences servicepack, so these clicks assume a pack was passed in the
        // intent.
        int id = v.getId();
        if (id == R.id.rl_chat) {
            startChat(servicepack.patientDTO);
            return;
        } else if (id == R.id.ll_patient) {//点击病人头像进入病人详情
            PatientAvatarLoader.startPatientInfoById(getActivity(), servicepack.patientDTO.getMpiId(), servicepack.doctorId);
            return;
        } else if (id == R.id.iv_arrow) {//查看更多
            toggleDescription();
            return;
        }
    }

    /**
     * Collapsing re-runs updateDescriptionLines on the full text so it recomputes the cut.
     * Expanding writes the full description again and shows the up arrow.
     */
    private void toggleDescription() {
        if (descExpanded) {
            updateDescriptionLines();
            descExpanded = false;
        } else {
            diseaseDescView.setText("病情描述: " + servicepack.diseaseDescription);
            arrowView.setImageResource(R.drawable.arrowup);
            descExpanded = true;
        }
    }

    private void updateDescriptionLines() {
        // Texts of more than five lines are cut and get the down arrow; shorter ones hide the arrow,
        // so the arrow only appears when there is more to show.
        if (diseaseDescView.getLineCount() > 5) {
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(R.drawable.arrowdown);
            // getLineEnd(4) is the offset where the fifth line ends. Six characters before it are
            // dropped and '...' is appended. For example, if the fifth line ends at offset 120,
            // characters 0 to 113 are kept, giving 117 characters in all.
            int lineEndIndex = diseaseDescView.getLayout().getLineEnd(4);
            String text = diseaseDescView.getText().toString().substring(0, lineEndIndex - 6) + "...";
            diseaseDescView.setText(text);
            descExpanded = false;
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header with the avatar, the name, and a line of sex, the formatBirthday value
     * followed by 岁, and patient type. It then writes the description, using '无' when it is empty,
     * and applies the five-line cut. The other-documents grid is shown only when otherdocBeen is
     * non-empty.
     */
    private void fillPatientInfo() {
        PatientAvatarLoader.loadPatientAvatar(getActivity(), servicepack.patientDTO, avatarView);
        patientNameView.setText(servicepack.patientDTO.getPatientName());
        String info = servicepack.patientDTO.patientSexText + "  " + PatientAvatarLoader.formatBirthday(servicepack.patientDTO) +
                "岁  " + servicepack.patientDTO.patientTypeText;
        patientInfoView.setText(info);
        //底部布局添加病情描述
        diseaseDescView.setText("病情描述: " + (StringUtils.isEmpty(servicepack.diseaseDescription) ? "无" : servicepack.diseaseDescription));
        updateDescriptionLines();
        if (CollectionUtils.isNotEmpty(servicepack.otherdocBeen)) {
            otherDocGridView.setVisibility(View.VISIBLE);
            otherDocGridView.setAdapter(new OtherdocAdapter(getActivity(), servicepack.otherdocBeen));
        } else
            otherDocGridView.setVisibility(View.GONE);
    }

    private void findViews() {
        nurseListView = (SysListView) findViewById(R.id.lv_nurse);
        avatarView = (ImageView) findViewById(R.id.iv_avator);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        patientInfoView = (TextView) findViewById(R.id.tv_patient_info);
        diseaseDescView = (TextView) findViewById(R.id.tv_disease_desc);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        otherDocGridView = (SysGridView) findViewById(R.id.tl_gridView);
        // Scrolling is turned off on the other-documents grid.
        otherDocGridView.setScrollEnabled(false);
        otherDocGridView.setOnItemClickListener(new SysItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps made before a pack is set or when there are no documents. Otherwise
                // the big-picture viewer opens at the tapped index with the whole document list
                // and the description, '无' when empty.
                if (servicepack == null || !CollectionUtils.isNotEmpty(servicepack.otherdocBeen))
                    return;
                //跳转大图浏览界面
                ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", position)
                        .withString("patientCondition", StringUtils.isEmpty(servicepack.diseaseDescription) ? "无" : servicepack.diseaseDescription)
                        .withSerializable("docList", servicepack.otherdocBeen)
                        .navigation(getActivity());
            }
        });
    }

    /**
     * Asks the server to join the follow-up chat for this pack's doctor and the patient, sending
     * an empty sessionId with toOpen false. An empty sessionId in the reply leads to the invite
     * dialog, and a false enterFlag only shows a toast. Otherwise the chat screen opens with
     * bussType "6" and the reply's tipHasEnd. The failure callback only closes the progress
     * dialog.
     */
    private void startChat(final Patient patient) {
        LoadingDialog.show(getActivity());//进度框
        Analytics.onEvent(mContext, "NRD_Patient_LabelConversation");
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = String.valueOf(servicepack.doctorId);
        request.mpiId = patient.getMpiId();
        request.toOpen = false;
        request.sessionId = "";
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable bean) {
                LoadingDialog.dismiss();
                JoinFollowChatResponse response = (JoinFollowChatResponse) bean;
                boolean hasEnd = response.hasEnd;
                String sessionId = response.sessionId;
                if (TextUtils.isEmpty(sessionId)) {
                    showInviteDialog(patient.getMpiId());
                    Analytics.onEvent(mContext, "NRD_Patient_FailConversation");
                    return;
                }
                if (!response.enterFlag) {
                    SysToast.show(mContext.getResources().getString(R.string.exit_group_tips), 0);
                    return;
                }
                /*patient chat*/
                ARouter.getInstance().build("/patient/followupchat")
                        .withSerializable("userId", sessionId)
                        .withSerializable("mpiId", patient.getMpiId())
                        .withSerializable("patientName", patient.getPatientName())
                        .withSerializable("patientPhoto", patient.getPhoto())
                        .withSerializable("bussType", "6")
                        .withBoolean("tipHasEnd", Boolean.valueOf(response.tipHasEnd))
                        .navigation(getActivity());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statucCode, String error) {
                LoadingDialog.dismiss();
            }
        });

    }


    /**
     * The positive button hands the patient's mpiId to DoctorUiHelper.sendMessage; the negative
     * one only closes the dialog.
     */
    private void showInviteDialog(final String mpiId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.patientinfo_sendsms));
        builder.setTitle("给患者发送邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog alertDialog = builder.create();
        // Button colors are applied in onShow, after the dialog has created its buttons, because
        // getButton is read from the shown dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.ngr_textColorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.textColorBlue));
            }
        });
        alertDialog.show();
    }


    /**
     * Builds the new record from three sources: the pack (order, patient, device, description),
     * the content item (contentId and a name from ServicepackHelper.truncateAlias), and the
     * logged-in doctor's id, department and organ. It adds the last stored location fields and
     * posts the record with addAndStartNursing. The returned record is not used; success and
     * failure both end in a reload.
     */
    private void submitNursing() {
        ServicepackNurse nurse = new ServicepackNurse();
        nurse.nursingName = ServicepackHelper.truncateAlias(serviceContent.alias);
        nurse.patientCondition = servicepack.diseaseDescription;
        nurse.spOrderId = servicepack.orderId;
        nurse.mpiid = servicepack.patientDTO.getMpiId();
        nurse.patientName = servicepack.patientDTO.getPatientName();
        nurse.startDoctor = AppSession.doctor.doctorId;
        nurse.startDepart = AppSession.doctor.getDepartment();
        nurse.startOrgan = AppSession.doctor.getOrgan();
        nurse.deviceId = servicepack.deviceId;
        nurse.contentId = serviceContent.contentId;
        nurse.longitude = longitude;
        nurse.latitude = latitude;
        nurse.address = address;
        LoadingDialog.show(getActivity());//进度框
        HttpClient.getInstance().create(DoctorRpcApi.class).addAndStartNursing(nurse).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object obj) {
                handleNurse((ServicepackNurse) obj);
            }

            public void handleNurse(ServicepackNurse nurse) {
                LoadingDialog.dismiss();
                loadNurses();
            }

            @Override
            public void onError(Throwable throwable) {
                ServicepackNurseDetailActivity.this.handleError(throwable);
            }
        });

    }

    /**
     * Written by NurseLocationListener and read by submitNursing. They are boxed, so they stay
     * null until a usable fix arrives.
     */
    private Double latitude;
    private Double longitude;
    private String address;

    /**
     * EventBus delivers FormTitleUrl events here on the main thread through this method-name
     * convention, while the screen is registered. The title and url are copied into a new
     * FormTitleUrl and saved for selectNurse according to type, with op 0 meaning add; a summary
     * sends only the url.
     */
    public void onEventMainThread(FormTitleUrl form) {
        //返回完成，关闭表单界面
        ActivityNavigator.backTo(ServicepackNurseDetailActivity.class);
        ArrayList<FormTitleUrl> formTitleUrlList = new ArrayList<>();
        formTitleUrlList.add(new FormTitleUrl(form.title, form.url));
        LoadingDialog.show(getActivity());//进度框
        if (type == FormType.NURSE)//nurse formTitleUrl数据，op 0，新增 1，删除
            HttpClient.getInstance().create(DoctorRpcApi.class).addOrUpdateNursingData(selectNurse.nursingId, formTitleUrlList, 0).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object obj) {
                    handleResult((Boolean) obj);
                }

                public void handleResult(Boolean b) {
                    LoadingDialog.dismiss();
                    loadNurses();
                }

                @Override
                public void onError(Throwable throwable) {
                    ServicepackNurseDetailActivity.this.handleError(throwable);
                }
            });
            //nurse formTitleUrl数据，op 0，新增 1，删除
        else if (type == FormType.ELSE)
            HttpClient.getInstance().create(DoctorRpcApi.class).addOrUpdateSuppData(selectNurse.nursingId, formTitleUrlList, 0).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object obj) {
                    handleResult((Boolean) obj);
                }

                public void handleResult(Boolean b) {
                    LoadingDialog.dismiss();
                    loadNurses();
                }

                @Override
                public void onError(Throwable throwable) {
                    ServicepackNurseDetailActivity.this.handleError(throwable);
                }
            });
        else if (type == FormType.SUMMARY) {
            HttpClient.getInstance().create(DoctorRpcApi.class).addNursingSummary(selectNurse.nursingId, form.url).compose(RxTransformers.bindLifecycle(ServicepackNurseDetailActivity.this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object obj) {
                    handleResult((Boolean) obj);
                }

                public void handleResult(Boolean b) {
                    LoadingDialog.dismiss();
                    loadNurses();
                }

                @Override
                public void onError(Throwable throwable) {
                    ServicepackNurseDetailActivity.this.handleError(throwable);
                }
            });
        }
    }


    /**
     * Shared failure path for every write: shows the error message, closes the progress dialog and
     * reloads the list so that the rows reflect the server.
     */
    private void handleError(Throwable throwable) {
        SysToast.showMessage(throwable.getMessage());
        LoadingDialog.dismiss();
        loadNurses();
    }


    /**
     * 定位监听器，定位完成后提交护理
     */
    public class NurseLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location returns without stopping the client or submitting, so the client can
            // still deliver a later fix.
            if (location == null)
                return;

            int locType = location.getLocType();
            // Only GPS, offline and network fix types update latitude, longitude and address. For
            // any other type the earlier values, possibly null, are what gets submitted.
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeNetWorkLocation) {
                latitude = location.getLatitude();//纬度
                longitude = location.getLongitude();//经度
                address = location.getAddrStr();
                if (address != null) {
                    // Every occurrence of 中国 is removed from the address before it is stored.
                    address = address.replace("中国", "");
                }
            }
            // The client is stopped before submitNursing, which ends further updates from this
            // client for the start tap.
            locationClient.stop();
            submitNursing();
        }

    }

}
