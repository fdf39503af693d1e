/*
 * Checks that one call to SpeechAuthManager.getMessageTicket stores the speech settings, fills the
 * shared xzServiceDada model, initialises FaceManager and starts the assistant service, all before
 * it returns.
 */
package com.rentedex.cmp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.aip.fl.FaceManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AICheckUtilTest {

    @Test
    public void assetConfigIsLoadedAndTheAssistantServiceStarts() {
        SpeechAuthManager.getMessageTicket();
        // Read back through LocalDataUtile under the keys exactly as the code spells them.
        assertEquals("1000", LocalDataUtile.getDataForKey("speesh_n"));
        assertEquals("ok", LocalDataUtile.getDataForKey("speesh_meesage_n"));
        XZconfig config = SpeechAuthManager.xzServiceDada.getXzData().getxZconfig();
        assertEquals("", config.getAndroidAppID());
        assertTrue(FaceManager.isInit());
        // getNextStartedService takes the first recorded start not yet consumed, so the assistant
        // service must be the first service started in this test.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpeechMyServerOpen.class.getName(), service.getComponent().getClassName());
    }
}
