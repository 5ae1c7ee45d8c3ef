/*
 * Wraps one node, or none when null, as a DOM NodeList.
 */
package com.tibco.neo.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SingleNodeList implements NodeList {
    private final Node node;

    public SingleNodeList(Node node) {
        this.node = node;
    }

    @Override
    public int getLength() {
        return node != null ? 1 : 0;
    }

    @Override
    public Node item(int i) {
        // With a null node, index 0 also returns null, as an empty list should.
        return i == 0 ? node : null;
    }
}
