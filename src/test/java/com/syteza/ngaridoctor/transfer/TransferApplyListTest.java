/*
 * A test sends a transfer application through the UI, reads the new transfer's id from
 * StandinServer's data, then opens 我的申请 and clicks through its four tabs. Two helpers read the
 * app's views directly: applicationsShown checks that the outer pager has finished sliding to
 * 我的申请, and shownTransfers collects the transfer ids listed on the inner pager's current tab. Each
 * tab is checked for duplicate ids and for whether the new id is present.
 */
package com.syteza.ngaridoctor.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.mpi.TransferPatient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * 转诊 → 我的申请 after doctor 101 sends a new in-patient application from 转诊: each tab (全部, 未处理,
 * 待就诊, 已结束), reloaded by the application, lists each transfer once, the new one under 全部 and
 * 未处理.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferApplyListTest {

    @Test
    public void eachTabOfMyApplicationsListsATransferOnce() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 转诊", "click right", "click ll_transfer_center", "click 选择接收医生", "click Chen Yu  主治医师", "click 请选择患者",
                "click 搜索患者", "type edtsearchcontent Zhao", "enter edtsearchcontent", "click Zhao Min", "click 确定",
                "type edtpatientcondition Short of breath at night", "click 提交转诊申请"}) {
            host.step(step);
        }
        JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Short of breath at night"));
        // The last entry of the server's transfers array is read after the detail screen shows the
        // sent condition, and its transferId is taken as the new application's.
        int id = transfers.get(transfers.size() - 1).getAsJsonObject().get("transferId").getAsInt();
        host.step("back");
        host.step("click 我的申请");
        // the pager slides 我的申请 onto the screen as the screen is drawn, as on a device's
        host.until(() -> applicationsShown(host));

        for (String tab : new String[]{"全部", "未处理", "待就诊", "已结束"}) {
            host.step("click " + tab);
            // Only 全部 and 未处理 are expected to list the new, still unhandled transfer.
            boolean withNew = tab.equals("全部") || tab.equals("未处理");
            host.until(() -> !shownTransfers(host).isEmpty() && (!withNew || shownTransfers(host).contains(id)));
            List<Integer> shown = shownTransfers(host);
            // A set of the ids is as large as the list only when no id is listed twice.
            assertEquals(tab + " " + shown, new HashSet<>(shown).size(), shown.size());
            assertEquals(tab + " " + shown, withNew, shown.contains(id));
        }
    }

    /** Draws the screen; true once 我的申请 fills it, 我的转诊 slid off it. */
    private static boolean applicationsShown(Host host) {
        // screenshot throws a checked exception, which is rethrown unchecked so this method can
        // run inside the lambda given to until.
        try {
            host.screenshot("my applications");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.viewpager);
        // Page 1 is 我的申请, and the slide is complete once scrollX reaches one page width plus the
        // margin; for example, a width of 1080 with no margin gives 1080.
        return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth() + pager.getPageMargin();
    }

    /** The transfer ids listed on the tab of 我的申请 that is shown. */
    private static List<Integer> shownTransfers(Host host) {
        List<Integer> ids = new ArrayList<>();
        for (Fragment container : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (container instanceof TransferApplyContainerFragment) {
                // This is the index of the tab page shown by the container's inner pager.
                int shown = ((ViewPager) container.getView().findViewById(R.id.vp)).getCurrentItem();
                for (Fragment tab : container.getChildFragmentManager().getFragments()) {
                    // Tab fragments are matched to that page by their position argument, and one
                    // without a view has nothing to read.
                    if (tab.getArguments().getInt("position") == shown && tab.getView() != null) {
                        for (Object row : Host.rows(tab.getView())) {
                            // Only TransferPatient rows carry a transfer id; other row objects are
                            // skipped.
                            if (row instanceof TransferPatient) {
                                ids.add(((TransferPatient) row).transfer.getTransferId());
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }
}
