package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Doctor 101 adds a picture from the gallery to the 单据 of a 医技会诊 he was invited to. */
@RunWith(RobolectricTestRunner.class)
public class YjDocumentPictureTest {

    @Test
    public void pictureJoinsTheDocuments() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 更多;click 医技会诊;click Migraine with aura;click ngr_consult_addphoto;click 从相册选择;"
                + "click checkBox1;click 完成( 1 );click 检查报告;click 完成");
        assertTrue(host.screen(), host.screenWith("检查报告").contains("查看病历资料\n  检查报告\n  会诊计划"));
    }
}
