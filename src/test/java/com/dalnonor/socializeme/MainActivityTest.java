package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBringsUpTheBridgeWithAllPlugins() {
        Bridge bridge = AppHost.launch().getBridge();
        for (String name : new String[] {"SecureStore", "ScreenGuard", "CallAudio", "LobbyActivity", "PushNotifications"}) {
            assertNotNull(name, bridge.getPlugin(name));
        }
        WebSettings settings = bridge.getWebView().getSettings();
        assertEquals(100, settings.getTextZoom());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
    }

    @Test
    public void displayScalingIsCappedAtTheStableDensity() {
        int stable = DisplayMetrics.DENSITY_DEVICE_STABLE;
        RuntimeEnvironment.setQualifiers("+" + (stable + 80) + "dpi");
        assertEquals(stable, AppHost.launch().getResources().getConfiguration().densityDpi);
        RuntimeEnvironment.setQualifiers("+" + (stable - 80) + "dpi");
        assertEquals(stable - 80, AppHost.launch().getResources().getConfiguration().densityDpi);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetAFreeOrientation() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, AppHost.launch().getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw360dp")
    public void phonesKeepTheManifestOrientation() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppHost.launch().getRequestedOrientation());
    }

    @Test
    public void focusHidesTheNavigationBar() {
        MainActivity activity = AppHost.launch();
        activity.onWindowFocusChanged(true);
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
    }
}
