package com.syteza.ngaridoctor.consultation;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 marks a gallery picture 医学影像 on a 医技会诊: it is sent with that type's code (7),
 * not its place in the picker (8, 病人部位), and listed under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class YjPictureTypeTest {

    @Test
    public void pictureKeepsTheChosenType() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 更多;click 医技会诊;click Syncope of unknown cause;click ngr_consult_addphoto;click 从相册选择;"
                + "click checkBox1;click 完成( 1 );click 医学影像;click 完成");
        host.until(() -> Doctors.meetClinic(1005).getAsJsonArray("otherdocs").size() == 1 && host.screen().contains("查看病历资料\n  医学影像\n  会诊计划"));
        JsonObject doc = Doctors.meetClinic(1005).getAsJsonArray("otherdocs").get(0).getAsJsonObject();
        assertEquals("7", doc.get("docType").getAsString());
        assertTrue(host.screen(), host.screen().contains("查看病历资料\n  医学影像\n  会诊计划"));
    }
}
