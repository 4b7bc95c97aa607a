/*
 * Holds what one conversation-list entry shows, such as title, text or styled text, avatars,
 * unread count, time, the underlying EMConversation and a ConversationType tag. ConversationType
 * pairs each constant with a numeric code. valueOf(int) turns a code back into its constant, so
 * codes read from elsewhere can be mapped to a type.
 */
package com.hyphenate.easeui.model;

import android.text.Spanned;

import com.hyphenate.chat.EMConversation;

import eh.entity.msg.SessionAndMember;

/**
 * 会话模型
 *
 */
public class Conversation {
    public String title;
    public String content;
    public String avatarUrl;
    public String patientAvatarUrl;
    public String patientName;
    public String gender;
    public String groupId;

    /**
     * Category of this entry; valueOf(int) yields null for an unknown code, so this can be null
     * when it is filled from that method.
     */
    public ConversationType type;
    public int unReadmsgCount;
    public long msgTime;
    public int defaultDrawable;
    public EMConversation emConversation;
    public int expert;
    public boolean isGroupchat;
    public Spanned contentSpan;
    public SessionAndMember sessionAndMember;
    public boolean isTalk    ;

    /**
     * 会话消息类型
     */
    public enum ConversationType {
        /**
         * 系统消息
         */
        SYS(0),
        /**
         * 转诊
         */
        TRANSFER(1),
        /**
         * 会诊
         */
        CONSULTATION(2),
        /**
         * 咨询（普通会话）
         */
        INQUIRE(3),
        /**
         * 预约
         */
        APPOINT(4),
        /**
         * 信息
         */
        INFORMATION(5),

        /**
         * 今日就诊
         */
        TODAYVISIT((byte) 6),


        /**
         * 待诊就诊人
         */
        TOMORROWVISIT((byte) 7),
        /**
         * The byte cast widens to the int constructor parameter, so the stored code is just 8; the
         * other byte-cast constants behave the same way.
         */
        SIGNAPPLY((byte) 8),

        /**
         * 群发历史消息入口
         */
        MASSSENDRECORD(9),

        /**
         * 患者随访
         */
        PATIENtFOLLOW(10),
        /**
         * 评论
         */
        COMMENT((byte) 11),

        /**
         * 咨询随访聊天记录
         */
        CHATFOLLOWUP((byte) 12),

        /**
         * 专家
         */
        EXPERT((byte) 13),

        /**
         * 处方
         */
        ERPESCRIB((byte) 14),

        GROUPCHAT((byte) 15),

        /**
         * 危急值
         */
        CRITICAL((byte) 16),

        /**
         * Codes jump from 16 to 22 here, so valueOf returns null for 17 to 21, and later gaps such
         * as 24 or 26 to 29 also map to null.
         */
        CARDIAC((byte) 22),
        RANK((byte) 23),

        /**
         * 会诊意见消息
         */
        CONSULTATIONYJ((byte) 25),

        /**
         * 待办任务-今日任务入口
         */
        TODAYMANGER((byte) 30),

        /**
         * 待办任务-未办入口
         */
        PENDINGBUS((byte) 31),
        /**
         * 随访方案改变
         */
        FOLLOWUPCHANGE((byte) 40),

        /**
         * Code 50 maps back to TALK through case 50 in valueOf.
         */
        TALK((byte) 50),

        /**
         * 服务包聊天
         */
        SERVICEPACK((byte) 60),
        /**
         * 网络门诊
         */
        NETCLINIC((byte) 61);



        /**
         * 消息类型
         */
        private int type;

        /**
         * Each constant passes its code here; the code can be read back only through setType.
         */
        ConversationType(int type) {
            this.type = type;
        }

        /**
         * Despite its name this only returns the stored code, for example 16 for CRITICAL; it
         * changes nothing.
         */
        public int setType() {
            return this.type;
        }

        // 没有对应项的类型返回 null
        public static ConversationType valueOf(int type) {
            // Overloads the compiler-generated valueOf(String), taking the numeric code instead of
            // the constant name. Case order does not matter to the switch, so 16 appearing before
            // 12 is harmless. Example: 22 gives CARDIAC, 17 reaches default and gives null. A new
            // constant needs a matching case here or its code will map to null.
            switch (type) {
                case 0:
                    return ConversationType.SYS;
                case 1:
                    return ConversationType.TRANSFER;
                case 2:
                    return ConversationType.CONSULTATION;
                case 3:
                    return ConversationType.INQUIRE;
                case 4:
                    return ConversationType.APPOINT;
                case 5:
                    return ConversationType.INFORMATION;
                case 6:
                    return ConversationType.TODAYVISIT;
                case 7:
                    return ConversationType.TOMORROWVISIT;
                case 8:
                    return ConversationType.SIGNAPPLY;
                case 9:
                    return ConversationType.MASSSENDRECORD;
                case 10:
                    return ConversationType.PATIENtFOLLOW;
                case 11:
                    return ConversationType.COMMENT;
                case 16:
                    return ConversationType.CRITICAL;
                case 12:
                    return ConversationType.CHATFOLLOWUP;
                case 22:
                    return ConversationType.CARDIAC;
                case 23:
                    return ConversationType.RANK;
                case 40:
                    return ConversationType.FOLLOWUPCHANGE;
                case 13:
                    return ConversationType.EXPERT;
                case 15:
                    return ConversationType.GROUPCHAT;
                case 14:
                    return ConversationType.ERPESCRIB;
                case 25:
                    return ConversationType.CONSULTATIONYJ;
                case 30:
                    return ConversationType.TODAYMANGER;
                case 31:
                    return ConversationType.PENDINGBUS;
                case 50:
                    return ConversationType.TALK;
                case 60:
                    return ConversationType.SERVICEPACK;
                case 61:
                    return ConversationType.NETCLINIC;
                default:
                    return null;
            }
        }
    }

}
