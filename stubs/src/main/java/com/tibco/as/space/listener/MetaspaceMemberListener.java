/*
 * Stand-in for the data-grid client's metaspace member listener (com.tibco.as.space.listener),
 * written from its callers in this project.
 */
package com.tibco.as.space.listener;

import com.tibco.as.space.Member;
import com.tibco.as.space.Member.ManagementRole;

/**
 * Called on the member's own thread when members join, leave or change role.
 */
public interface MetaspaceMemberListener {
    void onJoin(Member member, ManagementRole role);

    void onLeave(Member member);

    void onUpdate(Member member, ManagementRole role);
}
