/*
 * Robolectric tests of the app's data manager, reached through the application singleton. One test
 * stores two logins and checks that the later one is returned as the last login and that both are
 * listed. The other checks that stored activation data turns isActive() true and keeps its device
 * number. Both tests begin by asserting an empty store, so they need a database with no logins or
 * activation at the start.
 */
package com.lanbetia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.MainApplication;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUserLogined;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {

	@Test
	public void theLastSavedLoginIsFound() {
		AppDataManager data = MainApplication.getInstance().getDataMagager();
		// No login may be stored yet; otherwise the later sid check could match an older record.
		assertNull(data.getLastLogined());
		data.createLogined(login("7", "first"));
		data.createLogined(login("8", "second"));
		// The record created second has uid "8", and login() derives its sid as "sid8", so this
		// checks that the newest record wins.
		assertEquals("sid8", data.getLastLogined().getSid());
		assertEquals(2, data.selectLogined().size());
	}

	@Test
	public void activationIsStoredWithTheDeviceNumber() {
		AppDataManager data = MainApplication.getInstance().getDataMagager();
		// The store starts without activation, so the flag can only turn true through
		// createActive.
		assertFalse(data.isActive());
		ModeDeviceActive active = new ModeDeviceActive();
		active.setDevice_no("D42");
		data.createActive(active);
		assertTrue(data.isActive());
		assertEquals("D42", data.getActive().getDevice_no());
	}

	private static ModeUserLogined login(String uid, String name) {
		ModeUserLogined l = new ModeUserLogined();
		l.setUid(uid);
		l.setLogin_name(name);
		l.setPassword("pw");
		// The sid is derived from the uid, so for uid "7" it is "sid7", and each record can be
		// told apart by its sid alone.
		l.setSid("sid" + uid);
		return l;
	}
}
