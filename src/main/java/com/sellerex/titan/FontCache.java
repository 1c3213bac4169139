/*
 * Static, process-wide map that caches Typeface objects by string key.
 */
package com.sellerex.titan;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {
    public static final Map<String, Typeface> typefaces = new HashMap<>();
}
