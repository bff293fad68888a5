package com.dalnonor.socializeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.view.WindowManager;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenGuardAndCallAudioTest {

    @Test
    public void screenGuardTogglesFlagSecure() throws Exception {
        MainActivity activity = AppHost.launch();
        Bridge bridge = activity.getBridge();
        assertTrue(AppHost.call(bridge, "ScreenGuard", "setEnabled", "{}").resolved());
        assertTrue(secure(activity));
        assertTrue(AppHost.call(bridge, "ScreenGuard", "setEnabled", "{enabled: false}").resolved());
        assertFalse(secure(activity));
    }

    private static boolean secure(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void callAudioRoutesACall() throws Exception {
        MainActivity activity = AppHost.launch();
        Bridge bridge = activity.getBridge();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager audio = shadowOf(am);

        assertTrue(AppHost.call(bridge, "CallAudio", "start", "{}").resolved());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
        ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint);
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focus.audioFocusRequest.getAudioAttributes().getUsage());

        assertTrue(AppHost.call(bridge, "CallAudio", "setSpeaker", "{on: true}").resolved());
        assertTrue(am.isSpeakerphoneOn());
        assertTrue(AppHost.call(bridge, "CallAudio", "setSpeaker", "{}").resolved());
        assertFalse(am.isSpeakerphoneOn());

        assertTrue(AppHost.call(bridge, "CallAudio", "stop", "{}").resolved());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
        assertSame(focus.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());

        AppHost.Reply available = AppHost.call(bridge, "CallAudio", "isAvailable", "{}");
        assertTrue(available.data.getBoolean("available"));
    }
}
