/*
 * Holds, in one process-wide instance from get(), the usernames picked for @-mention while
 * composing and the group ids flagged as having mentioned the current user. addAtUser collects
 * names without duplicates; getAtMessageUsernames then keeps only those whose display nick still
 * follows an '@' in the final text, so mentions the user deleted drop out; cleanToAtUserList
 * resets the list between messages. Each collection is guarded by locking on itself.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the users @-mentioned in the message being typed, and the groups still marked as having
 * mentioned the current user.
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance;
    private final List<String> toAtUserList = new ArrayList<>();
    private final Set<String> atMeGroupList = new HashSet<>();

    /**
     * Lazily creates the single instance; the method is synchronized so two first callers cannot
     * build two.
     */
    public synchronized static EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    public void addAtUser(String username) {
        synchronized (toAtUserList) {
            if (!toAtUserList.contains(username)) {
                toAtUserList.add(username);
            }
        }
    }

    public boolean containsAtUsername(String content) {
        // True as soon as one collected user's nick is still in the text, since
        // getAtMessageUsernames returns null rather than an empty list when nothing matches.
        return getAtMessageUsernames(content) != null;
    }

    public boolean containsAtAll(String content) {
        return content.contains("@all");
    }

    /**
     * The mentioned users whose "@nick" is still in the text, or null when none is.
     */
    public List<String> getAtMessageUsernames(String content) {
        List<String> list = null;
        synchronized (toAtUserList) {
            for (String username : toAtUserList) {
                EaseUser user = EaseUserUtils.getUserInfo(username);
                // Falls back to the username when no profile or nick is known, e.g. user "u1"
                // without a profile matches "@u1".
                String nick = user != null && user.getNick() != null ? user.getNick() : username;
                if (content.contains("@" + nick)) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(username);
                }
            }
        }
        return list;
    }

    public JSONArray atListToJsonArray(List<String> atList) {
        JSONArray jArray = new JSONArray();
        for (String username : atList) {
            jArray.put(username);
        }
        return jArray;
    }

    public void removeAtMeGroup(String groupId) {
        synchronized (atMeGroupList) {
            atMeGroupList.remove(groupId);
        }
    }

    public void cleanToAtUserList() {
        synchronized (toAtUserList) {
            toAtUserList.clear();
        }
    }
}
