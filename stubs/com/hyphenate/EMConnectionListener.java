// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: connection state listener.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
