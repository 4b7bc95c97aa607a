// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMImageMessageBody), which no registry serves.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailLocalPath;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }
}
