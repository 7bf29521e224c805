package com.prisavan.sportapp.libs;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

/**
 * The Ionicons icon font for IconicsDrawable: the icons the app draws, each a private-use character of
 * the font asset fonts/ionicons.ttf.
 */
public class Ionicons extends IconFont {
    private static final Ionicons FONT = new Ionicons();

    public Ionicons() {
        super("Ionicons", "ion", "fonts/ionicons.ttf", Icon.values());
    }

    public enum Icon implements IIcon {
        ion_ios_football('\ue000'),
        ion_tshirt('\ue001');

        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        public ITypeface getTypeface() {
            return FONT;
        }
    }
}
