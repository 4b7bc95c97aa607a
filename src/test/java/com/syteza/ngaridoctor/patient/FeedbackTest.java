package com.syteza.ngaridoctor.patient;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 意见反馈 from 我的, with its 返回 and 提交: the back key over a typed entry asks first, and 取消 keeps it;
 * two entries each show the success dialog's message and
 * are listed with their kind, today's time and 待回复 under 历史反馈's bar; an entry's 反馈详情 shows
 * its time under its bar, whose 返回 goes back to 历史反馈, and 历史反馈's 返回 goes back to 意见反馈.
 * An entry sent with two pictures shows both in its row and in its 反馈详情, where a tapped one opens the viewer
 * with its counter 1/2; one sent without shows none. An answered entry's 反馈详情 lists its replies under it.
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
            // the back key (after the keyboard's) asks over the form, and 取消 keeps the typed entry
            host.step("back");
            host.step("back");
            assertTrue(host.screen(), host.screenWith("内容尚未保存，确定要退出吗？").matches("(?s).*" + entry[1] + ".*内容尚未保存，确定要退出吗？.*"));
            host.step("click 取消");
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
        // an answered entry (the seed's) lists its replies under it
        host.step("click 随访提醒能否自己选择发送时间");
        assertTrue(host.screen(), Pattern.compile("随访提醒能否自己选择发送时间\n  患者管理\n  已回复\n.*\n  回复\n.*\n  新建随访计划时可在随访时间里选择提醒的钟点，保存后按所选时间发送。"
                + "\n  回复\n.*\n  您好，您的反馈已收到，我们正在核实。").matcher(host.screenWith("您的反馈已收到")).find());
        host.step("click 返回");
        host.step("click 返回");
        assertTrue(host.screen(), host.screenWith("提交").startsWith("[PatientFeedbackActivity]\n  返回\n  意见反馈\n  历史反馈"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackPicturesAreShown() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 我的;click 意见反馈;"
                + "click 功能相关;type edtcontent 消息提醒声音太小;click 提交;click 好;click 意见反馈;"
                + "click 个人信息;type edtcontent 头像上传后需重新进入才显示;click thumbnail;photo 拍照;click 其他;click 确定;"
                + "click ngr_consult_addphoto;photo 拍照;click 其他;click 确定;click 提交;click 好;click 意见反馈;click 历史反馈").split(";")) {
            host.step(step);
        }
        host.until(() -> pictures(host).equals("[头像上传后需重新进入才显示 2, 消息提醒声音太小 0]"));
        assertEquals(host.screen(), "[头像上传后需重新进入才显示 2, 消息提醒声音太小 0]", pictures(host));
        host.step("click 头像上传后需重新进入才显示");
        host.until(() -> pictures(host).equals("[头像上传后需重新进入才显示 2]"));
        assertEquals(host.screen(), "[头像上传后需重新进入才显示 2]", pictures(host));
        // a tapped picture opens the viewer with its counter; its back icon leaves it
        host.step("click iv_photo");
        host.until(() -> host.screen().startsWith("[EMRPhotoEditActivity]\n  1/2") && viewed(host) != null);
        assertTrue(host.screen(), host.screen().startsWith("[EMRPhotoEditActivity]\n  1/2") && viewed(host) != null);
        host.step("click ngr_entrysource_back_white");
        assertTrue(host.screen(), host.screenWith("反馈详情").startsWith("[PatientFeedbackDetailActivity]"));
        host.step("click 返回");
        host.step("click 消息提醒声音太小");
        host.until(() -> host.screen().contains("反馈详情\n  消息提醒声音太小"));
        assertEquals(host.screen(), "[消息提醒声音太小 0]", pictures(host));
    }

    /** Each entry shown (its text) with the number of its pictures that show, loaded; 反馈详情 is one entry. */
    private static String pictures(Host host) {
        List<String> entries = new ArrayList<>();
        View content = host.current().findViewById(android.R.id.content);
        rows(content, entries);
        if (entries.isEmpty() && content.findViewById(R.id.tv_content) != null) {
            entries.add(((TextView) content.findViewById(R.id.tv_content)).getText() + " " + loaded(content));
        }
        return entries.toString();
    }

    /** The viewer's shown picture, once loaded. */
    private static Object viewed(Host host) {
        View shown = ((AdapterView<?>) host.current().findViewById(R.id.gy)).getSelectedView();
        return shown instanceof ImageView && shown.isShown() ? ((ImageView) shown).getDrawable() : null;
    }

    private static void rows(View view, List<String> entries) {
        if (view.getId() == R.id.ll_item && view.isShown() && view.findViewById(R.id.tv_content) != null) {
            entries.add(((TextView) view.findViewById(R.id.tv_content)).getText() + " " + loaded(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows(((ViewGroup) view).getChildAt(i), entries);
        }
    }

    private static int loaded(View view) {
        int count = view.getId() == R.id.iv_photo && view.isShown() && ((ImageView) view).getDrawable() != null ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += loaded(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
