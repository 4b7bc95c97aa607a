package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter.ConsultationReceiveAdapterParam;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;

/**
 * 我的会诊: the yj package's receive list, whose rows open as this package's apply list opens
 * them: a paid consultation its payment detail, any other its detail.
 */
public class ConsultationReceiveFragment extends com.syteza.ngaridoctor.consultation.yj.ConsultationReceiveFragment {

    @Override
    protected void openRow(ConsultationReceiveAdapterParam row) {
        Integer ischarged = row.request.meetClinic.getIscharge();
        if (ischarged != null && ischarged.equals(1)) {
            ConsultationPayDetailActivity.start(getActivity(), row.request.meetClinic.getMeetClinicId(), null, false);
        } else {
            ConsultationDetailActivity.start(getActivity(), row.request.meetClinic.getMeetClinicId(), null, false);
        }
    }
}
