package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.machine.internal.Util;

/**
 * Queue
 */
public class Queue {
    // Instance Data

    private Op head;
    /**
     * Invariant: head and tail are either both null or both non-null. The head's prev link and the
     * tail's next link are always null.
     */
    private Op tail;

    // Construction

    /**
     * Construct Queue instance.
     */
    public Queue() {
    }

    // Operations

    /**
     * Return true if the queue is empty.
     *
     * @return Return true if the queue is empty.
     */
    public boolean isEmpty() {
        return head == null;
    }

    /**
     * Generate operations.
     */
    public void generate() {
        // The next link is read after generate(), so generate() must not remove the current op.
        // Removing it would clear its links and end the walk early.
        Op op = head;
        while (op != null) {
            op.generate();
            op = op.getNextQueue();
        }
    }

    /**
     * Invoke operations of specified type.
     *
     * @param clazz Specifies operations to invoke.
     * @return Returns true if all operations invoked successfully; false otherwise.
     */
    public boolean invoke(Class<? extends Op> clazz) {
        // An empty queue, or one with no op of the given type, gives true.
        boolean result = true;

        Op op = peek();
        while (op != null) {
            // The successor is captured before remove(), because remove() clears op's links and
            // the loop would otherwise stop after the first match.
            Op _op = op.getNextQueue();
            if (clazz.isInstance(op)) {
                op = remove(op);
                // The &= (not &&) invokes every matching op even after a failure, and each one is
                // unlinked before it runs. Example: three matches returning true, false, true all
                // run, and the result is false.
                result &= op.invoke();
            }
            op = _op;
        }

        return result;
    }

    /**
     * Return the number of operations in the queue.
     *
     * @return Returns the number of operations in the queue.
     */
    public int size() {
        // No counter is kept, so this walks the whole list on every call.
        int result = 0;

        Op op = peek();
        while (op != null) {
            result += 1;
            op = op.getNextQueue();
        }

        return result;
    }

    /**
     * Return the number of operations of the specified type in the queue.
     *
     * @param clazz Specifies the operations to count.
     * @return Returns the number of operations in the queue.
     */
    public int size(Class<? extends Op> clazz) {
        int result = 0;

        Op op = peek();
        while (op != null) {
            Op _op = op.getNextQueue();
            if (clazz.isInstance(op)) {
                result += 1;
            }
            op = _op;
        }

        return result;
    }

    /**
     * Push an operation onto the queue.
     *
     * @param op Specifies the operation to push.
     * @return Returns the operation pushed.
     */
    public Op push(Op op) {
        // Push adds at the tail and pop takes from the head, so ops come out in FIFO order.
        return append(op, null);
    }

    /**
     * Append an operation onto the queue.
     *
     * @param op Specifies the operation to append.
     * @param after Specifies the operation after which the operation is
     *        appended. This parameter may be passed as null.
     * @return Returns the operation appended.
     */
    public Op append(Op op, Op after) {
        Util.assertNotNull(op, "op");
        // When after is the tail, the else branch is taken so that tail is moved. The first branch
        // dereferences after.getNextQueue(), which is non-null only for a non-tail op. The op
        // being added is expected to be unlinked; on an empty queue its prev link is not touched.
        if (after != null && after != tail) {
            op.setNextQueue(after.getNextQueue());
            op.setPrevQueue(after);
            after.getNextQueue().setPrevQueue(op);
            after.setNextQueue(op);
        } else {
            if (tail != null) {
                tail.setNextQueue(op);
                op.setPrevQueue(tail);
            } else {
                head = op;
            }
            tail = op;
        }
        return op;
    }

    /**
     * Return the operation at the head of the queue.
     *
     * @return Returns the operation at the head of the queue.
     */
    public Op peek() {
        return head;
    }

    /**
     * Pop an operation off the queue.
     *
     * @return Returns the operation popped.
     */
    public Op pop() {
        return remove(head);
    }

    /**
     * Remove the specified operation from the queue.
     *
     * @param op Specifies the operation to remove.
     * @return Returns the operation removed.
     */
    public Op remove(Op op) {
        // A null op gives null, so pop() on an empty queue returns null.
        if (op == null) {
            return null;
        }
        if (op.getPrevQueue() == null) {
            head = op.getNextQueue();
        } else {
            op.getPrevQueue().setNextQueue(op.getNextQueue());
        }
        if (op.getNextQueue() == null) {
            tail = op.getPrevQueue();
        } else {
            op.getNextQueue().setPrevQueue(op.getPrevQueue());
        }
        // Clearing both links lets the op be appended again and keeps it from holding its former
        // neighbours.
        op.setPrevQueue(null);
        op.setNextQueue(null);
        return op;
    }

    /**
     * Return an array of the operations in the queue.
     *
     * @return Returns the operations in the queue as an array of operations.
     */
    public Op[] toArray() {
        // The size is taken first and then the list is walked a second time to fill the array, so
        // the queue must not change in between.
        int size = size();
        Op[] result = new Op[size];

        size = 0;
        Op op = peek();
        while (op != null) {
            result[size++] = op;
            op = op.getNextQueue();
        }

        return result;
    }

    // Object Implementation

    /**
     * Return the operations in the queue as a string.
     *
     * @return Returns the operations in the queue as a string.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("{");
        b.append("Queue");
        Op op = head;
        while (op != null) {
            b.append(",");
            b.append("{");
            b.append(op.toString());
            b.append("}");
            op = op.getNextQueue();
        }
        b.append("}");

        return b.toString();
    }

};
