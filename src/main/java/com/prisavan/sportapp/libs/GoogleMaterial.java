package com.prisavan.sportapp.libs;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

/**
 * The GoogleMaterial icon font for IconicsDrawable: the icons the app draws, each a private-use character of
 * the font asset fonts/googlematerial.ttf.
 */
public class GoogleMaterial extends IconFont {
    private static final GoogleMaterial FONT = new GoogleMaterial();

    public GoogleMaterial() {
        super("GoogleMaterial", "gmd", "fonts/googlematerial.ttf", Icon.values());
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
