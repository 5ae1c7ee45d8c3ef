package com.tibco.neo.gms;

import com.tibco.tibems.qin.TibQin;

/**
 * Extends the property set provided by TIBCO Quorum Integration with properties for the EMS transport.
 */
public interface TibQinEmsProperties extends TibQin {

    /**
     * The property specifying the user name.
     */
    public static final String USER_NAME_PROP =  "user_name";

    /**
     * The property specifying the password.
     */
    public static final String PASSWORD_PROP =  "password";

    /**
     * The property specifying the server url.
     */
    public static final String SERVER_URL_PROP =  "server_url";

    /**
     * The property specifying the time to wait to reconnect to a server after determining the server
     * is unavailable.
     */
    public static final String RECOVERY_TIMER_TIMEOUT_PROP =  "recovery_timer_timeout";

    /**
     * The property specifying the time to wait between attempts to reconnect to a server.
     */
    public static final String RECOVERY_ATTEMPT_DELAY_PROP =  "recovery_attempt_delay";
}
