/*
 * Holds app constants; its Font class loads each typeface from assets once and hands back the same
 * Typeface on later calls.
 */
package com.braronor.spi.core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Constants {

    /**
     * Typefaces loaded once from the font files in assets/fonts.
     */
    public static class Font {

        private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

        /**
         * Synchronized so two threads can't both miss and load the same font. The context is used
         * only on the first call for a name. Example: name N loads fonts/N.ttf and caches it under
         * N.
         */
        private static synchronized Typeface get(Context context, String name) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                cache.put(name, typeface);
            }
            return typeface;
        }

        public static Typeface ProximaNovaRegular(Context context) {
            return get(context, "ProximaNova-Regular");
        }

        public static Typeface ProximaNovaSemiBold(Context context) {
            return get(context, "ProximaNova-SemiBold");
        }

        public static Typeface ProximaNovaBold(Context context) {
            return get(context, "ProximaNova-Bold");
        }

        public static Typeface ProximaNovaExtraBold(Context context) {
            return get(context, "ProximaNova-ExtraBold");
        }
    }
}
