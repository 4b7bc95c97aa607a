/*
 * Binds each consultation-advice row: doctor header, time, advice or cause text, like count and
 * like icon, photo grid, an optional modify link, an optional appointment/referral popup, and a
 * collapsible block for a voided earlier reply. bindDataToView drives each row. It calls
 * loadPhotos for every photo grid, and openModifyPage fetches clinic details before routing to the
 * reply page. The two popup menu items built in the constructor and the two like-request callbacks
 * are shared by every row. Many views are set on both branches of a condition because holders are
 * recycled. The context must be a ConsultationAdviceActivity, since every bind reads its
 * showOperation flag.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.WaitingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.popup.MorePopWindowListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FeedbackSubmitter;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationPhotoPageActivity;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;
import eh.entity.base.PatientFeedback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are cast to FindReportByListResponse.Param1 during binding, so T must be that type for
 * binding to succeed.
 */
public class ConsultationAdviceAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Used for toasts, dialogs, popups, Glide and navigation. It is also cast to Activity,
     * ConsultationAdviceActivity and SysFragmentActivity, so it must be an instance of all three.
     */
    private Context context;
    /**
     * The order is significant: position 0 is the appointment item and position 1 is the referral
     * item, matching the cases in the popup's onItemSelect switch.
     */
    private List<MorePopWindow.MenuItem> menuItems;
    private Resources resources;
    /**
     * Shared by every like request; a failure only shows a generic toast. The incremented count
     * and the liked flag already written to the row are left as they are.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            ToastUtil.show(context, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };
    /**
     * Inspects the raw response text rather than a parsed object. Text containing "code":200
     * produces no feedback. Text containing "code":609 is parsed so that the server's own message
     * can be toasted. Any other text gets the generic failure toast.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String response = responseInfo.result;
            BaseResponseMsg msg = null;
            // A plain substring test, so spacing matters: a body written as "code": 200, with a
            // space, would not match and would fall into the failure branches.
            if (response.indexOf("\"code\":200") == -1) {
                if (response.indexOf("\"code\":609") != -1) {
                    ObjectMapper mapper = Config.jsonMapper;
                    try {
                        // If parsing throws, the stack trace is printed and msg stays null, so the
                        // user sees no toast at all.
                        msg = mapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (msg != null) {
                        ToastUtil.show(context, msg.getMsg(), Config.shortDelay);
                    }
                } else {
                    ToastUtil.show(context, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                }
            }
        }
    };

    /**
     * Builds the popup menu once for the adapter's lifetime. Each row creates its own popup but
     * reuses this list.
     */
    public ConsultationAdviceAdapter(Context context, List<T> datas, int layoutId) {
        super(datas, layoutId);
        this.context = context;
        this.resources = AppBootstrap.getResources2();
        menuItems = new ArrayList<>();
        // Added first, so it becomes position 0 in the popup.
        MorePopWindow.MenuItem yuyue = new MorePopWindow.MenuItem();
        yuyue.icon = this.context.getResources().getDrawable(AppResources.drawable.ngr_consult_yuyuebai);
        yuyue.text = this.context.getText(AppResources.string.ngr_consult_consultation_yuyuemenzhen).toString();
        menuItems.add(yuyue);


        // Added second, so it becomes position 1 (the referral case).
        MorePopWindow.MenuItem zhuangzhen = new MorePopWindow.MenuItem();
        zhuangzhen.icon = this.context.getResources().getDrawable(AppResources.drawable.ngr_consult_zhuangzhenbai);
        zhuangzhen.text = this.context.getText(AppResources.string.ngr_consult_consultation_shenqingzhuangzhen).toString();
        menuItems.add(zhuangzhen);
    }

    @Override
    public ArrayList<Integer> bindDataToView(final VH holder, final int position, T full_item) {
        final ImageView photo = (ImageView) holder.getView(AppResources.id.photo);
        RelativeLayout doctor_layout = (RelativeLayout) holder.getView(AppResources.id.doctor_layout);
        TextView name = (TextView) holder.getView(AppResources.id.name);
        TextView title = (TextView) holder.getView(AppResources.id.title);
        TextView dep = (TextView) holder.getView(AppResources.id.dep);
        TextView time = (TextView) holder.getView(AppResources.id.time);
        final TextView advice = (TextView) holder.getView(AppResources.id.advice);
        TextView hospital = (TextView) holder.getView(AppResources.id.hospital);
        final TextView dianzan = (TextView) holder.getView(AppResources.id.dianzan);
        final ImageView status = (ImageView) holder.getView(AppResources.id.status);
        final ImageView operation_spinner = (ImageView) holder.getView(AppResources.id.operation_spinner);
        final GridView gv_photos = (GridView) holder.getView(AppResources.id.gv_photos);
        TextView tv_modify_consultation_advice = (TextView) holder.getView(AppResources.id.tv_modify_consultation_advice);
        // The unchecked cast throws ClassCastException if the list holds any other row type.
        final FindReportByListResponse.Param1 item = (FindReportByListResponse.Param1) full_item;
        // The grid is reloaded on both branches. An empty string hides it and clears the previous
        // row's photos from a reused holder.
        if (!StringUtils.isEmpty(item.meetClinicResult.reportImgs)) {
            loadPhotos(gv_photos, item.meetClinicResult.reportImgs, item.meetClinicResult.reportImgsToken);

        } else {
            loadPhotos(gv_photos, "", "");//设置初始化状态，否则复用后显示，之前的状态数据
        }
        // Opens the doctor's profile. The doctor id is narrowed to int for the call.
        doctor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorUiHelper.startDoctorInfoDefault((Activity) context, item.doctor.getDoctorId().intValue());
            }
        });
        name.setText(item.doctor.getName());
        dep.setText(item.doctor.organProfessionText);
        hospital.setText(item.doctor.getOrganText());
        title.setText(item.doctor.getProTitleText());
        String showTime = item.meetClinicResult.getShowTime();
        if (!StringUtils.isEmpty(showTime)) {
            // Only values of at least 16 characters are reformatted, matching the 16-character
            // "yyyy-MM-dd HH:mm" pattern; shorter values are shown unchanged.
            if (showTime.length() >= 16) {
                time.setText(DateUtils.format(item.meetClinicResult.getShowTime(), "yyyy-MM-dd HH:mm"));
            } else {
                time.setText(item.meetClinicResult.getShowTime());
            }
        }

        if (item.meetClinicResult.getExeStatus() == 8
                || item.meetClinicResult.getExeStatus() == 17
                || item.meetClinicResult.getExeStatus() == 18) {// 这三种状态不显示会诊总结，显示原因
            advice.setText(item.meetClinicResult.getCause());
        } else {
            advice.setText(item.meetClinicResult.getMeetReport());
        }
        // Visibility depends on both texts, not on the one displayed. For example, status 8 with
        // an empty cause but a non-empty report stays visible with blank text.
        if (StringUtils.isEmpty(item.meetClinicResult.getCause()) && StringUtils.isEmpty(item.meetClinicResult.getMeetReport())) {
            advice.setVisibility(View.GONE);
        } else {
            advice.setVisibility(View.VISIBLE);
        }
        // The like click parses this text back into a number, so it must hold only the count.
        dianzan.setText(String.valueOf(item.meetClinicResult.getFeedBackNum()));

        /**
         * ************************
         * 改变会诊建议功能
         * ************************
         */
        if (item.doctor.getDoctorId().intValue() == AppSession.doctor.doctorId.intValue()) {
            // Reached when the row's doctor is the logged-in doctor, with ids compared as ints.
            // One's own advice shows no like icon, and the modify link appears only when canModify
            // is true.
            if (item.canModify) {
                status.setVisibility(View.GONE);
                tv_modify_consultation_advice.setVisibility(View.VISIBLE);
                tv_modify_consultation_advice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openModifyPage(item);
                    }
                });
            } else {
                status.setVisibility(View.GONE);
                tv_modify_consultation_advice.setVisibility(View.GONE);
            }

        } else {
            // Another doctor's advice shows the like icon. The status block further down can still
            // hide it, because it runs later and overrides this visibility.
            status.setVisibility(View.VISIBLE);
            tv_modify_consultation_advice.setVisibility(View.GONE);
        }


        /**
         * ************************
         * 预约、转诊操作菜单
         * ************************
         */
        if (((ConsultationAdviceActivity) context).showOperation) {
            operation_spinner.setVisibility(View.VISIBLE);
            final MorePopWindow popw = new MorePopWindow(context);
            // Passes the shared list built in the constructor, so positions 0 and 1 map to the
            // cases below.
            popw.setItems(menuItems, 0);
            popw.setOnItemSelectListener(new MorePopWindowListener.OnItemSelectListener() {

                @Override
                public void onItemSelect(int pos) {
                    switch (pos) {
                        case 0://预约门诊
                            // A value of 0 shows a blocking one-button alert instead of opening
                            // the appointment screen.
                            if (item.doctor.getHaveAppoint() == 0) {
                                CustomDialog.AlertDialogBuilder builder =
                                        new CustomDialog.AlertDialogBuilder(context);
                                builder.setMessage(AppResources.string.ngr_consult_consultation_wukeyuyuehao);

                                builder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            } else {

                                // Passes the activity's patient and this row's doctor to the
                                // appointment screen, along with a fixed integer extra of 2.
                                ARouter.getInstance().build("/select/appointsource")
                                        .withSerializable("patient",((ConsultationAdviceActivity)context).patient)
                                        .withSerializable("KEY_DATA_SERIALIZABLE", item.doctor)
                                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(2))
                                        .navigation(context);

                            }
                            break;
                        case 1://转诊申请
                            // Passes the patient and this row's doctor to the referral screen.
                            // clearTopClassName carries this activity's class name to the
                            // destination.
                            ARouter.getInstance().build("/transfer/choosetransferdate")
                                    .withSerializable("patient", ((ConsultationAdviceActivity) context).patient)
                                    .withSerializable("doctor", item.doctor)
                                    .withString("clearTopClassName", ConsultationAdviceActivity.class.getName())
                                    .navigation(context);

                            break;
                        default:
                            break;
                    }
                }
            });
            operation_spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The width is set each time the popup opens, read from the application
                    // context's dimension resource.
                    popw.setWidth(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(AppResources.dimen.space_320));
                    popw.showAsDropDown(operation_spinner);
                }
            });
        } else {
            operation_spinner.setVisibility(View.GONE);
        }

        /**
         * ********************************************
         * 根据状态改变会诊点赞是否可以点击 isFeedback为false 表示没有点赞
         * ********************************************
         */
        // A recycled holder still has the last row's like listener and enabled state.
        status.setOnClickListener(null);
        // A like click disables the icon and sets a listener, so both are reset here before a
        // recycled holder is reused for another row.
        status.setEnabled(true);
        // Only status 2 shows the count and allows liking. The liked icon is chosen by the row's
        // feedBack flag.
        if (item.meetClinicResult.getExeStatus() == 2) {
            dianzan.setVisibility(View.VISIBLE);
            if (item.meetClinicResult.getFeedBack() == false) {
                status.setImageResource(AppResources.drawable.ngr_consult_zanyige);
                status.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The new count is taken from the displayed text rather than the model.
                        // For example, "4" becomes 5, and then both the text and the model are
                        // updated.
                        int num = Integer.parseInt(dianzan.getText().toString()) + 1;
                        dianzan.setText(String.valueOf(num));
                        status.setImageResource(AppResources.drawable.ngr_consult_yizan);
                        // Kept on the row, so that it shows as liked when bound again.
                        item.meetClinicResult.setFeedBack(true);
                        // The count is stored as a long on the row. A later bind therefore shows 5
                        // and the liked icon without re-fetching.
                        item.meetClinicResult.setFeedBackNum((long) num);
                        // Builds a single feedback record with fixed scores and text. serviceId is
                        // the meet clinic id as a string, and the user id is the logged-in
                        // account's id.
                        List<PatientFeedback> items = new ArrayList<PatientFeedback>();
                        PatientFeedback patientFeedback = new PatientFeedback();
                        patientFeedback.setDoctorId(item.doctor.getDoctorId());
                        patientFeedback.setMpiid(((ConsultationAdviceActivity) context).patient.getMpiId());
                        patientFeedback.setTech(100D);
                        patientFeedback.setEvaText("good");
                        patientFeedback.setService(100D);
                        patientFeedback.setServiceId(String.valueOf(item.meetClinicResult.getMeetClinicId()));
                        patientFeedback.setServiceType("2");
                        patientFeedback.setUserId(AppSession.getInstance().getLoginInfo().getBody().getId());
                        patientFeedback.setUserType("doctor");

                        items.add(patientFeedback);
                        FeedbackSubmitter submitter = new FeedbackSubmitter((SysFragmentActivity) context, items);
                        submitter.setSuccessListener(successCallback);
                        submitter.setFailCallback(failCallback);
                        // Sends the request. Its outcome is reported only through the shared
                        // success and fail callbacks.
                        submitter.execute();
                        // Disabled right after sending so this binding can't send a second like.
                        // The reset near the top of the like block re-enables it on the next bind.
                        status.setEnabled(false);
                    }
                });
            } else {
                // Already liked: the liked icon is shown and no listener is attached.
                status.setImageResource(AppResources.drawable.ngr_consult_yizan);
            }
        } else if (item.meetClinicResult.getExeStatus() == 8
                || item.meetClinicResult.getExeStatus() == 17
                || item.meetClinicResult.getExeStatus() == 18) {
            // The same three statuses that show the cause instead of the report hide the count and
            // use their own icon.
            dianzan.setVisibility(View.GONE);
            status.setImageResource(AppResources.drawable.ngr_consult_yijujue);
        } else {
            // For any other status the count stays visible but the icon is hidden, overriding the
            // ownership block's VISIBLE.
            dianzan.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        }
        // The avatar is loaded last in this part. It doesn't depend on any of the status branches.
        DoctorUiHelper.loadDoctorAvatar(item.doctor, photo);
