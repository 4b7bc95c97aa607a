package com.syteza.ngaridoctor.consultation;


import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.RequestYjMeetClinicRequestBean;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.res.AppResources;
import com.welveno.http.HttpClient;

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Consultation jobs on their screens: a doctor requests a consultation for a patient (type and two
 * invited doctors picked by department; without a doctor the app asks for one) and sees its
 * detail; its purpose is one choice; the requesting doctor cancels a pending consultation from its chat, giving a reason; a
 * 医技会诊 request with a picture shows the picture's type in its detail, and the picture opens from
 * there in the viewer; doctor 101, the 会诊中心's doctor of a seed consultation, picks doctors of
 * a department (选择科室) to invite, and takes one off the strip of chosen doctors by its badge; in
 * the requesting doctor's list of opinions (会诊意见), a row's like icon acts for the row that its
 * recycled holder shows, and the like reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationScreensTest {

    /** A consultation doctor 101 requested with doctor 102 (as its request screen sends it). */
    static int request() {
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setRequestMode(1);
        RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        return HttpClient.getInstance().create(ConsultationApi.class)
                .requestConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;
    }

    @Test
    public void requestWithTwoInvitedDoctors() throws Exception {
        Patient patient = new Patient();
        patient.setMpiId("p002");
        patient.setPatientName("Liu Qiang");
        // as the patient's profile opens it
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/request").withInt("requestType", 1).withSerializable("patient", patient));
        host.step("click 提交");
        assertTrue(host.screen(), host.screen().contains("请邀请会诊医生"));
        host.step("click 会诊类型");
        host.step("click 术前讨论");
        host.step("click actionbar_navigation");
        host.step("click 邀请医生");
        host.step("click Neurology");
        host.step("click Chen Yu  主治医师");
        host.step("click 添加医生");
        host.step("click Neurology");
        host.step("click Zhou Jie  副主任医师");
        host.step("click 确定");
        host.step("type chubuzhenduan Unstable angina");
        int before = StandinServer.data().getAsJsonArray("meetClinics").size();
        host.step("click 提交");

        host.until(() -> StandinServer.data().getAsJsonArray("meetClinics").size() > before
                && host.screen().contains("Unstable angina") && host.screen().contains("Zhou Jie"));
        JsonArray kept = StandinServer.data().getAsJsonArray("meetClinics");
        JsonObject record = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("Unstable angina", record.getAsJsonObject("meetClinic").get("diagianName").getAsString());
        assertEquals("2", record.getAsJsonObject("meetClinic").get("meetclinicTypes").getAsString());
        assertEquals(102, record.getAsJsonArray("results").get(0).getAsJsonObject().get("targetDoctor").getAsInt());
        assertEquals(104, record.getAsJsonArray("results").get(1).getAsJsonObject().get("targetDoctor").getAsInt());
        assertTrue(host.screen(), host.screen().contains("Unstable angina") && host.screen().contains("Zhou Jie"));
    }

    /** 会诊目的 takes one purpose: one typed under 其他 replaces the one tapped before it. */
    @Test
    public void requestTakesOnePurpose() throws Exception {
        Patient patient = new Patient();
        patient.setMpiId("p002");
        patient.setPatientName("Liu Qiang");
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/request").withInt("requestType", 1).withSerializable("patient", patient));
        host.step("click 会诊目的");
        host.step("click 制定治疗方案");
        host.step("click 其他");
        host.step("type ed_other_reson 评估手术指征");
        host.step("click 确定");

        host.until(() -> host.current() instanceof ConsultationRequestActivity && host.screen().contains("评估手术指征"));
        String purposes = ((TextView) host.find("tv_clinic_purpose")).getText().toString();
        assertEquals(host.screen(), "评估手术指征", purposes);
    }

    @Test
    public void requesterCancelsFromTheConsultationChat() throws Exception {
        Host host = Host.loggedIn();
        int id = request();
        // as the consultation's detail opens its chat
        ChatActivity.start(host.current(), "mc" + id, id, null);
        // the action shows once the chat has loaded its consultation
        host.step("click 取消会诊");
        host.step("click 已经由另外的医生完成了会诊");
        host.step("click 提交");

        host.until(() -> Doctors.meetClinic(id).getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt() == 9);
        JsonObject kept = null;
        for (JsonElement e : StandinServer.data().getAsJsonArray("meetClinics")) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                kept = e.getAsJsonObject().getAsJsonObject("meetClinic");
            }
        }
        assertEquals(9, kept.get("meetClinicStatus").getAsInt());
        assertEquals("已经由另外的医生完成了会诊", kept.get("cancelCause").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void yjRequestWithAPicture() throws Exception {
        Patient patient = new Patient();
        patient.setMpiId("p002");
        patient.setPatientName("Liu Qiang");
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/request_yj").withSerializable("patient", patient));
        host.step("click ngr_consult_addphoto");
        host.step("photo 拍照");
        host.step("click 检查报告");
        host.step("click 确定");
        host.step("click 邀请医生");
        host.step("click Neurology");
        host.step("click Chen Yu  主治医师");
        host.step("click layout_chubuzhenduan");
        host.step("type et_search 糖尿病");
        host.step("click 2型糖尿病");
        host.step("type bingqingzhaiyao 多饮多尿三月");
        host.step("type et_patient_bed 5床");
        host.step("type et_clinic_place 内分泌科会议室");
        host.step("type et_apply_phone 13800000001");
        int before = StandinServer.data().getAsJsonArray("meetClinics").size();
        host.step("click 提交");

        // the new consultation's detail lays out its picture cell
        host.until(() -> StandinServer.data().getAsJsonArray("meetClinics").size() > before
                && host.screen().contains("会诊详情") && host.screen().contains("检查报告"));
        JsonArray kept = StandinServer.data().getAsJsonArray("meetClinics");
        JsonObject doc = kept.get(kept.size() - 1).getAsJsonObject().getAsJsonArray("otherdocs").get(0).getAsJsonObject();
        assertEquals("13", doc.get("docFormat").getAsString());
        assertEquals("2", doc.get("docType").getAsString());

        // the picture opens in the viewer, under a bar back to the detail
        host.step("click thumbnail");
        host.until(() -> host.screen().startsWith("[EMRViewBigPicActivity]\n  会诊单详情\n  检查报告\n  1/1"));
        assertTrue(host.screen(), host.screen().startsWith("[EMRViewBigPicActivity]\n  会诊单详情\n  检查报告\n  1/1"));
        View picture = ((ViewGroup) host.find("gy")).getChildAt(0);
        assertTrue(picture.getHeight() > 0 && picture.getGlobalVisibleRect(new Rect()));
        host.step("click 会诊单详情");
        assertTrue(host.screen(), host.screenWith("会诊详情").startsWith("[ConsultationDetailActivity]"));
    }

    @Test
    public void centerDoctorInvitesFromADepartment() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 会诊;click 我的会诊;"
                + "click Heart failure with syncope;click 邀请医生;click 选择科室").split(";")) {
            host.step(step);
        }
        // Cardiology, the chosen profession, with its department above the professions
        assertTrue(host.screen(), host.screenWith("Pharmacy").contains("选择科室\n  Cardiology\n  Cardiology\n  Neurology\n  Pharmacy"));
        for (String step : "click Neurology;click Neurology;click Chen Yu  主治医师;click Zhou Jie  副主任医师".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().contains("选择科室\n  Neurology\n  全部\n  Chen Yu  主治医师") && host.screen().contains("已选2人"));
        host.step("click iv_delete_select");

        assertTrue(host.screen(), host.screen().contains("已选1人") && !host.screen().contains("Heart Team"));
    }

    /**
     * A running consultation (a 医技会诊 one if yj) that doctor 101 asked Chen Yu, Zhou Jie and Xu
     * Ning, who have given their opinions; Chen Yu's is liked already.
     */
    private static int answeredByThree(boolean yj) {
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setRequestMode(yj ? 3 : 1);
        meetClinic.setDiagianName("Recurrent syncope");
        int[][] doctors = {{1, 12, 102}, {1, 12, 104}, {2, 21, 105}};
        int id;
        if (yj) {
            List<RequestYjMeetClinicRequestBean> targets = new ArrayList<>();
            for (int[] doctor : doctors) {
                RequestYjMeetClinicRequestBean target = new RequestYjMeetClinicRequestBean();
                target.targetOrgan = doctor[0];
                target.targetDepart = doctor[1];
                target.targetDoctor = doctor[2];
                targets.add(target);
            }
            id = HttpClient.getInstance().create(ConsultationApi.class)
                    .requestYjConsultationWithOtherDocs(meetClinic, targets, new ArrayList<Otherdoc>())
                    .blockingFirst().meetClinicId;
        } else {
            List<RequestMeetClinicRequestBean> targets = new ArrayList<>();
            for (int[] doctor : doctors) {
                RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
                target.targetOrgan = doctor[0];
                target.targetDepart = doctor[1];
                target.targetDoctor = doctor[2];
                targets.add(target);
            }
            id = HttpClient.getInstance().create(ConsultationApi.class)
                    .requestConsultationWithOtherDocs(meetClinic, targets, new ArrayList<Otherdoc>())
                    .blockingFirst().meetClinicId;
        }
        Doctors.meetClinic(id).getAsJsonObject("meetClinic").addProperty("meetClinicStatus", 1);
        List<String> opinions = Arrays.asList("Tilt table test first", "Holter for 48 hours", "Check the carotid arteries");
        JsonArray results = Doctors.meetClinic(id).getAsJsonArray("results");
        for (int i = 0; i < 3; i++) {
            results.get(i).getAsJsonObject().addProperty("exeStatus", 2);
            results.get(i).getAsJsonObject().addProperty("meetReport", opinions.get(i));
        }
        results.get(0).getAsJsonObject().addProperty("feedBack", true);
        results.get(0).getAsJsonObject().addProperty("feedBackNum", 1);
        return id;
    }

    /** The list row that shows this text. */
    private static View rowOf(Host host, String text) {
        View row = host.find(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void likeOfAnOpinionRowThatTheListMoves() throws Exception {
        Host host = Host.loggedIn();
        int id = answeredByThree(false);
        ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", id).navigation(host.current());
        host.screenWith("Recurrent syncope");
        host.step("click 查看详情");
        host.screenWith("Check the carotid arteries");

        View row = rowOf(host, "Holter for 48 hours");
        RecyclerView.ViewHolder holder = ((RecyclerView) row.getParent()).getChildViewHolder(row);
        RecyclerView.Adapter list = ((RecyclerView) row.getParent()).getAdapter();
        View like = holder.itemView.findViewById(AppResources.id.status);
        TextView count = holder.itemView.findViewById(AppResources.id.dianzan);
        // Zhou Jie's row, not liked yet, scrolls away and the list binds its holder to Chen Yu's
        // liked one: a tap there likes nobody
        list.bindViewHolder(holder, 0);
        like.performClick();
        assertEquals("1", count.getText().toString());
        assertFalse(like.hasOnClickListeners());
        // Zhou Jie's opinion is liked, and the holder then shows Xu Ning's, not liked yet
        list.bindViewHolder(holder, 1);
        like.performClick();
        assertEquals("1", count.getText().toString());
        list.bindViewHolder(holder, 2);
        assertEquals("0", count.getText().toString());
        assertTrue(like.isEnabled());
        like.performClick();
        assertEquals("1", count.getText().toString());
        // Zhou Jie's row shows his like when it comes back
        list.bindViewHolder(holder, 1);
        assertEquals("1", count.getText().toString());
        assertFalse(like.hasOnClickListeners());
        // both likes reach the server, which the list reads when it opens again
        host.until(() -> liked(id, 1) && liked(id, 2));
        assertTrue(host.screen(), liked(id, 1) && liked(id, 2) && !host.screen().contains("会诊操作失败"));
    }

    /** Whether the server keeps the like of the consultation's n-th opinion. */
    private static boolean liked(int id, int n) {
        JsonObject result = Doctors.meetClinic(id).getAsJsonArray("results").get(n).getAsJsonObject();
        return result.has("feedBack") && result.get("feedBack").getAsBoolean();
    }

    @Test
    public void likeOfAYjOpinionRowThatTheListMoves() throws Exception {
        Host host = Host.loggedIn();
        int id = answeredByThree(true);
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        // as the 医技会诊 detail's bar opens the opinions for its requester
        com.syteza.ngaridoctor.consultation.yj.ConsultationAdviceActivity.start(host.current(), patient, false, true, id,
                new ArrayList<>(Arrays.asList(id * 10 + 1, id * 10 + 2, id * 10 + 3)), false);
        host.screenWith("Check the carotid arteries");

        View row = rowOf(host, "Holter for 48 hours");
        RecyclerView.ViewHolder holder = ((RecyclerView) row.getParent()).getChildViewHolder(row);
        RecyclerView.Adapter list = ((RecyclerView) row.getParent()).getAdapter();
        View like = holder.itemView.findViewById(AppResources.id.status);
        // Zhou Jie's holder shows Chen Yu's liked row: its icon likes nobody
        list.bindViewHolder(holder, 0);
        assertFalse(like.hasOnClickListeners());
        // Zhou Jie's opinion is liked, and the holder then shows Xu Ning's, not liked yet
        list.bindViewHolder(holder, 1);
        like.performClick();
        list.bindViewHolder(holder, 2);
        assertTrue(like.isEnabled() && like.hasOnClickListeners());
        // Zhou Jie's row shows his like when it comes back
        list.bindViewHolder(holder, 1);
        assertFalse(like.hasOnClickListeners());
        // and the like reaches the server
        host.until(() -> liked(id, 1));
        assertTrue(host.screen(), liked(id, 1) && !host.screen().contains("会诊操作失败"));
    }
}
