/*
 * Holds two identical tables that turn a CoroutineStart ordinal into case numbers 1 to 4, in the
 * order DEFAULT, ATOMIC, UNDISPATCHED, LAZY; any constant not listed keeps the default 0.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineStart;

/**
 * Ordinal-indexed lookup tables used by switches over {@link CoroutineStart}.
 */
public final class CoroutineStartMap {
    public static final int[] $SwitchMap$kotlinx$coroutines$CoroutineStart = new int[CoroutineStart.values().length];
    public static final int[] $SwitchMap$kotlinx$coroutines$CoroutineStart$;

    static {
        CoroutineStart defaultStart = CoroutineStart.DEFAULT;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[defaultStart.ordinal()] = 1;
        CoroutineStart atomic = CoroutineStart.ATOMIC;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[atomic.ordinal()] = 2;
        CoroutineStart undispatched = CoroutineStart.UNDISPATCHED;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[undispatched.ordinal()] = 3;
        CoroutineStart lazy = CoroutineStart.LAZY;
        $SwitchMap$kotlinx$coroutines$CoroutineStart[lazy.ordinal()] = 4;
        // The second table is sized from values() again and filled from the same locals, so both
        // give equal results.
        $SwitchMap$kotlinx$coroutines$CoroutineStart$ = new int[CoroutineStart.values().length];
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[defaultStart.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[atomic.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[undispatched.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$CoroutineStart$[lazy.ordinal()] = 4;
    }
}
