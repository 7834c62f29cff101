package com.ixlevio;

import static org.junit.Assert.assertEquals;

import com.ixlevio.spoofcard.AppController;
import com.ixlevio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void translates() throws Exception {
		assertEquals("Call", AppController.singleton.translate("button_call"));
		StubServer.start(0, "stubs/accounts.json").stop(0);
	}
}
