package com.syteza.ngaridoctor.transfer;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.DocTransferBean;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 accepts Zhao Min's pending transfer as 住院转诊 (the in-patient form: the area first missing,
 * then chosen, with an admission date and a prepayment), and applies for a transfer to Chen Yu with
 * Zhao Min's filled form chosen under 添加评估表单, and sends an in-patient application from 转诊 with
 * two pictures (shown in its grid before the + tile, still there after a look at one in its preview,
 * and sent with it). The app asks its two
 * questions after the login once a run (取消, 以后再说): the first test answers them.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferInhospitalAndFormsTest {
    /**
     * These login steps are shared by every test and run before each test's own steps.
     */
    private static final String[] LOGIN = {"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说"};

    @Test
    public void acceptsATransferAsAnInpatientOne() throws Exception {
        // btn_save is clicked before an area is chosen, so the form refuses it.
        Host host = login("click 转诊", "click Palpitations at night", "click btn_accept", "click ll_TransferType", "click 住院转诊",
                "click btn_save");
        assertTrue(host.screen(), host.screen().contains("toast: 请选择住院院区"));

        // This is tomorrow's date, set on the picker below and expected back in confirmClinicTime.
        LocalDate day = LocalDate.now().plusDays(1);
        host.step("click 庆春院区");
        host.step("click lbltimeinhospitaldatepick");
        // The picker is the first view in the dialog's content, and its second child holds the
        // date and time wheels.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        // Year, month, day, hour and minute follow the wheels' order, and LocalDate already gives
        // the month as 1 to 12.
        int[] values = {day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 9, 30};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        host.step("click 确定");
        host.step("type edtmoney 5000");
        host.step("click btn_save");
        // The record is fetched before waiting, and the wait reads its status from this same
        // object.
        JsonObject transfer = StandinServer.find("transfers", "transferId", 3);
        host.until(() -> transfer.get("transferStatus").getAsInt() == 1 && host.screen().contains("住院转诊\n  Zhao"));

        assertTrue(host.screen(), host.screen().contains("toast: 已接收转诊"));
        assertTrue(host.screen(), host.screen().contains("住院转诊\n  Zhao"));
        // Type 2 is the value the server stored for the 住院转诊 choice.
        assertEquals(2, transfer.get("transferType").getAsInt());
        // LocalDate prints as yyyy-MM-dd, matching the date part the server stores.
        assertEquals(day + " 09:30:00", transfer.get("confirmClinicTime").getAsString());
        // The admission details are stored in a separate record keyed by the same transferId.
        JsonObject admission = StandinServer.find("appointInhosps", "transferId", 3);
        assertEquals("QC", admission.get("courtyardArea").getAsString());
        assertEquals(5000, admission.get("prepayment").getAsInt());
    }

    @Test
    public void applicationCarriesThePatientsChosenForms() throws Exception {
        Host host = login("click 发起业务", "click 转诊", "click 本院医生", "click Neurology", "click Chen Yu  主治医师", "click 剩2/共2",
                "click 09:00~09:30", "click 请选择患者", "click 搜索患者", "type edtsearchcontent Zhao", "enter edtsearchcontent",
                "click Zhao Min", "click 确定", "click 添加表单(选填)");
        // Each filled form is listed with its title above a 填写时间 line.
        assertTrue(host.screen(), host.screenWith("Diabetes self-check").contains("Diabetes self-check\n  填写时间: "));

        host.step("click Diabetes self-check");
        host.step("click 确定");
        assertTrue(host.screen(), host.screenWith("已选择1个表单").contains("已选择1个表单"));
        host.step("type edtpatientcondition Palpitations after exercise");
        host.step("click 提交转诊申请");
        JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Palpitations after exercise"));

        // The last transfer in the server's array is taken as the one just submitted.
        JsonObject sent = transfers.get(transfers.size() - 1).getAsJsonObject();
        assertEquals("Palpitations after exercise", sent.get("patientCondition").getAsString());
        JsonArray forms = new JsonArray();
        // Assessments are matched to the transfer by comparing the JSON values of transferId, and
        // exactly one must carry it.
        for (JsonElement form : StandinServer.data().getAsJsonArray("transferAssess")) {
            if (form.getAsJsonObject().get("transferId").equals(sent.get("transferId"))) {
                forms.add(form);
            }
        }
        assertEquals(forms.toString(), 1, forms.size());
        // The stored assessment must carry the assessHisId h1.
        assertEquals("h1", forms.get(0).getAsJsonObject().get("assessHisId").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applicationIsSentWithTwoPictures() throws Exception {
        Host host = login("click 转诊", "click right", "click ll_transfer_center");
        for (int i = 0; i < 2; i++) {
            // Each pass adds one picture: it opens the add tile, takes a photo, picks 其他 and
            // confirms.
            for (String step : new String[]{"click ngr_appoint_addphoto", "photo 拍照", "click 其他", "click 确定"}) {
                host.step(step);
            }
        }
        // the second picture's preview, and back from it to the form
        host.step("click thumbnail#2");
        // The preview's counter shows the second of two pictures.
        assertTrue(host.screen(), host.screen().contains("2/2"));
        host.step("back");
        GridView grid = (GridView) host.find("module_gv");
        // plusFlag marks the add tile, so two pictures followed by the tile give [false, false,
        // true].
        List<Boolean> plus = new ArrayList<>();
        for (Object cell : Host.rows(grid)) {
            plus.add(((DocTransferBean) cell).plusFlag);
        }
        assertEquals("[false, false, true]", plus.toString());
        // Three drawn cells match the three items: the two pictures and the add tile.
        assertEquals(3, grid.getChildCount());

        for (String step : new String[]{"click 选择接收医生", "click Chen Yu  主治医师", "click 请选择患者", "click 搜索患者", "type edtsearchcontent Zhao",
                "enter edtsearchcontent", "click Zhao Min", "click 确定", "type edtpatientcondition Chest tightness on stairs", "click 提交转诊申请"}) {
            host.step(step);
        }
        JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
        // The toast is the sign of success waited on here, since this flow is not checked on a
        // detail screen.
        host.until(() -> host.screen().contains("toast: 转诊申请成功"));

        assertTrue(host.screen(), host.screen().contains("toast: 转诊申请成功"));
        JsonObject sent = transfers.get(transfers.size() - 1).getAsJsonObject();
        assertEquals("Chest tightness on stairs", sent.get("patientCondition").getAsString());
        // Both pictures reach the server in the transfer's otherDocs array.
        assertEquals(2, sent.getAsJsonArray("otherDocs").size());
    }

    /**
     * Returns a host that has already run the login and then the given steps, in order.
     */
    private static Host login(String... steps) throws Exception {
        Host host = new Host();
        host.start();
        for (String step : LOGIN) {
            host.step(step);
        }
        for (String step : steps) {
            host.step(step);
        }
        return host;
    }
}
