// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMFileMessageBody), which no registry serves:
// a body that refers to a file, locally and on the chat server.
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    private String localUrl;
    private String remoteUrl;
    private String secret;

    public EMFileMessageBody(File file) {
        localUrl = file == null ? null : file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSecret() {
        return secret;
    }
}
