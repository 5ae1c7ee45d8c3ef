/*
 * Builds TIBCO ActiveSpaces group connections from a Properties set. The constructor keeps the
 * properties and applies AS logging settings from them. createGroupConnection(groupName, ...)
 * fills a member definition from the discovery, listen, remoteListen and data-store properties. It
 * then looks up an existing metaspace with the group's name and connects one only when none is
 * found. The metaspace overload defines a four-field space keyed by id, joins it as leech or
 * seeder depending on the member type, and wraps the metaspace, space and definitions in a
 * TibAsGroupConnection.
 */
package com.tibco.neo.gms2.as;

import com.tibco.as.space.ASCommon;
import com.tibco.as.space.ASException;
import com.tibco.as.space.FieldDef;
import com.tibco.as.space.LogLevel;
import com.tibco.as.space.Member.DistributionRole;
import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.RecoveryOptions;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.SpaceDef.PersistencePolicy;
import com.tibco.as.space.SpaceDef.PersistenceType;
import com.tibco.as.space.SpaceDef.ReplicationPolicy;
import com.tibco.as.space.Tuple;
import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupConnection.MemberType;
import com.tibco.neo.gms2.GroupConnectionProvider;

import java.util.Properties;

import org.slf4j.Logger;

/**
 * Group connection provider for TIBCO AS implementation.
 */
public class TibAsGroupConnectionProvider implements GroupConnectionProvider {

	//all configurable properties for TIBCO AS group connection
    public static final String METASPACE_DISCOVERY_PROPERTY = "neo.gms2.as.metaspace.discovery";
    /**
     * Optional; when this or the remote-listen property is absent, the member definition's listen
     * setting is left as MemberDef.create() made it.
     */
    public static final String METASPACE_LISTEN_PROPERTY = "neo.gms2.as.metaspace.listen";
    public static final String METASPACE_REMOTELISTEN_PROPERTY = "neo.gms2.as.metaspace.remoteListen";
    public static final String METASPACE_MEMBERNAME_PROPERTY = "neo.gms2.as.metaspace.memberName";
    /**
     * Read only when the persistence type property matches share-nothing ignoring case; otherwise
     * the member gets no data store even if this is set.
     */
    public static final String MEMBER_DATA_STORE_PROPERTY = "neo.gms2.as.member.dataStoreFolder";
    /**
     * Default value for metaspace discovery URL: tibpgm://7901
     */
    public static final String defaultMetaspaceDiscovery="tibpgm://7901";
    
    
    //Field names in the TIBCO `AS Space`
    static final String ID_FIELD="id";
    /**
     * Column names of the space tuples; createSpace declares all four as strings except message, a
     * nullable blob, and makes id the sole key.
     */
    static final String SENDER_FIELD="sender";
    static final String RECEIVER_FIELD="receiver";
    static final String MESSAGE_FIELD="message";
    
    
    //Space-specific properties
    public static final String SPACE_REPLICATION_POLICY_PROPERTY="neo.gms2.as.space.replicationPolicy";
    /**
     * Parsed with Integer.valueOf in createSpace, so a non-numeric value fails there and surfaces
     * as a GmsRuntimeException from createGroupConnection.
     */
    public static final String SPACE_REPLICATION_COUNT_PROPERTY="neo.gms2.as.space.replicationCount";
    /**
     * createSpace treats any value other than exactly "none" (case-sensitive) as share-nothing, so
     * "NONE" enables persistence.
     */
    public static final String SPACE_PERSISTENCE_TYPE_POLICY_PROPERTY="neo.gms2.as.space.persistenceTypePolicy";
    public static final String SPACE_PERSISTENCE_POLICY_PROPERTY="neo.gms2.as.space.persistencePolicy";
    public static final String SPACE_MEMBER_ROLE_PROPERTY="neo.gms2.as.space.memberRole";    
    /**
     * Default value for replication policy: sync
     */
    public static final String defaulSpacetReplicationPolicy="sync";
    /**
     * Default value for replication count: 1
     */
    public static final String defaultSpaceReplicationCount="1";
    /**
     * Default value for persistence type policy: none
     */
    public static final String defaultSpacePersistenceType="none";    
    /**
     * Default value for persistence policy: sync
     */
    public static final String syncSpacePersistencePolicy="sync";
    
