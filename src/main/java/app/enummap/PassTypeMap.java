package app.enummap;

import app.data.Pass.PassType;

/**
 * Ordinal-indexed lookup table used by switches over {@link PassType}.
 */
public final class PassTypeMap {
    public static final int[] $SwitchMap$app$data$Pass$PassType = new int[PassType.values().length];

    static {
        // Only SEASON_PASS gets a case number; every other PassType maps to 0.
        $SwitchMap$app$data$Pass$PassType[PassType.SEASON_PASS.ordinal()] = 1;
    }
}
