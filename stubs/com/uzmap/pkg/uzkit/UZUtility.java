// Stand-in for the hybrid-app engine's utilities (the engine is not to be had).
package com.uzmap.pkg.uzkit;

import android.graphics.Color;

public class UZUtility {

    /** "#rgb", "#rrggbb" or "#aarrggbb" as a colour int. */
    public static int parseCssColor(String color) {
        if (color.length() == 4)
            color = new String(new char[] {'#', color.charAt(1), color.charAt(1),
                    color.charAt(2), color.charAt(2), color.charAt(3), color.charAt(3)});
        return Color.parseColor(color);
    }
}
