/*
 * Stand-in for the messaging client's message iterator (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the fields set in a message when the iterator was made.
 */
public class MessageIterator {
    private final Iterator<String> names;

    MessageIterator(List<String> names) {
        this.names = names.iterator();
    }

    public boolean hasNext() {
        return names.hasNext();
    }

    public MessageFieldRef next() {
        return new MessageFieldRef(names.next());
    }

    public void destroy() {
    }
}
