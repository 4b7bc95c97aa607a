package com.syteza.ngaridoctor.inquire;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inquiry workbench: the doctor's pending inquiry shows with its patient and question; a search
 * for a name nobody has shows its hint over the rows of the search before; a search adds its next
 * page on a tap, and a new search starts at the first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class InquiryWorkbenchTest {

    @Test
    public void workbenchListsThePendingInquiry() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        // the login's answer: the workbench loads with its session
        host.until(() -> AppSession.doctor != null);

        ARouter.getInstance().build("/inquire/main").navigation(RuntimeEnvironment.getApplication());
        host.screenWith("Cough for three days");
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));
    }

    @Test
    public void searchForNobodyShowsTheHintOverTheList() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 咨询", "click 已结束",
                "click 搜索患者姓名", "type edtsearchcontent Liu", "enter edtsearchcontent", "type edtsearchcontent 王建", "enter edtsearchcontent"}) {
            host.step(step);
        }
        // the hint's layer, the last child of the list's frame, covers the rows of the search for Liu
        View layer = host.find("暂无搜索结果，请换个关键字试试");
        while (!(layer.getParent() instanceof HintViewFramelayout)) {
            layer = (View) layer.getParent();
        }
        ViewGroup frame = (ViewGroup) layer.getParent();
        assertEquals(frame.getChildCount() - 1, frame.indexOfChild(layer));
        assertTrue(host.screen(), layer.isShown() && !host.screen().contains("Liu Qiang"));
    }

    @Test
    public void searchShowsTheNextPageOnRequest() throws Exception {
        Host host = new Host();
        host.start();
        // Liu Qiang has eleven finished inquiries: a page of ten, then his oldest below them
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 咨询", "click 已结束",
                "click 搜索患者姓名", "type edtsearchcontent Liu", "enter edtsearchcontent"}) {
            host.step(step);
        }
        host.until(() -> rows(host) == 10);
        assertEquals(host.screen(), 10, rows(host));
        host.step("click 点击加载更多");
        host.until(() -> rows(host) == 11);
        assertEquals(host.screen(), 11, rows(host));
        // a new search starts again at the first page
        host.step("type edtsearchcontent Qiang");
        host.step("enter edtsearchcontent");
        host.until(() -> rows(host) == 10);
        assertEquals(host.screen(), 10, rows(host));
    }

    /** The rows of the search's list. */
    private static int rows(Host host) {
        View view = host.find("Liu Qiang");
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return ((RecyclerView) view).getAdapter().getItemCount();
    }
}
