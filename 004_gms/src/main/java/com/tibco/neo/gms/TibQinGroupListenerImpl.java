package com.tibco.neo.gms;

import com.tibco.tibems.qin.TibQinGroupListener;

import java.util.Map;

/**
 * Adapts a GroupListener to the transport listener interface. Exceptions from the wrapped listener
 * are not caught here.
 */
public class TibQinGroupListenerImpl implements TibQinGroupListener {
    private final GroupListener listener;

    public TibQinGroupListenerImpl(GroupListener listener) {
        this.listener = listener;
    }

    /**
     * The onMessage() method is invoked by a group connection upon receipt of a message.
     *
     * @param source the source member name
     * @param message the message received
     */
    @Override
    public void onMessage(String source, Map<String, String> message) {
        listener.onMessage(source, message);
    }
}
