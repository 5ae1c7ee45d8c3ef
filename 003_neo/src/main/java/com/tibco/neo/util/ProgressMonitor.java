package com.tibco.neo.util;

/**
 * A simple progress monitor.
 */
public interface ProgressMonitor
{
    /**
     * A constant for progress units.
     */
    public static final int UNKNOWN_PROGRESS_UNITS = -1;


    // Start a new task with an optional number of progress units

    public void start(String title, int progressUnits);

    // Start a new child task with an optional number of progress units

    public ProgressMonitor createChild(String title, int progressUnits);


    // Set or clear the total expected progress units
 
    public void setTotalProgressUnits(int progressUnits);


    // Report progress units

    public void reportProgress(int progressUnits);


    // Set/Report the current status description

    public void setCurrentStatusDescription(String status);


    // Finish a task

    public void finish();


    // Cancel a task

    public void cancel();


    // Check for cancellation (to be called by the monitored task)

    public boolean isCancelRequested();
}
