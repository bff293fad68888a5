package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;

public class LobbyRulesTest {

    private static LobbyText.Selection selection(LobbyText.Kind kind, int missing) {
        return new LobbyText.Selection(kind, missing);
    }

    @Test
    public void selectMapsStatusAndCounts() {
        assertEquals(selection(LobbyText.Kind.MISSING, 1), LobbyText.select("waiting", 3, 4));
        assertEquals(selection(LobbyText.Kind.READY, 0), LobbyText.select("waiting", 4, 4));
        assertEquals(selection(LobbyText.Kind.READY, 0), LobbyText.select("waiting", 5, 4));
        assertEquals(selection(LobbyText.Kind.MISSING, 2), LobbyText.select(null, 2, 4));
        assertEquals(selection(LobbyText.Kind.READY, 0), LobbyText.select("ready", 0, 4));
        assertEquals(selection(LobbyText.Kind.STARTED, 0), LobbyText.select("started", 0, 4));
        assertEquals(selection(LobbyText.Kind.EXPIRED, 0), LobbyText.select("expired", 0, 4));
        assertEquals(selection(LobbyText.Kind.CANCELLED, 0), LobbyText.select("cancelled", 0, 4));
    }

    @Test
    public void parseReadsFieldsAndDefaults() throws Exception {
        LobbyContentState full = LobbyContentState.parse(
            "{\"joined\":2,\"needed\":4,\"max\":6,\"names\":[\"Ann\",\"Bo\"],\"status\":\"ready\",\"expiresAt\":1700000000000}");
        assertEquals(Arrays.asList(2, 4, 6, "ready", 1700000000000L, Arrays.asList("Ann", "Bo")),
            Arrays.asList(full.joined, full.needed, full.max, full.status, full.expiresAt, full.names));
        for (String json : new String[] {"{}", null}) {
            LobbyContentState empty = LobbyContentState.parse(json);
            assertEquals(Arrays.asList(0, 0, 0, "waiting", 0L, Collections.emptyList()),
                Arrays.asList(empty.joined, empty.needed, empty.max, empty.status, empty.expiresAt, empty.names));
        }
        assertThrows(JSONException.class, () -> LobbyContentState.parse("not json"));
    }
}
