package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter.ConsultationReceiveAdapterParam;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;

/**
 * 我的会诊: the yj package's receive list, whose paid rows open their payment detail; any other
 * opens as the yj list opens it (the detail with its foot: accept, refuse, opinion).
 */
public class ConsultationReceiveFragment extends com.syteza.ngaridoctor.consultation.yj.ConsultationReceiveFragment {

    @Override
    protected void openRow(ConsultationReceiveAdapterParam row) {
        Integer ischarged = row.request.meetClinic.getIscharge();
        if (ischarged != null && ischarged.equals(1)) {
            ConsultationPayDetailActivity.start(getActivity(), row.request.meetClinic.getMeetClinicId(), null, false);
        } else {
            super.openRow(row);
        }
    }
}
