// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMVideoMessageBody), which no registry serves.
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    public EMVideoMessageBody() {
        super(null);
    }

    EMVideoMessageBody(File videoFile) {
        super(videoFile);
    }
}
