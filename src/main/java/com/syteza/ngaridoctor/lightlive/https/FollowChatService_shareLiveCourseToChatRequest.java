/*
 * Describes a call to shareLiveCourseToChat on pm.followChatService whose only payload is one
 * ShareLiveCourseBean.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

public class FollowChatService_shareLiveCourseToChatRequest implements BaseRequest {

    public ShareLiveCourseBean liveCourseBean; // 分享直播参数类


    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "shareLiveCourseToChat";
    }

    @Override
    public Type getResponseClass() {
        // No response type is named, so there is no class for a reply to be mapped into.
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
