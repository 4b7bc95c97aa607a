package com.hyphenate.easeui.message;

import java.util.ArrayList;

import eh.entity.msg.SessionAndMember;
import io.reactivex.Observable;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * The server's message sessions of a member (system messages, pending business ...), each with
 * the member's part (its name for the member, unread count).
 */
public interface SessionApi {
    /** Member type of a doctor. */
    int MEMBER_DOCTOR = 1;

    @NgariJsonPost(serviceId = "eh.sessionService", method = "findSessionAndMemberByMember")
    @POST("*.jsonRequest")
    Observable<ArrayList<SessionAndMember>> findSessionAndMemberByMember(@ArrayItem int memberId, @ArrayItem int memberType);
}
