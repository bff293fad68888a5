package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyMessagingServiceTest {

    private final LobbyMessagingService service = Robolectric.buildService(LobbyMessagingService.class).create().get();

    /** Delivers a data push as Firebase does, from key and value pairs. */
    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
    }

    @Test
    public void lobbyPushShowsUpdatesAndEndsTheNotification() {
        push("kind", "lobbyActivity", "proposalId", "p1", "groupName", "Club", "gameTitle", "Chess", "route", "/lobby/p1",
            "state", "{\"joined\":1,\"needed\":4,\"status\":\"waiting\",\"names\":[\"Ann\"]}");
        Notification n = AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_missing_many, 3), true);
        assertEquals(LobbyNotification.CHANNEL_ID, n.getChannelId());
        AppHost.assertProgress(n, 1, 4);

        push("kind", "lobbyActivity", "proposalId", "p1", "groupName", "Club", "gameTitle", "Chess",
            "state", "{\"joined\":4,\"needed\":4,\"status\":\"waiting\"}");
        AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_ready), true);

        push("kind", "lobbyActivity", "proposalId", "p1", "event", "end", "state", "{\"status\":\"expired\"}");
        AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_expired), false);
    }

    @Test
    public void malformedLobbyPushesShowNothing() {
        push("kind", "lobbyActivity", "state", "{\"joined\":1,\"needed\":4}");
        push("kind", "lobbyActivity", "proposalId", "p1", "state", "not json");
        assertTrue(AppHost.posted().isEmpty());
    }

    @Test
    public void otherPushesAndTokensReachThePushPlugin() throws Exception {
        Bridge bridge = AppHost.launch().getBridge();
        AppHost.Reply received = AppHost.call(bridge, "PushNotifications", "addListener", "{eventName: 'pushNotificationReceived'}");
        AppHost.Reply registration = AppHost.call(bridge, "PushNotifications", "addListener", "{eventName: 'registration'}");

        push("kind", "chat", "text", "hi");
        assertEquals("hi", received.data.getJSObject("data").getString("text"));
        service.onNewToken("t1");
        assertEquals("t1", registration.data.getString("value"));
        assertTrue(AppHost.posted().isEmpty());
    }

    @Test
    public void tapOpensTheLobbyAtTheRememberedRoute() throws Exception {
        push("kind", "lobbyActivity", "proposalId", "p1", "route", "/lobby/p1", "state", "{\"joined\":1,\"needed\":4}");
        assertEquals("/lobby/p1", tappedRoute("p1"));
        push("kind", "lobbyActivity", "proposalId", "p2", "state", "{\"joined\":1,\"needed\":4}");
        assertEquals("/", tappedRoute("p2"));
    }

    /** Taps the proposal's notification and gives the route that the push plugin reports to the web app. */
    private static String tappedRoute(String proposalId) throws Exception {
        Notification n = shadowOf(AppHost.notifications()).getNotification(LobbyNotification.notificationId(proposalId));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Bridge bridge = AppHost.launch(tap).getBridge();
        JSObject action = AppHost.call(bridge, "PushNotifications", "addListener",
            "{eventName: 'pushNotificationActionPerformed'}").data;
        return action.getJSObject("notification").getJSObject("data").getString("route");
    }
}
