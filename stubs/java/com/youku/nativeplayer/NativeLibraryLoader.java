// Stands in for the native player's library loader. Nothing native is loaded: it records which
// library would load from where (the SD path when the player egg asks for it) and gives the
// player module its context.
package com.youku.nativeplayer;

import android.content.Context;

import com.youku.do_.util.PlayerEggConfig;

import java.util.HashMap;
import java.util.Map;

public class NativeLibraryLoader {

    public static final Map<String, String> loaded = new HashMap<String, String>();

    public static synchronized void load(String name, String path, Context context) {
        Profile.mContext = context.getApplicationContext();
        PlayerEggConfig.getInstance().init();
        boolean fromSd = path != null && PlayerEggConfig.getInstance().isLoadSoFromSd();
        loaded.put(name, fromSd ? path + "/lib" + name + ".so" : "lib" + name + ".so");
    }
}
