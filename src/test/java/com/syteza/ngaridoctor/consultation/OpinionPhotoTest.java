package com.syteza.ngaridoctor.consultation;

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
 * adds from the phone's gallery.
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
}
