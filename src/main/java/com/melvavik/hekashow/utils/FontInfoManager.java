/*
 * Builds a case-sensitive registry of named fonts when constructed and answers lookups by name.
 * The constructor creates the map and then fills it: one entry uses the system monospace typeface
 * directly, and the rest describe bundled TTF files through FontInfo.init. The Ubuntu entry's file
 * names suggest the argument order: key name, then regular, bold, italic and bold-italic files,
 * with null for styles a font lacks. getFontByName returns a registered entry, or builds a fresh
 * system-typeface FontInfo for null or unknown names without adding it to the map.
 */
package com.melvavik.hekashow.utils;

import android.graphics.Typeface;

import com.melvavik.hekashow.entity.FontInfo;

import java.util.HashMap;
import java.util.Map;

public class FontInfoManager {
    /**
     * Keys are matched exactly, so "Ubuntu" misses the "ubuntu" entry and falls back to a system
     * typeface of that name.
     */
    private Map<String, FontInfo> fontinfoMapsMap;

    public FontInfoManager() {
        fontinfoMapsMap = new HashMap<String, FontInfo>();
        // Must run after the map is assigned, since init writes into it.
        init();
    }

    private void init() {

        // Unlike the other entries, this one stores a ready Typeface and a name rather than asset
        // file names, and has no bold or italic style.
        FontInfo fontInfo = new FontInfo();
        fontInfo.setNormalFontTypeface(Typeface.create("monospace", Typeface.NORMAL));
        fontInfo.setNormalFontName("monospace");
        fontinfoMapsMap.put("monospace", fontInfo);

        fontInfo = new FontInfo();
        // The only entry that supplies all four style files.
        fontInfo.init("ubuntu", "Ubuntu-Regular.ttf",
                "Ubuntu-Bold.ttf", "Ubuntu-Italic.ttf", "Ubuntu-BoldItalic.ttf");
        fontinfoMapsMap.put("ubuntu", fontInfo);

        fontInfo = new FontInfo();
        // A single regular file; the three other style slots are null, as for most fonts below.
        fontInfo.init("Altitude", "Altitude0.ttf", null, null, null);
        fontinfoMapsMap.put("Altitude", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("arvil", "arvil-sans.ttf", null, null, null);
        fontinfoMapsMap.put("arvil", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Blackout", "Blackout-2am.ttf", null, null, null);
        fontinfoMapsMap.put("Blackout", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("BLANCH", "BLANCH_CAPS0.ttf", null, null, null);
        fontinfoMapsMap.put("BLANCH", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("calendar", "calendar note tfb.ttf", null, null, null);
        fontinfoMapsMap.put("calendar", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Capsuula", "Capsuula.ttf", null, null, null);
        fontinfoMapsMap.put("Capsuula", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("CenturyGothic", "CenturyGothic.ttf", null, null, null);
        fontinfoMapsMap.put("CenturyGothic", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("CHERI", "CHERI___.ttf", null, null, null);
        fontinfoMapsMap.put("CHERI", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Chunkfive", "Chunkfive Ex.ttf", null, null, null);
        fontinfoMapsMap.put("Chunkfive", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Cubano", "Cubano-Regular0.ttf", null, null, null);
        fontinfoMapsMap.put("Cubano", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Cuisine", "Cuisine.ttf", null, null, null);
        fontinfoMapsMap.put("Cuisine", fontInfo);

        fontInfo = new FontInfo();
        // Regular plus bold only.
        fontInfo.init("Dolce", "Dolce Vita.ttf", "Dolce Vita Heavy Bold.ttf", null, null);
        fontinfoMapsMap.put("Dolce", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("EPISODE1", "EPISODE1.ttf", null, null, null);
        fontinfoMapsMap.put("EPISODE1", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Espacio", "Espacio.ttf", null, null, null);
        fontinfoMapsMap.put("Espacio", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Fava", "Fava-black.ttf", null, null, null);
        fontinfoMapsMap.put("Fava", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Florenzio", "Florenzio0.ttf", null, null, null);
        fontinfoMapsMap.put("Florenzio", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("funkymuskrat", "funkymuskrat.ttf", null, null, null);
        fontinfoMapsMap.put("funkymuskrat", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("galette", "galette-med0.ttf", null, null, null);
        fontinfoMapsMap.put("galette", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("HEADOH", "HEADOH__.ttf", null, null, null);
        fontinfoMapsMap.put("HEADOH", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Hiekka", "Hiekka Graphics - Savu-Condensed_00.ttf", null, null, null);
        fontinfoMapsMap.put("Hiekka", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("JohnHancockCP", "JohnHancockCP0.ttf", null, null, null);
        fontinfoMapsMap.put("JohnHancockCP", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("LAIKA", "LAIKA0.ttf", null, null, null);
        fontinfoMapsMap.put("LAIKA", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Lifestyle", "Lifestyle M54.ttf", null, null, null);
        fontinfoMapsMap.put("Lifestyle", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("LogJam", "LogJam-Inline0.ttf", null, null, null);
        fontinfoMapsMap.put("LogJam", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("LUNABAR", "LUNABAR.ttf", null, null, null);
        fontinfoMapsMap.put("LUNABAR", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("mensch", "mensch-regular.ttf", null, null, null);
        fontinfoMapsMap.put("mensch", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Minnie", "Minnie.ttf", null, null, null);
        fontinfoMapsMap.put("Minnie", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("MovLette", "MovLette.ttf", null, null, null);
        fontinfoMapsMap.put("MovLette", fontInfo);

        fontInfo = new FontInfo();
        // Regular plus the third (italic) slot, with no bold file.
        fontInfo.init("OLDSH", "OLDSH___.ttf", null, "OLDSIH__.ttf", null);
        fontinfoMapsMap.put("OLDSH", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("OstrichSans", "OstrichSans-Bold0.ttf", null, null, null);
        fontinfoMapsMap.put("OstrichSans", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Pistilli", "Pistilli-Roman0.ttf", null, null, null);
        fontinfoMapsMap.put("Pistilli", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("POTTERYB", "POTTERYB.ttf", null, null, null);
        fontinfoMapsMap.put("POTTERYB", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Prisma", "Prisma.ttf", null, null, null);
        fontinfoMapsMap.put("Prisma", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Quote", "Quote.ttf", null, null, null);
        fontinfoMapsMap.put("Quote", fontInfo);

        fontInfo = new FontInfo();
        // Regular, bold and italic, but no bold-italic file.
        fontInfo.init("Rounder", "Rounder0.ttf", "RounderBold0.ttf", "RounderItalic0.ttf", null);
        fontinfoMapsMap.put("Rounder", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("Sniglet", "Sniglet.ttf", null, null, null);
        fontinfoMapsMap.put("Sniglet", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("talldark", "talldark.ttf", null, null, null);
        fontinfoMapsMap.put("talldark", fontInfo);

        fontInfo = new FontInfo();
        fontInfo.init("TrajanPro", "TrajanPro-Regular0.ttf", null, null, null);
        fontinfoMapsMap.put("TrajanPro", fontInfo);

        fontInfo = new FontInfo();
        // The key and the file name differ, so callers must use the key, not the file name.
        fontInfo.init("Typewriter_Condensed", "typewcond_regular0.ttf", null, null, null);
        fontinfoMapsMap.put("Typewriter_Condensed", fontInfo);
    }

    public FontInfo getFontByName(String nameString) {
        // A null name maps to the system "sans" family instead of a registered entry.
        if (nameString == null) {
            return getSystemFontInfo("sans");
        } else if (fontinfoMapsMap.get(nameString) == null) {
            // The fallback is rebuilt on every call and not cached, so repeated lookups of an
            // unknown name return distinct objects.
            return getSystemFontInfo(nameString);
        }
        return fontinfoMapsMap.get(nameString);
    }

    public Map<String, FontInfo> getAllFontInfos() {
        // Returns the map itself, not a copy, so changes made by a caller alter what later lookups
        // see.
        return fontinfoMapsMap;
    }

    public FontInfo getSystemFontInfo(String nameString) {
        // Only the normal style is set; the bold and italic fields of the result are left as
        // FontInfo's defaults.
        final FontInfo fontInfo = new FontInfo();
        fontInfo.setNormalFontTypeface(Typeface.create(nameString, Typeface.NORMAL));
        fontInfo.setNormalFontName(nameString);
        return fontInfo;
    }

}
