package com.prisavan.sportapp.libs;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * An icon font for IconicsDrawable: the icons the app draws, each a private-use character of a font asset.
 */
abstract class IconFont implements ITypeface {
    private final String name;
    private final String prefix;
    private final String ttfFile;
    private final IIcon[] icons;
    private Typeface typeface;
    private HashMap<String, Character> mChars;

    IconFont(String name, String prefix, String ttfFile, IIcon[] icons) {
        this.name = name;
        this.prefix = prefix;
        this.ttfFile = ttfFile;
        this.icons = icons;
    }

    @Override
    public IIcon getIcon(String key) {
        for (IIcon icon : icons) {
            if (icon.getName().equals(key)) {
                return icon;
            }
        }
        throw new IllegalArgumentException("No icon " + key + " in " + name);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> chars = new HashMap<String, Character>();
            for (IIcon icon : icons) {
                chars.put(icon.getName(), icon.getCharacter());
            }
            mChars = chars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return prefix;
    }

    @Override
    public String getFontName() {
        return name;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return icons.length;
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> names = new LinkedList<String>();
        for (IIcon icon : icons) {
            names.add(icon.getName());
        }
        return names;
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
        return name + " icons used by the app";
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
                typeface = Typeface.createFromAsset(context.getAssets(), ttfFile);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
