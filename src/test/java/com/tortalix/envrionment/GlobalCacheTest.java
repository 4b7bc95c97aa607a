/*
 * Writes a list file cut off mid-string under runtime_info. It then checks that GlobalCache reads
 * it back as an empty clinical-group list instead of throwing.
 */
package com.tortalix.envrionment;

import android.app.Application;
import android.content.Context;

import com.tortalix.envrionment.model.ClinicalGroup;
import com.tortalix.lib.common.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * A damaged runtime-info file must not break the ward screens: the stored clinical-group list
 * reads as empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalCacheTest {

    @Test
    public void damagedStoredListReadsAsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file name is ClinicalGroup's class name with a [].txt suffix. The body stops inside
        // the first object's first string value, so it cannot be parsed.
        FileUtil.writeFile(FileUtil.getDir(context, "/runtime_info/"),
                ClinicalGroup.class.getName() + "[].txt", "[{\"code\":\"G1");

        assertTrue(GlobalCache.getClinicalGroupList(context).isEmpty());
    }
}
