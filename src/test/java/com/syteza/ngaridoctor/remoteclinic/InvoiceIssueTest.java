package com.syteza.ngaridoctor.remoteclinic;

import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceDetailsActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceHistoryListActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.IssueInvoiceActivity;
import com.syteza.ngaridoctor.utils.JsonParse;

import eh.entity.mpi.Patient;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An invoice issued from 更多 → 开具发票 for the clinics of Liu Qiang with Chen Yu: its detail opens, and
 * back returns to the invoice list (the doctor, patient, appointment and form screens of the flow
 * closed), which shows it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test answers the app's first-run questions
public class InvoiceIssueTest {

    @Test
    public void invoiceIsIssuedAndBackShowsTheInvoiceList() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消",
                "click 以后再说", "click 更多", "click 开具发票", "click tv_issue_invoice", "click Chen Yu  主治医师", "click Liu ...",
                "click checkbox_all", "click 下一步", "type tv_addressee_info Liu Qiang", "type tv_phone_info 13900000002",
                "click rl_area", "click 杭州市", "click 西湖区", "type et_detailed_address_info 滨江路1号", "back", "click 提交", "click 确定"}) {
            host.step(step);
        }
        // the invoice's detail opens with the server's answer
        host.until(() -> host.current() instanceof InvoiceDetailsActivity);
        assertEquals(host.screen(), InvoiceDetailsActivity.class, host.current().getClass());

        host.step("back");
        assertEquals(host.screen(), InvoiceHistoryListActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith("发票金额：80.0元").contains("发票金额：80.0元"));
    }

    /** 不限 above 杭州市's districts picks the whole city: the form's area reads the province and the city. */
    @Test
    public void issueFormTakesTheWholeCityForAnyDistrict() throws Exception {
        Host host = Host.loggedIn();
        Patient patient = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("patients", "mpiId", "p002").toString(), Patient.class);
        ARouter.getInstance().build("/remoteclinic/invoice_issue").withSerializable("patient", patient).navigation(host.current());
        for (String step : new String[]{"click rl_area", "click 杭州市", "click 不限#2"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof IssueInvoiceActivity);

        assertEquals(host.screen(), "浙江省杭州市", ((TextView) host.current().findViewById(R.id.tv_area_info)).getText().toString());
    }
}
