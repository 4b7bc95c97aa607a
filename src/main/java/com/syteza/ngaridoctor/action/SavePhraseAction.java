/*
 * Builds a phrase map at each execute() and posts it as the sole body element, under the method
 * name the caller passed.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds or updates one common phrase of the doctor: methodName is addCommonLan or updateCommonLan
 * of pm.comLanService, and the body is the phrase.
 */
public class SavePhraseAction extends RpcAction {

    private int commonId;
    private int doctorId;
    private int bussType;
    private String words;
    /**
     * Put into the request's method field as given; nothing here checks it.
     */
    private String methodName;
    private int groupId;

    public SavePhraseAction(Activity activity, int commonId, int doctorId, int bussType, String words,
                            String methodName, int groupId) {
        super(activity);
        this.commonId = commonId;
        this.doctorId = doctorId;
        this.bussType = bussType;
        this.words = words;
        this.methodName = methodName;
        this.groupId = groupId;
    }

    @Override
    public void execute() {
        // Jackson writes the map as one JSON object; HashMap gives no fixed key order, so the
        // order of the object's keys may vary.
        Map<String, Object> phrase = new HashMap<String, Object>();
        phrase.put("commonId", commonId);
        phrase.put("doctorId", doctorId);
        phrase.put("bussType", bussType);
        phrase.put("words", words);
        phrase.put("groupId", groupId);
        post("pm.comLanService", methodName, phrase);
    }
}
