package com.syteza.ngaridoctor.hospitalappointment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

/**
 * One in-patient appointment: it is an in-hospital transfer, shown and handled like any transfer.
 */
@Route(path = "/hosappoint/hosappointdetail")
public class HosAppointDetailActivity extends TransferDetailActivity {
}
