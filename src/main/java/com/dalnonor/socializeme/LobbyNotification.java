package com.dalnonor.socializeme;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Renders pre-start lobby activity as a notification on Android.
 *
 * While the lobby is waiting or ready, the notification is ongoing and shows determinate
 * progress. On Android 16 (API 36) it additionally requests promotion as an ongoing
 * notification and uses {@code ProgressStyle}.
 *
 * Terminal states are shown as ordinary, auto-cancelling notifications that time out.
 */
public final class LobbyNotification {

    public static final String CHANNEL_ID = "lobby_activity";
    private static final int COLOR_READY = 0xFF34D399;
    private static final int COLOR_WAITING_SEGMENT = 0xFF8E8E93;

    private LobbyNotification() {}

    /** Creates the lobby channel lazily (safe to call repeatedly). */
    public static synchronized void ensureChannel(Context context) {
        NotificationManager nm =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || nm.getNotificationChannel(CHANNEL_ID) != null) return;
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.lobby_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.enableVibration(false);
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
    }

    /** Notification id per proposal, derived from the hash of a prefixed proposal id. */
    public static int notificationId(String proposalId) {
        return ("lobby-activity:" + proposalId).hashCode();
    }

    /** Show (or update) the notification for a proposal. */
    public static void show(Context context, String proposalId, String groupName,
                            String gameTitle, LobbyContentState state) {
        rememberTitle(context, proposalId, groupName, gameTitle);
        render(context, proposalId, groupName, gameTitle, state, true);
    }

    /**
     * Render a terminal state into the same slot, filling missing titles from the
     * remembered ones, then forget the remembered titles.
     */
    public static void end(Context context, String proposalId, String groupName,
                           String gameTitle, LobbyContentState state) {
        if (isEmpty(groupName) || isEmpty(gameTitle)) {
            String[] titles = rememberedTitle(context, proposalId);
            if (titles != null) {
                if (isEmpty(gameTitle)) gameTitle = titles[0];
                if (isEmpty(groupName)) groupName = titles[1];
            }
        }
        render(context, proposalId, groupName == null ? "" : groupName,
            gameTitle == null ? "" : gameTitle, state, false);
        forgetTitle(context, proposalId);
    }

    /** Remove the notification and its remembered titles. */
    public static void cancel(Context context, String proposalId) {
        try {
            NotificationManagerCompat.from(context).cancel(notificationId(proposalId));
        } catch (Exception ignored) {
            // Notification already gone or notifications unavailable.
        }
        forgetTitle(context, proposalId);
    }

    private static void render(Context context, String proposalId, String groupName,
                               String gameTitle, LobbyContentState state, boolean scheduled) {
        ensureChannel(context);

        LobbyText.Selection sel =
            LobbyText.select(state.status, state.joined, state.needed);
        boolean ongoing = scheduled && LobbyText.isOngoing(sel.kind);
        boolean ready = LobbyText.isReady(sel.kind);

        // Falls back to the app name when neither game nor group is known.
        String title = (isEmpty(gameTitle) && isEmpty(groupName))
            ? context.getString(R.string.app_name)
            : nullToEmpty(gameTitle) + " · " + nullToEmpty(groupName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_lobby)
            .setContentTitle(title)
            .setContentText(textFor(context, sel))
            .setOnlyAlertOnce(true)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(buildContentIntent(context, proposalId));

        if (ready) builder.setColor(COLOR_READY);

        // Determinate progress while the lobby is ongoing.
        if (ongoing && state.needed > 0) {
            builder.setProgress(state.needed, clamp(state.joined, 0, state.needed), false);
        }

        // Android 16 (API 36): request promoted ongoing and render a ProgressStyle.
        if (Build.VERSION.SDK_INT >= 36) {
            builder.setRequestPromotedOngoing(ongoing);
            if (state.needed > 0) {
                NotificationCompat.ProgressStyle style = new NotificationCompat.ProgressStyle();
                NotificationCompat.ProgressStyle.Segment seg =
                    new NotificationCompat.ProgressStyle.Segment(Math.max(state.needed, 1));
                seg.setColor(ready ? COLOR_READY : COLOR_WAITING_SEGMENT);
                style.addProgressSegment(seg);
                style.setProgress(clamp(state.joined, 0, state.needed));
                style.setProgressIndeterminate(false);
                builder.setStyle(style);
            }
        }

        // Non-ongoing notifications disappear on their own after a while.
        if (!ongoing) {
            builder.setTimeoutAfter(END_TIMEOUT_MS);
        }

        try {
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            if (nm.areNotificationsEnabled()) {
                nm.notify(notificationId(proposalId), builder.build());
            }
        } catch (SecurityException ignored) {
            // Permission revoked between check and post.
        }
    }

    private static final long END_TIMEOUT_MS = 15L * 60L * 1000L;

    /** Maps a selection to its visible text. */
    private static String textFor(Context context, LobbyText.Selection sel) {
        switch (sel.kind) {
            case MISSING:
                return sel.missingCount == 1
                    ? context.getString(R.string.lobby_missing_one)
                    : context.getString(R.string.lobby_missing_many, sel.missingCount);
            case READY:
                return context.getString(R.string.lobby_ready);
            case STARTED:
                return context.getString(R.string.lobby_started);
            case EXPIRED:
                return context.getString(R.string.lobby_expired);
            case CANCELLED:
                return context.getString(R.string.lobby_cancelled);
            case UNKNOWN:
            default:
                return "";
        }
    }

    private static PendingIntent buildContentIntent(Context context, String proposalId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("google.message_id", "lobby-activity-" + proposalId);
        // Gemerkte Route fuer den Deep-Link beim Tippen.
        String route = rememberedRoute(context, proposalId);
        intent.putExtra("route", route != null ? route : "/");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, notificationId(proposalId), intent, flags);
    }

    /** Merkt sich die Deep-Link-Route des Proposals (nur Wohlgeformtes, sonst verworfen). */
    public static void rememberRoute(Context context, String proposalId, String route) {
        if (route == null || route.isEmpty() || !route.startsWith("/")) return;
        context.getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE)
            .edit().putString("route:" + proposalId, route).apply();
    }

    private static String rememberedRoute(Context context, String proposalId) {
        return context.getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE)
            .getString("route:" + proposalId, null);
    }

    private static final String TITLE_PREFS = "lobby_activity_titles";
    private static final String TITLE_SEP = "\u0000";

    private static void rememberTitle(Context context, String proposalId, String groupName, String gameTitle) {
        SharedPreferences prefs = context.getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(proposalId, nullToEmpty(gameTitle) + TITLE_SEP + nullToEmpty(groupName)).apply();
    }

    private static String[] rememberedTitle(Context context, String proposalId) {
        SharedPreferences prefs = context.getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(proposalId, null);
        if (value == null) return null;
        int idx = value.indexOf(TITLE_SEP);
        if (idx < 0) return new String[]{value, ""};
        return new String[]{value.substring(0, idx), value.substring(idx + TITLE_SEP.length())};
    }

    private static void forgetTitle(Context context, String proposalId) {
        context.getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE)
            .edit().remove(proposalId).apply();
    }

    private static boolean isEmpty(String value) { return value == null || value.isEmpty(); }
    private static String nullToEmpty(String value) { return value == null ? "" : value; }
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
