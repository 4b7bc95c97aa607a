package com.tortalix;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.tortalix.business.patientinfo.activity.emr.emr_entry.ProgressNotesListActivity;
import com.tortalix.business.patientinfo.activity.nis.NisJsBridge;
import com.tortalix.business.patientinfo.model.Order;
import com.tortalix.common.widget.DataListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.ward.WardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ward round from the home screen as doctor 101 goes through it: another ward's patients, the
 * second patient's costs and an order's detail, each order row's time that of its detail's start
 * for two patients and a later day's order under its day's row, loading more orders adding only the next page (none past the end), a progress note of 李小明's record (refused while
 * empty, then written and listed) and its checkroom doctor found with the keyboard's search key,
 * the nursing chart with the items the doctor chose, which are kept for the next visit and whose
 * page gets the patient's signs, a lab report's abnormal results and an item's trend, an
 * imaging report's pictures, and a pen's mark-up of 王小红's record, kept with its stroke and listed
 * when marked up again until it is deleted; the follow star of the row tapped, and a lab group's
 * results opened under it; the patient that the nursing page sets is the one it gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class WardRoundJobsTest {

    private static Host patient() throws Exception {
        return patient("李小明");
    }

    private static Host patient(String name) throws Exception {
        Host host = wardList();
        host.step("click " + name);
        return host;
    }

    /** Doctor 101's ward list, opened from the home screen. */
    private static Host wardList() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 移动查房");
        return host;
    }

    @Test
    public void anotherWardListsItsPatients() throws Exception {
        Host host = wardList();
        host.step("click 一病区");
        host.step("click 二病区");

        String screen = host.screenWith("赵大海");
        assertTrue(screen, screen.contains("二病区") && screen.contains("赵大海") && !screen.contains("李小明"));

        // the choice is kept for the next ward round: back to the first ward
        host.step("click 二病区");
        host.step("click 一病区");
        screen = host.screenWith("李小明");
        assertTrue(screen, !screen.contains("赵大海"));
    }

    @Test
    public void secondPatientsCostsAndOrderDetailShow() throws Exception {
        Host host = patient("王小红");
        host.step("click 患者");
        host.step("click 费用");
        String screen = host.screenWith("1860.00");
        assertTrue(screen, screen.contains("3000.00"));

        host.step("click 医嘱");
        host.step("click 粪便常规");
        screen = host.screenWith("周护士");
        assertTrue(screen, screen.contains("医嘱详情"));
    }

    @Test
    public void orderRowsShowTheirDetailsStartTime() throws Exception {
        Host host = patient();
        host.step("click 医嘱");
        String screen = host.screenWith("胸部正位片");
        assertTrue(screen, screen.contains("09:00\n  血常规\n"));
        host.step("click 血常规");
        screen = host.screenWith("静脉采血");
        assertTrue(screen, screen.contains("开始时间\n  " + LocalDate.now().minusDays(5) + " 09:00\n"));

        host.step("back");
        host.step("back");
        host.step("click 王小红");
        host.step("click 医嘱");
        screen = host.screenWith("粪便常规");
        assertTrue(screen, screen.contains("14:10\n  口服补液盐Ⅲ 250ml 口服 st\n"));
        host.step("click 口服补液盐Ⅲ 250ml 口服 st");
        screen = host.screenWith("少量多次");
        assertTrue(screen, screen.contains("开始时间\n  " + LocalDate.now().minusDays(3) + " 14:10\n"));

        // her 心电图 of her second day stands under that day's row and opens its own detail
        host.step("back");
        host.step("click tv_category");
        host.step("click tv_check");
        screen = host.screenWith("心电图");
        assertTrue(screen, screen.contains(LocalDate.now().minusDays(2).toString().substring(5) + "\n  住院第2天\n  10:00\n  心电图\n"));
        host.step("click 心电图");
        screen = host.screenWith("低钾复查");
        assertTrue(screen, screen.contains("心电图室检查") && screen.contains("开始时间\n  " + LocalDate.now().minusDays(2) + " 10:00\n"));
    }

    @Test
    public void ordersLoadMoreAddsOnlyTheNextPage() throws Exception {
        // 李小明's orders are one page: loading more shows each once, and the list has no more
        Host host = patient();
        host.step("click 医嘱");
        host.screenWith("胸部正位片");
        host.step("click iv_top_bottom");
        DataListView<?, ?> list = orderList(host, "胸部正位片");
        host.screenWith("没有更多了");
        assertEquals(host.screen(), "O0 O1 O5", list.getDataList().stream().map(o -> ((Order) o).getId()).collect(Collectors.joining(" ")));

        // 王小红's are a page of 20 and four more: loading more adds her last ones, 尿常规 the last
        host.step("back");
        host.step("click 王小红");
        host.step("click 医嘱");
        host.screenWith("粪便常规");
        host.step("click iv_top_bottom");
        DataListView<?, ?> longer = orderList(host, "粪便常规");
        host.until(() -> longer.getDataList().size() > 20);
        assertEquals(host.screen(), 24, longer.getDataList().size());
        assertEquals(host.screen(), "尿常规", ((Order) longer.getDataList().get(23)).getContent());
    }

    @Test
    public void orderListClearedWithANullAdapter() throws Exception {
        Host host = patient();
        host.step("click 医嘱");
        DataListView<?, ?> list = orderList(host, "胸部正位片");
        list.getRecyclerView().setAdapter(null);
        assertEquals(null, list.getRecyclerView().getAdapter());
    }

    /** The order list that shows this text. */
    private static DataListView<?, ?> orderList(Host host, String text) {
        View view = host.find(text);
        while (!(view instanceof DataListView)) {
            view = (View) view.getParent();
        }
        return (DataListView<?, ?>) view;
    }

    @Test
    public void labReportsAbnormalResultsAndTrend() throws Exception {
        Host host = patient();
        host.step("click 检验");
        host.step("click " + LocalDate.now().minusDays(4) + " 08:30");
        host.step("click 异常结果");
        String screen = host.screenWith("12.5");
        assertTrue(screen, !screen.contains("血红蛋白"));

        host.step("click iv_trend");
        screen = host.screenWith("\"result\":\"8.1\"");
        assertTrue(screen, screen.contains("page: javascript:findData(") && screen.contains("\"result\":\"12.5\""));
    }

    @Test
    public void labDateBarShowsTheReportsHour() throws Exception {
        // 王小红's 粪便常规 of the afternoon reads 16:30, her 电解质 of the morning 08:00
        Host host = patient("王小红");
        host.step("click 检验");
        host.step("click " + LocalDate.now().minusDays(3) + " 16:30");
        String screen = host.screenWith("粪便");
        assertTrue(screen, screen.contains(LocalDate.now().minusDays(3).toString().substring(5) + " 16:30"));
        host.step("back");
        host.step("click 电解质");
        host.step("click " + LocalDate.now().minusDays(2) + " 08:00");
        screen = host.screenWith("静脉血");
        assertTrue(screen, screen.contains(LocalDate.now().minusDays(2).toString().substring(5) + " 08:00"));
    }

    @Test
    public void followStarAnswersForItsRow() throws Exception {
        Host host = wardList();
        // the red star is 王小红's (followed), the black one 李小明's
        host.step("click doctor_ic_collect_red_24dp");
        assertTrue(host.screen(), host.screen().contains("toast: 取消关注成功"));
        host.step("click doctor_ic_collect_black_24dp");
        assertTrue(host.screen(), host.screen().contains("toast: 关注成功"));
        View row = (View) host.find("doctor_ic_collect_red_24dp").getParent();
        assertEquals("李小明", ((TextView) row.findViewById(com.tortalix.common.doctor.R.id.tv_name)).getText().toString());
    }

    @Test
    public void labGroupOpensItsResultsUnderItself() throws Exception {
        Host host = patient();
        host.step("click 检验");
        host.step("click 血常规");
        String screen = host.screenWith("2项\n  C反应蛋白");
        assertTrue(screen, screen.contains("血常规\n  2项\n  C反应蛋白\n"));
        host.step("click 血常规");
        screen = host.screenWith("2项\n  血常规-静脉血");
        assertTrue(screen, screen.contains("血常规\n  2项\n  血常规-静脉血\n"));
    }

    @Test
    public void imagingReportShowsItsPictures() throws Exception {
        Host host = patient();
        host.step("click 检查");
        host.step("click " + LocalDate.now().minusDays(5) + " 15:00");
        String report = host.screenWith("右下肺炎");
        assertTrue(report, report.contains("右下肺炎"));

        host.step("click 查看影像");
        String screen = host.screenWith("1/2");
        assertTrue(screen, screen.contains("胸部正位片"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsMarkUpIsKeptAndListedAgainTillDeleted() throws Exception {
        Host host = patient("王小红");
        host.step("click 病历");
        host.step("click 病程记录(1)");
        host.step("click 首次病程记录");
        host.step("click 标注");
        host.step("click 画笔");
        host.step("draw");
        host.step("click 提交");
        String screen = host.screenWith("toast: 上传成功！");
        assertTrue(screen, screen.startsWith("[EditEMRActivity]"));
        // the uploaded picture holds the pen's red stroke, which passes (60, 60)
        byte[] jpeg = WardServer.file(WardServer.uploads().get(WardServer.uploads().size() - 1).getAsJsonObject().get("id").getAsInt());
        int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(60, 60);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 80);

        host.step("click 提交");
        host.step("click 返回");
        host.step("click 标注");
        host.step("click 历史");
        host.screenWith("第2张");
        host.step("hold iv");
        host.step("click 确定");
        host.screenWith("toast: 删除成功");
        host.step("click 返回");
        host.step("click 标注");
        host.step("click 历史");
        screen = host.screenWith("第1张");
        assertTrue(screen, screen.startsWith("[EditEMRActivity]") && !screen.contains("第2张"));
    }

    @Test
    public void progressNoteIsWrittenFromTheRecord() throws Exception {
        Host host = patient();
        host.step("click 病历");
        host.step("click 病程记录(2)");
        host.step("click 新建病程");
        host.step("click iv_save");
        assertTrue(host.screen(), host.screen().contains("toast: 您还没有输入内容"));

        host.step("type et_checkroom_content 患儿今日体温正常，咳嗽减轻。");
        host.step("click iv_save");

        // the server's answer to the save closes the note, back to the list
        host.until(() -> host.current() instanceof ProgressNotesListActivity);
        assertEquals(host.screen(), ProgressNotesListActivity.class, host.current().getClass());
        String screen = host.screenWith("张医生首次病程记录");
        assertTrue(screen, screen.contains("张医生首次病程记录"));
    }

    @Test
    public void checkroomDoctorIsFoundWithTheKeyboardsSearchKey() throws Exception {
        Host host = patient();
        host.step("click 病历");
        // the progress notes by their container, whose count another test of this class may have raised
        Matcher notes = Pattern.compile("病程记录\\(\\d+\\)").matcher(host.screenWith("病程记录("));
        assertTrue(host.screen(), notes.find());
        host.step("click " + notes.group());
        host.step("click 新建病程");
        host.step("click 查房医师");
        host.step("type et_serach_doc 王");
        host.step("enter et_serach_doc");
        String screen = host.screenWith("暂无数据");
        assertTrue(screen, screen.contains("暂无数据"));

        host.step("type et_serach_doc 李");
        host.step("enter et_serach_doc");
        screen = host.screenWith("李主任");
        assertTrue(screen, !screen.contains("张医生") && !screen.contains("暂无数据"));
        host.step("click 李主任");
        screen = host.screenWith("查房医师\n  李主任");
        assertTrue(screen, screen.contains("查房医师\n  李主任"));
    }

    @Test
    public void chosenNursingItemsAreKeptAndTheChartGetsTheSigns() throws Exception {
        Host host = patient();
        host.step("click 护理");
        host.step("click 设置");
        host.step("click 血糖");
        host.step("click 体重");
        host.step("click 保存");
        host.step("back");
        host.step("click 护理");

        String screen = host.screenWith("showSigns(");
        assertTrue(screen, screen.contains("血压\n  血糖\n  设置") && !screen.contains("体重"));
        assertTrue(screen, screen.contains("page: javascript:showSigns(") && screen.contains(LocalDate.now().minusDays(5).toString()));
    }

    @Test
    public void nursingPageGetsBackThePatientItSets() throws Exception {
        Host host = patient();
        host.step("click 护理");
        host.screenWith("showSigns(");
        NisJsBridge app = (NisJsBridge) Shadows.shadowOf((WebView) host.find("wv_nursing")).getJavascriptInterface("App");
        String patient = app.getData("patient");
        assertTrue(patient, patient.contains("李小明"));

        // the page hands back the patient as getData gave it, with its diagnosis changed
        app.setData("patient", new JSONObject(patient).put("zdmc", "支气管炎").toString());
        try {
            JSONObject back = new JSONObject(app.getData("patient"));
            assertEquals(back.toString(), "支气管炎", back.optString("zdmc"));
            assertEquals(back.toString(), new JSONObject(patient).getString("patid"), back.optString("patid"));
        } finally {
            app.setData("patient", patient);
        }
    }
}
