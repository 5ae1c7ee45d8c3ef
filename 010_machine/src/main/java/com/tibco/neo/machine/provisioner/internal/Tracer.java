package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.PrintWriter;

import org.slf4j.Logger;

/**
 * Tracer
 */
public class Tracer {
    // Instance Data

    private PrintWriter writer;

    /**
     * One buffer is reused for every output line, and each method clears it before building its
     * line.
     */
    private StringBuilder traceBuffer = new StringBuilder();
    /**
     * This is a running count of all trace lines. It is printed in each prefix and never reset.
     */
    private int traceLine;
    /**
     * This is the nesting depth. Every traceBegin needs a matching traceEnd, or all later lines
     * stay indented. The depth changes only while some output is enabled.
     */
    private int traceLevel;

    private Logger logger;

    // Construction

    /**
     * Construct Tracer instance.
     */
    public Tracer(Logger logger) {
        this.logger = Util.assertNotNull(logger, "logger");
    }

    // Operations

    /**
     * Return writer to which trace information is written.
     *
     * @return Returns writer to trace writer to.
     */
    public PrintWriter getWriter() {
        return writer;
    }

    /**
     * Set writer to trace writer to.
     *
     * @param writer Specifies trace writer.
     */
    public void setWriter(PrintWriter writer) {
        this.writer = writer;
    }

    /**
     * Return true if trace output is enabled.
     *
     * @return Returns true if trace output is enabled.
     */
    public boolean isEnabled() {
        // A non-null writer enables writer output. Logger trace output is controlled separately by
        // the logger.
        return writer != null;
    }

    /**
     * Return true if error is enabled.
     *
     * @return Returns true if error is enabled.
     */
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    /**
     * Return true if warning is enabled.
     *
     * @return Return true if warning is enabled.
     */
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    /**
     * Return true if info is enabled.
     *
     * @return Return true if info is enabled.
     */
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    /**
     * Return true if debug is enabled.
     *
     * @return Return true if debug is enabled.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Return true if trace is enabled.
     *
     * @return Returns true if trace is enabled.
     */
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Log error.
     *
     * @param error Specifies error.
     * @param bmsg Specifies a message bundle to log.
     * @param args Specifies message arguments.
     */
    public void error(Throwable error, BundleMessage bmsg, Object... args) {
        if (isErrorEnabled()) {
            if (error != null) {
                // The message is formatted only when the level is enabled, so disabled levels cost
                // no formatting.
                logger.error(bmsg.format(args), error);
            } else {
                logger.error(bmsg.format(args));
            }
        }
    }

    /**
     * Log warning.
     *
     * @param warning Specifies warning.
     * @param bmsg Specifies a message bundle to log.
     * @param args Specifies message arguments.
     */
    public void warn(Throwable warning, BundleMessage bmsg, Object... args) {
        if (isWarnEnabled()) {
            if (warning != null) {
                logger.warn(bmsg.format(args), warning);
            } else {
                logger.warn(bmsg.format(args));
            }
        }
    }

    /**
     * Log info.
     *
     * @param bmsg Specifies a message bundle to log.
     * @param args Specifies message arguments.
     */
    public void info(BundleMessage bmsg, Object... args) {
        if (isInfoEnabled()) {
            logger.info(bmsg.format(args));
        }
    }

    /**
     * Log debug.
     *
     * @param bmsg Specifies a message bundle to log.
     * @param args Specifies message arguments.
     */
    public void debug(BundleMessage bmsg, Object... args) {
        if (isDebugEnabled()) {
            logger.debug(bmsg.format(args));
        }
    }

    /**
     * Begin tracing.
     *
     * @param closure Specifies closure name.
     */
    public void traceBegin(Object closure) {
        // The line goes out if either sink is on; traceLineImpl sends it to each sink that is on.
        if (isEnabled() || isTraceEnabled()) {
            traceBuffer.setLength(0);
            tracePrefix();
            traceBuffer.append(String.format("--->|%1$s", closure));
            traceLineImpl(traceBuffer.toString());
            // The depth is raised after printing, so the begin marker sits at the outer depth and
            // later lines one level deeper.
            traceLevel += 1;
        }
    }

