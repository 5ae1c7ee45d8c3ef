package com.tibco.neo.machine.launch;

/**
 *
 * The Launcher interface defines methods to the lifecycle of a launcher. A {@link Launcher} moves through intermediate stages,
 * first by having been started, then stopped, and finally destroyed. A {@link Launcher} may optionally be destroyed on exit.
 *
 */
public interface Launcher
{
  /**
   *
   * Starts the execution of the receiver.
   *
   * @throws LaunchException An execution error. Will not be thrown if the executable has already been started.
   */
  public void start()
    throws LaunchException;

  /**
   *
   * Stops the execution of the receiver.
   *
   * @throws LaunchException An execution error. Will not be thrown if the executable has not been started.
   */
  public void stop()
    throws LaunchException;

  /**
   *
   * Checks whether or not the executable is running.
   *
   * @return true if the indicator is running: otherwise false.
   */
  public boolean isRunning();

  /**
   *
   * Destroys the receiver.
   * @throws LaunchException
   */
  public void destroy()
    throws LaunchException;

  /**
   *
   * Checks if the receiver is destroyed.
   *
   * @return true if the indicator destroyed: otherwise false.
   */
  public boolean isDestroyed();

  /**
   *
   * Sets whether or not to destroy the receiver to destroy on exit. If the receiver has been started, the hook
   * to stop the execution is immediately registered.
   *
   * @param yes The indicator to destroy on exit.
   * @throws LaunchException An error occurred.
   */
  public void setDestroyOnExit( boolean yes )
    throws LaunchException;

  /**
   *
   * Gets the destroy on exit indicator.
   *
   * @return true if and only if the receiver should be destroyed on exit: otherwise false.
   */
  public boolean isDestroyOnExit();
}
