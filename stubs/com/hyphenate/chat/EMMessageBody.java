// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMMessageBody), which no registry serves: body of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
