/*
 * Keeps one EaseUser per message sender, built from the extension attributes on each message. Once
 * attachToEaseUI registers it, the chat UI reads nicknames and avatars from this cache. put
 * ignores tip messages and any message strictly older than the cached entry. Otherwise it updates
 * the avatar, doctor flag, nick, gender and both MPI ids in place, then stores the entry under the
 * hashCode of the sender name, the same key getUser uses.
 */
package com.hyphenate.easeui.controller;

import android.util.SparseArray;

import com.android.sys.utils.StringUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.Gender;
import com.hyphenate.easeui.domain.MessageExtKey;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

public class NickAvatarProvider implements EaseUI.EaseUserProfileProvider {
    /**
     * Keyed by String.hashCode of the username, not the name itself. Entries stay until detach
     * clears them.
     */
    SparseArray<EaseUser> mArray = new SparseArray<>();

    /**
     * 设置EaseUserProfileProvider以控制显示用户昵称和头像的控件,屏蔽环信默认实现
     */
    public void attachToEaseUI() {
        EaseUI.getInstance().setUserProfileProvider(this);
    }

    /**
     * 取消EaseUserProfileProvider以控制显示用户昵称和头像的控件，恢复环信默认实现
     */
    public void detach() {
        mArray.clear();
        EaseUI.getInstance().setUserProfileProvider(null);
    }

    @Override
    public EaseUser getUser(String username) {
        // Returns null for a sender that no message has been put for yet.
        return mArray.get(username.hashCode());
    }

    @Override
    public void put(EMMessage emMessage) {
        if (MessageTxtImageUtils.isTips(emMessage)||MessageTxtImageUtils.isPerfectInfoTips(emMessage))
            return;
        EaseUser easeUser = mArray.get(emMessage.getFrom().hashCode());
        // A message with the same timestamp as the cached entry still overwrites it; only a
        // strictly older message is skipped.
        if (easeUser != null && easeUser.lastUpdateTimeStamp > emMessage.getMsgTime()) {
            //防止新的数据被旧的数据覆盖
            return;
        }
        if (easeUser == null) {
            easeUser = new EaseUser(emMessage.getFrom());
        }
        String busType = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, "");
        try {
            String avatar;
            // Live bus type messages carry the sender picture under the photo key. If that is
            // empty, and for every other bus type, the avatar attribute is used.
            if (busType.equals(MessageExtKey.BUSTYPE_LIVE)) {
                avatar = emMessage.getStringAttribute(MessageExtKey.KRY_LIGHT_LIVE_PHOTO, "");
            } else {
                avatar = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
            }
            if (StringUtils.isEmpty(avatar)) {
                avatar = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
            }
            easeUser.setAvatar(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bus types other than 2, 7, 3 and 24 always mark the sender as a doctor. For those four,
        // an outgoing message marks a doctor. Bus type 2 then overrides that: only a username
        // containing "doctor" counts.
        if (!busType.equals(MessageExtKey.BUSTYPE_INQUIRE) && !busType.equals(MessageExtKey.BUSTYPE_EXPERT) &&
                !busType.equals(MessageExtKey.BUSTYPE_EPRESCRIB) && !(busType.equals(MessageExtKey.BUSTYPE_NETCLINIC))) {
            easeUser.isDoctor = true;
        } else {
            easeUser.isDoctor = emMessage.direct() == EMMessage.Direct.SEND ? true : false;
            if (busType.equals(MessageExtKey.BUSTYPE_INQUIRE)) {
                easeUser.isDoctor = easeUser.getUsername().contains("doctor");
            }
        }

        easeUser.lastUpdateTimeStamp = emMessage.getMsgTime();
        easeUser.setNick(emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_NAME, ""));
        // A missing attribute defaults to "0" and an empty one gives 0. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which is outside the try block and not
        // caught here.
        String genderStr = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GENDER, "0");
        int gender = 0;
        if (!StringUtils.isEmpty(genderStr)) {
            gender = Integer.valueOf(genderStr);
        }
        easeUser.setGender(Gender.valueOf(gender));

        String patientMpiID = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_MPIID, "");
        String senderMpiID = emMessage.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_SENDER_MPIID, "");
        easeUser.setPatientMpiID(patientMpiID);
        easeUser.setSenderMpiID(senderMpiID);
        // Also needed when the cached object was edited in place, because it performs the first
        // insert for a new sender.
        mArray.put(emMessage.getFrom().hashCode(), easeUser);
    }
}
