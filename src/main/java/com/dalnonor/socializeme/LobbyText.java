package com.dalnonor.socializeme;

/**
 * Maps a lobby status and participant counts to the kind and number shown in the notification.
 */
public final class LobbyText {

    public enum Kind {
        MISSING,
        READY,
        STARTED,
        EXPIRED,
        CANCELLED,
        UNKNOWN
    }

    public static final class Selection {
        public final Kind kind;
        /** Present only for {@link Kind#MISSING}; otherwise 0. */
        public final int missingCount;

        Selection(Kind kind, int missingCount) {
            this.kind = kind;
            this.missingCount = missingCount;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Selection)) return false;
            Selection other = (Selection) o;
            return kind == other.kind && missingCount == other.missingCount;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal selections hash alike.
            return kind.hashCode() * 31 + missingCount;
        }

        @Override
        public String toString() {
            return "Selection{" + kind + ", missingCount=" + missingCount + "}";
        }
    }

    private LobbyText() {}

    /**
     * @param status lobby status from the payload state
     * @param joined number of participants who joined
     * @param needed minimum participants required to start
     */
    public static Selection select(String status, int joined, int needed) {
        // A null or unrecognised status is treated like "waiting". Matching is exact and
        // case-sensitive.
        String normalized = status == null ? "" : status;
        switch (normalized) {
            case "ready":
                return new Selection(Kind.READY, 0);
            case "started":
                return new Selection(Kind.STARTED, 0);
            case "expired":
                return new Selection(Kind.EXPIRED, 0);
            case "cancelled":
                return new Selection(Kind.CANCELLED, 0);
            case "waiting":
            default:
                break;
        }

        // Counts matter only for waiting. Example: needed 4, joined 1 gives MISSING with 3. Joined
        // 5 gives READY, since missing is -1.
        int missing = needed - joined;
        if (missing <= 0) return new Selection(Kind.READY, 0);
        return new Selection(Kind.MISSING, missing);
    }

    /** Whether the notification should stay ongoing; terminal states are not. */
    public static boolean isOngoing(Kind kind) {
        // MISSING and READY are the only kinds that keep the notification ongoing.
        return kind == Kind.MISSING || kind == Kind.READY;
    }

    /** Whether the notification should use the ready color. */
    public static boolean isReady(Kind kind) {
        return kind == Kind.READY;
    }
}
