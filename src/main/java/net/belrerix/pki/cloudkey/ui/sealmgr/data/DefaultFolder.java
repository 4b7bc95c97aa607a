/*
 * Holds a display name and a URL as a pair. The constructor sets both, and they are read back
 * through public fields or getters.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr.data;

public final class DefaultFolder {
    public String displayName;
    public String url;

    public DefaultFolder(String displayName, String url) {
        this.displayName = displayName;
        this.url = url;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getUrl() {
        return url;
    }
}
