/* Stand-in for the Ionicons typeface for Iconics (com.mikepenz.ionicons_typeface_library), not served by Maven Central: only the icons the app uses. */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * An Iconics typeface without a font file: each icon is a plain character drawn with the default
 * typeface.
 */
public class Ionicons implements ITypeface {

    private static HashMap<String, Character> characters;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key.replace('-', '_'));
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (characters == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) map.put(icon.name(), icon.character);
            characters = map;
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new ArrayList<>();
        for (Icon icon : Icon.values()) icons.add(icon.name());
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Ionicons icon names drawn as plain characters of the default typeface.";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // The library loads the Ionicons font it bundles; this returns Typeface.DEFAULT, so each
        // icon is drawn as the ordinary character mapped below and looks unlike the library's
        // glyph.
        return Typeface.DEFAULT;
    }

    /**
     * Only these icons exist, so valueOf and getIcon throw for any other Ionicons name, which the
     * library's full enum would accept.
     */
    public enum Icon implements IIcon {
        ion_android_add('+'),
        ion_android_clipboard('\u00b6'),
        ion_android_close('\u00d7'),
        ion_android_done('\u2713'),
        ion_android_share_alt('<'),
        ion_android_star('\u2605'),
        ion_android_textsms('\u2709'),
        ion_arrow_graph_down_right('\u2198'),
        ion_arrow_graph_up_right('\u2197'),
        ion_calendar('#'),
        ion_card('\u25ad'),
        ion_clock('\u25f7'),
        ion_ios_copy('='),
        ion_ios_paper('\u00a7'),
        ion_ios_pricetag('%'),
        ion_ios_trash('\u2716'),
        ion_location('\u25c9'),
        ion_person('\u263a'),
        ion_scissors('\u2702'),
        ion_social_usd('$'),
        ion_trash_a('\u2715');

        private static ITypeface typeface;

        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) typeface = new Ionicons();
            return typeface;
        }
    }
}
