package com.dalnonor.socializeme;

import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Empfaengt Lobby-Aktivitaets-Pushes.
 *
 * Extends the Capacitor push plugin's MessagingService so the plugin's own notification
 * pipeline stays functional - only data messages with kind=lobbyActivity are intercepted
 * here and rendered via LobbyNotification.
 *
 * If the payload is malformed, the message is ignored.
 */
public class LobbyMessagingService extends MessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Null data is tolerated. Everything except lobbyActivity goes to the Capacitor handler so
        // its push pipeline keeps working.
        String kind = data == null ? null : data.get("kind");
        if ("lobbyActivity".equals(kind)) handleLobbyActivity(data);
        else super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        // Delegates so the Capacitor plugin still receives token refreshes.
        super.onNewToken(token);
    }

    private void handleLobbyActivity(Map<String, String> data) {
        String proposalId = data.get("proposalId");
        String stateJson = data.get("state");
        // The proposal id keys the notification slot and the stored title and route. Without it or
        // a state nothing is rendered.
        if (proposalId == null || proposalId.isEmpty() || stateJson == null) return;
        try {
            LobbyContentState state = LobbyContentState.parse(stateJson);
            String groupName = data.get("groupName");
            String gameTitle = data.get("gameTitle");
            String event = data.get("event");

            // Remember the route so the tap intent deep-links correctly.
            LobbyNotification.rememberRoute(getApplicationContext(), proposalId, data.get("route"));

            // Only the event "end" renders a terminal notification. Any other or missing event
            // shows or updates the ongoing one.
            if ("end".equals(event)) {
                LobbyNotification.end(getApplicationContext(), proposalId, groupName, gameTitle, state);
            } else {
                LobbyNotification.show(getApplicationContext(), proposalId, groupName, gameTitle, state);
            }
        } catch (Exception ignored) {
            // Mangelhafte Nutzlast -> Update verwerfen; kein Crash aus Push-Handler.
        }
    }
}
