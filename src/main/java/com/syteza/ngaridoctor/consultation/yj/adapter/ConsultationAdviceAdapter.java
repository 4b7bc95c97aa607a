/*
 * Binds each consultation-advice row of a list: the authoring doctor's details, the advice or
 * cause text and its time, a photo grid, a like icon, an edit link on the signed-in doctor's own
 * editable advice, and a superseded-report section that can expand and collapse. Each item is cast
 * to FindReportByListResponse.Param1, and the context is cast to ConsultationAdviceActivity to
 * read its patient and isApply flag. Liking submits a PatientFeedback through FeedbackSubmitter,
 * whose results go to the shared successListener and failCallback fields. The edit link fetches
 * the meet clinic detail and then routes to the reply screen with both objects.
 */
package com.syteza.ngaridoctor.consultation.yj.adapter;

import com.alibaba.android.arouter.launcher.ARouter;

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
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.popup.MorePopItemListener;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FeedbackSubmitter;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.ConsultationPhotoPageActivity;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter;
import com.syteza.ngaridoctor.consultation.yj.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.PatientFeedback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is not used to type rows: bindDataToView casts every item to
 * FindReportByListResponse.Param1, so any other item type throws ClassCastException.
 */
public class ConsultationAdviceAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Used for dialogs, Glide, resources and toasts, and cast to Activity,
     * ConsultationAdviceActivity and SysFragmentActivity in different handlers, so it must be an
     * instance of all three.
     */
    private Context context;
    private Resources resources;
    /**
     * Built once here and shared by the popup of every row; the index of each item is the position
     * that onItemSelected switches on.
     */
    private List<MorePopWindow.MenuItem> menuItems;

    /**
     * Adds exactly two menu items, and their order fixes the positions: index 0 is the appointment
     * entry and index 1 is the transfer entry, matching cases 0 and 1 in bindDataToView.
     */
    public ConsultationAdviceAdapter(Context context, List<T> datas, int layoutId) {
        super(datas, layoutId);
        this.context = context;
        this.resources = AppBootstrap.getResources2();
        menuItems = new ArrayList<>();
        MorePopWindow.MenuItem menuItem0 = new MorePopWindow.MenuItem();
        menuItem0.icon = this.context.getResources().getDrawable(AppResources.drawable.ngr_consult_yuyuebai);
        menuItem0.text = this.context.getText(AppResources.string.ngr_consult_consultation_yuyuemenzhen).toString();
        menuItems.add(menuItem0);
        MorePopWindow.MenuItem menuItem1 = new MorePopWindow.MenuItem();
        menuItem1.icon = this.context.getResources().getDrawable(AppResources.drawable.ngr_consult_zhuangzhenbai);
        menuItem1.text = this.context.getText(AppResources.string.ngr_consult_consultation_shenqingzhuangzhen).toString();
        menuItems.add(menuItem1);
    }

    /**
     * Rebuilds every view of the row on each bind, resetting visibility and listeners in each
     * branch because the holder may carry state from an earlier row. Returns null rather than a
     * list of ids.
     */
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T t) {
        ImageView ivPhoto = (ImageView) holder.getView(AppResources.id.photo);
        RelativeLayout rlDoctor = (RelativeLayout) holder.getView(AppResources.id.doctor_layout);
        TextView tvName = (TextView) holder.getView(AppResources.id.name);
        TextView tvTitle = (TextView) holder.getView(AppResources.id.title);
        TextView tvDep = (TextView) holder.getView(AppResources.id.dep);
        TextView tvTime = (TextView) holder.getView(AppResources.id.time);
        final TextView tvAdvice = (TextView) holder.getView(AppResources.id.advice);
        TextView tvHospital = (TextView) holder.getView(AppResources.id.hospital);
        final TextView tvDianzan = (TextView) holder.getView(AppResources.id.dianzan);
        final ImageView ivStatus = (ImageView) holder.getView(AppResources.id.status);
        final ImageView operationSpinner = (ImageView) holder.getView(AppResources.id.operation_spinner);
        GridView gvPhotos = (GridView) holder.getView(AppResources.id.gv_photos);
        TextView tvModify = (TextView) holder.getView(AppResources.id.tv_modify_consultation_advice);
        // Casts without a check; the row's doctor, meetClinicResult and unEffecReport fields are
        // all read from this object.
        final FindReportByListResponse.Param1 data = (FindReportByListResponse.Param1) t;

        // A null or empty image list is passed on as "", which makes setupPhotos hide the grid.
        if (!StringUtils.isEmpty(data.meetClinicResult.reportImgs)) {
            setupPhotos(gvPhotos, data.meetClinicResult.reportImgs);
        } else {
            setupPhotos(gvPhotos, "");
        }

        // Opens the author's doctor page; this is the reason the context must be an Activity.
        rlDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorUiHelper.startDoctorInfoDefault((Activity) context, data.doctor.getDoctorId());
            }
        });
        tvName.setText(data.doctor.getName());
        tvDep.setText(data.doctor.organProfessionText);
        tvHospital.setText(data.doctor.getOrganText());
        tvTitle.setText(data.doctor.getProTitleText());
        String showTime = data.meetClinicResult.getShowTime();
        if (!StringUtils.isEmpty(showTime)) {
            // 16 is the length of the "yyyy-MM-dd HH:mm" pattern. Shorter values are shown as
            // received, and an empty value leaves the previous text in place.
            if (showTime.length() >= 16) {
                tvTime.setText(DateUtils.format(data.meetClinicResult.getShowTime(), "yyyy-MM-dd HH:mm"));
            } else {
                tvTime.setText(data.meetClinicResult.getShowTime());
            }
        }

        // Rows with status 8, 17 or 18 show the cause text; every other status shows the meet
        // report.
        if (data.meetClinicResult.getExeStatus() == 8 || data.meetClinicResult.getExeStatus() == 17 || data.meetClinicResult.getExeStatus() == 18) {
            tvAdvice.setText(data.meetClinicResult.getCause());
        } else {
            tvAdvice.setText(data.meetClinicResult.getMeetReport());
        }
        // Visibility depends on both fields together, not on the one shown above, so a row is
        // hidden only when cause and report are both empty.
        if (StringUtils.isEmpty(data.meetClinicResult.getCause()) && StringUtils.isEmpty(data.meetClinicResult.getMeetReport())) {
            tvAdvice.setVisibility(View.GONE);
        } else {
            tvAdvice.setVisibility(View.VISIBLE);
        }
        // Every status branch below hides this view, but its text is still the number that the
        // like handler reads and increments.
        tvDianzan.setText(String.valueOf(data.meetClinicResult.getFeedBackNum()));

        // Compares the Integer ids by int value, so equal ids in distinct Integer objects still
        // match the signed-in doctor.
        if (data.doctor.getDoctorId().intValue() == AppSession.doctor.doctorId.intValue()) {
            // On own advice the like icon is always hidden; canModify then decides only whether
            // the edit link is shown.
            if (data.canModify) {
                ivStatus.setVisibility(View.GONE);
                tvModify.setVisibility(View.VISIBLE);
                tvModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReply(data);
                    }
                });
            } else {
                ivStatus.setVisibility(View.GONE);
                tvModify.setVisibility(View.GONE);
            }

        } else {
            // Other doctors' advice shows the status icon here, though the status branch further
            // down hides it again for statuses other than 2, 8, 17 and 18.
            ivStatus.setVisibility(View.VISIBLE);
            tvModify.setVisibility(View.GONE);
        }

        // Reads the host activity's flag on every bind; when it is false the spinner is hidden and
        // no popup is built.
        if (((ConsultationAdviceActivity) context).isApply) {
            operationSpinner.setVisibility(View.VISIBLE);
            // A new popup is built for each bind and captured by the spinner's click listener, so
            // each row's menu acts on that row's doctor.
            final MorePopWindow morePopWindow = new MorePopWindow(context);
            morePopWindow.setItems(menuItems, 0);
            morePopWindow.setOnItemSelectedListener(new MorePopItemListener.ItemSelectedListener() {
                @Override
                public void onItemSelected(final int position) {

                    // Positions match the order of menuItems set in the constructor.
                    switch (position) {
                        case 0:
                            // In that case a non-cancelable dialog with a single OK button is
                            // shown and the break skips the routing.
                            if (data.doctor.getHaveAppoint() == 0) {//无门诊时段
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                                builder.setMessage(AppResources.string.ngr_consult_consultation_wukeyuyuehao);
                                builder.setCancelable(false)
                                        .setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create().show();
                                break;
                            }
                            // Passes the host activity's patient and this row's doctor, with the
                            // integer 2 under KEY_DATA_INTEGER.
                            ARouter.getInstance().build("/select/appointsource")
                                    .withSerializable("patient", ((ConsultationAdviceActivity) context).patient)
                                    .withSerializable("KEY_DATA_SERIALIZABLE", data.doctor)
                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(2)).navigation(context);
                            break;
                        case 1:
                            // Sends this activity's class name as clearTopClassName along with the
                            // patient and the row's doctor.
                            ARouter.getInstance().build("/transfer/choosetransferdate")
                                    .withSerializable("patient", ((ConsultationAdviceActivity) context).patient)
                                    .withSerializable("doctor", data.doctor)
                                    .withString("clearTopClassName", ConsultationAdviceActivity.class.getName())
                                    .navigation(context);
                            break;
                    }
                }
            });

            operationSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The width is read from the application context's dimension at each click,
                    // before the popup is shown below the spinner.
                    morePopWindow.setWidth(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(AppResources.dimen.space_320));
                    morePopWindow.showAsDropDown(operationSpinner);
                }
            });
        } else {
            operationSpinner.setVisibility(View.GONE);
        }

        // The like action is wired only for status 2 when no feedback exists yet. Once feedback
        // exists, the row shows the already-liked icon with no listener. A recycled holder still
        // has the last row's like listener and enabled state.
        ivStatus.setOnClickListener(null);
        ivStatus.setEnabled(true);
        // Only status 2 can be liked; feedBack on the row decides between the active like icon and
        // the already-liked one.
        if (data.meetClinicResult.getExeStatus() == 2) {
            tvDianzan.setVisibility(View.GONE);
            if (!data.meetClinicResult.getFeedBack()) {
                ivStatus.setImageResource(AppResources.drawable.ngr_consult_zanyige);
                ivStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Raises the shown count by one before the request is sent, for example a
                        // count of 3 becomes 4; neither callback below changes the count or icon
                        // back.
                        tvDianzan.setText(String.valueOf(Integer.parseInt(tvDianzan.getText().toString()) + 1));
                        ivStatus.setImageResource(AppResources.drawable.ngr_consult_yizan);
                        // Kept on the row, so that it shows as liked when bound again.
                        data.meetClinicResult.setFeedBack(true);

                        // Builds a single feedback with fixed scores of 100.0 for both tech and
                        // service and fixed text, keyed by the meet clinic id and service type
                        // "2".
                        List<PatientFeedback> patientFeedbacks = new ArrayList<>();
                        PatientFeedback patientFeedback = new PatientFeedback();
                        patientFeedback.setDoctorId(data.doctor.getDoctorId());
                        patientFeedback.setMpiid(((ConsultationAdviceActivity) context).patient.getMpiId());
                        patientFeedback.setTech(100.0);
                        patientFeedback.setEvaText("good");
                        patientFeedback.setService(100.0);
                        patientFeedback.setServiceId(String.valueOf(data.meetClinicResult.getMeetClinicId()));
                        patientFeedback.setServiceType("2");
                        // The feedback's user is the logged-in account, while the doctor id is the
                        // author of this advice.
                        patientFeedback.setUserId(AppSession.getInstance().getLoginInfo().getBody().getId());
                        patientFeedback.setUserType("doctor");
                        patientFeedbacks.add(patientFeedback);
                        // Results go to the shared successListener and failCallback fields, so
                        // every row reports through the same toasts.
                        FeedbackSubmitter feedbackSubmitter = new FeedbackSubmitter((SysFragmentActivity) context, patientFeedbacks);
                        feedbackSubmitter.setSuccessListener(successListener);
                        feedbackSubmitter.setFailCallback(failCallback);
                        feedbackSubmitter.submit();
                        // Blocks further taps until the row is bound again; on rebind the enabled
                        // state is reset, but feedBack is now true so no listener is attached.
                        ivStatus.setEnabled(false);
                    }
                });
            } else {
                ivStatus.setImageResource(AppResources.drawable.ngr_consult_yizan);
            }
        } else if (data.meetClinicResult.getExeStatus() == 8 || data.meetClinicResult.getExeStatus() == 17 || data.meetClinicResult.getExeStatus() == 18) {
            tvDianzan.setVisibility(View.GONE);
            ivStatus.setImageResource(AppResources.drawable.ngr_consult_yijujue);
        } else {
            // For any other status both the count and the status icon are hidden, overriding the
            // visibility set by the ownership check above.
            tvDianzan.setVisibility(View.GONE);
            ivStatus.setVisibility(View.GONE);
        }

        DoctorUiHelper.loadDoctorAvatar(data.doctor, ivPhoto);

        // Views of the superseded-report section, shown only when the row carries an
        // unEffecReport.
        final LinearLayout llInvalidAdvice = (LinearLayout) holder.getView(AppResources.id.ll_invalid_advice);
        final ImageView ivInvalidStatusIndicatior = (ImageView) holder.getView(AppResources.id.invalid_status_indicator);
        final LinearLayout llInvalidStatus = (LinearLayout) holder.getView(AppResources.id.ll_invalid_status);
        final TextView tvInvalidAdvice = (TextView) holder.getView(AppResources.id.invalid_advice);
        TextView tvInvalidTime = (TextView) holder.getView(AppResources.id.invalid_time);
        final TextView tvInvalidStatus = (TextView) holder.getView(AppResources.id.invalid_status);
        final GridView invalidGvPhotos = (GridView) holder.getView(AppResources.id.invalid_gv_photos);
        final TextView invalid_tag = (TextView) holder.getView(AppResources.id.invalid_tag);

        // setFlags replaces all paint flags with the underline flag alone, which clears
        // anti-aliasing, so the next line turns it back on.
        tvInvalidAdvice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvInvalidAdvice.getPaint().setAntiAlias(true);

        // With no superseded report the whole section is hidden and nothing below is bound.
        if (data.unEffecReport == null) {
            llInvalidAdvice.setVisibility(View.GONE);
        } else {
            llInvalidAdvice.setVisibility(View.VISIBLE);
            // Without new report text the toggle is hidden and the tag is pinned to the right edge
            // with a space_20 margin.
            if (StringUtils.isEmpty(data.unEffecReport.newMeetReport)) {
                tvInvalidAdvice.setVisibility(View.GONE);
                llInvalidStatus.setVisibility(View.GONE);

                // Fresh RelativeLayout params are set on each bind; the right-alignment rule only
                // applies while the tag's parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, (int) invalid_tag.getContext().getResources().getDimension(AppResources.dimen.space_20), 0);
                invalid_tag.setLayoutParams(layoutParams);

            } else {
                tvInvalidAdvice.setVisibility(View.VISIBLE);
                tvInvalidAdvice.setText(data.unEffecReport.newMeetReport);
                // after layout, show the expand toggle only if the text is ellipsized
                tvInvalidAdvice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tvInvalidAdvice.getLayout().getEllipsisCount(0) > 0) {
                            llInvalidStatus.setVisibility(View.VISIBLE);
                            // When the text is cut off, the row starts collapsed, so the photos
                            // set up further down are hidden again here.
                            invalidGvPhotos.setVisibility(View.GONE);
                            tvInvalidStatus.setText("展开");
                            ivInvalidStatusIndicatior.setImageResource(AppResources.drawable.ic_expand_small_holo_light);
                        } else {
                            // Text that fits needs no toggle, so the tag is moved to the right
                            // edge just as in the no-text case.
                            llInvalidStatus.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.setMargins(0, 0, (int) invalid_tag.getContext().getResources().getDimension(AppResources.dimen.space_20), 0);
                            invalid_tag.setLayoutParams(layoutParams);
                        }
                    }
                }, 200);

                // Uses the line count to tell the state: one line means collapsed, so a tap
                // expands to multiple lines, switches the label and icon and shows the photos; any
                // other count collapses back to a single line and hides the photos.
                llInvalidStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tvInvalidAdvice.getLineCount() == 1) {
                            tvInvalidAdvice.setSingleLine(false);
                            tvInvalidStatus.setText("收起");
                            ivInvalidStatusIndicatior.setImageResource(AppResources.drawable.ic_collapse_small_holo_light);
                            // Photos are set up again on each expand, so the grid reflects this
                            // row's images even after a collapse hid it.
                            if (!StringUtils.isEmpty(data.unEffecReport.newReportImgs)) {
                                setupPhotos(invalidGvPhotos, data.unEffecReport.newReportImgs);
                            } else {
                                setupPhotos(invalidGvPhotos, "");
                            }
                        } else {
                            tvInvalidAdvice.setSingleLine(true);
                            invalidGvPhotos.setVisibility(View.GONE);
                            tvInvalidStatus.setText("展开");
                            ivInvalidStatusIndicatior.setImageResource(AppResources.drawable.ic_expand_small_holo_light);
                        }
                    }
                });
            }

            // The creation time of the superseded report is always formatted with the full date
            // and minute pattern.
            tvInvalidTime.setText(DateUtils.format(data.unEffecReport.createTime, "yyyy-MM-dd HH:mm"));
            // This runs at once, before the delayed check above, so the grid may appear briefly
            // and then be hidden if the text turns out to be cut off.
            if (!StringUtils.isEmpty(data.unEffecReport.newReportImgs)) {
                setupPhotos(invalidGvPhotos, data.unEffecReport.newReportImgs);
            } else {
                setupPhotos(invalidGvPhotos, "");
            }
        }

        return null;
    }


    /**
     * Fills a grid from a comma-separated list of image paths, each prefixed with Config.pushHost;
     * for example "a.jpg,b.jpg" gives two entries, pushHost plus "a.jpg" and pushHost plus
     * "b.jpg". A new adapter replaces the grid's old one on every call.
     */
    private void setupPhotos(GridView gvPhotos, String reportImages) {

        // Visibility depends only on whether the input is empty; the list below is still built
        // either way.
        if (StringUtils.isEmpty(reportImages)) {
            gvPhotos.setVisibility(View.GONE);
        } else {
            gvPhotos.setVisibility(View.VISIBLE);
        }


        final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos = new ArrayList<>();
        // Splitting "" yields a one-element array, so an empty input still builds one entry
        // holding only the host, while the grid stays hidden.
        String[] imageArray = reportImages.split(",");
        for (String imagePath : imageArray) {
            photos.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(Config.pushHost + imagePath, false));
        }
        // The adapter closes over this call's photos list, so each grid shows only the images of
        // its last call.
        gvPhotos.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                // Items are not exposed through the adapter; getView reads the photos list
                // directly by position.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                PhotoHolder holder;
                // A recycled view is the ImageView itself, whose tag holds its holder, so new
                // views are created only when no view is offered.
                if (convertView == null) {
                    holder = new PhotoHolder();
                    holder.imageView = new ImageView(context);
                    // Each cell is a fixed square of space_135 pixels, with the image stretched to
                    // fill it.
                    holder.imageView.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(AppResources.dimen.space_135), context.getResources().getDimensionPixelSize(AppResources.dimen.space_135)));
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.imageView.setTag(holder);
                } else {
                    holder = (PhotoHolder) convertView.getTag();
                }

                // Loads the full URL built in setupPhotos, showing loading_wave_1 until it
                // arrives.
                Glide.with(context).load(photos.get(position).photoPath).placeholder(AppResources.drawable.loading_wave_1).into(holder.imageView);

                // The listener is set again on every getView so a recycled view opens the pager at
                // its current position, with the whole photos list.
                holder.imageView.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        ConsultationPhotoPageActivity.start(context, photos, position, false);
                    }
                });
                return holder.imageView;
            }


            // Holds the one view of a cell, stored as the view's own tag.
            class PhotoHolder {
                ImageView imageView;

            }

        });
    }


    /**
     * Shows the same generic failure toast for any failure code or message.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            ToastHolder.ToastUtil.show(context, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };

    /**
     * 成功回调
     */
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        // Matches the raw response text rather than parsed fields: a body containing "code":200
        // does nothing, one containing "code":609 is parsed so its own message can be shown, and
        // any other body gets the generic failure toast.
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {

            } else {
                if (responseInfo.result.indexOf("\"code\":609") != -1) {
                    BaseResponseMsg responseMsg = null;
                    try {
                        // If parsing throws, the stack trace is printed, responseMsg stays null
                        // and no toast is shown.
                        responseMsg = Config.jsonMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (responseMsg != null) {
                        ToastHolder.ToastUtil.show(context, responseMsg.getMsg(), Config.shortDelay);
                    }
                } else {
                    ToastHolder.ToastUtil.show(context, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                }
            }
        }
    };

    /**
     * 进入修改会诊意见
     */
    private void openReply(final FindReportByListResponse.Param1 data) {
        // The loading dialog is shown on whichever activity is current and is dismissed in both
        // callbacks below.
        LoadingDialog.show(ActivityNavigator.getCurrentActivity());
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        // The request pairs this row's meet clinic id with the signed-in doctor's id taken from
        // the login info.
        request.clinicId = data.meetClinicResult.getMeetClinicId();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                MeetClinicDetailResponse response = (MeetClinicDetailResponse) serializable;
                // Routes with the detail's meetClinic from the response, the row's own
                // meetClinicResult and isModify set to 1, using navigation without a context.
                ARouter.getInstance().build("/consult/consultationReply")
                        .withSerializable("mMeetclinic", response.meetClinic)
                        .withSerializable("mMeetclinicResult", data.meetClinicResult)
                        .withInt("isModify", 1)
                        .navigation();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure only the dialog is closed; no message is shown and no navigation
                // happens.
                LoadingDialog.dismiss();

            }
        });
    }
}
