package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.PendingTask;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待办任务
 */
public class PendingTaskList extends ArrayList<PendingTask> implements Serializable {
}
