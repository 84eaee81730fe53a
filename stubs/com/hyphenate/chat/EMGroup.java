// Part of the stand-in for the chat SDK (see EMServer.java). The owner is counted in the member
// count, but not listed among the members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String mGroupId;
    private final String mSubject;
    private final String mDescription;
    private final String mOwner;
    private final List<String> mMembers;
    private final EMGroupOptions mOptions;

    EMGroup(String groupId, String subject, String description, String owner, List<String> members, EMGroupOptions options) {
        mGroupId = groupId;
        mSubject = subject;
        mDescription = description;
        mOwner = owner;
        mMembers = members;
        mOptions = options;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String groupSubject() {
        return mSubject;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getOwner() {
        return mOwner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(mMembers);
    }

    public int getMemberCount() {
        return mMembers.size() + 1;
    }

    public boolean isPublic() {
        return mOptions.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval
                || mOptions.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    /** Nothing blocks a group's messages here. */
    public boolean isMsgBlocked() {
        // In the SDK this reports whether the user has blocked this group's messages.
        return false;
    }
}
