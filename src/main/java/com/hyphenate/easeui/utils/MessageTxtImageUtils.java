/*
 * Classifies chat messages for display and builds short notification labels for them. A message is
 * recognized in one of two ways. One is to parse a text body as a URI and match its scheme "text"
 * and its host against the HOST_ constants, which the host checks do through getUri. The other is
 * to read the "msgType" and "busType" values of the message's ext map. Helpers then pull the
 * "json" and "content" query parameters from a matched URI. getNotifyTextForThird maps a numeric
 * msgType plus the raw body to a label, and isSpecialMessage combines the URI test with a fixed
 * set of msgType codes.
 */
package com.hyphenate.easeui.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;

import java.net.URI;

/**
 * 消息文本图片工具类
 *
 */

public class MessageTxtImageUtils {
    /**
     * 检索图片链接格式
     */
    public static final String IMG_PREFIX = "img:";
    /**
     * 检索uri跳转连接格式
     */
    public static final String DETAIL_PREFIX = "text://";
    /**
     * Compared with the parsed scheme in isUriMessage, getUri, isInquire, consultation and
     * getNotifyTextForThird.
     */
    public static final String SCHEME = "text";
    /**
     * 读取图片标签
     *
     * @param body
     * @return
     */
    public static String getFullImageUrl(EMTextMessageBody body) {
        // Splits on IMG_PREFIX and keeps the last piece, so "img:a/b.jpg" gives ["", "a/b.jpg"]
        // and the result is Config.pushHost + "a/b.jpg"; text without the prefix is not split and
        // is appended whole.
        if (!TextUtils.isEmpty(body.getMessage())) {
            String[] split = body.getMessage().split(IMG_PREFIX);
            // A body of exactly "img:" splits into an empty array because Java drops trailing
            // empty strings, so this check sends it to the bare pushHost return below.
            if (split != null && split.length >= 1) {
                return Config.pushHost + split[split.length - 1];
            }
        }
        // Null or empty text also yields just the host, so the result is never null.
        return Config.pushHost;
    }

    public static boolean isBusSync(EMMessage message) {
        // Matches only when the ext value is the String "34"; equals against a non-String value
        // such as Integer 34 is false, unlike isFollowupServicePackage, which compares through
        // String.valueOf.
        return message.ext() != null && "34".equals(message.ext().get("msgType"));
    }


