// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: group event listener.
package com.hyphenate;

import com.hyphenate.chat.EMMucSharedFile;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);

    void onMemberExited(String groupId, String member);

    void onAnnouncementChanged(String groupId, String announcement);

    void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile);

    void onSharedFileDeleted(String groupId, String fileId);
}
