/*
 * Exposes a Node array as a DOM NodeList, reading length and items straight from it.
 */
package com.tibco.neo.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArrayNodeList implements NodeList {
    private final Node[] nodes;

    public ArrayNodeList(Node[] nodes) {
        // Stores the array itself, uncopied, so later writes to it show through.
        this.nodes = nodes;
    }

    @Override
    public int getLength() {
        return nodes.length;
    }


    @Override
    public Node item(int i) {
        // NodeList contract: an invalid index yields null
        return i >= 0 && i < nodes.length ? nodes[i] : null;
    }
}
