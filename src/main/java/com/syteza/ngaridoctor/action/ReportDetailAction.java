/*
 * Posts one report lookup on execute(), sending id, type, mobile and platform as a positional
 * body.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads a report (lab, exam or check) of a patient's record.
 * Posts ecdr.otherdocService.getReportDetail.
 */
public class ReportDetailAction extends RpcAction {

    private int reportId;
    private int type;
    private String mobile;
    private String platform;

    public ReportDetailAction(Activity activity, int reportId, int type, String mobile, String platform) {
        super(activity);
        this.reportId = reportId;
        this.type = type;
        this.mobile = mobile;
        this.platform = platform;
    }

    @Override
    public void execute() {
        // type is passed as an int without checking, and a null mobile or platform is written as
        // JSON null.
        post("ecdr.otherdocService", "getReportDetail", reportId, type, mobile, platform);
    }
}
