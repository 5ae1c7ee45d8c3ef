package com.tibco.neo.gms2.ftl;

import com.tibco.ftl.EventQueue;
import com.tibco.ftl.FTLException;
import com.tibco.ftl.Message;
import com.tibco.ftl.MessageFieldRef;
import com.tibco.ftl.MessageIterator;
import com.tibco.ftl.NotificationHandler;
import com.tibco.ftl.SubscriberListener;
import com.tibco.ftl.exceptions.FTLInvalidFormatException;
import com.tibco.ftl.exceptions.FTLInvalidValueException;
import com.tibco.ftl.group.Group;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards FTL messages and notifications to a {@link GroupListener}
 * on behalf of a {@link GroupConnection}.
 */
public class TibFtlGroupListenerProxy
    implements SubscriberListener, 
               NotificationHandler 
{
    /**
     * One proxy exists per listener per subscriber, so one message reaches the same listener only
     * through its own subscribers.
     */
    private final GroupListener m_groupListener;
    private final GroupConnection m_groupConnection; 

    public static Logger logger = LoggerFactory.getLogger(TibFtlGroupListenerProxy.class.getName());

    /**
     * Creates a new proxy instance
     * 
     * @param groupListener a reference to the delegate GroupListener
     * @param groupConnection  a reference to the GroupConnection which this
     * is a proxy for
     */
    public TibFtlGroupListenerProxy(final GroupListener groupListener, final GroupConnection groupConnection) {
        m_groupListener = groupListener;
        m_groupConnection = groupConnection;
    }
   
    /**
     * Proxy method invoked from the internal dispatch thread
     * 
     * @param messages List of messages
     * @param queue The queue that called the listener
     */
    @Override
    public void messagesReceived(final List<Message> messages, 
                                 final EventQueue queue) {
        int msgNum = messages.size();
        
        // Declared outside both loops and reset for each status entry, so an entry without a
        // node-name is skipped.
        String nodeName = null;
        // -1 matches the "no ordinal yet" value used in TibFtlMembership.
        Long ordinal = Long.valueOf(-1);
        for (int i=0; i < msgNum; i++) {
            try {
                Message msg = messages.get(i);
                // Messages without a "name" field are skipped.
                if (msg.isFieldSet("name")) {
                    final String name = msg.getString("name");
                    if ((logger != null) && (logger.isDebugEnabled())) {
                        logger.debug("messagesReceived Advisory name: "+name);
                    }
                    String advName = name;
                    switch (advName) {
                    // The leader name comes from the "memberName" field. setLeader also sets the
                    // cached ordinal to 1 when that name is this member's.
                    case "LEADER_UPDATE": {
                        Map<String, String> msgMap = getMapFromMessage(msg);
                        if ((logger != null) && (logger.isDebugEnabled())) {
                            logger.debug("Ordinal Advisory: "+msgMap.get("memberName")+" - is the leader");
                        }
                        TibFtlMembership.setLeader(msgMap.get("memberName"));
                        break;
                    }
                    case "ORDINAL_UPDATE": {
                        try {
                            ordinal = msg.getLong("ordinal");
                        } catch (FTLException exp) {
                            //wrap and throw as unchecked
                            throw new GmsRuntimeException("Error getting ordinal from message", exp);
                        }
                        // Ordinal 1 means this member was elected. It announces itself to the
                        // group and then tells its listener. Each listener's subscriber repeats
                        // this, so two listeners send two announcements.
                        if (ordinal.longValue() == 1) {
                            if ((logger != null) && (logger.isDebugEnabled())) {
                                logger.debug("Ordinal Advisory: "+TibFtlMembership.getMemberName()+" - elected as new leader");
                            }
                            //send leader advisory
                            Map<String, String> newLeaderMsg = new HashMap<>();
                            newLeaderMsg.put("group", TibFtlMembership.getGroupName());
                            newLeaderMsg.put("name", "LEADER_UPDATE");
                            newLeaderMsg.put("memberName", TibFtlMembership.getMemberName());
                            // A null target sends to "all". The "name" entry overrides
                            // "group_message".
                            m_groupConnection.sendMessage(null, newLeaderMsg);
                                
                            TibFtlMembership.updateOrdinal(Long.valueOf(1));
                            m_groupListener.onNewLeader(TibFtlMembership.getMemberName());
                        } else {
                            TibFtlMembership.updateOrdinal(ordinal);
                        }
                        break;
                    }
                    // Any other name is treated as an application message. The break at the end
                    // keeps it from falling into GROUP_STATUS, and case order does not matter for
                    // a string switch.
                    default:
                        Map<String, String> map = new HashMap<String, String>();
                        MessageIterator iter = msg.iterator();
                        while (iter.hasNext())
                        {
                            MessageFieldRef ref = iter.next();
                            String fieldName = ref.getFieldName();
                            int fieldType = msg.getFieldType(fieldName);
                            switch(fieldType) {
                            // Fields of other types are left out of the map.
                            case 5:
                                //string field
                                map.put(fieldName, msg.getString(ref));
                                break;
                            }
                        }
                        iter.destroy();
                        // Messages without a "member" field, or addressed to another member, are
                        // dropped without reaching the listener.
                        if (msg.isFieldSet("member") && ("all".equals(msg.getString("member"))
                                || msg.getString("member").equals(m_groupConnection.getMemberName()))) {
                            //TODO: check if message belongs to this group???
                            String member = msg.getString("member");
                            if ((logger != null) && (logger.isDebugEnabled())) {
                                logger.debug("Sending message to: "+member);
                            }
                            m_groupListener.onMessage(member, map);
                        }
                        break;
                    case "GROUP_STATUS":
                        // Status advisories are ignored while the group server is not reported as
                        // available.
                        if (serverConnectionValid(msg)) {
                            //log member status message
                            Message[] membersStatusList = getMembersStatusList(msg);
                            for(Message memberStatus : membersStatusList){
                                // An unknown event value throws, which stops processing of the
                                // remaining entries and messages in this batch.
                                Group.GroupMemberEvent statusEvent = getMemberStatusEvent(memberStatus);
                                Message memberDesc = getMembersDescriptor(memberStatus);
                                nodeName = null;
                                if (memberDesc != null) {
                                    if (memberDesc.isFieldSet("node-name")) {
                                        nodeName = memberDesc.getString("node-name");
                                    }
                                }
                                if (nodeName != null) {
                                    switch (statusEvent) {
                                    case JOINED:
                                        if ((logger != null) && (logger.isDebugEnabled())) {
                                            logger.debug("Advisory: "+nodeName+" - joined the group");
                                        }
                                        //TODO verify that member joined this group??
                                        if (!TibFtlMembership.isMember(nodeName)) {
                                            TibFtlMembership.addMember(nodeName);
                                        }
                                        // Called for every JOINED event, even when the name was
                                        // already cached.
                                        m_groupListener.onMemberUp(nodeName);
                                        break;
                                    case LEFT: 
                                        if ((logger != null) && (logger.isDebugEnabled())) {
                                            logger.debug("Advisory: "+nodeName+" - left the group");
                                        }
                                        //TODO verify that member joined this group??
                                        TibFtlMembership.removeMember(nodeName);
                                        m_groupListener.onMemberDown(nodeName);
                                        break;
                                    case DISCONNECTED: 
                                        if ((logger != null) && (logger.isDebugEnabled())) {
                                            logger.debug("Advisory: "+nodeName+" - disconnected from the group");
                                        }
                                        //TODO verify that member joined this group??
                                        TibFtlMembership.removeMember(nodeName);
                                        m_groupListener.onMemberFailed(nodeName);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (FTLException exp) {
                //wrap and throw as unchecked
                throw new GmsRuntimeException("Error processing received message", exp);
            }
        }
    }
    
   /**
    * Check the Server connection status
    * 
    *@param statusAdvMsg Advisory message to check
    */
    public static boolean serverConnectionValid(final Message statusAdvMsg) 
            throws FTLException {
        // Only 0 and 1 are accepted. Any other value throws instead of returning false.
        Group.GroupMemberServerConnection result;
        result = serverConnectionValueOf(statusAdvMsg.getLong("group_server_available"));
        if(result == Group.GroupMemberServerConnection.AVAILABLE){
            return true;
        }
        return false;
    }
    
   /**
    * Get the GroupMemberServerConnection value based on status
    * 
    * @param serverConnStatus The server connection status value
    */
    public static Group.GroupMemberServerConnection serverConnectionValueOf(final long serverConnStatus) 
            throws FTLException {
        Group.GroupMemberServerConnection result = null;
        // The long is cast to int before matching, so 4294967297 (2^32 + 1) becomes 1 and maps to
        // AVAILABLE.
        switch((int)serverConnStatus) {
        case 0:
            result = Group.GroupMemberServerConnection.UNAVAILABLE;
            break;
        case 1:
            result = Group.GroupMemberServerConnection.AVAILABLE;
            break;
        }
        if(result == null){
            throw new FTLInvalidValueException("Invalid server connection status value "+serverConnStatus);
        }
        return result;
    }

   /**
    * Get the Members descriptor inside status mesg
    * 
    * @param statusMsg Status message to check
    */
    public static Message getMembersDescriptor(final Message statusMsg) 
            throws FTLException {
        // Returns null when the entry has no descriptor. The caller then skips the entry.
        Message result = null;
        if( statusMsg.isFieldSet("group_member_descriptor")){
            result = statusMsg.getMessage("group_member_descriptor");
        }
        return result;
    }


    /*
     * Get the list of Member status messages in a Group Advisory message
     */
    public static Message[] getMembersStatusList(final Message statusAdvMsg)
            throws FTLException {
        // A message without the status list is rejected with an exception rather than an empty
        // array.
        if(statusAdvMsg.isFieldSet("group_member_status_list")){
            return statusAdvMsg.getMessageArray("group_member_status_list");
        }
        throw new FTLInvalidFormatException("This method requires a group status advisory message!");
    }

   /**
    * Get the status event contained in a Group status mesg
    * 
    * @param statusMsg Status mesg to check
    * @return the Group.GroupMemberEvent contained in the message
    */
    public static Group.GroupMemberEvent getMemberStatusEvent(final Message statusMsg)
            throws FTLException{
        if(statusMsg.isFieldSet("group_member_event")){
            return valueOf(statusMsg.getLong("group_member_event"));
        }
        throw new FTLInvalidFormatException("This method requires a group status message!");
    }

    /*
     * Gets the Group.GroupMemberEvent based on status value
     * 
     * @param memberStatus the Member status
     * @return The Group.GroupMemberEvent
     */
    private static Group.GroupMemberEvent valueOf(long memberStatus)
            throws FTLException
    {
        Group.GroupMemberEvent result = null;
        // Same int cast as serverConnectionValueOf. 0, 1 and 2 map to JOINED, LEFT and
        // DISCONNECTED, and anything else throws.
        switch((int)memberStatus){
        case 0:
            result = Group.GroupMemberEvent.JOINED;
            break;
        case 1:
            result = Group.GroupMemberEvent.LEFT;
            break;
        case 2:
            result = Group.GroupMemberEvent.DISCONNECTED;
            break;
        default:
            break;
        }
        if(result == null){
            throw new FTLInvalidValueException("Invalid member status value "+memberStatus);
        }
        return result;
    }

    /*
     * Gets a String representation of a Group.GroupMemberEvent
     * 
     * @param memberStatus The GroupMemberEvent
     * @return The String representation of the event
     */
    public static String valueOf(final Group.GroupMemberEvent memberStatus)
            throws FTLException
    {
        // Returns null for any constant not listed.
        String result = null;
        switch (memberStatus) {
        case JOINED:
            result = "JOINED";
            break;
        case LEFT:
            result = "LEFT";
            break;
        case DISCONNECTED:
            result = "DISCONNECTED";
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Message Proxy method
     * 
     * @param type the NotificationType
     * @param detail message relating to the notification
     */
    @Override
    public void onNotification(int  type, String detail) {
        //0: application administratively disabled
        if (type == 0){
            // This is thrown from inside the FTL callback. All other notification types are
            // ignored.
            throw new GmsRuntimeException("application administratively disabled: "+detail);
        }
    }

    /*
     * Utility method to create java collection from FTL message
     * 
     *@param msg FTL message containing collection data
     *@return Java collection map
     */
    public Map<String, String> getMapFromMessage(Message msg) throws FTLException
    {
        // Same field copy as the default branch of messagesReceived: only type 5 fields are kept.
        // The iterator is destroyed before returning.
        Map<String, String> map = new HashMap<String, String>();
        MessageIterator iter = msg.iterator();
        while (iter.hasNext())
        {
            MessageFieldRef ref = iter.next();
            String fieldName = ref.getFieldName();
            int fieldType = msg.getFieldType(fieldName);
            switch(fieldType) {
            case 5:
                //string field
                map.put(fieldName, msg.getString(ref));
                break;
            }
        }
        iter.destroy();
        return map;
    }
}
