/*
 * A ThreadAgent bound at construction to a context, whose main looper delivers its callbacks.
 */
package net.belrerix.pki.cloudkey.thread;

import android.content.Context;

public final class ContextThreadAgent extends ThreadAgent {
    public ContextThreadAgent(Context context) {
        super.setContext(context);
    }
}
