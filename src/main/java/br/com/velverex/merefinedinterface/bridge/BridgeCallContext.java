/*
 * Tracks, per thread, which side of the AE2/RS bridge began the current call. call sets a marker
 * for the length of a supplier and restores the previous one afterwards, exceptions included, so
 * nested calls unwind in order; is compares against the current marker, which is null outside any
 * call.
 */
package br.com.velverex.merefinedinterface.bridge;

import java.util.function.Supplier;

public final class BridgeCallContext {
    public enum Origin {
        AE_CALLING_RS,
        RS_CALLING_AE,
        AE_RESERVING_FOR_RS_CRAFT,
        RS_RESERVING_FOR_AE_CRAFT,
        RS_DELIVERING_TO_AE,
        AE_DELIVERING_TO_RS
    }

    private static final ThreadLocal<Origin> ORIGIN = new ThreadLocal<>();

    private BridgeCallContext() {
    }

    public static boolean is(Origin origin) {
        return ORIGIN.get() == origin;
    }

    public static <T> T call(Origin origin, Supplier<T> action) {
        Origin previous = ORIGIN.get();
        ORIGIN.set(origin);
        try {
            return action.get();
        } finally {
            // Removing the entry, rather than setting it to null, clears the thread-local value
            // once the outermost call ends.
            if (previous == null) {
                ORIGIN.remove();
            } else {
                ORIGIN.set(previous);
            }
        }
    }
}
