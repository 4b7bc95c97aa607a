package com.syteza.ngaridoctor.audit.fragment;

/**
 * The transfers this doctor has reviewed (list type 6), or of those the ones the target doctor has
 * not handled yet (type 7, the page at position 1).
 */
public class AuditedFragment extends AuditPendingFragment {

    @Override
    protected int listType() {
        return getArguments() != null && getArguments().getInt("position", 0) == 1 ? 7 : 6;
    }
}
