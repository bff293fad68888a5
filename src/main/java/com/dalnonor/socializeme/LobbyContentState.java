/*
 * Holds an immutable snapshot of one lobby, parsed from JSON: joined, needed and max counts,
 * participant names, a status string and an expiry value. fromJson tolerates absent fields and
 * supplies 0, "waiting", 0L or an empty list instead.
 */
package com.dalnonor.socializeme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LobbyContentState {
    public final int joined;
    public final int needed;
    public final int max;
    public final List<String> names;
    public final String status;
    public final long expiresAt;

    private LobbyContentState(int joined, int needed, int max, List<String> names, String status, long expiresAt) {
        this.joined = joined;
        this.needed = needed;
        this.max = max;
        this.names = names;
        this.status = status;
        this.expiresAt = expiresAt;
    }

    public static LobbyContentState parse(String json) throws JSONException {
        // A null string is parsed as "{}" and yields all defaults. Malformed text throws
        // JSONException to the caller.
        return fromJson(new JSONObject(json == null ? "{}" : json));
    }

    public static LobbyContentState fromJson(JSONObject obj) {
        if (obj == null) obj = new JSONObject();
        int joined = obj.optInt("joined", 0);
        int needed = obj.optInt("needed", 0);
        int max = obj.optInt("max", 0);
        String status = obj.optString("status", "waiting");
        long expiresAt = obj.optLong("expiresAt", 0L);

        List<String> names = new ArrayList<>();
        JSONArray arr = obj.optJSONArray("names");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Entries for which optString returns null are skipped, so names can be shorter
                // than the JSON array.
                String n = arr.optString(i, null);
                if (n != null) names.add(n);
            }
        }
        // The list is wrapped as unmodifiable so the public final field cannot be altered by
        // readers.
        return new LobbyContentState(joined, needed, max, Collections.unmodifiableList(names), status, expiresAt);
    }
}