/**
 * ********************************************
 * 重新回复
 * ********************************************
 */
        final LinearLayout ll_invalid_advice = (LinearLayout) holder.getView(AppResources.id.ll_invalid_advice);// 作废item
        final LinearLayout ll_invalid_status = (LinearLayout) holder.getView(AppResources.id.ll_invalid_status);// 作废折叠栏

        final TextView invalid_advice = (TextView) holder.getView(AppResources.id.invalid_advice);// 作废文本
        final TextView invalid_time = (TextView) holder.getView(AppResources.id.invalid_time);// 作废时间
        final TextView invalid_tag = (TextView) holder.getView(AppResources.id.invalid_tag);// 作废标签
        final TextView invalid_status = (TextView) holder.getView(AppResources.id.invalid_status);// 作废状态
        final GridView invalid_gv_photos = (GridView) holder.getView(AppResources.id.invalid_gv_photos);// 作废图片
        final ImageView invalid_status_indicator = (ImageView) holder.getView(AppResources.id.invalid_status_indicator);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // turned back on afterwards, not before.
        invalid_advice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        invalid_advice.getPaint().setAntiAlias(true);// 抗锯齿

        // With no voided report, the whole block is hidden, so its fields are not touched for this
        // row.
        if (item.unEffecReport == null) {
            ll_invalid_advice.setVisibility(View.GONE);
        } else {
            ll_invalid_advice.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(item.unEffecReport.newMeetReport)) { // 会诊单中重新回复为空
                invalid_advice.setVisibility(View.GONE);
                ll_invalid_status.setVisibility(View.GONE);// 折叠栏隐藏
                // With the fold bar gone, the tag is pinned to the parent's right edge with a
                // right margin of the space_20 dimension.
                RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ps.setMargins(0, 0, (int) invalid_tag.getContext().getResources().getDimension(AppResources.dimen.space_20), 0);
                invalid_tag.setLayoutParams(ps);// 状态靠右
            } else { // 重新回复不为空
                invalid_advice.setVisibility(View.VISIBLE);
                invalid_advice.setText(item.unEffecReport.newMeetReport);
                // The check is delayed 200 ms so the text has a layout to measure.
                // getEllipsisCount(0) gives the number of characters elided from the first line,
                // so any positive value means the text doesn't fit.
                invalid_advice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int ellipsisCount = invalid_advice.getLayout().getEllipsisCount(0);
                        if (ellipsisCount > 0) { // 文本中内容超出显示范围
                            ll_invalid_status.setVisibility(View.VISIBLE);// 显示折叠栏
                            // In the collapsed state only one line of text shows, so the photo
                            // grid loaded at bind time is hidden again.
                            invalid_gv_photos.setVisibility(View.GONE);// 文本单行，图片不显示
                            invalid_status.setText("展开");// 默认折叠，展开箭头朝下
                            invalid_status_indicator.setImageResource(AppResources.drawable.ic_expand_small_holo_light);
                        } else { // 文本没有内容超出显示范围
                            ll_invalid_status.setVisibility(View.GONE);// 隐藏折叠栏
                            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            ps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            ps.setMargins(0, 0, (int) invalid_tag.getContext().getResources().getDimension(AppResources.dimen.space_20), 0);
                            invalid_tag.setLayoutParams(ps);// 状态靠右
                        }
                    }
                }, 200);
                // Toggles by line count. One line is treated as collapsed and gets expanded; more
                // than one line gets collapsed back to a single line.
                ll_invalid_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (invalid_advice.getLineCount() == 1) {// 原有line：1,将之变为可见
                            invalid_advice.setSingleLine(false);
                            invalid_status.setText("收起");// 点击折叠后，箭头朝上
                            invalid_status_indicator.setImageResource(AppResources.drawable.ic_collapse_small_holo_light);
                            // Photos are reloaded on expand because collapsing hid the grid.
                            if (!StringUtils.isEmpty(item.unEffecReport.newReportImgs)) {
                                loadPhotos(invalid_gv_photos, item.unEffecReport.newReportImgs, item.unEffecReport.reportImgsToken);
                            } else {
                                loadPhotos(invalid_gv_photos, "", "");//设置初始化状态，否则复用后显示，之前的状态数据
                            }

                        } else {// 原有line：>1,折叠
                            // Collapsing hides the grid and restores the expand label and arrow
                            // used by the initial collapsed state.
                            invalid_advice.setSingleLine(true);
                            invalid_gv_photos.setVisibility(View.GONE);//重新回复折叠以后，图片不显示
                            invalid_status.setText("展开");// 默认折叠，展开箭头朝下
                            invalid_status_indicator.setImageResource(AppResources.drawable.ic_expand_small_holo_light);
                        }
                    }
                });
            }

            /**
             * ********************************
             * 填充数据：作废回复的时间和图片
             * ********************************
             */
            invalid_time.setText(DateUtils.format(item.unEffecReport.createTime, "yyyy-MM-dd HH:mm"));
            // The time and photos are filled whenever a voided report exists. When the text is
            // ellipsized, the delayed check above hides the grid again about 200 ms later.
            if (!StringUtils.isEmpty(item.unEffecReport.newReportImgs)) {
                loadPhotos(invalid_gv_photos, item.unEffecReport.newReportImgs, item.unEffecReport.reportImgsToken);
            } else {
                loadPhotos(invalid_gv_photos, "", "");//设置初始化状态，否则复用后显示，之前的状态数据
            }
        }
        return null;
    }


    /**
     * Hides the grid when photos is empty and shows it otherwise. It then always installs a fresh
     * adapter, so stale images from a recycled grid are replaced.
     */
    private void loadPhotos(GridView gv_photos, String photos, String token) {
        if (StringUtils.isEmpty(photos)) {
            gv_photos.setVisibility(View.GONE);
        } else {
            gv_photos.setVisibility(View.VISIBLE);
        }
        final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photoReplies = new ArrayList<>();
        // Photos and tokens are paired by index. token must hold at least as many comma-separated
        // entries as photos. For example, "a.jpg,b.jpg" with "t1,t2" gives pushHost+"a.jpg" with
        // t1 and pushHost+"b.jpg" with t2.
        String[] photoAry = photos.split(",");
        String[] tokens = token.split(",");
        for (int i = 0; i < photoAry.length; i++) {
            photoReplies.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(Config.pushHost + photoAry[i], tokens[i], false));
        }
        gv_photos.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return photoReplies.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                PhotoHolder ph = null;
                // The view returned below is the ImageView itself, with its holder stored as its
                // tag, so a recycled convertView can be cast back to PhotoHolder.
                if (convertView == null) {
                    ph = new PhotoHolder();
                    ph.photoView = new ImageView(context);
                    ph.photoView.setLayoutParams(new AbsListView.LayoutParams(
                            context.getResources().getDimensionPixelSize(AppResources.dimen.space_135),
                            context.getResources().getDimensionPixelSize(AppResources.dimen.space_135)));
                    ph.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ph.photoView.setTag(ph);
                } else {
                    ph = (PhotoHolder) convertView.getTag();
                }
                // The image URL is the photo path followed by the token query built by
                // AppUtils.getTokenParam. A loading drawable shows until Glide finishes.
                Glide.with(context).load(photoReplies.get(position).photoPath + AppUtils.getTokenParam(photoReplies.get(position).photoToken, false)).placeholder(AppResources.drawable.loading_wave_1).into(ph.photoView);
                // The listener is rebound on every call so a recycled cell opens the photo page at
                // its current position within the full list.
                ph.photoView.setOnClickListener(new BGAOnNoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ConsultationPhotoPageActivity.start(context, photoReplies, position, false);
                    }
                });
                return ph.photoView;
            }

            class PhotoHolder {
                ImageView photoView;
            }
        });
    }

    /**
     * Fetches the full clinic record first, because the reply page needs it together with this
     * row's result.
     */
    private void openModifyPage(final FindReportByListResponse.Param1 item) {
        // Shown on the navigator's current activity rather than on the adapter's context.
        WaitingDialog.show(ActivityNavigator.getCurrentActivity()); // 此处需要联网获取，显示等待框
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = item.meetClinicResult.getMeetClinicId();
        // The request uses this row's meet clinic id and the logged-in doctor's id.
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        RequestHelper.request(request
                , new RequestHelper.ObjectSuccessCallback() {

                    @Override
                    public void onSuccess(Serializable response) {
                        // The dialog is dismissed before routing. The page opens with the fetched
                        // meetClinic, the row's meetClinicResult and isModify set to 1.
                        WaitingDialog.dismiss();
                        MeetClinicDetailResponse mResponse = (MeetClinicDetailResponse) response;
                        ARouter.getInstance().build("/consult/consultationReply")
                                .withSerializable("mMeetclinic", mResponse.meetClinic)
                                .withSerializable("mMeetclinicResult", item.meetClinicResult)
                                .withInt("isModify", 1).navigation();
                    }
                }
                , new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the waiting dialog is dismissed and nothing else happens, so
                        // the user gets no message.
                        WaitingDialog.dismiss();
                    }
                });

    }
}
