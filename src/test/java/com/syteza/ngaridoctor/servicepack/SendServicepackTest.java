/*
 * The test registers itself on the greenrobot EventBus, so onEvent catches the list of packs
 * posted on sending. It opens the picker through ARouter, sends with nothing picked to get the
 * prompt, dismisses it, then picks the first row and sends again.
 */
package com.syteza.ngaridoctor.servicepack;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import de.greenrobot.event.EventBus;

import eh.entity.bus.Servicepack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My service packs: the chat's pack picker lists the doctor's packs on sale; the picked pack is
 * handed to the chat, and sending with none picked asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class SendServicepackTest {

    /**
     * Null until an event arrives.
     */
    private ArrayList<Servicepack> sent;

    /**
     * greenrobot EventBus 2 finds subscribers by this public method name.
     */
    public void onEvent(ArrayList<Servicepack> packs) {
        sent = packs;
    }

    @Test
    public void pickedPackIsHandedToTheChat() throws Exception {
        Host host = Host.loggedIn();
        EventBus.getDefault().register(this);

        ARouter.getInstance().build("/servicepack/selectlist").navigation(host.current());
        host.screenWith("心脏健康服务包");
        assertTrue(host.screen(), host.screen().contains("心脏健康服务包"));
        host.step("click tv_send_servicepack");
        assertTrue(host.screen(), host.screen().contains("请选择服务包"));
        host.step("click 确定");

        ListView list = (ListView) host.find("lv_servicepack_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Taken before sending, because the send closes this picker.
        Activity closing = host.current();
        host.step("click tv_send_servicepack");
        assertEquals("sp1", sent.get(0).servicepackId);
        assertTrue(closing.isFinishing());
    }
}
