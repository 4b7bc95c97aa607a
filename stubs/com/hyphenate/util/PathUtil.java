// Stand-in for the Hyphenate IM SDK (com.hyphenate.util), which no registry serves: folders for chat files.
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /** The images folder under the cache folder of the context given to EMClient.init. */
    public File getImagePath() {
        File dir = new File(EMClient.getInstance().getContext().getCacheDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
