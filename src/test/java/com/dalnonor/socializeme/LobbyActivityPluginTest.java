package com.dalnonor.socializeme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityPluginTest {

    @Test
    public void startsUpdatesEndsAndCancelsTheLobbyNotification() throws Exception {
        Bridge bridge = AppHost.launch().getBridge();

        assertTrue(AppHost.call(bridge, "LobbyActivity", "start", "{proposalId: 'p1', gameTitle: 'Chess', groupName: 'Club',"
            + " route: '/lobby/p1', state: {joined: 1, needed: 4, status: 'waiting'}}").resolved());
        Notification n = AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_missing_many, 3), true);
        AppHost.assertProgress(n, 1, 4);

        assertTrue(AppHost.call(bridge, "LobbyActivity", "update", "{proposalId: 'p1', gameTitle: 'Chess', groupName: 'Club',"
            + " state: {joined: 4, needed: 4, status: 'waiting'}}").resolved());
        AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_ready), true);

        assertTrue(AppHost.call(bridge, "LobbyActivity", "end", "{proposalId: 'p1', state: {status: 'started'}}").resolved());
        AppHost.assertOnlyLobby("p1", "Chess · Club", AppHost.text(R.string.lobby_started), false);

        assertTrue(AppHost.call(bridge, "LobbyActivity", "cancel", "{proposalId: 'p1'}").resolved());
        assertTrue(AppHost.posted().isEmpty());

        assertFalse(AppHost.call(bridge, "LobbyActivity", "start", "{state: {joined: 1, needed: 4}}").resolved());
        assertTrue(AppHost.posted().isEmpty());
    }
}
