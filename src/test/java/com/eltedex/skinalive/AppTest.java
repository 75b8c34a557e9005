package com.eltedex.skinalive;

import com.eltedex.skinalive.common.SQLiteHelper;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import salonstub.SalonBackend;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in (seed state), the app's setting pointing at it,
 * and no database helper left over from an earlier test (SQLiteHelper keeps its instance in a static field).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SalonBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Flow.backend();
        forgetDatabaseHelper();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        forgetDatabaseHelper();
    }

    private static void forgetDatabaseHelper() throws Exception {
        Field helper = SQLiteHelper.class.getDeclaredField("sqlite_instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }
}
