package com.tibco.neo.gms2.as;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Member.DistributionRole;
import com.tibco.as.space.Member.ManagementRole;
import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.Tuple;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.Vector;

/**
 * This is an AS (TIBCO Active Spaces) implementation of a group connection.
 */
public class TibAsGroupConnection implements GroupConnection 
{
    //Fields for tracking state

    private final Metaspace metaspace; // underlying metaspace.
    /**
     * Messages are put into and received from this space; membership events come from the
     * metaspace.
     */
    private final Space space; // underlying space.
    private final SpaceDef spaceDef;
    private final String groupName;
    private final String memberName;  // name of this member.
    /**
     * Stays null until onJoin sees this member's own seeder join.
     */
    private String memberId; //id of this member
    private MemberType memberType;
    private boolean leaderFlag = false; // flags whether or not this member is the leader.
    /**
     * Stays null until a seeder with the MANAGER role is seen.
     */
    private String leaderName = null;

    private boolean started = false; // indicator of whether or not the group connection has been started.
    
    /**
     * Filled by onJoin and emptied by onLeave in TibAsCombinedListener.
     */
    private final HashMap <String, CachedMember> members = new HashMap<String, CachedMember>(); // local cache of members.  key = member id, value = CachedMember
    /**
     * Holds one wrapper per GroupListener; registering the same listener again replaces its
     * wrapper.
     */
    private final HashMap <GroupListener, TibAsCombinedListener> listeners = new HashMap<GroupListener, TibAsCombinedListener>(); //local cache of listeners.  key = gmsListener, value = tibAsListener.
    
    
    /**
     * Creates a group connection.
     * 
     * @param metaspace the metaspace instance associated with the group connection
     * @param space the space instance associated with the group connection 
     * @param groupName the name of the group to be connected to
     * @param memberName name of member
     * @param type the type of group membership
     */
    public TibAsGroupConnection (Metaspace metaspace, Space space, MemberDef memberDef, SpaceDef spaceDef, String groupName, String memberName, MemberType type)
    {
	this.metaspace = metaspace;
	this.space = space;
	this.spaceDef = spaceDef;
	this.groupName = groupName;
	this.memberName = memberName;
	this.memberType = type;
    }

    public MemberType getMemberType()
    {
	return this.memberType;
    }

    public String getGroupName()
    {
	return this.groupName;
    }

    public String getMemberName()
    {
	return this.memberName;
    }


    /**
     * Starts the group membership
     */
    public void start()
    {
	//Start all the registered listeners.
	for (Entry <GroupListener, TibAsCombinedListener> e : listeners.entrySet())
	{
	    // Listeners start in HashMap order. A failure stops the loop, leaves earlier listeners
	    // running and leaves started false.
	    if (e != null)
	    {
		TibAsCombinedListener listener = e.getValue();
		if (listener != null)
		{
		    try 
		    {
		        listener.start();
		    } 
		    catch (ASException ex) 
		    {
			if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
			{
			    TibAsGroupConnectionProvider.logger.debug(ex.getMessage());
			}

			throw new GmsRuntimeException ("Error starting the listener - " + ex);
		    }
		}
	    }
	}
	// Set only after every listener started without error.
	started = true;
    }


    /**
     * Stops this group membership
     */
    public void stop()
    {
	//Stop all the listeners
	for (Entry <GroupListener, TibAsCombinedListener> e : listeners.entrySet())
	{
	    if (e != null)
	    {
		TibAsCombinedListener listener = e.getValue();
		if (listener != null)
		{
		    try 
		    {
		        listener.stop();
		    } 
		    catch (ASException ex) 
		    {
			if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
			{
			    TibAsGroupConnectionProvider.logger.debug(ex.getMessage());
			}

			// A failure leaves later listeners running and started still true.
			throw new GmsRuntimeException ("Error stopping the listener - " + ex);
		    }
		}
	    }
	}
	started = false;
    }


    /**
     * Stops this Group Membership and frees all its resources. 
     * After this call, this object is not valid anymore and must be disposed of.
     */
    public void close()
    {
	try
	{
	    // Listeners are detached before the space and metaspace they listen on are closed.
	    this.stop();
	    this.space.closeAll();
	    this.metaspace.closeAll();
	} 
	catch (ASException ex)
	{
	    if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
	    {
		TibAsGroupConnectionProvider.logger.debug(ex.getMessage());
	    }
	    throw new GmsRuntimeException ("Error closing the group - " + ex);
	}
    }
    

    /**
     * Registers a listener with the group membership evens.
     * @param gmsListener group listener.  The gmsListener will be wrapped within a tibAsListener which will then be registered with AS
     * @remark The listener's start() method needs to be explicitly called.
     */
    public void registerListener(GroupListener gmsListener)
    {
	// Without a metaspace the listener is dropped with no error.
	if (this.metaspace != null)
	{
	    //New listener -- create a wrapper and add it to the listener cache.
	    //This will later be registered by the start() method.
	    TibAsCombinedListener tibAsListener = new TibAsCombinedListener(gmsListener, this);
	    // Not started here; start() starts every wrapper in the cache, so a listener added after
	    // start() stays idle until start() runs again.
	    listeners.put(gmsListener,  tibAsListener);
	}
    }


