package com.tortalix.business.deptspatient.activity.speech;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Ward round by voice: the doctor holds the record button and names a bed, or a patient and a
 * page, and that patient's page opens; a kind of record named opens that record of the patient;
 * words that name no patient show the sample phrases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class VoiceCommandTest {

    private static Host speech() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 移动查房");
        host.step("click 语音");
        return host;
    }

    @Test
    public void spokenBedOpensItsPatient() throws Exception {
        Host host = speech();
        host.step("say 打开3床");
        String screen = host.screenWith("李小明 (3床)");
        assertTrue(screen, screen.contains("社区获得性肺炎"));
    }

    @Test
    public void spokenNameAndPageOpenThatPage() throws Exception {
        Host host = speech();
        host.step("say 查看王小红的医嘱");
        String screen = host.screenWith("口服补液盐");
        assertTrue(screen, screen.contains("王小红 (5床)"));
    }

    @Test
    public void spokenNameAndRecordKindOpenThatRecord() throws Exception {
        Host host = speech();
        host.step("say 李小明的入院记录");
        String screen = host.screenWith("查体：双肺可闻及湿啰音。");
        assertTrue(screen, screen.contains("[EMRContentActivity]\n  入院记录"));
    }

    @Test
    public void wordsNamingNoPatientShowTheSamplePhrases() throws Exception {
        Host host = speech();
        host.step("say 打开9床");
        String screen = host.screenWith("你可以这样说");
        assertTrue(screen, screen.contains("\"打开9床\"") && screen.contains("打开3床\n  查看王小红的医嘱"));
    }
}
