package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginResult;

import java.util.List;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Launches MainActivity under Robolectric and calls its plugins through the bridge, as the web
 * app does.
 */
final class AppHost {

    private AppHost() {}

    /** The WebView platform's service worker controller, which Robolectric lacks. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static MainActivity launch(Intent intent) {
        // The installed WebView package, which the bridge checks at start.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The system starts an activity with the orientation that its manifest entry requests.
        try {
            controller.get().setRequestedOrientation(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0)
                .screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return controller.setup().get();
    }

    /** Records what the plugin answers to one call, as the bridge would send it to the web app. */
    static final class Reply extends MessageHandler {
        int answers;
        JSObject data;
        PluginResult error;

        Reply(Bridge bridge) {
            super(bridge, bridge.getWebView(), null);
        }

        @Override
        public void sendResponseMessage(PluginCall call, PluginResult successResult, PluginResult errorResult) {
            answers++;
            error = errorResult;
            try {
                // The result's own text is the raw data that the web app receives.
                data = successResult == null ? null : new JSObject(successResult.toString());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        boolean resolved() {
            return answers > 0 && error == null;
        }
    }

    /** Calls plugin.method with the JSON arguments through the bridge's plugin handle. */
    static Reply call(Bridge bridge, String plugin, String method, String json) throws Exception {
        Reply reply = new Reply(bridge);
        bridge.getPlugin(plugin).invoke(method, new PluginCall(reply, plugin, "cb-" + method, method, new JSObject(json)));
        return reply;
    }

    /** The text of a string resource of the app. */
    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(notifications()).getAllNotifications();
    }

    /** Asserts that the proposal's notification is the only one posted, with this title and text. */
    static Notification assertOnlyLobby(String proposalId, String title, String text, boolean ongoing) {
        assertEquals(1, posted().size());
        Notification n = shadowOf(notifications()).getNotification(LobbyNotification.notificationId(proposalId));
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(ongoing, (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n;
    }

    static void assertProgress(Notification n, int progress, int max) {
        assertEquals(progress, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(max, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }
}
