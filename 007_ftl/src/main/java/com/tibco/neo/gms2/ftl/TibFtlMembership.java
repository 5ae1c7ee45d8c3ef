package com.tibco.neo.gms2.ftl;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages group membership for an {@link TibFtlGroupConnection} instance
 */
public class TibFtlMembership
{
    /**
     * All state is static, so there is one membership view per JVM. It is written from the
     * dispatch thread through the proxy and from caller threads through the connection.
     */
    private static volatile Set<String> m_members = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static volatile String m_memberName;
    private static volatile String m_groupName;
    private static volatile String m_leaderName;
    /**
     * -1 means no ordinal has been received. 1 means this member is leader.
     */
    private static volatile Long m_ordinal = Long.valueOf(-1);
    public static Logger logger = LoggerFactory.getLogger(TibFtlMembership.class.getName());
 
    /*
     * Sets the membername
     * @param memberName the member name
     */
    public static void setMemberName(String memberName) {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug("Set membership name: "+memberName);
        }
        m_memberName = memberName;
        // The member's own name is always in the set.
        m_members.add(memberName);
    }

    /*
     * Gets the membername
     * @return the member name
     */
    public static String getMemberName() {
        return m_memberName;
    }
    
    /*
     * Sets the groupname
     * @param the group name
     */
    public static void setGroupName(String groupName) {
        m_groupName = groupName;
    }

    /*
     * Gets the groupname
     * @return the group name
     */
    public static String getGroupName() {
        return m_groupName;
    }
    
    /*
     * Tests if name is a member
     * @param name the member name to test
     * @return true if member, false otherwise
     */
    public static boolean isMember(String name) {
        return m_members.contains(name);
    }
    
    /*
     * Adds name to member list
     * @param name the new member name
     */
    public static void addMember(String name) {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName+" has added: "+name+" to it's cache");
        }
        m_members.add(name);
    }
    
    /*
     * Removes name from member list
     * @param name the member name to remove
     */
    public static void removeMember(String name) {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName+" has removed: "+name+" from it's cache");
        }
        m_members.remove(name);
    }
    
    /*
     * Update the cached ordinal
     * @param ordinal the new ordinal
     */
    public static void updateOrdinal(Long ordinal) {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName+" ordinal updated to: "+ordinal+" in it's cache");
        }
        m_ordinal = ordinal;
    }
    
    /*
     * Gets the cached ordinal
     * @return the ordinal
     */
    public static Long getOrdinal() {
        return m_ordinal;
    }
    
    /*
     * Gets the leader from cache
     * @return the leader name
     */
    public static String getLeader() {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName+" get leader: "+m_leaderName+" from it's cache");
        }
        return m_leaderName;
    }
    
    /*
     * Sets the leader
     * @param the new leader
     */
    public static void setLeader(String leaderName) {
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName+" has cached new leader: "+leaderName);
        }
        m_leaderName = leaderName;
        // leaderName must not be null, or this throws NullPointerException.
        if (m_leaderName.equals(m_memberName)) {
            m_ordinal = Long.valueOf(1);
        }
    }

    /*
     * Gets the cached members
     * @return the group members
     */
    public static Set<String> getMembers() {
        // Returns the live set. clear() installs a new set, so a reference taken earlier keeps the
        // old contents.
        return m_members;
    }

    public static boolean isLeader() {
        // m_ordinal is unboxed for this comparison, so it must not be null.
        if (m_ordinal == 1) {
            return true;
        }
        return false;
    }

    /*
     * Clears the local cache
     */
    public static void clear() {
        // A new set is installed rather than emptying the old one, so sets already returned are
        // not emptied.
        m_members = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        m_memberName = null;
        m_groupName = null;
        m_leaderName = null;
        m_ordinal = Long.valueOf(-1);
    }
}