    /**
     * removes the listener from receiving group membership events.
     */
    public void unregisterListener(GroupListener listener)
    {
	//Remove the listener from the cache so no new notifications will be sent.
	if (listeners.containsKey(listener)) {
	    try 
	    {
		// The cache entry is removed only if stopping the listener succeeded.
		listeners.get(listener).stop();
		listeners.remove(listener);
	    } 
	    catch (ASException ex)
	    {
		if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
		{
		    TibAsGroupConnectionProvider.logger.debug(ex.getMessage());
		}
		throw new GmsRuntimeException ("Error unregistering listener - " + ex);
	    }
	}
    }
    
    public void sendMessage(String dstMember, Map <String, String> message)
    {
	try
	{
	    Tuple tuple = Tuple.create();
	    // A fresh random UUID for each message.
	    tuple.putString("id", generateId());
	    tuple.putString("sender", this.memberName);
	    
	    if (dstMember == null)
	    {
		tuple.putString("receiver", "ALL");
	    }
	    else
	    {
		tuple.putString("receiver", dstMember);
	    }

	    // A null message puts no "message" blob into the tuple.
	    if (message != null)
	    {
		    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		    BufferedOutputStream bufferedStream = new BufferedOutputStream(byteStream);
		    ObjectOutputStream oos = new ObjectOutputStream(bufferedStream);
		    // Receivers accept only HashMap, LinkedHashMap and String in the stream, so the map
		    // passed in should be one of those two classes.
		    oos.writeObject(message);
		    oos.flush();
		    // Closing flushes the buffered stream into byteStream; reading the bytes earlier could
		    // miss data still held in the buffer.
		    oos.close();
		    tuple.putBlob("message", byteStream.toByteArray());
	    }
		
	    space.put(tuple);
        }
	catch (Exception ex)
	{
	    if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
	    {
		TibAsGroupConnectionProvider.logger.debug(ex.getMessage());
	    }

	    throw new GmsRuntimeException ("Error sending message - " + ex);
	}
    }

    public String getLeader()
    {
	return this.leaderName;
    }

    public boolean isLeader()
    {
	return this.leaderFlag;
    }

    /**
     * returns a collection of registered members
     */
    public Collection<String> getMembers()
    {
	// Returns a new Vector on each call, so callers may change it. Non-seeder members are
	// included, and two ids with the same name give the name twice.
	Vector <String> names = new Vector<String>();
	for (Entry<String, CachedMember> e : members.entrySet())
	{
	    if (e != null)
	    {
		CachedMember member = e.getValue();
		if (member != null)
		{
		    names.add(member.getName());
		}
	    }
	}
	return names;
    }


    public boolean isStarted()
    {
	return started;
    }


    //Protected Methods
    
    protected String getMemberId()
    {
	return this.memberId;
    }

    protected void setMemberId(String memberId)
    {
	this.memberId = memberId;
    }


    protected String getMemberName(String memberId)
    {
	// Returns null for an id that is not cached.
	String memberName = null;

	CachedMember cm = this.members.get(memberId);
	
	if (cm != null)
	{
	    memberName = cm.getName();
	}

	return memberName;
    }


    protected void setLeaderFlag(boolean leaderFlag)
    {
	this.leaderFlag = leaderFlag;
    }


    protected void setLeaderName(String leaderName)
    {
	this.leaderName = leaderName;
    }


    protected CachedMember createCachedMember(String name, String id, ManagementRole mgmtRole, DistributionRole distRole)
    {
	return new CachedMember(name, id, mgmtRole, distRole);
    }
    

    protected boolean containsMember(String memberId)
    {
	return this.members.containsKey(memberId);
    }


    protected void addMember(String memberId, CachedMember cm)
    {
	this.members.put(memberId, cm);
    }


    protected CachedMember getMember(String memberId)
    {
	return this.members.get(memberId);
    }


    protected void removeMember(String memberId)
    {
	this.members.remove(memberId);
    }


    protected Space getSpace()
    {
	return this.space;
    }


    protected Metaspace getMetaspace()
    {
	return this.metaspace;
    }
    
    
    //Private Methods
    
    /**
     * Generates a unique id to be used for messages.
     * 
     * @return unique string 
     */
    private static String generateId()
    {
	return UUID.randomUUID().toString();
    }


    //Inner Classes
    
    public class CachedMember
    {
	String name;
	String id;
	ManagementRole mgmtRole;
	DistributionRole distRole;

	public CachedMember(String name, String id, ManagementRole mgmtRole, DistributionRole distRole)
	{
	    this.name = name;
	    this.id = id;
	    this.mgmtRole = mgmtRole;
	    this.distRole = distRole;
	}

	public String getName()
	{
	    return this.name;
	}

	public String getId()
	{
	    return this.id;
	}

	public ManagementRole getManagementRole()
	{
	    return mgmtRole;
	}

	public void setManagementRole(ManagementRole mgmtRole)
	{
	    this.mgmtRole = mgmtRole;
	}

	public void setDistributionRole(DistributionRole distRole)
	{
	    this.distRole = distRole;
	}

	public DistributionRole getDistributionRole()
	{
	    return this.distRole;
	}
	
	public String toString()
	{
	    return "{" 
		+ this.name 
		+ "," + this.id
		+ "," + this.mgmtRole
		+ "," + this.distRole
		+ "}";
	}
    }

}
