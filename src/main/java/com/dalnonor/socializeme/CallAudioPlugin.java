/*
 * Lets the web layer put device audio into communication mode for a voice call, switch output
 * between earpiece and loudspeaker, and return to normal mode. The start, setSpeaker and stop
 * methods each hop to the UI thread, fetch the AudioManager, and log any Exception instead of
 * propagating it. They then resolve the call, so the JavaScript side gets an answer even when
 * audio setup fails. start stores a transient voice-communication focus request in focusRequest,
 * and stop abandons that same request, so stop is meant to follow start.
 */
package com.dalnonor.socializeme;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Schaltet das Audio beim Echtzeit-Voice-Call zwischen MODE_IN_COMMUNICATION und
 * MODE_NORMAL um und routet zwischen Hoerer und Lautsprecher.
 */
@CapacitorPlugin(name = "CallAudio")
public class CallAudioPlugin extends Plugin {

    /**
     * Set by requestAudioFocus and cleared by abandonAudioFocus. When it is null,
     * abandonAudioFocus falls back to the legacy abandon call.
     */
    private AudioFocusRequest focusRequest;

    @PluginMethod
    public void start(PluginCall call) {
        // Without an activity there is no UI thread to post to, so the call is resolved at once
        // rather than left pending.
        if (getActivity() == null) { call.resolve(); return; }
        getActivity().runOnUiThread(() -> {
            try {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // MODE_IN_COMMUNICATION: echter Anruf → Default-Routing = Hoermuschel.
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    // Forces speakerphone off so the call begins on the earpiece even if a
                    // previous session left the speaker on.
                    am.setSpeakerphoneOn(false);
                    requestAudioFocus(am);
                }
            } catch (Exception e) {
                Log.w("CallAudioPlugin", "start fehlgeschlagen", e);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void setSpeaker(PluginCall call) {
        // getBoolean returns a boxed value. A missing or null "on" becomes false, which selects
        // the earpiece.
        Boolean onRaw = call.getBoolean("on", false);
        final boolean on = onRaw != null && onRaw;
        if (getActivity() == null) { call.resolve(); return; }
        getActivity().runOnUiThread(() -> {
            try {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // MODE_IN_COMMUNICATION behalten bzw. wiederherstellen.
                    if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    boolean routed = false;
                    // On API 31+ routing goes through the communication-device API. The first
                    // available device whose type matches the target is selected, and the loop
                    // stops there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        int targetType = on
                            ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                            : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                        for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                            if (d.getType() == targetType) {
                                routed = am.setCommunicationDevice(d);
                                break;
                            }
                        }
                        // If no earpiece could be selected, clearing the device hands routing back
                        // to the system default. In communication mode that default is the
                        // earpiece.
                        if (!routed && !on) {
                            am.clearCommunicationDevice();
                        }
                    }
                    // Runs on every API level, so older devices still switch output and newer ones
                    // get both mechanisms.
                    am.setSpeakerphoneOn(on);
                }
            } catch (Exception e) {
                Log.w("CallAudioPlugin", "setSpeaker fehlgeschlagen", e);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void stop(PluginCall call) {
        if (getActivity() == null) { call.resolve(); return; }
        getActivity().runOnUiThread(() -> {
            try {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // Focus is released before the mode returns to MODE_NORMAL.
                    abandonAudioFocus(am);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        am.clearCommunicationDevice();
                    }
                    am.setSpeakerphoneOn(false);
                    am.setMode(AudioManager.MODE_NORMAL);
                }
            } catch (Exception e) {
                Log.w("CallAudioPlugin", "stop fehlgeschlagen", e);
            }
            call.resolve();
        });
    }

    /**
     * Reports true without inspecting the device, which lets the web layer detect that the plugin
     * is registered.
     */
    @PluginMethod
    public void isAvailable(PluginCall call) {
        JSObject r = new JSObject();
        r.put("available", true);
        call.resolve(r);
    }

    private void requestAudioFocus(AudioManager am) {
        try {
            AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
            // Transient gain asks other apps to yield audio only for the length of the call.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attrs)
                .build();
            am.requestAudioFocus(focusRequest);
        } catch (Exception e) {
            Log.w("CallAudioPlugin", "requestAudioFocus fehlgeschlagen", e);
        }
    }

    private void abandonAudioFocus(AudioManager am) {
        try {
            if (focusRequest != null) {
                am.abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            } else {
                // Fallback release for when no stored focus request exists.
                am.abandonAudioFocus(null);
            }
        } catch (Exception e) {
            Log.w("CallAudioPlugin", "abandonAudioFocus fehlgeschlagen", e);
        }
    }
}
