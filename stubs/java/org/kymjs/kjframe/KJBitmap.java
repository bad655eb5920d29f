/* Small replacement for KJFrame's image loader: only its disk cache folder, which cleanCache empties. */
package org.kymjs.kjframe;

import android.os.Environment;

import java.io.File;

public class KJBitmap {
    public static final File CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "KJLibrary/image");

    public void cleanCache() {
        File[] files = CACHE_DIR.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
