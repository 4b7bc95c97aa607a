// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMMucSharedFile), which no registry serves:
// a file shared in a group (only passed to listeners).
package com.hyphenate.chat;

public class EMMucSharedFile {
}
