package com.tortalix.modules.impl;

import android.content.Context;

import com.tortalix.modules.BaseModule;

/**
 * 网易云信聊天室
 */
public interface IChatroomModule extends BaseModule {

    /**
     * Route of the chatroom service itself, not of a page.
     */
    String MODULE_NAME = "/chatroom/ChatroomModule";

    // 聊天室登录监听器
    interface LoginListener {
        /**
         * Callback passed to yxAccountLogin to report the login outcome.
         */
        void onLoginSuccess();

        /**
         * Only the numeric code is passed back; there is no message, so map codes to text at the
         * caller.
         */
        void onLoginFailure(int code);
    }

    /**
     * 网易云信聊天室初始化
     */
    void initChatroom(final Context context);

    /**
     * 网易云信聊天室登录
     *
     * @param accid   网易云信用户标识
     * @param token   网易云信用户密匙
     * @param loginListener 回调监听器
     */
    void yxAccountLogin(String accid, String token, LoginListener loginListener);

    /**
     * 网易云信聊天室进入
     *
     * @param context  上下文
     * @param chatroomName  聊天室名称
     * @param chatroomId    聊天室ID
     * @param yxAccount     用户账号
     * @param yxToken       用户密匙
     * @param headUrl       用户头像
     */
    void enterChatroom(Context context, String chatroomName, String chatroomId, String yxAccount,
                       String yxToken, String headUrl);

    /**
     * 网易云信聊天室创建
     */
    void creatChatroom(Context context, String accid, String announcement, String extension, String icon,
                       String notice, String token, String name, String welcome);
}
