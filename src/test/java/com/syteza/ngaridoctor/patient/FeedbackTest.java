package com.syteza.ngaridoctor.patient;

import android.content.ClipboardManager;
import android.content.Context;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 意见反馈 from 我的, with its 返回 and 提交: two entries each show the success dialog's message and
 * are listed with their kind, today's time and 待回复 under 历史反馈's bar; an entry's 反馈详情 shows
 * its time under its bar, whose 返回 goes back to 历史反馈, and 历史反馈's 返回 goes back to 意见反馈.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void twoFeedbacksAreListedAsAwaitingReply() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 我的", "click 意见反馈"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("提交").contains("返回\n  意见反馈"));
        // the WeChat tip names a code word; a tap on the tip copies it
        host.step("click tv_toptext");
        Matcher code = Pattern.compile("发送以下口令：([^，\n]+)，即可查看处理进度").matcher(host.screenWith("复制成功"));
        assertTrue(host.screen(), code.find() && host.screen().contains("复制成功\n  " + code.group(1) + "\n"));
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.group(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.step("click 取消");
        for (String[] entry : new String[][]{{"功能相关", "患者列表打开较慢"}, {"其他", "希望增加夜间模式"}}) {
            host.step("click " + entry[0]);
            host.step("type edtcontent " + entry[1]);
            host.step("click 提交");
            assertTrue(host.screen(), host.screenWith("提交成功").contains("感谢您的反馈"));
            host.step("click 好");
            host.step("click 意见反馈");
        }
        host.step("click 历史反馈");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(host.screen(), Pattern.compile("\\[PatientFeedbackHistoryActivity]\n  返回\n  历史反馈\n  其他\n  " + today + " \\d\\d:\\d\\d\n  希望增加夜间模式\n  待回复\n  功能相关\n  "
                + today + " \\d\\d:\\d\\d\n  患者列表打开较慢\n  待回复").matcher(host.screenWith("患者列表打开较慢")).find());
        host.step("click 患者列表打开较慢");
        assertTrue(host.screen(), Pattern.compile("\\[PatientFeedbackDetailActivity]\n  返回\n  反馈详情\n  患者列表打开较慢\n  功能相关\n  待回复\n  " + today + " \\d\\d:\\d\\d").matcher(host.screenWith("反馈详情\n  患者列表打开较慢")).find());
        host.step("click 返回");
        assertTrue(host.screen(), host.screenWith("希望增加夜间模式").startsWith("[PatientFeedbackHistoryActivity]\n  返回\n  历史反馈"));
        host.step("click 返回");
        assertTrue(host.screen(), host.screenWith("提交").startsWith("[PatientFeedbackActivity]\n  返回\n  意见反馈\n  历史反馈"));
    }
}
