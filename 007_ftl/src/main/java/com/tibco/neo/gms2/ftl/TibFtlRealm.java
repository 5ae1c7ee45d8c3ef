/*
 * Connects to an FTL realm server at most once per JVM and caches the resulting Realm in a static
 * field, so later callers share it.
 */
package com.tibco.neo.gms2.ftl;

import com.tibco.ftl.FTL;
import com.tibco.ftl.FTLException;
import com.tibco.ftl.Realm;
import com.tibco.ftl.TibProperties;
import com.tibco.neo.gms2.GmsRuntimeException;

public class TibFtlRealm {
	public static final String FTL_REALM_SERVER = "realmServer";
	public static final String FTL_GROUP_NAME = "groupName";
	public static final String FTL_APP_NAME = "appName";
	public static final String FTL_PUBLISH_ENDPOINT = "publishEndpoint";
	public static final String FTL_SUBSCRIBE_ENDPOINT = "subscribeEndpoint";
	
	/**
	 * JVM system property read with Long.getLong; its value is copied into the realm properties as
	 * the client retry count.
	 */
	public static final String FTL_CLIENT_RETRY = "bw.engine.groupProvider.ftl.client.retries";
	
	private static Realm m_realm;
	
	/**
	 * Only the first successful call's properties matter; later calls return the cached realm
	 * unchanged.
	 */
	public static synchronized Realm getRealm(TibProperties realmProps) throws FTLException {
		// we only ever get one realm per jvm
		if (m_realm != null) {
			return m_realm;
		}
		
		String appName = realmProps.getString(FTL_APP_NAME);
		String realmServer = realmProps.getString(FTL_REALM_SERVER);
		
		try {
			// if FTL_CLIENT_RETRY not set, default to 5
			realmProps.set("com.tibco.ftl.client.retries", Long.getLong(FTL_CLIENT_RETRY, new Long(5)).longValue());
			m_realm =  FTL.connectToRealmServer(realmServer, appName, realmProps);
		} catch (FTLException e) {
			// m_realm stays null on failure, so the next call tries to connect again.
			throw new GmsRuntimeException("Error getting realm sever", e);
		}

		return m_realm;		
	}
	
}
