package com.tibco.neo.gms2;

/**
 * Factory for group connections; each one stays idle until started.
 */
public interface GroupConnectionProvider {
    
    /**
     * This will create a group but not start it. You have to call <code>start()</code> in order for this instance to listen to messages.
     */
    GroupConnection createGroupConnection(String groupName, String memberName, GroupConnection.MemberType type);

}
