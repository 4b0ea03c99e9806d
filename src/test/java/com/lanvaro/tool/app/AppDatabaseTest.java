/*
 * Checks under Robolectric that the application creates its database file at start. It also checks
 * that DBHelper keeps at most one contract per device address, with the config written last taking
 * effect.
 */
package com.lanvaro.tool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.service.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void appOpensItsDatabaseAndKeepsOneContractPerDevice() {
        PxnApp app = PxnApp.getInstance();
        assertTrue(app.getDatabasePath(Constants.DB_NAME).exists());

        long first = app.getDaoSession().getDeviceConfigDao().insert(new DeviceConfig(null, "first", null, null, "{}", 1, 1, false, false));
        long second = app.getDaoSession().getDeviceConfigDao().insert(new DeviceConfig(null, "second", null, null, "{}", 1, 1, false, false));
        // The second call for the same address replaces the first link instead of adding a row.
        // Three calls over two addresses therefore leave two contracts, and the first address now
        // points at "second".
        DBHelper.updateContract("00:11:22:33:44:55", first);
        DBHelper.updateContract("00:11:22:33:44:55", second);
        DBHelper.updateContract("66:77:88:99:AA:BB", first);

        assertEquals(2, app.getDaoSession().getDeviceConfigContractDao().count());
        Long configId = DBHelper.queryContractByAddress("00:11:22:33:44:55").getConfigId();
        assertEquals("second", DBHelper.queryConfigById(configId).getConfigName());
        assertNull(DBHelper.queryContractByAddress("CC:CC:CC:CC:CC:CC"));
    }
}
