package com.syteza.ngaridoctor.emr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.LoggedIn;

import de.greenrobot.event.EventBus;

import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 opens a patient's medical record: the "all" tab lists the patient's reports; an
 * uploaded photo is filed under its type (outpatient records) and that tab is shown; a photo taken
 * and uploaded opens as that picture. A 体检报告 that a colleague shared in his case-discussion group
 * opens with the patient, its conclusion and advice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class MedicalRecordTest {

    private static Host record() {
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        patient.setPatientSex("2");
        patient.setBirthday("1980-03-12");
        Host host = LoggedIn.open(ARouter.getInstance().build("/emr/main").withSerializable("patient", patient));
        host.until(() -> host.current() instanceof ElectronicMedicalRecordActivity);
        assertEquals(ElectronicMedicalRecordActivity.class, host.current().getClass());
        return host;
    }

    /** The documents listed on a tab, laid out as shown. */
    private static RecyclerView tab(Host host, int index) {
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.viewpager);
        EMRFragment fragment = (EMRFragment) pager.getAdapter().instantiateItem(pager, index);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void recordListsThePatientsReports() {
        Host host = record();
        host.until(() -> tab(host, 0).getAdapter() != null && tab(host, 0).getAdapter().getItemCount() > 0);
        RecyclerView all = tab(host, 0);
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Chest X-ray report", name(all, 0));
    }

    @Test
    public void uploadedPhotoIsFiledUnderItsType() {
        Host host = record();
        // the picture uploader's part: the photos are on the file server, typed by the doctor
        Otherdoc photo = new Otherdoc();
        photo.setDocType("0");
        photo.setDocName("Clinic note photo");
        photo.setDocFormat("JPGf");
        EventBus.getDefault().post(new ArrayList<>(Collections.singletonList(photo)));
        // uploaded, the tab of its type shown and loaded
        host.until(() -> ((ViewPager) host.current().findViewById(R.id.viewpager)).getCurrentItem() == 1
                && tab(host, 1).getAdapter() != null && tab(host, 1).getAdapter().getItemCount() > 0);

        assertEquals(1, ((ViewPager) host.current().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView clinic = tab(host, 1);
        assertEquals("Clinic note photo", name(clinic, 0));

        // a second photo of the type: the tab shown lists it too
        photo.setDocName("Clinic note photo 2");
        int listed = tab(host, 1).getAdapter().getItemCount();
        EventBus.getDefault().post(new ArrayList<>(Collections.singletonList(photo)));
        host.until(() -> tab(host, 1).getAdapter().getItemCount() > listed);
        java.util.List<?> rows = ((com.android.sys.component.adapter.BaseRecyclerViewAdapter<?>) tab(host, 1).getAdapter()).getData();
        assertEquals("Clinic note photo 2", ((EMRFragment.Content) rows.get(rows.size() - 1)).docIndex.getDocTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoOpensAsItsPicture() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        for (String step : "click 患者;click 我的患者;click 全部患者;click Zhao...;click 电子病历;click 上传;photo 拍照;click 检查报告;click 确定".split(";")) {
            host.step(step);
        }
        // uploaded, the tab of its type (检查报告) scrolled in: its one row opened
        host.until(() -> host.current() instanceof ElectronicMedicalRecordActivity && shown(host) == 3);
        host.step("click Wang Lin");

        // the document viewer shows the photo the camera gave (a green disc on white)
        host.until(() -> host.current() instanceof EMRDetailActivity && picture(host) != null);
        Bitmap picture = picture(host);
        assertTrue(host.screen(), picture != null && host.screen().contains("检查报告"));
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Color.green(centre) > Color.red(centre) + 50 && Color.green(centre) > Color.blue(centre) + 50);
    }

    @Test
    public void sharedExaminationReportOpens() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 更多;click 讨论组;click Cardiology case talk;click Liu Qiang的报告单").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("检验报告").matches("(?s)\\[MedicalExaminationActivity]\n  返回\n  体检报告详情\n  体检人\n  Liu Qiang 男 \\d+岁\n.*"
                + "总检结论\n  血压偏高.*健康建议\n  低盐低脂饮食.*检验报告.*"));
    }

    @Test
    public void examinationTimeIsTheExamDate() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 更多;click 讨论组;click Cardiology case talk;click Liu Qiang的报告单").split(";")) {
            host.step(step);
        }
        String examDate = StandinServer.data().getAsJsonArray("physicalExams").get(0).getAsJsonObject().get("examDate").getAsString();
        assertTrue(host.screen(), host.screenWith("检验报告").contains("体检时间\n  " + examDate + "\n"));
    }

    /** The tab whose page is on screen: a page scrolls in, frame by frame, after its tab is chosen. */
    private static int shown(Host host) {
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.viewpager);
        pager.computeScroll();
        return pager.getWidth() > 0 && pager.getScrollX() % pager.getWidth() == 0 ? pager.getScrollX() / pager.getWidth() : -1;
    }

    private static Bitmap picture(Host host) {
        android.widget.ImageView image = (android.widget.ImageView) host.current().findViewById(R.id.docimage);
        Drawable shown = image == null ? null : image.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }
}
