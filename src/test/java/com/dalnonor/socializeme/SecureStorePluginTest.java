package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.getcapacitor.Bridge;

import java.security.Security;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStorePluginTest {

    @Test
    public void keepsReadsAndRemovesEncryptedValues() throws Exception {
        Security.addProvider(new AndroidKeyStoreStub());
        MainActivity activity = AppHost.launch();
        Bridge bridge = activity.getBridge();

        assertTrue(AppHost.call(bridge, "SecureStore", "set", "{key: 'token', value: 'secret-token-1'}").resolved());
        assertTrue(AppHost.call(bridge, "SecureStore", "set", "{key: 'user', value: 'ann@example.org'}").resolved());
        assertEquals("secret-token-1", value(bridge, "token"));
        assertEquals("ann@example.org", value(bridge, "user"));

        String onDisk = activity.getSharedPreferences("secure_store", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(onDisk.contains("secret-token-1"));
        assertFalse(onDisk.contains("ann@example.org"));

        assertTrue(AppHost.call(bridge, "SecureStore", "remove", "{key: 'token'}").resolved());
        assertEquals(JSONObject.NULL, value(bridge, "token"));
        assertEquals("ann@example.org", value(bridge, "user"));

        assertFalse(AppHost.call(bridge, "SecureStore", "get", "{}").resolved());
    }

    private static Object value(Bridge bridge, String key) throws Exception {
        AppHost.Reply reply = AppHost.call(bridge, "SecureStore", "get", "{key: '" + key + "'}");
        assertTrue(reply.resolved());
        return reply.data.get("value");
    }
}