    /**
     * End tracing.
     *
     * @param closure Specifies closure name.
     * @param result Specifies closure result.
     * @return Returns the result specified.
     */
    public boolean traceEnd(Object closure, boolean result) {
        if (isEnabled() || isTraceEnabled()) {
            // The depth is lowered before printing, so the end marker lines up with its begin
            // marker.
            traceLevel -= 1;
            traceBuffer.setLength(0);
            tracePrefix();
            if (result) {
                traceBuffer.append(String.format("<---|%1$s", closure));
            } else {
                // The marker "<xxx" shows a false result. Returning result lets callers write
                // "return traceEnd(...)".
                traceBuffer.append(String.format("<xxx|%1$s", closure));
            }
            traceLineImpl(traceBuffer.toString());
        }
        return result;
    }

    /**
     * Begin default tracing.
     */
    public void traceBegin() {
        if (isEnabled() || isTraceEnabled()) {
            traceBuffer.setLength(0);
            tracePrefix();
            traceBuffer.append(String.format("--->|"));
            traceLineImpl(traceBuffer.toString());
            traceLevel += 1;
        }
    }

    /**
     * End default tracing.
     *
     * @param result Specifies closure result.
     * @return Returns the result specified.
     */
    public boolean traceEnd(boolean result) {
        if (isEnabled() || isTraceEnabled()) {
            traceLevel -= 1;
            traceBuffer.setLength(0);
            tracePrefix();
            if (result) {
                traceBuffer.append(String.format("<---|"));
            } else {
                traceBuffer.append(String.format("<xxx|"));
            }
            traceLineImpl(traceBuffer.toString());
        }
        return result;
    }

    /**
     * Trace throwable.
     *
     * @param index Specifies throwable index.
     * @param throwable Specifies throwable to trace.
     */
    public void traceThrowable(int index, Throwable throwable) {
        // Because && binds tighter than ||, this reads isEnabled() || (isTraceEnabled() &&
        // throwable != null). With a writer set, a null throwable still prints the blank line.
        if (isEnabled() || isTraceEnabled() && throwable != null) {
            traceLine("");
            boolean cause = false;
            while (throwable != null) {
                if (cause) {
                    traceLine("caused by %1$s", throwable);
                } else {
                    cause = true;
                    // Only the outermost throwable carries the index, right-aligned in four places
                    // (e.g. 7 gives "[   7]"). Its causes follow, one line each.
                    traceLine("[%1$4d] %2$s", index, throwable);
                }
                throwable = throwable.getCause();
            }
        }
    }

    /**
     * Trace header.
     *
     * @param format Specifies string format.
     * @param args Specifies string arguments.
     */
    public void traceHeader(String format, Object... args) {
        if (isEnabled() || isTraceEnabled()) {
            traceBuffer.setLength(0);
            tracePrefix();
            traceBuffer.append("#### ");
            // The format uses java.util.Formatter syntax, so a pattern that does not match its
            // arguments throws IllegalFormatException.
            traceBuffer.append(String.format(format, args));
            traceLineImpl(traceBuffer.toString());
        }
    }

    /**
     * Trace string.
     *
     * @param format Specifies string format.
     * @param args Specifies string arguments.
     */
    public void traceLine(String format, Object... args) {
        traceLine(0, format, args);
    }

    /**
     * Trace string.
     *
     * @param indent Specifies indent.
     * @param format Specifies string format.
     * @param args Specifies string arguments.
     */
    public void traceLine(int indent, String format, Object... args) {
        if (isEnabled() || isTraceEnabled()) {
            traceBuffer.setLength(0);
            tracePrefix();
            // Each indent step adds five spaces after the nesting bars.
            for (int i = indent; i > 0; i--) {
                traceBuffer.append("     ");
            }
            traceBuffer.append(String.format(format, args));
            traceLineImpl(traceBuffer.toString());
        }
    }

    /**
     * Trace prefix.
     */
    private void tracePrefix() {
        // Example: line 42 at depth 2 gives "    42 |    |    |".
        traceBuffer.append(String.format("%1$6d |", ++traceLine));
        for (int i = 0; i < traceLevel; i++) {
            traceBuffer.append("    |");
        }
    }

    /**
     * Trace line.
     *
     * @param line Specifies line to output.
     */
    private void traceLineImpl(String line) {
        // The same line can go to both the logger and the writer.
        if (logger.isTraceEnabled()) {
            logger.trace(line);
        }
        if (isEnabled()) {
            writer.println(line);
        }
    }

};
