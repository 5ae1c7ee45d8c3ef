/*
 * Delivers group messages from the connection's space to the wrapped GroupListener. start
 * subscribes to tuples put into the space whose receiver is this member's name or "ALL", and stop
 * removes that subscription; both do nothing when no connection was given. Each received tuple's
 * "message" blob is deserialized back into a string map and passed, with the tuple's "sender"
 * string, to onMessage.
 */
package com.tibco.neo.gms2.as;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.event.PutEvent;
import com.tibco.as.space.listener.PutListener;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TibAsBaseListener implements PutListener 
{
    protected GroupListener gmsListener = null; 
    protected TibAsGroupConnection connection = null;

    public TibAsBaseListener(GroupListener gmsListener, TibAsGroupConnection connection)
    {
	this.gmsListener = gmsListener;
	this.connection = connection;
    }
    
    public void start() throws ASException
    {
	if (connection != null) 
	{
	    //Start listening on (receiver == <member name>) OR (receiver == "ALL").
	    String condition = "receiver" + " = \"" + connection.getMemberName() + "\"" + " OR " + "receiver" + " = \"" + "ALL" + "\"";
	    
	    // For member "m1" the filter reads receiver = "m1" OR receiver = "ALL", matching the
	    // receiver values TibAsGroupConnection.sendMessage writes for a named or a null
	    // destination.
	    connection.getSpace().listen(this, condition);  
	}
    }

    public void stop() throws ASException
    {
	if (connection != null) 
	{
	    connection.getSpace().stopListener(this);
	}
    }
    
    public void onPut(PutEvent event)
    {
	if (TibAsGroupConnectionProvider.logger != null && TibAsGroupConnectionProvider.logger.isDebugEnabled())
	{
	    TibAsGroupConnectionProvider.logger.debug("onPut: event tuple = " + event);
	}
	
	if(gmsListener != null)
	{
	    try
	    {
		Tuple eventTuple = event.getTuple();

		if(eventTuple != null)
		{
		    //Pull the senderName out, as well.
		    String senderName = eventTuple.getString("sender");
		    byte[] messageData = eventTuple.getBlob("message");
		    // sendMessage writes no blob when given a null map, so the listener's onMessage must
		    // accept a null map.
		    if (messageData == null)
		    {
			//A null map was sent, so no message blob was put.
			gmsListener.onMessage(senderName, null);
			return;
		    }

		    //Convert the message data into HashMap before handing it off to the GroupListener.
		    ByteArrayInputStream byteStream = new ByteArrayInputStream(messageData);
		    BufferedInputStream bufferedStream = new BufferedInputStream(byteStream);
		    ObjectInputStream objectStream = new ObjectInputStream(bufferedStream)
		    {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
			    String name = desc.getName();
			    // Class names are checked before any class is loaded, so a blob holding any type
			    // other than these three fails with InvalidClassException.
			    if (!HashMap.class.getName().equals(name)
				    && !LinkedHashMap.class.getName().equals(name)
				    && !String.class.getName().equals(name))
			    {
				throw new InvalidClassException(name, "Unexpected class in group message");
			    }
			    return super.resolveClass(desc);
			}
		    };
		    HashMap<String,String> message = (HashMap<String,String>) objectStream.readObject();
		    objectStream.close();


		    //Fire the event to the registered GroupListener
		    gmsListener.onMessage(senderName, message);
		}
	    }
	    catch(Exception e)
	    {
		// Any failure here is rethrown unchecked to the caller of onPut: a read error, a rejected
		// class, a failed cast, or an exception from the listener's own onMessage.
		throw new GmsRuntimeException(e);
	    }
	}
    }
	
}
