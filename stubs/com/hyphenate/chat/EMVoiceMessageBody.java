// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMVoiceMessageBody), which no registry serves.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    /** Length in seconds. */
    public int getLength() {
        return length;
    }
}
