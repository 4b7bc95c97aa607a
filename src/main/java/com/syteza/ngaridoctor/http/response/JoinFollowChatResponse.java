/*
 * Result of joining a follow-up chat: the session id, the entry and edit flags, the end state, the
 * follow method code and the team id.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class JoinFollowChatResponse implements Serializable{
    public boolean enterFlag;
    public String sessionId;
    public boolean chatEditable;
    public boolean hasEnd;
    public int followMethod;//1：文字+语音；7：音视频
    public boolean tipHasEnd;
    public int teamId;
}
