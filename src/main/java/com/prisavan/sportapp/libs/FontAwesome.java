package com.prisavan.sportapp.libs;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

/**
 * The FontAwesome icon font for IconicsDrawable: the icons the app draws, each a private-use character of
 * the font asset fonts/fontawesome.ttf.
 */
public class FontAwesome extends IconFont {
    private static final FontAwesome FONT = new FontAwesome();

    public FontAwesome() {
        super("FontAwesome", "faw", "fonts/fontawesome.ttf", Icon.values());
    }

    public enum Icon implements IIcon {
        faw_futbol_o('\ue000'),
        faw_home('\ue001'),
        faw_shield('\ue002'),
        faw_trophy('\ue003');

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
