package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * What the incoming-call screen shows; one of the three beans is set, by the call's type.
 */
public class InComingCallActivityParam implements Serializable {
    public InComingCallBean p2pCallBean;
    public InComingConferenceCallBean conferenceCallBean;
    public InComingTalkCallBean talkCallBean;
}
