package com.dalnonor.socializeme;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Starts, updates, ends and cancels the pre-start lobby notification for the web app, the way
 * LobbyMessagingService does it for pushes.
 */
@CapacitorPlugin(name = "LobbyActivity")
public class LobbyActivityPlugin extends Plugin {

    @PluginMethod
    public void start(PluginCall call) {
        show(call);
    }

    @PluginMethod
    public void update(PluginCall call) {
        show(call);
    }

    @PluginMethod
    public void end(PluginCall call) {
        String proposalId = requireProposalId(call);
        if (proposalId == null) return;
        // Missing titles are filled from the remembered ones.
        LobbyNotification.end(getContext(), proposalId, call.getString("groupName"),
            call.getString("gameTitle"), LobbyContentState.fromJson(call.getObject("state")));
        call.resolve();
    }

    @PluginMethod
    public void cancel(PluginCall call) {
        String proposalId = requireProposalId(call);
        if (proposalId == null) return;
        LobbyNotification.cancel(getContext(), proposalId);
        call.resolve();
    }

    private void show(PluginCall call) {
        String proposalId = requireProposalId(call);
        if (proposalId == null) return;
        LobbyNotification.rememberRoute(getContext(), proposalId, call.getString("route"));
        LobbyNotification.show(getContext(), proposalId, call.getString("groupName"),
            call.getString("gameTitle"), LobbyContentState.fromJson(call.getObject("state")));
        call.resolve();
    }

    /** Rejects the call and gives null when the proposal id is missing or empty. */
    private static String requireProposalId(PluginCall call) {
        String proposalId = call.getString("proposalId");
        if (proposalId == null || proposalId.isEmpty()) {
            call.reject("proposalId is required");
            return null;
        }
        return proposalId;
    }
}
