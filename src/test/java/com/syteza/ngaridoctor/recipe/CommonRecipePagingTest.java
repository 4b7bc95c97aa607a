/*
 * Doctor 101 saves 21 common recipes through the same request 新建常用方 sends, waiting for each save's
 * success before sending the next. The 常用方 list then shows a first page of 20 rows and a 点击加载更多
 * footer, and a tap on the footer brings the list to 21. rows() counts rows by finding the first
 * RecyclerView in the window's view tree.
 */
package com.syteza.ngaridoctor.recipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.response.CommonRecipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * 管理常用方 lists doctor 101's common recipes a page (20) at a time and fetches the next page only
 * when she asks for it at the list's foot, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRecipePagingTest {

    @Test
    public void theNextPageComesWhenAskedAtTheFoot() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 电子处方", "click ngr_entrysource_addblack"}) {
            host.step(step);
        }
        // one more than a page, saved one by one as 新建常用方 saves them
        AtomicInteger saved = new AtomicInteger();
        for (int i = 1; i <= 21; i++) {
            CommonDetailActivity.SaveCommonRecipeRequest request = new CommonDetailActivity.SaveCommonRecipeRequest();
            request.commonRecipe = new CommonRecipe();
            request.commonRecipe.commonRecipeName = "常用方" + i;
            request.commonRecipe.recipeType = 1;
            // AppSession.doctorId is a String and must parse as an integer.
            request.doctorId = Integer.parseInt(AppSession.doctorId);
            request.organId = AppSession.doctor.organ;
            request.drugs = new ArrayList<>();
            // The failure callback does nothing, so a failed save only shows up as the wait below
            // never being met.
            RequestHelper.request(request, (RequestHelper.ObjectSuccessCallback<Integer>) id -> saved.incrementAndGet(), (code, msg) -> { });
            // A copy of i is needed because the lambda can only capture an effectively final
            // value.
            int count = i;
            host.until(() -> saved.get() == count);
        }
        host.step("click 常用方");
        host.screenWith("点击加载更多");
        assertEquals(host.screen(), CommonSideActivity.class, host.current().getClass());
        // 21 saved but 20 shown: the first request fetched one page.
        assertEquals(host.screen(), 20, rows(host.current().getWindow().getDecorView()));

        host.step("click 点击加载更多");
        host.until(() -> rows(host.current().getWindow().getDecorView()) == 21);
        assertEquals(host.screen(), 21, rows(host.current().getWindow().getDecorView()));
    }

    /**
     * A depth-first search that returns the item count of the first RecyclerView found, or -1 if a
     * subtree holds none; a leaf that is not a ViewGroup ends the loop at once.
     */
    private static int rows(View view) {
        if (view instanceof RecyclerView) {
            // The adapter must already be set, or this throws.
            return ((RecyclerView) view).getAdapter().getItemCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int rows = rows(((ViewGroup) view).getChildAt(i));
            if (rows >= 0) {
                return rows;
            }
        }
        return -1;
    }
}
