// Stand-in for the WareNinja GenericStore library: objects kept in memory and on disk under a key, and ints in SharedPreferences.
package com.wareninja.opensource.genericstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * MEMDISKCACHE keeps each Serializable object in a memory map and in a file of the app's files
 * directory, so a new process reads it back from disk. SHAREDPREF keeps plain values in a
 * SharedPreferences file.
 */
public class GenericStore {

    public enum TYPE {
        MEMDISKCACHE, SHAREDPREF
    }

    private static final String DIR_NAME = "genericstore";
    private static final String PREFS_NAME = "genericstore";

    /** Keyed by the file's path, so a different files directory never sees another's objects. */
    private static final Map<String, Object> memory = new HashMap<String, Object>();

    public static synchronized boolean saveObject(TYPE type, String key, Object value, Context context) {
        if (type != TYPE.MEMDISKCACHE || !(value instanceof Serializable)) {
            return false;
        }
        File file = fileFor(key, context);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return false;
            }
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
        memory.put(file.getPath(), value);
        return true;
    }

    public static synchronized Object getObject(TYPE type, String key, Context context) {
        if (type != TYPE.MEMDISKCACHE) {
            return null;
        }
        File file = fileFor(key, context);
        if (memory.containsKey(file.getPath())) {
            return memory.get(file.getPath());
        }
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                Object value = in.readObject();
                memory.put(file.getPath(), value);
                return value;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // An unreadable file (e.g. from an older class version) counts as a miss.
            return null;
        }
    }

    public static synchronized boolean isCustomKeyExist(TYPE type, String key, Context context) {
        if (type == TYPE.SHAREDPREF) {
            return prefs(context).contains(key);
        }
        File file = fileFor(key, context);
        return memory.containsKey(file.getPath()) || file.exists();
    }

    public static synchronized void removeObject(TYPE type, String key, Context context) {
        if (type == TYPE.SHAREDPREF) {
            prefs(context).edit().remove(key).commit();
            return;
        }
        File file = fileFor(key, context);
        memory.remove(file.getPath());
        file.delete();
    }

    public static synchronized void setCustomData(TYPE type, String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static synchronized int getCustomInt(String key, int defaultValue, Context context) {
        return prefs(context).getInt(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One file per key; the key is hex-encoded so any string (the empty one too) is a safe name. */
    private static File fileFor(String key, Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
        dir.mkdirs();
        StringBuilder name = new StringBuilder("k_");
        try {
            for (byte b : key.getBytes("UTF-8")) {
                name.append(String.format("%02x", b & 0xff));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new File(dir, name.toString());
    }
}
