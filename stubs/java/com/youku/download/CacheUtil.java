// Stands in for the download SDK's object cache: serialised objects in the app's files, by key.
package com.youku.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheUtil {

    private static File file(String key, Context context) {
        return new File(context.getFilesDir(), "cache_" + key);
    }

    /** The object saved under key, or null when there is none or it cannot be read. */
    public static synchronized Object readObject(String key, Context context) {
        File f = file(key, context);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized boolean saveObject(String key, Serializable value, Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key, context)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
