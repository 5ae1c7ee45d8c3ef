/*
 * Stand-in for the messaging client's group factory (com.tibco.ftl.group), written from its callers
 * in this project.
 */
package com.tibco.ftl.group;

import com.tibco.ftl.FTLException;
import com.tibco.ftl.Realm;
import com.tibco.ftl.TibProperties;

/**
 * Joins a realm client to a group.
 */
public class GroupFactory {
    /**
     * Joins the named group. Properties: "com.tibco.ftl.group.observer" (boolean) and
     * "com.tibco.ftl.group.memberdescriptor" (a message naming the member).
     */
    public static Group join(Realm realm, String name, TibProperties properties) throws FTLException {
        return Group.join(realm, name, properties);
    }
}
