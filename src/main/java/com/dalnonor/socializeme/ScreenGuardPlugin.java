package com.dalnonor.socializeme;

import android.view.WindowManager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Schaltet FLAG_SECURE fuer das Fenster ein oder aus (Schutz gegen Screenshots und
 * Bildschirmaufnahmen).
 */
@CapacitorPlugin(name = "ScreenGuard")
public class ScreenGuardPlugin extends Plugin {

    @PluginMethod
    public void setEnabled(PluginCall call) {
        // Defaults to true, so a missing "enabled" turns protection on.
        Boolean rawEnabled = call.getBoolean("enabled", true);
        // Nur ein explizites false schaltet ab; `Boolean.FALSE.equals(...)` vermeidet
        // eine NPE beim Unboxing.
        final boolean enabled = !Boolean.FALSE.equals(rawEnabled);

        // With no activity there is no window to flag. The call still resolves.
        if (getActivity() == null) {
            call.resolve();
            return;
        }

        getActivity().runOnUiThread(() -> {
            try {
                if (enabled) {
                    // Value and mask are both FLAG_SECURE, so other window flags stay unchanged.
                    getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                    );
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } catch (Exception ignored) { /* geräteabhängig; ignorieren damit das Rendern nie blockiert */ }
            // Resolves even when changing the flag threw.
            call.resolve();
        });
    }
}
