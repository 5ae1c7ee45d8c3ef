package com.tibco.neo.gms2.ftl;

import com.tibco.ftl.ContentMatcher;
import com.tibco.ftl.EventQueue;
import com.tibco.ftl.FTL;
import com.tibco.ftl.FTLException;
import com.tibco.ftl.Message;
import com.tibco.ftl.Publisher;
import com.tibco.ftl.Realm;
import com.tibco.ftl.Subscriber;
import com.tibco.ftl.TibProperties;
import com.tibco.ftl.group.Group;
import com.tibco.ftl.group.GroupFactory;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GMS Group Connection Implementation for FTL
 * 
 */
public class TibFtlGroupConnection
implements GroupConnection
{
    /**
     * One connection per member. start() wires subscriptions for the listeners registered at that
     * time, then joins the group. stop() undoes this and clears the shared membership cache.
     */
    private final MemberType m_memberType;
    private final String m_groupName;
    private final String m_memberName;
    private Group m_group;
    private final Realm m_realm;
    /**
     * Read only in start(). A listener added or removed after start() changes nothing until the
     * next start().
     */
    private final Set<GroupListener> listeners = new HashSet<>();
    private Publisher m_pub;
    private TibFtlQueueDispatcher m_dispatcher;
    private EventQueue m_queue;
    private final List<Subscriber> subs = new ArrayList<>();
    private boolean m_started;
    public static Logger logger = LoggerFactory.getLogger(TibFtlGroupConnection.class.getName());

    /**
     * Creates a Group member instance
     * 
     * @param  realm the FTL Realm instance
     * @param  groupName the name of the group
     * @param  memberName the member name
     * @param  memberType the member type
     */    
    public TibFtlGroupConnection(Realm realm,
                                 String groupName, 
                                 String memberName,
                                 MemberType memberType){
        m_realm = realm;
        m_groupName = groupName;
        m_memberName = memberName;
        m_memberType = memberType;
        // TibFtlMembership is static, so these names are shared by every connection in the JVM.
        // The connection constructed last sets them.
        TibFtlMembership.setMemberName(m_memberName);
        TibFtlMembership.setGroupName(m_groupName);            
    }
    
    /**
     * Gets the member type
     * @return  the member type
     */    
    @Override
    public MemberType getMemberType(){
        return m_memberType;
    }
  
    /**
     * Gets the group name
     * @return  the group name
     */
    @Override
    public String getGroupName(){
        return m_groupName;
    }
    
    /**
     * Gets the member name
     * @return  the member name
     */
    @Override
    public String getMemberName(){
        return m_memberName;
    }

    /**
     * Start the group member instance
     */
    @Override
    public void start(){
        try {
            if ((logger != null) && (logger.isDebugEnabled())) {
                logger.debug(m_memberName + " starting");
            }
           
            //publisher
            TibProperties realmProps = TibFtlGroupConnectionProvider.getProperties();
            // Reads the static properties of the provider. A provider must have been constructed
            // before start(), or realmProps is null.
            m_pub = m_realm.createPublisher(realmProps.getString("publishEndpoint"));
                 
            //notification handler
            for(GroupListener listener: listeners){
                // Called once per registered listener. With no listeners, no notification handler
                // is set.
                m_realm.setNotificationHandler(new TibFtlGroupListenerProxy(listener, this));
            }
                     
            //messages and ordinal subscription listeners
            TibProperties props = FTL.createProperties();
            // Selects messages whose "name" field is "group_message", which is the value
            // sendMessage writes.
            ContentMatcher am = m_realm.createContentMatcher("{\"name\":\"group_message\"}");
            // Leader announcements go out under their own name, so they need a matcher of their own.
            ContentMatcher lm = m_realm.createContentMatcher("{\"name\":\"LEADER_UPDATE\"}");
            m_queue = m_realm.createEventQueue();
            Subscriber sub;

            for(GroupListener listener: listeners){
                // Each listener gets its own subscriber and proxy, so every listener receives
                // every matching message. With no listeners, nothing is subscribed.
                sub = m_realm.createSubscriber(realmProps.getString("subscribeEndpoint"), am, props);
                m_queue.addSubscriber(sub, new TibFtlGroupListenerProxy(listener, this));
                subs.add(sub);
                sub = m_realm.createSubscriber(realmProps.getString("subscribeEndpoint"), lm, props);
                m_queue.addSubscriber(sub, new TibFtlGroupListenerProxy(listener, this));
                subs.add(sub);
            }
            // Destroyed only after every subscriber built from it has been created.
            am.destroy();
            lm.destroy();
            props.destroy();
             
            //ordinal subscribers
            am = m_realm.createContentMatcher("{\"name\":\"ORDINAL_UPDATE\"}");
            for(GroupListener listener: listeners){
                // Ordinal advisories arrive on the advisory endpoint. The proxy treats ordinal 1
                // as this member being elected leader.
                Subscriber advSub = m_realm.createSubscriber("_advisoryEndpoint", am);
                m_queue.addSubscriber(advSub, new TibFtlGroupListenerProxy(listener, this));
                subs.add(advSub);
            }
            am.destroy();
   
            //group status subscription listener
            ContentMatcher sm = m_realm.createContentMatcher("{\"name\":\"GROUP_STATUS\"}");
            Subscriber sAdvSub;
            for(GroupListener listener: listeners){
                // Group status advisories drive the onMemberUp, onMemberDown and onMemberFailed
                // callbacks.
                sAdvSub = m_realm.createSubscriber("_advisoryEndpoint", sm);
                m_queue.addSubscriber(sAdvSub, new TibFtlGroupListenerProxy(listener, this));
                subs.add(sAdvSub);
            }
            sm.destroy();
   
            //start subscriber dispatcher
            m_dispatcher = new TibFtlQueueDispatcher(m_queue);
            Thread dispatcher = new Thread(m_dispatcher);
            dispatcher.start();

            //join group
            TibProperties groupProps = FTL.createProperties();
            if (m_memberType == MemberType.OBSERVER) {
                //observer member type
                groupProps.set("com.tibco.ftl.group.observer", true);
            }
            //set identifier for this member
            Message descriptorMsg = m_realm.createMessage("identifier_format"); 
            descriptorMsg.setString("node-name", m_memberName);
            groupProps.set("com.tibco.ftl.group.memberdescriptor", descriptorMsg);
            m_group = GroupFactory.join(m_realm, m_groupName, groupProps);   
            groupProps.destroy();
            descriptorMsg.destroy();
   
            //set started flag
            m_started = true;
        
        } catch (FTLException e) {
            //wrap and throw as unchecked
            throw new GmsRuntimeException("Failed to start group member", e);
        }
   }
   
    /**
     * Stops the group member
     */
    @Override
    public void stop(){
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug(m_memberName + " stopping");
        }
        GmsRuntimeException leaveError = null;
        try {
            //leave group
            m_group.leave();
        } catch(FTLException e){
            //wrap and throw as unchecked once resources are released
            leaveError = new GmsRuntimeException("Error occurred while stopping group", e);
        }
        //stop event dispatcher
        m_dispatcher.stop();
      
        try {
            //close all subscriptions
            for(Subscriber sub: subs){
                sub.close();
            }
            subs.clear();
              
            //close publisher
            m_pub.close();
            //destroy event queue
            m_queue.destroy();
            //clear cached membership info
            TibFtlMembership.clear();
        } catch(FTLException e){
            //wrap and throw as unchecked
            throw new GmsRuntimeException("Error shutting down resources", e);
        }
        //clear started flag
        m_started = false;
        if (leaveError != null) {
            throw leaveError;
        }
    }
   
    /**
     * Does nothing for this implementation
     */
    @Override
    public void close(){
        // no-op
    }
    
    /**
     * Adds the supplied group listener to this member
     * 
     * @param  listener the GroupListener to add
     */    
    @Override
    public void registerListener(GroupListener listener){
        listeners.add(listener);
    }

    /**
     * Removes the supplied GroupListener from this member
     * 
     * @param  listener the GroupListener to remove
     */    
    @Override
    public void unregisterListener(GroupListener listener){
        listeners.remove(listener);
    }

    /**
     * Sends a message for this member. Will send a group cast message to all other
     * members of the group if targetMember is null.
     */
    @Override
    public void sendMessage(final String targetMember, final Map<String, String> map){
        try {
            //create message
        	// use 'null' as format
            final Message msg = m_realm.createMessage(null);
            //set target
            if (targetMember == null) {
                if ((logger != null) && (logger.isDebugEnabled())) {
                    logger.debug(m_memberName+ " sending message to the group");
                }
                // "all" marks a group cast. Receivers pass it to onMessage as the member.
                msg.setString("member", "all");
            } else{
                if ((logger != null) && (logger.isDebugEnabled())) {
                    logger.debug(m_memberName + " sending message to: "+ targetMember);
                }
                msg.setString("member", targetMember);
            }
            //set message name(used for message filtering)
            msg.setString("name", "group_message");
            //set the message payload
            for (Map.Entry<String, String> entry : map.entrySet()) {
                msg.setString(entry.getKey(), entry.getValue());
            }
            //send message
            m_pub.send(msg);
            msg.destroy();
         } catch (FTLException e) {
            //wrap and throw as unchecked
            throw new GmsRuntimeException("Error sending message", e);
        }
    }

    /**
     * Gets the member name of the current leader
     * @return  the name of the leader member
     */    
    @Override
    public String getLeader(){
        return TibFtlMembership.getLeader();
    }

    /**
     * Returns true if this member is the current leader
     * @return  true if this member is the leader, false otherwise
     */    
    @Override
    public boolean isLeader(){
        // Based on the cached ordinal being 1, not on comparing names with getLeader().
        return TibFtlMembership.isLeader();
    }

    /**
     * Returns a list of current group members
     * @return  list of group member names
     */    
    @Override
    public Collection<String> getMembers(){
        // Returns the live static set, including this member's own name.
        return TibFtlMembership.getMembers();
    }

    /**
     * Checks if group member has started
     * @return  true if started, false otherwise
     */    
    @Override
    public boolean isStarted(){
        return m_started;
    }
}
