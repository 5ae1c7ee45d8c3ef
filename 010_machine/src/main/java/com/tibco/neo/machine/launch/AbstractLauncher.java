package com.tibco.neo.machine.launch;

import com.tibco.neo.machine.launch.internal.InternalMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract {@link Launcher} that eases writing implementations.
 */
public abstract class AbstractLauncher
  implements Launcher
{
  /**
   * The signal that the tib-machine location property name.
   */
  public static final String TIBCO_MACHINE_LOCATION_PROPERTY = "com.tibco.neo.machine.machineLocation";

  /**
   * The signal that the tib-machine installed name property name.
   */
  public static final String TIBCO_RUNTIME_NAME_PROPERTY = "com.tibco.neo.machine.runtimeName";

  /**
   * The logger.
   */
  private Logger logger = LoggerFactory.getLogger(AbstractLauncher.class);

  /**
   *
   * The indicator of whether launcher been destroyed.
   */
  private boolean destroyed;

  /**
   *
   * The shutdown hook
   */
  private Thread hook;

  /**
   *
   * The indicator of whether or not destroy the launcher when VM exit.
   */
  private boolean destroyOnExit;

  @Override
  public void start()
    throws LaunchException
  {
    // Every lifecycle method locks this instance, so the shutdown hook thread and caller threads
    // never run doStart, doStop or doDestroy at the same time.
    synchronized( this )
    {
      // This throws IllegalStateException after destroy(). Taking the monitor again inside
      // isDestroyed is allowed because Java monitors are reentrant.
      assertNotDestroyed();

      // Starting a launcher that is already running does nothing, and no hook is added.
      if ( doIsRunning() )
        return;

      try
      {
        doStart();
        // The hook is added only after doStart returns, so a failed start leaves no hook
        // registered.
        if ( destroyOnExit )
          registerHook();
      }
      catch ( LaunchException le )
      {
        throw le;
      }
    }
  }

  /**
   *
   * Tries to start the execution of the receiver.
   *
   * @throws LaunchException An execution error.
   */
  protected void doStart()
    throws LaunchException
  {
  }

  @Override
  public void stop()
    throws LaunchException
  {
    synchronized( this )
    {
      assertNotDestroyed();

      // Stopping a launcher that is not running does nothing and leaves any hook in place.
      if ( !doIsRunning() )
        return;

      try
      {
        doStop();
      }
      finally
      {
        // The hook is removed even when doStop throws.
        if ( destroyOnExit )
          unregisterHook();
      }
    }
  }

  /**
   *
   * Stops the execution of the receiver.
   *
   * @throws LaunchException An execution error.
   */
  protected void doStop()
    throws LaunchException
  {
  }

  @Override
  public boolean isRunning()
  {
    synchronized( this )
    {
      return doIsRunning();
    }
  }

  /**
   *
   * Checks whether or not the executable is running.
   *
   * @return true if the indicator is running: otherwise false.
   */
  protected abstract boolean doIsRunning();

  @Override
  public void destroy()
    throws LaunchException
  {
    synchronized( this )
    {
      if ( destroyed )
        return;

      LaunchException stoppedException = null;

      try
      {
        // stop() must run before destroyed is set, because stop() throws IllegalStateException
        // once the launcher is destroyed.
        stop();
        unregisterHook();
      }
      catch ( LaunchException le )
      {
        stoppedException = le;
      }

      // This is set even if stop failed, so a second destroy() returns at once without retrying.
      destroyed = true;

      try
      {
        doDestroy();
      }
      catch ( LaunchException le )
      {
        // doDestroy still runs after a failed stop. The stop failure wins, and a doDestroy failure
        // is thrown only when stop succeeded.
        if ( stoppedException == null )
          stoppedException = le;
      }

      if ( stoppedException != null )
        throw stoppedException;
    }
  }

  /**
   *
   * Destroys the receiver.
   * @throws LaunchException
   */
  protected void doDestroy()
    throws LaunchException
  {
  }

  @Override
  public boolean isDestroyed()
  {
    synchronized( this )
    {
      return destroyed;
    }
  }

  @Override
  public boolean isDestroyOnExit()
  {
    synchronized( this )
    {
      // Unlike isRunning, this throws IllegalStateException after destroy().
      assertNotDestroyed();
      return destroyOnExit;
    }
  }

  @Override
  public void setDestroyOnExit( boolean yes )
    throws LaunchException
  {
    synchronized( this )
    {
      assertNotDestroyed();
      if ( destroyOnExit == yes )
        return;
      destroyOnExit = yes;
      // Enabling while stopped registers nothing, and start() adds the hook later. Any other
      // change removes the hook if one is held.
      if ( destroyOnExit && doIsRunning() )
        registerHook();
      else
        unregisterHook();
    }
  }

  /**
   *
   * Assert that it is not destroyed. If so throw an error.
   *
   */
  protected void assertNotDestroyed(){

    if (isDestroyed())
      throw new IllegalStateException("destroyed");
  }

  /**
   *
   * Assert that the launcher is not running. If so throw an error.
   *
   */
  protected void assertNotRunning()
  {
    if ( isRunning() )
      throw new IllegalStateException( "running" );
  }

  /**
   *
   * Assert that the launcher is running. If not throw an error.
   *
   */
  protected void assertRunning()
  {
    if (! isRunning() )
      throw new IllegalStateException("!running");
  }

  /**
   *
   * Register a shutdown hook listener.
   *
   * @throws LaunchException
   */
  private void registerHook()
    throws LaunchException
  {
    synchronized( this )
    {
      if ( hook == null )
      {
        try
        {
          Thread runnable = new Thread( new Runnable()
          {
            @Override
            public void run()
            {
              hook();
            }
          } );
          // addShutdownHook throws IllegalStateException once the VM is shutting down. The field
          // is assigned only after success, so it stays null in that case.
          Runtime.getRuntime().addShutdownHook( runnable );
          hook = runnable;
        }
        catch ( IllegalStateException ise )
        {
          // VM is shutting down, ignore
        }
        catch ( IllegalArgumentException iae )
        {
          throw new LaunchException( iae, InternalMessageBundle.ABSTRACT_LAUNCHER__HOOK_REGISTER_ERROR );
        }
      }
    }
  }

  /**
   *
   * Un-register shutdown hook listener.
   *
   * @throws LaunchException
   */
  private void unregisterHook()
    throws LaunchException
  {
    synchronized( this )
    {
      if ( hook != null )
      {
        try
        {
          // This fails with IllegalStateException during shutdown, including when stop() runs from
          // the hook itself. The field is cleared anyway.
          Runtime.getRuntime().removeShutdownHook( hook );
        }
        catch ( IllegalStateException ise )
        {
          // VM shutting down, ignore
        }
        hook = null;
      }
    }
  }

  /**
   *
   * Stops the receiver when the VM is shutting down.
   *
   */
  private void hook()
  {
    synchronized( this )
    {
      // Null means the hook was unregistered after the VM queued it, so there is nothing to stop.
      if ( hook != null )
      {
        try
        {
          // The hook only stops the launcher. destroyed stays false and doDestroy is not called.
          stop();
        }
        catch ( LaunchException le )
        {
          // Failures are logged, not thrown, since nothing can handle them on the shutdown thread.
          if ( logger.isWarnEnabled() )
            logger.warn( InternalMessageBundle.ABSTRACT_LAUNCHER__HOOK_STOP_WARNING.format(), le );
        }
        finally
        {
          hook = null;
        }
      }
    }
  }
}
