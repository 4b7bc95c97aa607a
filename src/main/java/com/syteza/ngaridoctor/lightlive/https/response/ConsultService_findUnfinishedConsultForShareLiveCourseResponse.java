package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.ShareBean;

import java.util.ArrayList;

/**
 * The patients with an open chat, to whom a course can be shared.
 */
public class ConsultService_findUnfinishedConsultForShareLiveCourseResponse extends ArrayList<ShareBean> {
}
