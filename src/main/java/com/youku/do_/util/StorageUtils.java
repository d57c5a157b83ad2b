/*
 * Reports the free space on external storage, in bytes.
 */
package com.youku.do_.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getAvailableExternalBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        // The int block count is multiplied by a long, so the product is computed as a long: 1000
        // blocks of 4096 bytes give 4096000.
        return statFs.getAvailableBlocks() * blockSize;
    }

}
