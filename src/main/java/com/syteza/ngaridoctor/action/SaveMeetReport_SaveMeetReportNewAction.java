package com.syteza.ngaridoctor.action;

import android.app.Activity;

import java.io.Serializable;

/**
 * Saves the doctor's consultation opinion (text and uploaded image ids) without sending it.
 * Posts mc.tj_saveMeetReport.saveMeetReportNew.
 */
public class SaveMeetReport_SaveMeetReportNewAction extends RpcAction {

    private Param1 param;

    public SaveMeetReport_SaveMeetReportNewAction(Activity activity, Param1 param) {
        super(activity);
        this.param = param;
    }

    @Override
    public void execute() {
        post("mc.tj_saveMeetReport", "saveMeetReportNew", param);
    }

    /**
     * The opinion: reportImgs holds the uploaded file ids, comma separated.
     */
    public static class Param1 implements Serializable {
        public String meetReport;
        public String reportImgs;
        public Integer exeDepart;
        public Integer exeDoctor;
        public Integer exeOrgan;
        public Integer meetClinicResultId;
    }
}
