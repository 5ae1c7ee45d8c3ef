package com.tibco.neo.gms2.ftl;

import com.tibco.ftl.FTL;
import com.tibco.ftl.FTLException;
import com.tibco.ftl.Realm;
import com.tibco.ftl.TibProperties;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupConnectionProvider;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GMS Group Connection Provider Implementation for FTL
 * 
 */
public class TibFtlGroupConnectionProvider
    implements GroupConnectionProvider{

    private Realm m_realm;
    /**
     * Static: the provider constructed last supplies the properties for all connections, including
     * the endpoints read in TibFtlGroupConnection.start().
     */
    private static TibProperties m_properties;

    public static Logger logger = LoggerFactory.getLogger(TibFtlGroupConnectionProvider.class.getName());
  
    /**
     * Creates a provider using the supplied properties(which should be FTL properties)
     * @param p TibProperties to use for this provider
     */    
    public TibFtlGroupConnectionProvider(final TibProperties p)
            throws GmsRuntimeException{
        m_properties = p;
    }
  
    /**
     * Creates a provider using the supplied java Properties(which should be FTL properties)
     * @param props the java Properties object
     */    
    public TibFtlGroupConnectionProvider(final Properties props) 
    {
        try {
            TibProperties tibProps = FTL.createProperties();
            // Only entries with string keys and values are copied, and each one is set as a string
            // property.
            for(String p : props.stringPropertyNames()){
                tibProps.set(p, props.getProperty(p));
            }    
            m_properties = tibProps;
        } catch (FTLException e) {
            throw new GmsRuntimeException("Failed to initialize properties", e);
        }
    }

    /**
     * Created on first use and reused for every connection from this provider. If creation fails,
     * m_realm stays null, so the next call tries again.
     */
    private Realm getRealm() 
    {
        if (m_realm == null) {
            try {
                m_realm = TibFtlRealm.getRealm(m_properties);
            } catch (FTLException e) {
                throw new GmsRuntimeException("Failed to get Realm Server", e);
            }
        }
        return m_realm;
    }

   /**
    * Creates a new group member with the given member name and type for the supplied group name
    * 
    * @param  groupName the name of the group to join
    * @param  memberName the name of the group member
    * @param  memberType the member type
    * @return the GroupConnection instance to use
    */
    @Override
    public GroupConnection createGroupConnection(String groupName,
                                                 String memberName,
                                                 GroupConnection.MemberType memberType){
        if ((logger != null) && (logger.isDebugEnabled())) {
            logger.debug("createGroupConnection: "+
                         "groupName="+groupName+","+
                         "memberName="+memberName+","+
                         "memberType="+memberType);
        }
        // The realm is resolved before the connection exists, so a realm failure throws here
        // rather than in start().
        return new TibFtlGroupConnection(getRealm(), 
                                         groupName, 
                                         memberName,
                                         memberType);
    }

    /**
     * Gets the properties associated with the provider
     * 
     * @return  the TibProperties object used to initialize this providers
     */
    public static TibProperties getProperties(){
        return m_properties;
    }
}
