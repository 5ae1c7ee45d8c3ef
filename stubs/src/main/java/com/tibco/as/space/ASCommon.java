/*
 * Stand-in for the data-grid client's entry point (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Process-wide settings: the log level and log file, and the metaspaces this process is connected
 * to.
 */
public class ASCommon {
    private static LogLevel level = LogLevel.WARN;
    private static PrintWriter file;

    /**
     * Returns this process's open connection to the named metaspace, or null.
     */
    public static Metaspace getMetaspace(String name) {
        return Metaspace.connected(name);
    }

    public static synchronized void setLogLevel(LogLevel logLevel) throws ASException {
        if (logLevel == null) {
            throw new ASException("Missing log level");
        }
        level = logLevel;
    }

    /**
     * Appends the log to file in dir (created if needed) from now on.
     */
    public static synchronized void setFileLogging(String dir, String fileName, LogLevel logLevel)
            throws ASException {
        setLogLevel(logLevel);
        File folder = new File(dir);
        folder.mkdirs();
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, fileName), true), true);
            if (file != null) {
                file.close();
            }
            file = writer;
        } catch (IOException e) {
            throw new ASException("Cannot open log file: " + e.getMessage());
        }
    }

    static synchronized void log(LogLevel at, String message) {
        if (at != LogLevel.NONE && at.compareTo(level) <= 0) {
            (file != null ? file : new PrintWriter(System.err, true)).println(at + " " + message);
        }
    }
}
