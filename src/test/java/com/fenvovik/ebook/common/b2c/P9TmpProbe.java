package com.fenvovik.ebook.common.b2c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P9TmpProbe {
	@Test
	public void probe() throws Exception {
		System.err.println("PROBE uuid");
		String id = app.prefs.AppPreferences.Companion.getInstance().getDeviceUuid();
		System.err.println("PROBE uuid done " + id);
		System.err.println("PROBE headers " + com.fenvovik.ebook.common.b2c.util.DeviceUtil.Companion.buildHeaders());
	}
}
