/*
 * Turns push-message payloads into screen navigation for a signed-in doctor. handleAction and
 * handleNotification both parse a JSON string with "action_type", "activity" and "aty_attr"
 * fields. If no doctor id is in the session they refresh it once, and if it is still empty they
 * open login instead. Open actions (type 1) then go to resolveOpenAction or
 * resolveOpenNotification. These compare "activity" against the page-type constants and decode
 * "aty_attr" into a page-specific bean. They then start an activity, an ARouter route, a module
 * service, or a cloud video call.
 */
package com.syteza.ngaridoctor.xg;

import android.net.Uri;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.moduleservice.VideoChatService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.util.LogUtils;
import com.ngari.fm.doctor.api.config.FmApiConfig;
import com.ngari.fm.doctor.ui.activity.FMWebActivity;
import com.normeno.nemo.NemoConfig;
import com.normeno.nemo.VideoSocketManager;
import com.normeno.nemo.WebSocketConnector;
import com.normeno.nemo.module.EndPoint;
import com.normeno.videochat.VideoChatManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member is static, and routing depends only on the parsed
 * payload plus shared session and login singletons.
 */
public class XgActionHandler {
	/**
	 * 处理推送消息
	 */
	public static void handleAction(Context context, String action) {
		// Null or empty payloads are dropped before any parsing, logging or login check happens.
		if (StringUtils.isEmpty(action))
			return;
		LogUtils.i("XG handleAction: " + action);

		try {
			// Throws JSONException when the string is not a JSON object or lacks "action_type" or
			// "activity"; the catch below then ends the whole call without navigating.
			JSONObject actionJSON = new JSONObject(action);
			int intentType = actionJSON.getInt("action_type");
			String targetActivity = actionJSON.getString("activity");
			// "aty_attr" is optional here and defaults to the empty string, so page types that
			// need no attributes (HOME, SIGN_LIST, TODAYCLINIC_LIST) still work without it.
			String atyAttr = "";
			if (actionJSON.has("aty_attr"))
				atyAttr = actionJSON.getString("aty_attr");

			// 自动登录
			if (StringUtils.isEmpty(AppSession.doctorId)) {
				// The session may have been cleared, for example when the process was restarted by
				// the push; refresh reloads it before deciding the user is logged out.
				AppSession.refresh();
				if (StringUtils.isEmpty(AppSession.doctorId)) {
					// The pending action is not stored, so after logging in the user lands
					// wherever login leads, not on the pushed page.
					LoginManager.getInstance().navigateToLogin();
					return;
				}
			}

			// Example: {"action_type":1,"activity":"HOME"} reaches resolveOpenAction with atyAttr
			// "" and opens HomeActivity; values other than 1, 2 and 3 match no branch and nothing
			// happens.
			if (intentType == 1) {
				resolveOpenAction(context, targetActivity, atyAttr);
			} else if (intentType == 2) {
				handleLegacyAction(context, targetActivity, atyAttr);
			} else if (intentType == 3) {
				handleRemoteAction(context, targetActivity, atyAttr);
			}
		} catch (JSONException e) {
			// Parse failures are only printed, never reported to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 处理通知打开内容
	 */
	public static void handleNotification(Context context, String action) {
		// Same parse and auto-login sequence as handleAction, but for the tap on a shown
		// notification.
		if(StringUtils.isEmpty(action))
			return;
		LogUtils.i("XG handleAction: " + action);

		try {
			JSONObject actionJSON = new JSONObject(action);
			int intentType = actionJSON.getInt("action_type");
			String targetActivity = actionJSON.getString("activity");
			// Unlike handleAction, "aty_attr" is required here: a payload without it throws and is
			// dropped in the catch.
			String atyAttr = actionJSON.getString("aty_attr");

			if (StringUtils.isEmpty(AppSession.doctorId)) {
				AppSession.refresh();
				if (StringUtils.isEmpty(AppSession.doctorId)) {
					LoginManager.getInstance().navigateToLogin();
					return;
				}
			}

			// Only open actions are handled; any other action_type is parsed, passes the login
			// check, and is then ignored.
			if (intentType == 1) {
				resolveOpenNotification(context, targetActivity, atyAttr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *             跳转页面类型
	 */
	// 首页
	private static final String HOME = "HOME";// 跳转到首页
	// 转诊
	private static final String TRANSFER_DETAIL = "TRANSFER_DETAIL";//跳转到转诊详情页
	// 预约挂号
	private static final String APPOINTINHSOP_DETAIL = "APPOINTINHSOP_DETAIL";//跳转到预约挂号详情页
	// 转诊审核
	private static final String REVIEWTRANSFER_DETAIL = "REVIEWTRANSFER_DETAIL";//转诊审核
	// 微信预约
	private static final String APPOINT_DETAIL = "APPOINT_DETAIL";//微信预约
	// 图文咨询
	private static final String CONSULT_RECIPE_DETAIL = "CONSULT_RECIPE_DETAIL";//图文咨询
	// web连接跳转到app (好医生教育)
	private static final String TEACH_DETAIL = "TEACH_DETAIL";//跳转到h5页面
	// 会诊详情
	private static final String MEETCLINIC_DETAIL = "MEETCLINIC_DETAIL";//会诊详情
	// 会诊设置
	private static final String CONSULTSET_DETAIL = "CONSULTSET_DETAIL";//会诊设置
	// 签约列表
	private static final String SIGN_LIST = "SIGN_LIST";//签约列表
	/**
	 * Each page-type constant must equal the "activity" field exactly, since matching uses
	 * case-sensitive String.equals.
	 */
	private static final String PATIENT_EVALUATION_DETAIL = "PATIENT_EVALUATION_DETAIL";//患者评价详情
	// 复诊管理
	private static final String TOMORROWCLINIC_LIST = "TOMORROWCLINIC_LIST";//明日复诊
	private static final String TODAYCLINIC_LIST = "TODAYCLINIC_LIST";//今日复诊
	//处方检查
	private static final String RECIPE_CHECK_LIST = "RECIPE_CHECK_LIST";//处方检查
	// 咨询详情页面
	private static final String CONSULT_DETAIL = "CONSULT_DETAIL";//咨询详情
	// 开检查单
	private static final String CHECK_DETAIL = "CHECK_DETAIL";//开检查单
	// 跳转到开处方页面
	private static final String RECIPE_DETAIL = "RECIPE_DETAIL";//开处方
	/**
	 * VIDEOCALL goes through the video chat module service, while CLOUDVIDEOCALL registers with
	 * the video socket and places a call directly.
	 */
	private static final String VIDEOCALL = "VIDEOCALL";//视频通话
	private static final String PATIENT_DETAIL = "PATIENT_DETAIL";
	private static final String SERVICEPACK_DETAIL="SERVICEPACK_DETAIL";
	private static final String NEW_PATIENT_DETAIL="NEW_PATIENT_DETAIL";
	private static final String HOME_MIND_DETAIL="HOME_MIND_DETAIL";
	private static final String FOLLOW_DETAIL="FOLLOW_DETAIL";
	private static final String WISH_CARD="WISH_CARD";
	private static final String TODAYMANAGE_LIST="TODAYMANAGE_LIST";
	private static final String INFORMATION_DETAIL = "INFORMATION_DETAIL";
	/**
	 * CLOUDVIDEOCALL is the only page type checked by both resolveOpenAction and
	 * resolveOpenNotification.
	 */
	private static final String CLOUDVIDEOCALL="CLOUDVIDEOCALL";
	private static final String PLANCHANGE_LIST="PLANCHANGE_LIST";//复诊预计划有变更
	private static final String EVAUATION_COMPLAINT_DETAIL="EVAUATION_COMPLAINT_DETAIL";//评价投诉
	private static final String CLINIC_DETAIL="CLINIC_DETAIL";//网上门诊
	private static final String WRITEOFFLIST_DETAIL="WRITEOFFLIST_DETAIL";//核验服务包使用记录

	/**
	 * 根据目标页面类型跳转
	 */
	private static void resolveOpenAction(final Context context, final String targetActivity, final String atyAttr) {
		// An unknown non-empty target falls through every branch below, so it is only logged.
		if (StringUtils.isEmpty(targetActivity))
			return;
        LogUtils.i("XG resolveOpenAction targetActivity: " + targetActivity+" ,atyAttr："+atyAttr);

		// CLEAR_TOP with NEW_TASK is needed because the context may not be an Activity; an
		// existing HomeActivity is reused and the screens above it are closed.
		if (targetActivity.equals(HOME)) {//首页
			Intent intent =new Intent(context,HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (targetActivity.equals(TEACH_DETAIL)) { // web教育页面
			// TeachDetail supplies only the url; the page title is passed as an empty string.
			MessageBean.TeachDetail teach = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TeachDetail.class);
			WebViewActivity.startWithFlags(context,teach.url,"",Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (targetActivity.equals(TRANSFER_DETAIL)) {// 跳转转诊详情页
			MessageBean.TransferDetail transfer = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TransferDetail.class);
			// Example: attributes {"busid":12,"teams":false,"patientRequest":true,"to":"REQUEST"}
			// give transferid 12, requestMpi "requestMpi" and type 1; any other "to" value gives
			// type 2, and patientRequest false gives an empty requestMpi.
			ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid",transfer.busid).withBoolean("teams",transfer.teams)
                    .withString("requestMpi",transfer.patientRequest? "requestMpi":"")
                    .withInt("type",transfer.to.equals("REQUEST")?1:2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
		} else if (targetActivity.equals(APPOINTINHSOP_DETAIL)) {//预约挂号转诊
			MessageBean.HosAppointDetail hospital = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.HosAppointDetail.class);
			// Uses the same extra keys and REQUEST→1/else→2 rule as the transfer detail, only on
			// the hospital-appointment route.
			ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid",hospital.busid).withBoolean("teams",hospital.teams)
                    .withString("requestMpi",hospital.patientRequest? "requestMpi":"")
                    .withInt("type",hospital.to.equals("REQUEST")?1:2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
		} else if (targetActivity.equals(REVIEWTRANSFER_DETAIL)) {//转诊审核详情
			MessageBean.TransferAudit transferFee = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TransferAudit.class);
			// The audit screen always receives type 2, whatever "to" the payload carries.
			ARouter.getInstance().build("/audit/auditdetail").withInt("transferid",transferFee.busid).withBoolean("teams",transferFee.teams)
                    .withString("requestMpi",transferFee.patientRequest? "requestMpi":"")
                    .withInt("type",2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
		} else if (targetActivity.equals(APPOINT_DETAIL)) {//微信预约
			MessageBean.AppointDetail appoint = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.AppointDetail.class);
			// The boolean extra is true only when "to" is exactly "REQUEST".
			ARouter.getInstance().build("/appoint/appointorder").
                    withInt("KEY_DATA_INTEGER",appoint.busid).
                    withBoolean("KEY_DATA_BOOLEN",appoint.to.equals("REQUEST")).
                    withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).
                    navigation(context);
		} else if (targetActivity.equals(CONSULT_RECIPE_DETAIL)) {//图文咨询
			MessageBean.ConsultDetail consult = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultDetail.class);
			// Shares the route with CONSULT_DETAIL but hides the screen's buttons and sets no
			// launch flags.
			ARouter.getInstance().build("/inquire/detail")
                    .withSerializable("ConsultId", Integer.valueOf(consult.busid))
                    .withSerializable("needButtonHide", Boolean.valueOf(true)).navigation(context);
		} else if (targetActivity.equals(CONSULT_DETAIL)) {//咨询详情
			MessageBean.ConsultDetail consult = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultDetail.class);
			// Same route as above with buttons left visible, and launched with CLEAR_TOP and
			// NEW_TASK.
			ARouter.getInstance().build("/inquire/detail")
                    .withSerializable("ConsultId", Integer.valueOf(consult.busid))
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		} else if (targetActivity.equals(MEETCLINIC_DETAIL)) { // 会诊详情
			MessageBean.MeetClinicDetail meetClinic = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.MeetClinicDetail.class);
			// isCharge 1 selects the paid detail route; any other value, including 0, selects the
			// free one.
			if(meetClinic.isCharge==1) { // 收费的跳转到收费详情页
				// A resultid above zero is forwarded as meetclinicResultIdPassed; for example
				// resultid 0 opens the paid detail with only meetclinicId.
				if (meetClinic.resultid > 0) {
					ARouter.getInstance().build("/consult/pay_detail")
                            .withInt("meetclinicId", meetClinic.busid)
                            .withInt("meetclinicResultIdPassed", meetClinic.resultid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
				}else {
					ARouter.getInstance().build("/consult/pay_detail")
                            .withInt("meetclinicId", meetClinic.busid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
				}
			} else { // 免费的跳转到免费详情页
				// Same resultid rule as the paid branch, on the free consultation route.
				if (meetClinic.resultid > 0) {
					ARouter.getInstance().build("/consult/detail")
                            .withInt("meetclinicId",meetClinic.busid)
                            .withInt("meetclinicResultIdPassed",meetClinic.resultid)
                            .withBoolean("passFromEaseUI",false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
				} else {
					ARouter.getInstance().build("/consult/detail")
                            .withInt("meetclinicId",meetClinic.busid)
                            .withBoolean("passFromEaseUI",false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).
                            navigation(context);
				}
			}
		} else if (targetActivity.equals(CONSULTSET_DETAIL)) {// 会诊设置
			MessageBean.ConsultSetDetail clinicSetDetail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultSetDetail.class);
			// The settings screen comes from a module service looked up by interface; if none is
			// registered the push is ignored.
			BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
			if (bussSettingService != null) {
				bussSettingService.startActivity(context, clinicSetDetail.doctorId);
			}
		} else if (targetActivity.equals(SIGN_LIST)) {// 签约列表
            // Needs no attributes; opens the patient sign message list.
            ARouter.getInstance().build("/patient/patientSignMessage").navigation(context);
		} else if (targetActivity.equals(PATIENT_EVALUATION_DETAIL)) { // 优质评论详情  首页跳转到 好评详情
            try {
                // optInt yields 0 when busid is missing. The inner catch keeps malformed
                // attributes from reaching the outer handler, and navigation is called without the
                // push context.
                int busid = new JSONObject(atyAttr).optInt("busid");
				ARouter.getInstance().build("/settings/patientestimatedetail").withInt("feedbackId",busid)
                        .navigation();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (targetActivity.equals(TODAYCLINIC_LIST)) {//今日复诊
            // The same clinic-patient route serves today's list with type 2 and tomorrow's list
            // with type 3.
            ARouter.getInstance().build("/transfer/clinicpatientfortransfer")
                    .withInt("type",2).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);

		} else if (targetActivity.equals(TOMORROWCLINIC_LIST)) { //明日复诊
            // Tomorrow's follow-up list: same route as today's, type 3.
            ARouter.getInstance().build("/transfer/clinicpatientfortransfer").withInt("type",3)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
		} else if (targetActivity.equals(CHECK_DETAIL)) { //检查申请 详情
			MessageBean.CheckDetail check = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CheckDetail.class);
            // Opens the examination request detail by busid, with no launch flags.
            ARouter.getInstance().build("/examine/examedetail")
                    .withInt("checkRequestId", check.busid).navigation(context);
		} else if (targetActivity.equals(RECIPE_DETAIL)) {     // 开处方
			MessageBean.RecipeDetail recipeDetail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.RecipeDetail.class);
			// Opens the prescription detail for the recipe busid.
			ARouter.getInstance().build("/recipe/detail")
                    .withInt("id", recipeDetail.busid)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(context);
		}else if (targetActivity.equals(PATIENT_DETAIL)) {     // 病例详情(跳转到原来的病例详情)
			MessageBean.PatientDetail patientDetail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.PatientDetail.class);
			// The old and new patient-detail types both open patient info by mpiId and doctorId.
			PatientAvatarLoader.startPatientInfoById(context, patientDetail.mpiId, patientDetail.doctorId);
		}else if (targetActivity.equals(NEW_PATIENT_DETAIL)) {     // 病例详情(跳转到新的病例详情)
			MessageBean.PatientDetail patientDetail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.PatientDetail.class);
			// Identical call to PATIENT_DETAIL above.
			PatientAvatarLoader.startPatientInfoById(context, patientDetail.mpiId, patientDetail.doctorId);
		}else if (targetActivity.equals(SERVICEPACK_DETAIL)) {//服务包订单详情
			MessageBean.Order servicePackOrderDetailJs = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.Order.class);
			// orderId is passed as a Serializable extra.
			ARouter.getInstance().build("/servicepack/orderDetail")
                    .withSerializable("orderId",servicePackOrderDetailJs.orderId).navigation(context);
		}else if (targetActivity.equals(INFORMATION_DETAIL)) {
			MessageBean.InfomationDetail infomationDetailJs = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.InfomationDetail.class);
			// The article page receives the url from the attributes unchanged.
			ARouter.getInstance().build("/article/articleDetaile").withString("articleUrl",infomationDetailJs.url)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		}else if (targetActivity.equals(RECIPE_CHECK_LIST)) {//处方检查
            // A null stored password becomes "" so Uri.encode and the concatenation below get a
            // string.
            String password=LoginManager.getInstance().getPassword()==null?"":LoginManager.getInstance().getPassword();
			MessageBean.RecipeCheckDetail recipeCheckDetailJs = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.RecipeCheckDetail.class);
			WebViewActivity.startWithFlags(context,recipeCheckDetailJs.url+"?un="+ LoginManager.getInstance().getMobile()
					+"&psd="+Uri.encode(password)
					+"&accessToken="+ Uri.encode(LoginManager.getInstance().getAccessToken2()),
					context.getString(R.string.home_icon8_2),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        }else if (targetActivity.equals(VIDEOCALL)){//视频通话
            MessageBean.VideoCallDetail videoCallDetailJs = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.VideoCallDetail.class);
            // The service is resolved by route path and cast; when the video module is absent
            // navigation returns null and the call is skipped.
            VideoChatService videoChatService = (VideoChatService) ARouter.getInstance().build("/video/videochatservice").navigation();
            if (videoChatService !=null ){
                videoChatService.startActivity(context, videoCallDetailJs.callName,
                        videoCallDetailJs.videoCallId, videoCallDetailJs.password, videoCallDetailJs.busid);
            }
        }else if (targetActivity.equals(HOME_MIND_DETAIL)) {// 心意详情
			MessageBean.MindDetail mindBindDetail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.MindDetail.class);
			// Opens the mind gift dialog route with type 1, calling navigation without the push
			// context.
			ARouter.getInstance().build("/main/mindgiftdialog")
                    .withInt("busid", mindBindDetail.busid)
                    .withInt("type",1)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
        } else if (targetActivity.equals("CARDIAC_URL")) {//跳转心脏系统
			try {
				JsonParse.getInstance().jsonMapper().readTree(atyAttr).path("url").asText();
				// readTree throws IOException on malformed attributes, and then the FMWebActivity
				// is not started; on success it opens the web URL from FmApiConfig.
				context.startActivity(new Intent(context, FMWebActivity.class).putExtra("url", FmApiConfig.getWebUrl()));
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (targetActivity.equals(FOLLOW_DETAIL)) {//跳转到关注页面
			// Opens the main home route with index 2, which selects the follow page.
			ARouter.getInstance().build("/main/home")
                    .withInt("index", 2)
					.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
					.navigation(context);
        }else if(targetActivity.equals(WISH_CARD)){//祝福卡
			try {
				// The wishCard field holds its own JSON string, so it is read as text first and
				// then decoded into a WishCard.
				String wishcard =JsonParse.getInstance().jsonMapper().readTree(atyAttr).path("wishCard").asText();
				WishCard wishCard=JsonParse.getInstance().getObjectFromJson(wishcard, WishCard.class);
				ARouter.getInstance().build("/settings/patientbless").withSerializable("wishcard",wishCard).navigation(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(targetActivity.equals(TODAYMANAGE_LIST)){//今日待处理
			// settingFlag true is passed as a Serializable Boolean.
			ARouter.getInstance().build("/patient/todaymanagementpatient")
                    .withSerializable("settingFlag",Boolean.valueOf(true)).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
        }else if(CLOUDVIDEOCALL.equals(targetActivity)){//云视频通话
			MessageBean.CloudVideoCallDetail detail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CloudVideoCallDetail.class);
			// The call target is identified by the sender's mobile number taken from the
			// attributes.
			final EndPoint endPoint = new EndPoint();
			endPoint.userId = detail.fromMobile;

			// Registration runs only when no socket client exists, so a live connection is reused.
			if(VideoSocketManager.getInstance().socketClient == null){
				// Example: doctorId 42 sets the Nemo user id to "nemo_42" before registering with
				// the login id and the account id from the login info.
				NemoConfig.userID = "nemo_".concat(String.valueOf(AppSession.doctor.doctorId));
				VideoChatManager.getInstance().register(AppSession.doctor.loginId, String.valueOf(AppSession.getInstance().getLoginInfo().getBody().getId())
						, "doctor");
			}
			//更新视频token之后主动发起呼叫
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// waits for the registration started above (or one under way) to finish
						while (WebSocketConnector.connecting) {
							// Polls every 50 ms with no timeout; this runs on the new thread so
							// the caller's thread is not blocked while connecting.
							Thread.sleep(50);
						}
					} catch (InterruptedException e) {
						// An interrupt ends the wait early, and the code still goes on to the
						// socket check below.
						e.printStackTrace();
					}

					// If registration produced no socket client, the call is not placed and
					// nothing is shown to the user.
					if (VideoSocketManager.getInstance().socketClient != null) {
						VideoChatManager.getInstance().session.call(endPoint);
					}
				}
			}).start();

		}else if (PLANCHANGE_LIST.equals(targetActivity)){//复诊预计划有变更
			// Opens the follow-up plan change list with NEW_TASK only.
			ARouter.getInstance().build("/patient/followupchanged")
					.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		}else if(EVAUATION_COMPLAINT_DETAIL.equals(targetActivity)){//评价投诉详情
			MessageBean.EvaluatioDetail evaluatioDetail=JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.EvaluatioDetail.class);
			// The complaint id is passed as a string extra.
			ARouter.getInstance().build("/settings/complaindetail").withString("id",evaluatioDetail.busid)
					.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		}else if(CLINIC_DETAIL.equals(targetActivity)){//网上门诊
			MessageBean.ConsultDetail consultDetail=JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultDetail.class);
			// Network clinic details reuse the ConsultDetail bean and pass its busid as clinicID.
			ARouter.getInstance().build("/inquire/netclinic/detail").withInt("clinicID",consultDetail.busid)
					.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		}else if(WRITEOFFLIST_DETAIL.equals(targetActivity)){
			MessageBean.WriteOffList writeOffList=JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.WriteOffList.class);
			// The service-pack write-off list id goes to the verification screen as a Serializable
			// extra.
			ARouter.getInstance().build("/servicepack/verity").withSerializable("servicepackAuditId",writeOffList.writeOffListId)
					.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
		}
	}

	/**
	 * Handles notification taps; only CLOUDVIDEOCALL is recognised, and every other target is
	 * logged and ignored.
	 */
	private static void resolveOpenNotification(final Context context, final String targetActivity, final String atyAttr) {
		if (StringUtils.isEmpty(targetActivity))
			return;
		LogUtils.i("XG resolveOpenNotification targetActivity: " + targetActivity + " ,atyAttr：" + atyAttr);

		if (CLOUDVIDEOCALL.equals(targetActivity)) {//云视频通话
			//锁屏
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// The lock-screen call page opens only while the keyguard restricts input; with the
			// device unlocked the tap opens nothing here.
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				MessageBean.CloudVideoCallDetail detail = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CloudVideoCallDetail.class);
				// The extras are caller mobile, doctor name and type 1, each passed as a
				// Serializable extra.
				ARouter.getInstance().build("/videochat/lockscreen")
						.withSerializable("userId", detail.fromMobile)
						.withSerializable("doctorName", detail.doctorName)
						.withSerializable("type", Integer.valueOf(1))
						.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.navigation(context);
			}
		}
	}


	/**
	 * handleAction passes action_type 2 payloads here along with their target and attributes.
	 */
	private static void handleLegacyAction(final Context context, String targetActivity, String atyAttr) {
	}


	/**
	 * handleAction passes action_type 3 payloads here.
	 */
	private static void handleRemoteAction(Context context, String targetActivity, String atyAttr) {

	}


}
