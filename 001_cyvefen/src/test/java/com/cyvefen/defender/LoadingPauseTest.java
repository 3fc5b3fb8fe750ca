/*
 * Pauses a freshly launched MIDlet at once and checks that loading holds on its form. The gauge
 * stays at 1 until the phone calls startApp again, which lets loading go on to the menu.
 */
package com.cyvefen.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** J14 while loading: its own MIDlet, paused by the phone as soon as it has started. */
public class LoadingPauseTest
{
	@Test
	public void pauseHoldsLoadingUntilThePhoneStartsTheMidletAgain() throws Exception
	{
		// launch skips start's screen recorder.
		Phone.launch();
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		Form loading = (Form) Phone.field(DefenderMidlet.instance, "loadingForm");
		Gauge gauge = (Gauge) loading.get(1);
		Phone.waitFor("the loading form", 3000, () -> Phone.current() == loading);
		// For a full second the loading form must stay current.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
		{
			assertSame(loading, Phone.current());
			Thread.sleep(10);
		}
		// The gauge has not moved past its first step while paused.
		assertEquals(1, gauge.getValue());
		phone.startApp();
		Phone.waitFor("the menu", 10000, () -> Phone.current() instanceof MainMenuCanvas);
	}
}
