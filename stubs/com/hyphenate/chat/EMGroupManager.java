// Part of the stand-in for the chat SDK (see EMServer.java): groups.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    private final EMClient mClient;
    /** The logged-in user's groups, as loadAllGroups last loaded them. */
    private final Map<String, EMGroup> mGroups = new LinkedHashMap<>();

    EMGroupManager(EMClient client) {
        mClient = client;
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option) throws HyphenateException {
        String owner = mClient.requireUser();
        List<String> members = new ArrayList<>();
        if (allMembers != null)
            members.addAll(Arrays.asList(allMembers));
        members.remove(owner);
        synchronized (mClient.mServer) {
            EMGroup group = new EMGroup(String.valueOf(1000 + mClient.mServer.groups.size()),
                    groupName, desc, owner, members, option);
            mClient.mServer.groups.put(group.getGroupId(), group);
            mGroups.put(group.getGroupId(), group);
            return group;
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (mClient.mServer) {
            EMGroup group = mClient.mServer.groups.get(groupId);
            if (group == null)
                throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
            return group;
        }
    }

    public List<String> getBlockedUsers(String groupId) throws HyphenateException {
        getGroupFromServer(groupId);
        // Once the group exists this is always empty, whereas the SDK fetches the users blocked in
        // that group from the server.
        return new ArrayList<>();
    }

    public synchronized void loadAllGroups() {
        mGroups.clear();
        String user = mClient.getCurrentUser();
        synchronized (mClient.mServer) {
            for (EMGroup group : mClient.mServer.groups.values())
                if (group.getOwner().equals(user) || group.getMembers().contains(user))
                    mGroups.put(group.getGroupId(), group);
        }
    }

    public synchronized EMGroup getGroup(String groupId) {
        return mGroups.get(groupId);
    }
}
