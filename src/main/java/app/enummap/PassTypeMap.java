package app.enummap;

import app.social.ProductInfo.ProductType;

/**
 * Ordinal-indexed lookup table used by switches over {@link ProductType}.
 */
public final class PassTypeMap {
    public static final int[] $SwitchMap$app$data$Pass$PassType = new int[ProductType.values().length];

    static {
        // Only SEASON_PASS gets a case number; every other PassType maps to 0.
        $SwitchMap$app$data$Pass$PassType[ProductType.SEASON_PASS.ordinal()] = 1;
    }
}
