/*
 * A response that wraps a single follow-up assessment form body in one field.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowupFormBody;
import java.io.Serializable;

/**
 * 随访评估表
 */
public class FollowupFormBodyResponse implements Serializable {
    public FollowupFormBody body;
}
