/*
 * Holds string constants for messages: the keys used to read and write message extension
 * attributes, the bus type codes stored under busType, action names, and upload state values. Bus
 * types are compared as strings with equals, as NickAvatarProvider does, so values must match
 * exactly. Some codes share a value. BUSTYPE_Consultation and BUSTYPE_DOCTOR are both "1", and
 * BUSTYPE_INQUIRE and BUSTYPE_PATIENT are both "2", so a busType alone cannot tell either pair
 * apart.
 */
package com.hyphenate.easeui.domain;

public class MessageExtKey {
    /**
     * Key for a voice message's length; VoiceRecieverBean has a field of the same name.
     */
    public static final String KEY_VOICE_SECONDS = "voiceSeconds";

    //会话的appId
    public static final String KEY_MSG_ATTR_APPID = "appId";
    //会话业务类型
    public static final String KEY_MSG_ATTR_BUSTYPE = "busType";
    //会话的业务Id
    public static final String KEY_MSG_ATTR_BUSID = "busId";
    //消息扩展参数
    public static final String KEY_MSG_ATTR_CUSTOM = "custom";
    //用户信息参数
    public static final String KEY_MSG_ATTR_OPENID = "openId";
    /**
     * Patient name key, separate from the generic sender name key used for nicknames.
     */
    public static final String KEY_MSG_ATTR_PATIENTNAME = "patientName";
    public static final String KEY_MSG_ATTR_PATIENTAVATAR = "patientAvatar";
    public static final String KEY_MSG_ATTR_GROUPNAME = "groupName";
    public static final String KEY_MSG_ATTR_DOCTORNAME = "doctorName";
    //头像
    public static final String KEY_MSG_ATTR_AVATAR = "avatar";
    //昵称
    public static final String KEY_MSG_ATTR_NAME = "name";
    //性别
    public static final String KEY_MSG_ATTR_GENDER = "gender";
    /**
     * NickAvatarProvider copies this value into EaseUser.setPatientMpiID; the sender's own id
     * comes from KEY_MSG_ATTR_SENDER_MPIID.
     */
    public static final String KEY_MSG_ATTR_MPIID = "patientMpiID";
    //消息发送人的mpiId
    public static final String KEY_MSG_ATTR_SENDER_MPIID = "senderMpiID";
    //消息发送人的角色,是否为专家 "expert"
    public static final String KEY_MSG_ATTR_SENDER_EXPERT = "expert";
    /**
     * Its value is one of the UPLOAD_STATE constants at the end of this class.
     */
    public static final String KEY_MSG_ATTR_UPLOAD_STATE = "uploadState"; //消息上传状态
    public static final String KEY_MSG_ATTR_UUID = "uuid";//消息的唯一标识

    public static final String KEY_SENDER_NAME ="key_sender_name"; //本地消息标志
    public static final String KRY_MSG_TYPE = "msgType"; //直播间消息类型
    /**
     * NickAvatarProvider reads this key instead of avatar for live bus type messages, and falls
     * back to avatar when it is empty.
     */
    public static final String KRY_LIGHT_LIVE_PHOTO = "photo";  // 发送者头像
    public static final String KRY_LIGHT_LIVE_CREAT_TIME = "createTime"; //直播间发送时间
    public static final String KEY_LIGHT_LIVE_SENDER_ID = "senderId";  //直播间消息发送人id
    public static final String KEY_LIGHT_LIVE_SENDER_NAME = "senderName"; //直播间消息发送人姓名
    public static final String KEY_LIGHT_LIVE_SENDER_ROLE = "senderRole"; //直播间消息角色

    /**
     * Differs from the sender role key used for live messages.
     */
    public static final String KEY_ROLE_TYPE = "roleType"; //角色


    /*************  以下是业务类型  ***************/

    //咨询
    public static final String BUSTYPE_Consultation = "1";
    //门诊订单ID
    public static final String BUSTYPE_INQUIRE = "2";
    //随访
    public static final String BUSTYPE_FollowUp = "6";
    //一站式咨询
    public static final String BUSTYPE_CONSULTATION_YJ = "25";
    //电子处方单
    public static final String BUSTYPE_EPRESCRIB = "3";
    //医生群咨询
    public static final String BUSTYPE_EXPERT = "7";
    //患教
    public static final String BUSTYPE_DOCTOR = "1";
    /**
     * Same string as BUSTYPE_INQUIRE, so an equality check against either constant matches the
     * same messages.
     */
    public static final String BUSTYPE_PATIENT = "2";
    //群聊（医生转诊）
    public static final String BUSTYPE_GroupChat = "8";
    //讲座
    public static final String BUSTYPE_Talk = "9";
    //网络门诊
    public static final String BUSTYPE_NETCLINIC = "24";
    //直播
    public static final String BUSTYPE_LIVE = "27";
    //服务包
    public static final String BUSTYPE_SERVICEPACK = "41";

    /**
     * 关闭/结束提醒消息的action
     */
    public static final String ACTION_CONSULT_STATE_SYNCHRONIZATION = "Consult_State_Synchronization";


    /**
     * 撤回消息的action
     */
    public static final String ACTION_NGARI_RECALL = "ngari_recall";
    /**
     * 消息撤回时间
     */
    public static final String KEY_MSG_ATTR_RECALLTIME = "recallTime";

    /**
     * 撤回消息发送方所在终端的类型
     */
    public static final String KEY_MSG_ATTR_SENDRECALLCLIENT = "sendRecallClient";

    /**
     * These states are written under KEY_MSG_ATTR_UPLOAD_STATE.
     */
    public static final String UPLOAD_STATE_START = "start";

    public static final String UPLOAD_STATE_UPLOADING = "uploading"; //上传中
    public static final String UPLOAD_STATE_SERVERFAIL = "serverFail"; //服务器拒绝
    public static final String UPLOAD_STATE_SUCC = "uploadSucc";

}