    /**
     * The same name is used to define the space and then to fetch it, so every connection built
     * with these properties joins one space per metaspace.
     */
    public static final String  SPACE_NAME_PROPERTY="neo.gms2.as.space.name";
    public static final String defaultSpaceName = "gms2_space";
    
    
    /**
     * Name used to name metaspace, member, space, etc. when the corresponding 
     * values are not available
     */
    static final String NAME_NOT_AVAILABLE="name_not_available";
    
    
    //Configurable logging properties for AS
    public static final String AS_LOG_LEVEL_PROPERTY = "neo.gms2.as.logLevel";
    /**
     * Matched case-sensitively against the configured level; a value matching none of these, such
     * as "warn", leaves AS logging unchanged.
     */
    public static final String logLevelWarn = "WARN";
    public static final String logLevelNone = "NONE";
    public static final String logLevelInfo = "INFO";
    public static final String logLevelFinest = "FINEST";
    public static final String logLevelFiner = "FINER";
    public static final String logLevelFine = "FINE";
    public static final String logLevelFatal = "FATAL";
    public static final String logLevelError = "ERROR";  
    /**
     * Default value for log level is none.
     */
    public static final String defaulLogLevel = logLevelNone;

    /**
     * File logging is used only when both this and the directory property are non-empty; otherwise
     * just the level is set.
     */
    public static final String AS_LOG_FILE = "neo.gms2.as.logFile";   
    public static final String AS_LOG_DIR = "neo.gms2.as.logDir";
    
	/**
	 * Kept by reference and read on every createGroupConnection call, so changes made later to the
	 * same Properties object affect connections created afterwards.
	 */
	Properties properties = null;
	
    /**
     * Static, so setLogger on any instance replaces it for all instances; while null, every debug
     * message in this class is skipped.
     */
    public static Logger logger = null;
	/**
	 * Constructs an instance of this group connection provider for TibAS  with a set of properties
	 * @param props the properties for the TIBCO AS implementation
	 * @throws GmsRuntimeException if AS logging cannot be configured
	 */
	public TibAsGroupConnectionProvider(Properties props) throws GmsRuntimeException{	
		// Must be assigned before configureLogging, which reads the logging properties from this
		// field.
		properties = props;
		//configure logging via AS APIs 
		configureLogging();
	}
    /**
     * Creates a group connection specific to current group connection implementation, for local access
     * @param groupName name of the group to be connected
     * @param memberName name of the local member
     * @param memberType the type of the local member
     * @return a group connection specific to current group connection implementation
     * @throws GmsRuntimeException if the metaspace or the space cannot be obtained
     */
	@Override
	public GroupConnection createGroupConnection(final String groupName, final String memberName,
			MemberType memberType) {
		
		if(logger != null && logger.isDebugEnabled()) {
			logger.debug("createGroupConnection: groupName=" + groupName
					+ "," + "memberName=" + memberName + "," + "memberType=" + memberType);
		}
		
		Metaspace ms = null;
		String discovery = null;		
		String listen = null;
		String remoteListen = null;		
    	Tuple context = null;
    	
        // Built on every call but used only when no metaspace with the group name exists yet; an
        // already connected metaspace keeps its own member definition.
        MemberDef def=MemberDef.create();        

        def.setMemberName(memberName);
        
		discovery = this.properties.getProperty(TibAsGroupConnectionProvider.METASPACE_DISCOVERY_PROPERTY, 
				TibAsGroupConnectionProvider.defaultMetaspaceDiscovery);
		def.setDiscovery(discovery);
		
		listen = this.properties.getProperty(TibAsGroupConnectionProvider.METASPACE_LISTEN_PROPERTY);
		if (listen != null) {
		   	def.setListen(listen);
		}
		  		
		remoteListen = this.properties.getProperty(TibAsGroupConnectionProvider.METASPACE_REMOTELISTEN_PROPERTY);
		if (remoteListen != null) {
		   	def.setRemoteListen(remoteListen);
		}
		
		// Compared ignoring case against the enum's string form, unlike the case-sensitive check
		// in createSpace.
		if (SpaceDef.PersistenceType.SHARE_NOTHING.toString()
				.equalsIgnoreCase(this.properties.getProperty(
						TibAsGroupConnectionProvider.SPACE_PERSISTENCE_TYPE_POLICY_PROPERTY))) {
			// set member data store when the persistence type is share-nothing
			String dataStore = this.properties
					.getProperty(TibAsGroupConnectionProvider.MEMBER_DATA_STORE_PROPERTY);
			if (dataStore != null) {
				def.setDataStore(dataStore);
			}
		}
		
		//now set the context for this member, carrying its distribution role
		context = Tuple.create();
    	// A null member type counts as "seeder" here, matching the seeder choice in createSpace.
    	context.putString("distRole", memberType == MemberType.OBSERVER ? "leech" : "seeder");
    	def.setContext(context);
    	
    	if(logger != null && logger.isDebugEnabled()) {
    		logger.debug("discovery=" + def.getDiscovery() + ",listen=" + def.getListen() 
    			+ ",remoteListen=" + def.getRemoteListen());
    	}
    	
    	//Trying to get "the" metaspace for the group, connecting if it is not there yet
    	ms = ASCommon.getMetaspace(groupName);
    	// A non-null result means this process is already connected to the group's metaspace, and
    	// that connection is shared instead of opening a second one.
    	if(ms == null){
			try {
				ms = Metaspace.connect(groupName, def);
			} catch (ASException e) {
				if (logger != null && logger.isDebugEnabled()) {
					logger.debug(e.getMessage());
				}
				// The checked AS exception is wrapped so this interface method can propagate it
				// unchecked.
				throw new GmsRuntimeException(e);
			}
    	}    	
		
		return createGroupConnection(ms, memberType);
	}