    /**
     * 咨询
     *
     * @param message
     * @return
     */
    public static boolean isDetailMessage(EMMessage message) {
        // getUri has already required the "text" scheme for the inquire host, so only the host is
        // compared here.
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_INQUIRE);
    }

    /**
     * 推荐服务包
     *
     * @param message
     * @return
     */
    public static boolean isServicePackage(EMMessage message) {
        LogUtils.e("busType=" + message.ext().get("busType"));
        // Needs msgType "19" plus a busType of "2", "3" or "7"; busType "6" with the same msgType
        // is matched by isFollowupServicePackage instead.
        return message.ext() != null && "19".equals(message.ext().get("msgType")) && isSubServicePackage(message);
    }

    //非复诊配送服务包
    public static boolean isSubServicePackage(EMMessage message) {
        // Reads ext() without a null check, so callers must first confirm ext() is non-null, as
        // isServicePackage does before calling it.
        return "2".equals(message.ext().get("busType"))|| "3".equals(message.ext().get("busType"))|| "7".equals(message.ext().get("busType"));
    }


    /**
     * 网络门诊详情
     *
     * @param message
     * @return
     */
    public static boolean isNetClinicDetail(EMMessage message) {
        message.ext();
        // Both keys must match: msgType "21" with any busType other than "24" is rejected.
        return message.ext() != null && "21".equals(message.ext().get("msgType")) && "24".equals(message.ext().get("busType"));
    }


    /**
     * 预检表单
     *
     * @param message
     * @return
     */
    public static boolean isPreviewtable(EMMessage message) {
        message.ext();
        // msgType "22" is the form and "23" its result; getNotifyTextForThird gives both the same
        // label.
        return message.ext() != null && "22".equals(message.ext().get("msgType"));
    }

    /**
     * 预检表单结果
     *
     * @param message
     * @return
     */
    public static boolean isPreviewtableResult(EMMessage message) {
        return message.ext() != null && "23".equals(message.ext().get("msgType"));
    }

    public static boolean isRecallMessage(EMMessage message) {
        // Recognizes three recall codes: "102", "103" and "104".
        return message.ext() != null && ("102".equals(message.ext().get("msgType")) || "103".equals(message.ext().get("msgType"))) || "104".equals(message.ext().get("msgType"));
    }

    /**
     * 智能门诊患者点击消息
     *
     * @param message
     * @return
     */
    public static boolean isInquireArticle(EMMessage message) {
        // msgType "25" is also one of the codes isSpecialMessage treats as special.
        return message.ext() != null && "25".equals(message.ext().get("msgType"));
    }


    /**
     * 会诊
     *
     * @param message
     * @return
     */
    public static boolean isConsultatonDetailMessage(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_CONSULTATION);
    }


    /**
     * 患者资料已完善
     *
     * @param message
     * @return
     */
    public static boolean isPerfectpatientdata(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_PERFECTPATIENTDATA);
    }

    /**
     * 医生名片
     *
     * @param message
     * @return
     */
    public static boolean isDocorCard(EMMessage message) {
        Uri uri = getUri(message);
        // Same test as isDoctorCard; the share host is accepted by getUri whatever the scheme.
        return uri != null && uri.getHost().equals(HOST_SHARE);
    }

    /**
     * 报告发送成功
     *
     * @param message
     * @return
     */
    public static boolean isReportSuccess(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_REPORTSUCCESS);
    }


    /**
     * 心意
     */
    public static boolean isMindGift(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_MINDGIFT);
    }

    /**
     * 检查单
     *
     * @param message
     * @return
     */
    public static boolean isExamination(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_EXAMINATION);
    }


    /**
     * 心愿卡
     */
    public static boolean isWishCards(EMMessage message) {
        Uri uri = getUri(message);
        // The host is compared with String.equals, so "wishCard" must match in case exactly.
        return uri != null && uri.getHost().equals(HOST_WISHCARD);
    }
    /**
     * 复诊表单
     *
     * @param message
     * @return
     */

    public static boolean isFollowupForm(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_FOLLOWUPMEUN);
    }

    /**
     * 患教文章
     *
     * @param message
     * @return
     */
    public static boolean isArticle(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_ARTICLE);
    }

    /**
     * 健康评估表
     *
     * @param message
     * @return
     */
    public static boolean isAssess(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_ASSESS);
    }

    /**
     * 随访单-调查问卷-量表-表单
     *
     * @param message
     * @return
     */
    public static boolean isQuestionaire(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_QUESTIONAIRE);
    }
    //  处方单，或 msgType 为 10 的消息
    public static boolean isRecipe(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_RECIPE) || (message.ext() != null && "10".equals(message.ext().get("msgType")));
    }

    /**
     * 提示
     */
    public static boolean isTips(EMMessage message) {

        Uri uri = getUri(message);

        // getTipsString reads the "content" parameter from a URI matched here.
        return uri != null && uri.getHost().equals(HOST_TIPS);
    }

    /**
     * 药品
     */
    public static boolean isMedicine(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_MEDICINE);
    }
    /**
     * 医生名片
     */
    public static boolean isDoctorCard(EMMessage message){
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_SHARE);
    }

    public static boolean isUriMessage(EMMessage message) {
        // Unlike getUri, any host is accepted as long as the scheme is "text", so this test is
        // broader than the host checks.
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            if (!TextUtils.isEmpty(text)) {
                try {
                    Uri uri = Uri.parse(text);
                    // Plain text such as "hello" parses with a null scheme, so getScheme().equals
                    // throws a NullPointerException, which the catch turns into false; "img:x" has
                    // scheme "img" and also gives false.
                    if (uri != null && uri.getScheme().equals(SCHEME)) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
    public static boolean isInquireTips(EMMessage message){
        return message.ext() != null && "101".equals(message.ext().get("msgType"));
    }

    //其他随访
    public static boolean isOtherFollowup(EMMessage message) {
        // msgType "90" messages are split by body: with a recognized URI they count here,
        // otherwise in isOtherFinishFollowup, so one message never matches both.
        return message.ext() != null && "90".equals(message.ext().get("msgType")) && getUri(message) != null;
    }

    //其他随访完成,纯文本
    public static boolean isOtherFinishFollowup(EMMessage message) {
        return message.ext() != null && "90".equals(message.ext().get("msgType")) && getUri(message) == null;
    }

    //会诊意见回复
    public static boolean isConsultAdviceReply(EMMessage message){
        // Either test is enough. The second searches the map's whole toString text, so
        // "meetingOpinion" matches whether it appears as a key or inside a value.
        if(message.ext() !=null && message.ext().containsKey("reportImgs")){
            return true;
        }
        return message.ext() !=null && message.ext().toString().contains("meetingOpinion");

    }
    /***
     * 图文消息卡片
     */
    public static boolean isPASC(EMMessage message){
        return message.ext() != null && "14".equals(message.ext().get("msgType"));
    }
//    直播课程
    public static boolean isLightLiveRow(EMMessage message){
        // Two codes, "15" and "16", count here, but getNotifyTextForThird has a label only for 15.
        return message.ext() != null && ("15".equals(message.ext().get("msgType")) || "16".equals(message.ext().get("msgType")));

    }
    /***
     * 发送短视频消息卡片
     */
    public static boolean isSendVideo(EMMessage message){
        return message.ext() != null && "26".equals(message.ext().get("msgType"));
    }

//  完善个人信息成功
    public static boolean isPerfectInfoTips(EMMessage message){
      return message.ext() != null && "17".equals(message.ext().get("msgType"));

    }
    //  自动回复语设置成功
      public static boolean isAutoResponseSettings(EMMessage message){
        try {
            // A non-text body throws ClassCastException before the msgType test runs, so it
            // returns false even with msgType "60"; a text body matches on either the phrase or
            // the code.
            return ((EMTextMessageBody)message.getBody()).getMessage().contains("自动回复语") || (message.ext() != null && "60".equals(message.ext().get("msgType")));

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * //门诊随访单
     * @param message
     * @return
     */

    public static boolean isSbysFollow(EMMessage message){
        return   message.ext() != null && "61".equals(message.ext().get("msgType"));
    }
    /**
     * //门诊复诊单
     * @param message
     * @return
     */

    public static boolean isSbysVisit(EMMessage message){
        return   message.ext() != null && "30".equals(message.ext().get("msgType"));
    }

    /**
     * //随访服务包
     * @param message
     * @return
     */
    public static boolean isFollowupServicePackage(EMMessage message) {
        // String.valueOf lets a non-String value such as Integer 19 match, and a missing key
        // becomes "null", which matches nothing.
        return   message.ext() != null && ("19".equals(String.valueOf(message.ext().get("msgType")))
                && "6".equals(String.valueOf(message.ext().get("busType"))));
    }

    public static Uri getUri(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            LogUtils.e("message+++++" + text);
            if (!TextUtils.isEmpty(text)) {
                try {
                    // Any exception from parsing, or from a null scheme or host as with plain
                    // text, ends in null through the catch below.
                    Uri uri = Uri.parse(text);
                    // 前五类需校验scheme，其余类型只比较host
                    if ((uri != null && uri.getScheme().equals(SCHEME) && (uri.getHost().equals(HOST_EXAMINATION) ||uri.getHost().equals(HOST_CONSULTATION) ||uri.getHost().equals(HOST_INQUIRE)||uri.getHost().equals(HOST_TIPS)||uri.getHost().equals(HOST_RECIPE))) || uri.getHost().equals(HOST_MEDICINE)||uri.getHost().equals(HOST_FOLLOWUPMEUN)||uri.getHost().equals(HOST_ARTICLE) || uri.getHost().equals(HOST_ASSESS) || uri.getHost().equals(HOST_SHARE) || uri.getHost().equals(HOST_MINDGIFT) || uri.getHost().equals(HOST_WISHCARD) || uri.getHost().equals(HOST_REPORTSUCCESS) || uri.getHost().equals(HOST_PERFECTPATIENTDATA)||uri.getHost().equals(HOST_QUESTIONAIRE)||uri.getHost().equals(HOST_SERVICEPACK)) {
                        return uri;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
    public static String getJsonParam(Uri uri){
        // Returns the decoded "json" query value, or null when it is absent; uri must not be null.
        return uri.getQueryParameter("json");
    }
    /**
     * Host names matched by getUri and the host checks; String.equals makes every match
     * case-sensitive.
     */
    public static final String HOST_EXAMINATION = "examination";
    public static final String HOST_WISHCARD = "wishCard";
    public static final String HOST_CONSULTATION = "consultation";
    public static final String HOST_INQUIRE = "inquire";
    public static final String HOST_QUESTIONAIRE = "questionaire";
    public static final String HOST_RECIPE = "recipe";
    public static final String HOST_MEDICINE = "drug";
    public static final String HOST_SHARE = "share";
    public static final String HOST_MINDGIFT = "mindgift";
    public static final String HOST_REPORTSUCCESS = "reportSuccess";
    public static final String HOST_PERFECTPATIENTDATA = "perfectPatientData";
    public static final String HOST_FOLLOWUPMEUN = "followupmeun";
    public static final String HOST_ARTICLE = "article";
    public static final String HOST_SERVICEPACK="servicepack";
    public static final String HOST_ASSESS = "assess";
    public static final String HOST_TIPS = "tips";
    public static String getTipsString(Uri uri) {
        // Returns null when the URI has no "content" parameter.
        return uri.getQueryParameter("content");
    }

    public static boolean isInquire(URI uri) {
        // Takes java.net.URI, not android.net.Uri, and catches nothing, so the URI must have both
        // a scheme and a host or a NullPointerException reaches the caller.
        return uri.getScheme().equals(SCHEME) && uri.getHost().equals(HOST_INQUIRE);
    }

    public static boolean consultation(URI uri) {
        return uri.getScheme().equals(SCHEME) && uri.getHost().equals(HOST_CONSULTATION);
    }

    public static boolean isImage(EMTextMessageBody body) {
        String message = body.getMessage();
        // A substring test anywhere in the text, so "img:" need not come first; getFullImageUrl
        // then takes the part after its last occurrence.
        return !TextUtils.isEmpty(message) && message.contains(IMG_PREFIX);
    }

    public static boolean isDoctor(EMTextMessageBody body) {
        String message = body.getMessage();
        // Unlike isDoctorCard, this looks for "share" anywhere in the text, not as a URI host.
        return !TextUtils.isEmpty(message) && message.contains(HOST_SHARE);
    }

    public static String getImagePath(EMMessage message) {
        // Returns "" rather than null when the "localUrl" attribute is missing.
        return message.getStringAttribute("localUrl", "");
    }
    /**
     * 会诊的上传文件的
     */
    public static boolean isConsultUploadFile(EMMessage message){
        // Substring search over the ext map's text, as in isConsultAdviceReply.
        return  message.ext() != null && message.ext().toString().contains("meetingFile");

    }

    /**
     * Index 1 is the image placeholder used by getNotifyTextForThird.
     */
    public final static String msgs[] = {"发来一条消息", "[图片]", "[语音]", "[位置]", "[视频]", "[文件]", "%1个联系人发来%2条消息"};

    /**
     * msgType is checked first: codes 0, 91, 92, 93 and 25 map straight to labels. Any other code
     * first tests for IMG_PREFIX, so an image body wins over its code. It then falls back to
     * per-code labels and finally to the raw text.
     */
    public static String getNotifyTextForThird(String message, int msgType) {
        String text = "";
        try {
            // A null message makes Uri.parse throw, and the outer catch turns that into "".
            Uri uri = Uri.parse(message);
            if (msgType == 0) {
                text = text + "[咨询]";
            } else if (msgType == 91) {
                String json = getJsonParam(uri);
                try {
                    // The label appended does not depend on the parsed title; a parse failure is
                    // only printed.
                    JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText();
                    text = text + "[随访表单]";
                } catch (Exception e) {
                    text = text + "[随访表单]";
                    e.printStackTrace();
                }

            } else if (msgType == 93) {
                String json = getJsonParam(uri);
                try {
                    JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText();
                    text = text + "[患教文章]";
                } catch (Exception e) {
                    text = text + "[患教文章]";
                    e.printStackTrace();
                }

            }else if (msgType == 25) {
                text = text + "[患教文章]";
            }else if (msgType == 92) {
                String json = getJsonParam(uri);
                try {
                    // 评估表单
                    JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText();
                    text = text + "[健康评估表单]";
                } catch (Exception e) {
                    text = text + "[健康评估表单]";
                    e.printStackTrace();
                }

            }
            else {
                // Example: msgType 10 with "img:..." in the text gives "[图片]", not "[处方单]".
                if (message.contains(IMG_PREFIX)) {
                    text = text + msgs[1];
                } else {

                    if (msgType == 20) {
                        text = "您收到一个心意~";
                    } else if (msgType == 17) {
                        text = "患者信息已完善";
                    } else if (msgType == 22 || msgType == 23) {
                        text = "[预检表单]";
                    } else if (msgType == 15) {
                        text = "推荐了课程";
                    } else if (msgType == 19) {
                        // This appends to the empty text, so the label starts with a space.
                        text = text + " 推荐了服务包";
                    } else if (msgType == 100) {
                        // 推荐专家
                        String json = getJsonParam(uri);
                        // If doctor comes back null, getName throws; the catch below resets text
                        // to "", so no label is shown.
                        Doctor doctor = JsonParse.getInstance().getObjectFromJson(json,Doctor.class);
                        try {
                            text = text + ("推荐了" + doctor.getName() + "医生");
                        } catch (Exception e) {
                            e.printStackTrace();
                            text = "";
                        }

                    } else if (msgType == 10) {
                        text = text + "[处方单]";
                    } else if (msgType == 9) {
                        text = text + "[药品信息]";
                    } else if (msgType == 90) {
                        text = text + "[表单单]";
                    } else {
                        // For any remaining code, a body with the "text" scheme becomes "[消息]" and
                        // plain text is returned as is; msgType 5 with "hello" returns "hello".
                        if (Uri.parse(message) != null && SCHEME.equals(Uri.parse(message).getScheme())) {
                            text = text + "[消息]";
                        } else {
                            text = text + message;
                        }
                    }
                }

            }
            return text;
        }catch (Exception e){
            e.printStackTrace();
            // Any failure above, such as calling getQueryParameter on an opaque URI like "img:x",
            // yields "".
            return "";

        }
    }
    /**
     * 判断特定的消息
     * @param message
     * @return
     */
    public static boolean isSpecialMessage(EMMessage message) {
        // A "text"-scheme body is special whatever its ext; otherwise only the String msgType
        // values "19", "22", "24", "25", "26" and "34" count.
        if (isUriMessage(message)) {
            return true;
        } else if(message.ext() !=null && message.ext().containsKey("msgType")){
            if ("19".equals(message.ext().get("msgType"))) {
                return true;
            }else if ("22".equals(message.ext().get("msgType"))) {
                return true;
            }else if ("24".equals(message.ext().get("msgType"))) {
                return true;
            }else if ("25".equals(message.ext().get("msgType"))) {
                return true;
            }else if ("26".equals(message.ext().get("msgType"))) {
                return true;
            }else if ("34".equals(message.ext().get("msgType"))) {
                return true;
            }else
                return false;
        }
        return false;

    }
}
