package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.machine.internal.Util;

/**
 * Base exception of the provisioner.
 */
public class ProvisionerBaseException extends BaseException {

    /**
     * Kept fixed so serialized forms stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1221291704435089466L;

    /**
     * Optional context for the error. It is null unless setComponent is called.
     */
    private Component component;

    /**
     * Construct with no argument(s).
     */
    public ProvisionerBaseException() {
        super();
        // Every constructor replaces the trace filled in at construction with Util.TRACE. Keep
        // this call in any new constructor so all instances carry the same trace.
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit literal message.
     *
     * @param msg
     *            The explicit literal message.
     */
    public ProvisionerBaseException(String msg) {
        super(msg);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit bundle message.
     *
     * @param bmsg
     *            The explicit bundle message.
     */
    public ProvisionerBaseException(BundleMessage bmsg) {
        super(bmsg);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct bundle message.
     *
     * @param bmsg
     *            The bundle message.
     * @param args
     *            The bundle message argument(s).
     */
    public ProvisionerBaseException(BundleMessage bmsg, Object... args) {
        super(bmsg, args);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with cause.
     *
     * @param cause
     *            The exception cause.
     */
    public ProvisionerBaseException(Throwable cause) {
        super(cause);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit literal message.
     *
     * @param cause
     *            The exception cause.
     * @param msg
     *            The explicit literal message.
     */
    public ProvisionerBaseException(Throwable cause, String msg) {
        super(msg, cause);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit bundle message.
     *
     * @param cause
     *            The exception cause.
     * @param bmsg
     *            The explicit bundle message.
     */
    public ProvisionerBaseException(Throwable cause, BundleMessage bmsg) {
        super(bmsg, cause);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct bundle message.
     *
     * @param cause
     *            The exception cause.
     * @param bmsg
     *            The bundle message.
     * @param args
     *            The bundle message argument(s).
     */
    public ProvisionerBaseException(Throwable cause, BundleMessage bmsg, Object... args) {
        super(bmsg, args, cause);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit localizable message.
     *
     * @param lmsg
     *            The explicit localizable message.
     */
    public ProvisionerBaseException(LocalizableMessage lmsg) {
        super(lmsg);
        setStackTrace(Util.TRACE);
    }

    /**
     * Construct with explicit localizable message.
     *
     * @param cause
     *            The exception cause.
     * @param lmsg
     *            The explicit localizable message.
     */
    public ProvisionerBaseException(Throwable cause, LocalizableMessage lmsg) {
        super(lmsg, cause);
        setStackTrace(Util.TRACE);
    }

    /**
     * Get component.
     *
     * @return The component, can be <code>null</code>.
     */
    public Component getComponent() {
        return component;
    }

    /**
     * Set component.
     *
     * @param value
     *            The component.
     */
    public void setComponent(Component value) {
        // May be set after construction, for example by code that catches the exception and
        // attaches the failing component.
        component = value;
    }

}