	/**
	 * Takes group and member names from the metaspace itself, so when an existing metaspace was
	 * reused, the memberName given to the other overload is not what the connection reports.
	 */
	public GroupConnection createGroupConnection(final Metaspace ms, final MemberType memberType) {
		
		if(logger != null && logger.isDebugEnabled()){
			logger.debug("createGroupConnection: ms="+ ms+","
					+ "memberType="+ memberType);
		}
	

		// A null metaspace yields a null connection rather than an exception.
		if (ms == null) {
			return null;
		}

		GroupConnection connection = null;
		Space space = null;

		String groupName = ms.getName();

		MemberDef memberDef = ms.getMemberDef();
		String memberName = memberDef.getMemberName(); 
		
		SpaceDef def = null;
		try {
			
			// Any failure in createSpace, including a bad replication count, is caught below and
			// rethrown as a GmsRuntimeException.
			space=createSpace(ms, memberType);
			def = space.getSpaceDef();
			
		} catch (Exception e) {
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug(e.getMessage());
			}
			throw new GmsRuntimeException(e);
		}

		connection=new TibAsGroupConnection(ms, space, memberDef, def,groupName,memberName, memberType);
		
		return connection;
		
	}
	
	public void setLogger(Logger logger) {
		TibAsGroupConnectionProvider.logger = logger;
	}
	
	/**
	 * Builds the space definition from the properties, defines it on the metaspace and joins it;
	 * the order define, get, then recover is required because getSpace looks the space up by the
	 * defined name.
	 */
	private Space createSpace(Metaspace ms, MemberType memberType) throws Exception{
		
		Space space = null;
		SpaceDef def = null;
		
		def = SpaceDef.create().setName(this.properties.getProperty(
				TibAsGroupConnectionProvider.SPACE_NAME_PROPERTY,
				TibAsGroupConnectionProvider.defaultSpaceName));
		def.putFieldDef(FieldDef.create(ID_FIELD, FieldDef.FieldType.STRING));
		def.putFieldDef(FieldDef.create(SENDER_FIELD, FieldDef.FieldType.STRING));
		def.putFieldDef(FieldDef.create(RECEIVER_FIELD, FieldDef.FieldType.STRING));
		def.putFieldDef(FieldDef.create(MESSAGE_FIELD, FieldDef.FieldType.BLOB).setNullable(true));
		
		def.setKey(new String[]{ID_FIELD});
			    
		//now replication setting
		if(this.defaulSpacetReplicationPolicy.equals(
		    	this.properties.getProperty(TibAsGroupConnectionProvider.SPACE_REPLICATION_POLICY_PROPERTY, defaulSpacetReplicationPolicy)))
		    {
			// SYNC only when the property is absent or exactly "sync"; for example "SYNC" or
			// "async" both give ASYNC.
			def.setReplicationPolicy(ReplicationPolicy.SYNC);	
		    }else{
		    	def.setReplicationPolicy(ReplicationPolicy.ASYNC);	
		    }
		// Absent property gives a count of 1.
		def.setReplicationCount(Integer.valueOf(this.properties.getProperty(
		    	TibAsGroupConnectionProvider.SPACE_REPLICATION_COUNT_PROPERTY, defaultSpaceReplicationCount)));		    


		if(this.defaultSpacePersistenceType.equals(
		    	this.properties.getProperty(TibAsGroupConnectionProvider.SPACE_PERSISTENCE_TYPE_POLICY_PROPERTY, defaultSpacePersistenceType)))
		    {
			// An absent property or exactly "none" gives no persistence; any other string selects
			// share-nothing.
			def.setPersistenceType(PersistenceType.NONE);	
		    }else{
		    	def.setPersistenceType(PersistenceType.SHARE_NOTHING);
		    	//only config persistence policy when there is a persistence type
		    	//
		    	if(this.syncSpacePersistencePolicy.equals(
		    	    	this.properties.getProperty(TibAsGroupConnectionProvider.SPACE_PERSISTENCE_POLICY_PROPERTY, this.syncSpacePersistencePolicy)))
		    	    {
		    		// Like replication, only an absent value or exactly "sync" gives SYNC; every
		    		// other value gives ASYNC.
		    		def.setPersistencePolicy(PersistencePolicy.SYNC);	
		    	    }else{
		    	    	def.setPersistencePolicy(PersistencePolicy.ASYNC);
		    	    }
		    	
		    }
		
		try{
			ms.defineSpace(def);
			// A null member type falls to the else branch and joins as seeder.
			if(memberType != null 
					&& memberType == MemberType.OBSERVER){				
				space=ms.getSpace(def.getName(), DistributionRole.LEECH);				
			}else{
				space=ms.getSpace(def.getName(), DistributionRole.SEEDER);

			}
		    
			//this following is for share-nothing space only
			if(!space.isReady()
			    		&& def.getPersistenceType().equals(PersistenceType.SHARE_NOTHING)){

				// A share-nothing space that is not ready after joining is recovered with its
				// stored data loaded.
				RecoveryOptions recoveryOptions = RecoveryOptions.create().setLoadWithData(true);
				ms.recoverSpace(def.getName(), recoveryOptions);			    			    		
			}  
			
		} catch (ASException e) {
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug(e.getMessage());
			}
			// Rethrown unchanged; the public overload wraps it in a GmsRuntimeException.
			throw e;
		}   
		
		return space;	
	}
	
	/**
	 * Configure AS logging via AS APIs.
	 */
	private void configureLogging() {
		String logLevel = null;
		String logAsFile = null;   
	    String logDir = null;
	    
	    logLevel = properties.getProperty(AS_LOG_LEVEL_PROPERTY, defaulLogLevel);	
	    logAsFile = properties.getProperty(AS_LOG_FILE, "");   
	    logDir = properties.getProperty(AS_LOG_DIR, "");
	    
    	try {
			// Either value empty, which is the default for both, means no file logging; only the
			// level is applied.
			if ("".equals(logAsFile) || "".equals(logDir)) {
				if (logLevelWarn.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.WARN);
				} else if (logLevelNone.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.NONE);
				} else if (logLevelInfo.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.INFO);
				} else if (logLevelFinest.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.FINEST);
				} else if (logLevelFiner.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.FINER);
				} else if (logLevelFine.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.FINE);
				} else if (logLevelFatal.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.FATAL);
				} else if (logLevelError.equals(logLevel)) {
					ASCommon.setLogLevel(LogLevel.ERROR);
				}
			} else{
				if(logLevelWarn.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.WARN);
				}else if(logLevelNone.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.NONE);			
				}else if(logLevelInfo.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.INFO);	
				}else if(logLevelFinest.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.FINEST);	
				}else if(logLevelFiner.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.FINER);	
				}else if(logLevelFine.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.FINE);	
				}else if(logLevelFatal.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.FATAL);	
				}else if(logLevelError.equals(logLevel)){
					   ASCommon.setFileLogging(logDir, logAsFile, LogLevel.ERROR);
				}				
			}
    	} catch (Exception e) {			
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug(e.getMessage());
			}
			// Raised from the constructor, so a provider whose logging setup fails is never
			// created.
			throw new GmsRuntimeException(e);
		}
	    
	}
}
