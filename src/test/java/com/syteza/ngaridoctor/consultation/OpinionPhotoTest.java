package com.syteza.ngaridoctor.consultation;

import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 102 accepts a seed consultation of doctor 101 and sends his opinion with a photo that he
 * adds from the phone's gallery; from the launcher, he takes a photo he added off his opinion again
 * (the photo's delete icon, 删除).
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionPhotoTest {

    @Test
    public void givesHisOpinionWithAPhoto() throws Exception {
        Host host = Doctors.open(102, ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", 1002));
        host.step("click 接受会诊");
        host.step("click 回复会诊意见");
        host.step("type comment_content Skull X-ray attached");
        host.step("click ngr_consult_addphoto");
        host.step("click 相册");
        host.step("click checkBox1");
        host.step("click 完成( 1 )");
        host.step("click righttext");
        host.step("click 回复意见");

        host.until(() -> Doctors.meetClinic(1002).getAsJsonArray("results").get(0).getAsJsonObject().has("reportImgs"));
        JsonObject result = Doctors.meetClinic(1002).getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("Skull X-ray attached", result.get("meetReport").getAsString());
        // the uploaded photo's file id
        assertTrue(result.toString(), result.get("reportImgs").getAsString().matches("[0-9a-f]{32}"));
    }

    @Test
    public void photoIsTakenOffTheOpinion() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000002;type pwd doctor102;slide;click 登录;click 取消;click 以后再说;click 关闭;click 会诊;"
                + "click Transient ischaemic attack;click 接受会诊;click 回复会诊意见;click ngr_consult_addphoto;click 相册;click checkBox1;click checkBox1#2;"
                + "click 完成( 2 );click IMG_0001.jpg;click ngr_consult_del;click 删除;back").split(";")) {
            host.step(step);
        }
        // the other photo and the add button are left
        host.until(() -> host.current() instanceof com.syteza.ngaridoctor.consultation.yj.ConsultationReplyActivity
                && ((ViewGroup) host.find("gv_consult_reply")).getChildCount() == 2);
        assertTrue(host.screen(), host.screen().contains("toast: 删除成功") && host.find("IMG_0002.jpg") != null);
        assertEquals(2, ((ViewGroup) host.find("gv_consult_reply")).getChildCount());
    }
}
