package com.prisavan.sportapp.libs;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The Google Material icon font for IconicsDrawable: the icons the app draws, each a private-use character of
 * the font asset fonts/googlematerial.ttf.
 */
public class GoogleMaterial implements ITypeface {
    private static final String TTF_FILE = "fonts/googlematerial.ttf";
    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;
    private static final GoogleMaterial FONT = new GoogleMaterial();

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> chars = new HashMap<String, Character>();
            for (Icon v : Icon.values()) {
                chars.put(v.name(), v.character);
            }
            mChars = chars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return "gmd";
    }

    @Override
    public String getFontName() {
        return "Google Material";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<String>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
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
        return "Google Material icons used by the app";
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
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        gmd_camera_alt('\ue000'),
        gmd_cancel('\ue001'),
        gmd_comment('\ue002'),
        gmd_event('\ue003'),
        gmd_face('\ue004'),
        gmd_favorite('\ue005'),
        gmd_favorite_border('\ue006'),
        gmd_live_tv('\ue007'),
        gmd_photo_library('\ue008'),
        gmd_play_arrow('\ue009'),
        gmd_refresh('\ue00a'),
        gmd_share('\ue00b'),
        gmd_thumb_down('\ue00c'),
        gmd_thumb_up('\ue00d'),
        gmd_videocam('\ue00e'),
        gmd_vpn_key('\ue00f'),
        gmd_zoom_in('\ue010');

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
