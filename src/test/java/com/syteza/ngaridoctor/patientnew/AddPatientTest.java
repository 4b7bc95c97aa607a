/*
 * Exercises adding a patient from MyPatientBussActivity, opened by route with position 2 for a
 * logged-in doctor 101 through addForm, and also two flows started from the login screen. The save
 * tests type into et_card, et_name and et_phone, press btn_save, then look up the server's
 * patients by certificate or mobile to check what was stored, including doctorId, addedDoctorIds
 * and certificateType. The 查看更多 tests wait for a known row's text before acting. One test binds a
 * single BussItem through MyPatientMaybeKnowAdapter2 directly, with no server call.
 */
package com.syteza.ngaridoctor.patientnew;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.LoggedIn;
import com.syteza.ngaridoctor.patientnew.adapter.MyPatientMaybeKnowAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 adds a patient by ID card, name and mobile: the patient is saved and, once the label
 * page is closed, is one of the doctor's patients (his alone); a patient already on file, found by his ID card,
 * is followed the same way and stays his first doctor's (the team's) too. A home-return permit (回乡证) is saved with
 * its type. A wrong ID card number saves nothing. On the
 * phone follow-up page a team member's known patient is found by mobile and name. 查看更多 lists the patients he
 * may know under their section, each with his businesses, and back returns to 添加患者; a row's 关注 opens the label page.
 * A visit among those businesses names the doctor who saw the patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AddPatientTest {

    /**
     * Each form test starts here, on the screen the route opens with position 2; the screen opens
     * after login, so the wait comes before the class check.
     */
    private static Host addForm() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/mypatientbussactivity").withInt("position", 2));
        host.until(() -> host.current() instanceof MyPatientBussActivity);
        assertEquals(MyPatientBussActivity.class, host.current().getClass());
        return host;
    }

    @Test
    public void patientIsAddedAndFollowed() throws Exception {
        Host host = addForm();
        host.step("type et_card 110105199003071239");
        host.step("type et_name 陈宇");
        host.step("type et_phone 13900000009");
        host.step("click btn_save");
        // Saving moves on to the label page, and the stored patient is only expected to carry
        // doctorId once img_close has closed that page.
        host.until(() -> host.current() instanceof PatientMyTagActivity);
        assertEquals(host.screen(), PatientMyTagActivity.class, host.current().getClass());
        host.step("click img_close");

        // The patient can exist before doctorId is set, so the wait requires both.
        host.until(() -> {
            JsonObject patient = StandinServer.find("patients", "certificate", "110105199003071239");
            return patient != null && patient.has("doctorId");
        });
        JsonObject saved = StandinServer.find("patients", "certificate", "110105199003071239");
        assertEquals("陈宇", saved.get("patientName").getAsString());
        // No sex was entered on the form; the stored value for this card is expected to be 1.
        assertEquals("1", saved.get("patientSex").getAsString());
        assertEquals(101, saved.get("doctorId").getAsInt());
        // addedDoctorIds is absent, so 101 is this patient's only doctor.
        assertFalse(saved.has("addedDoctorIds"));
    }

    @Test
    public void foundPatientIsAddedAndFollowed() throws Exception {
        Host host = addForm();
        host.step("type et_card 330102196805230017");
        // Waits for the lookup by ID card to show its result before the found patient is clicked.
        host.screenWith("新建患者");
        host.step("click 郑浩");
        host.step("click btn_save");
        host.until(() -> host.current() instanceof PatientMyTagActivity);
        assertEquals(host.screen(), PatientMyTagActivity.class, host.current().getClass());
        host.step("click img_close");

        // The success text comes from resources, so the check follows the app's wording.
        String followed = host.current().getString(R.string.ngr_patient_add_follow);
        host.until(() -> host.screen().contains(followed));
        assertTrue(host.screen(), host.screen().contains(followed));
        JsonObject kept = StandinServer.find("patients", "mpiId", "p007");
        // The existing patient keeps doctor 201 and only gains 101 in addedDoctorIds, so his first
        // doctor does not change.
        assertEquals(201, kept.get("doctorId").getAsInt());
        assertEquals("[101]", kept.get("addedDoctorIds").toString());
    }

    @Test
    public void homeReturnPermitIsSavedWithItsType() throws Exception {
        Host host = addForm();
        host.step("click ll_card_type");
        // In the dialog, the content's first child holds the NumberPicker as the first child of
        // its second child; setValue(3) picks value 3 there.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).setValue(3);
        host.step("click 完成");
        host.step("type et_card H12345678");
        host.step("type et_name 陈宇");
        host.step("click rb_man");
        host.step("click ll_birth");
        // The birth date picker is accepted as it opens.
        host.step("click 确定");
        host.step("type et_phone 13900000010");
        host.step("click btn_save");
        // The wait ends once a patient with this certificate is stored; the type is read from that
        // same record.
        host.until(() -> StandinServer.find("patients", "certificate", "H12345678") != null);
        // 回乡证 is type 5 (4 is 台胞证)
        assertEquals(5, StandinServer.find("patients", "certificate", "H12345678").get("certificateType").getAsInt());
    }

    @Test
    public void wrongIdCardSavesNothing() throws Exception {
        Host host = addForm();
        // Differs from the card used in patientIsAddedAndFollowed only in its last digit, and the
        // app refuses it before saving.
        host.step("type et_card 110105199003071238");
        host.step("type et_name 陈宇");
        host.step("type et_phone 13900000008");
        host.step("click btn_save");
        // The screen stays put with the warning shown, and the mobile lookup proves that nothing
        // reached the server.
        assertEquals(MyPatientBussActivity.class, host.current().getClass());
        String wrongCard = host.current().getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard);
        assertTrue(host.screen(), host.screen().contains(wrongCard));
        assertNull(StandinServer.find("patients", "mobile", "13900000008"));
    }

    @Test
    public void phoneFollowUpFindsTheKnownPatient() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 患者", "click 电话随访", "type et_name 郑浩", "type et_phone 13900000007", "click 下一步"}) {
            host.step(step);
        }
        // Waits for both the question and the age, so the found patient's details are loaded
        // before 确定 is pressed.
        host.until(() -> host.screen().contains("找到以下患者，是否为同一人？") && host.screen().contains("58岁"));
        assertTrue(host.screen(), host.screen().contains("找到以下患者，是否为同一人？") && host.screen().contains("58岁"));
        host.step("click 确定");
        // Compared by class name; the screen is WriteFormlistActivity of the patient package.
        host.until(() -> host.current().getClass().getName().equals("com.syteza.ngaridoctor.patient.WriteFormlistActivity"));
        assertEquals(host.screen(), "com.syteza.ngaridoctor.patient.WriteFormlistActivity", host.current().getClass().getName());
    }

    @Test
    public void moreMaybeKnownListsBusinessPatients() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 患者;click 添加患者;click 查看更多".split(";")) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("Chest pain for two days"));
        // (?s) lets .* span lines. The pattern requires, in order, the section title, a female
        // patient with an age, a 转诊 business and its text.
        assertTrue(host.screen(), host.screen().matches("(?s).*有过业务往来\\s+Sun Hui\\s+女\\s+\\d+岁.*转诊.*Chest pain for two days.*"));
        // back must return to 添加患者 rather than leave the screen stack.
        host.step("back");
        assertEquals(MyPatientBussActivity.class, host.current().getClass());
    }

    @Test
    public void visitBusinessShowsItsDoctor() throws Exception {
        // a row of the businesses a patient he may know had with him: a visit (type 10) to doctor Chen Yu
        BussItem visit = new BussItem();
        visit.busType = 10;
        visit.busName = "预约";
        visit.docName = "Chen Yu";
        visit.departName = "Neurology";
        visit.organName = "Riverside General Hospital";
        // new Host().start() only supplies the context the RecyclerView is built in.
        RecyclerView list = new RecyclerView(new Host().start());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        MyPatientMaybeKnowAdapter2 adapter = new MyPatientMaybeKnowAdapter2(Arrays.asList(visit), R.layout.ngr_patient_item_follow_buss_appoint);
        // The holder is created and bound by hand for position 0, as the RecyclerView itself would
        // do.
        BaseRecyclerViewAdapter.VH row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);

        // The row shows the doctor's name after a 就诊医生 prefix.
        assertEquals("就诊医生 : Chen Yu", ((TextView) row.getView(R.id.tv_doctorName)).getText().toString());
    }

    @Test
    public void maybeKnownPatientIsFollowedFromHisRow() throws Exception {
        Host host = addForm();
        host.step("click 查看更多");
        host.until(() -> host.screen().contains("Chest pain for two days"));
        // A row's 关注 opens the same label page that a save leads to.
        host.step("click 关注");
        host.until(() -> host.current() instanceof PatientMyTagActivity);
        assertEquals(host.screen(), PatientMyTagActivity.class, host.current().getClass());
    }
}
