package com.syteza.ngaridoctor.consultation;

/**
 * 我的申请: the yj container's four tabs (all, pending, running, over), each showing this package's
 * consultation-apply list.
 */
public class ConsultationApplyContainerFragment extends com.syteza.ngaridoctor.consultation.yj.ConsultationApplyContainerFragment {

	@Override
	protected Class<?> listFragment() {
		return ConsultationApplyFragment.class;
	}
}
