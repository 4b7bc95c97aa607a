/*
 * A public-field chat message record: sender identity and portraits, receiver, session and
 * business IDs, content, gift details and patient info. The nested ContentDetails describes a
 * form-like payload (title, codes, jump URL). The bean holds no field of that type, so the two are
 * built separately.
 */
package eh.entity.bus;

import java.io.Serializable;

public class MessageBean implements Serializable {
    public String uuid;
    public String custom;
    public String content;
    /**
     * senderPortraitXX and senderPortraitX are ints while senderPortrait is a String; the three
     * are independent.
     */
    public int senderPortraitXX;
    public int busId;
    public String senderPortrait;
    public int type;
    public String senderName;
    public String groupName;
    public String senderId;
    public String serverTime;
    public String sessionID;
    public String giftName;// 礼物名称
    public String giftIconToken;// 礼物Icon（令牌）
    public String giftIcon;// 礼物Icon
    public String senderRole;//发送者角色
    public String mpiId;//患者mpiId
    public String receiverId;//接受者id
    public String patientName;// 患者名字
    public String patientAvatar;// 患者头像
    public String aFrom;
    public int senderPortraitX;//用户头像尺寸小

    /**
     * As a static nested class it can be created and serialized without a MessageBean instance.
     */
    public static class ContentDetails implements Serializable {
        public String mpiName;// 患者名字
        public String title;// 标题
        public int code;// 表类型
        public int type;// 表格类型
        public String skipUrl;// 表格跳转路径
        public int isSupportPacs;
        public String labReportsTipsForPacs;
        public String TestItemName;
    }
    
}
