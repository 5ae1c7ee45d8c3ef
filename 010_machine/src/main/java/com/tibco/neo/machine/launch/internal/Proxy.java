package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy reflection utility for OSGi interfaces in a separate class loader
 */
public class Proxy
{
    /**
     * One proxy per wrapped object or class; the object form fills all four fields, while the
     * class form leaves object null.
     */
    private ProxyScope scope;
    private Object object;
    private Class<?> type;
    private ClassLoader loader;

    /**
     * Create and associate a new proxy object
     * @param scope The proxy scope
     * @param object The object or object proxy
     */
    public Proxy ( ProxyScope scope, Object object )
    {
        this . scope = Util . assertNotNull ( scope, "group" );
        this . object = Util . assertNotNull ( object, "object" );
        this . type = this . object . getClass ();
        // All reflection, and the thread context class loader during calls, use this loader: the
        // one that defined the wrapped object's class.
        this . loader = this . type . getClassLoader ();
        // Registers by object identity, so the scope can hand back this same proxy later.
        this . scope . setProxy ( this . object, this );
    }

    /**
     * Create and associate a new proxy for the named class
     * @param scope The proxy scope
     * @param loader The class loader
     * @param name The class name
     */
    public Proxy ( ProxyScope scope, ClassLoader loader, String name )
    throws LaunchException
    {
        this . scope = Util . assertNotNull ( scope, "group" );
        this . loader = Util . assertNotNull ( loader, "loader" );
        Util . assertNotNull ( name, "name" );
        this . type = proxyReflect ( name );
        // Keyed by the Class itself; object stays null in this form.
        this . scope . setProxy ( this . type, this );
    }

    /**
     * Get the object
     * @return return the object
     */
    public Object proxyGetObject ()
    {
        return object;
    }

    /**
     * Get the type
     * @return return the object type
     */
    public Class<?> proxyGetType ()
    {
        return type;
    }

    /**
     * Get the proxy scope
     * @return return the proxy scope
     */
    public ProxyScope proxyGetScope ()
    {
        return scope;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString ()
    {
        return object != null ? object . toString () : type . getName ();
    }

    /**
     * Reflect the named class
     * @param name The class name
     * @return Returns the class
     * @throws LaunchException Thrown if the class could not be found
     */
    protected Class<?> proxyReflect ( String name )
    throws LaunchException
    {
        Util . assertNotNull ( name, "name" );
        try
        {
            // The lookup must go through the target loader, because a same-named class from
            // another loader is a different type. Passing true runs static initializers.
            return Class . forName ( name, true, loader );
        }
        catch ( ClassNotFoundException cause )
        {
            throw new LaunchException ( cause, InternalMessageBundle . PROXY_UTIL__CLASS_NOT_FOUND_ERROR, name );
        }
    }

    /**
     * Reflect the specified method
     * @param type The reflected type
     * @param returnType The method return type
     * @param name The method name
     * @param signature The method parameter type array (possibly null)
     * @return Returns the reflected method
     * @throws LaunchException Thrown if the method could not be reflected
     */
    protected Method proxyReflect ( Class<?> type, Class<?> returnType, String name, Class<?> ... signature )
    throws LaunchException
    {
        Util . assertNotNull ( type, "type" );
        Util . assertNotNull ( returnType, "returnType" );
        Util . assertNotNull ( name, "name" );
        try
        {
            // Finds only public methods, inherited ones included; a null signature counts as no
            // parameters.
            Method method = type . getMethod ( name, signature );
            // Compares Class identity, not name. The return type must be exactly the requested
            // Class, so a covariant or differently loaded return type is rejected.
            if ( returnType != method . getReturnType () )
            {
                String description = proxyDescribe ( type, returnType, name, signature );
                throw new LaunchException ( InternalMessageBundle . PROXY_UTIL__METHOD_REFLECTION_ERROR, description );
            }
            return method;
        }
        catch ( NoSuchMethodException cause )
        {
            String description = proxyDescribe ( type, returnType, name, signature );
            throw new LaunchException ( cause, InternalMessageBundle. PROXY_UTIL__METHOD_REFLECTION_ERROR, description );
        }
    }

    /**
     * Invoke the specified method
     * @param method The method to invoke
     * @param args Optional arguments (possibly null)
     * @return Possibly null return value
     * @throws LaunchException Thrown if an error occurs while invoking the method
     */
    protected Object proxyInvoke ( Method method, Object ... args )
    throws LaunchException
    {
        Util . assertNotNull ( method, "method" );
        Thread thread = Thread . currentThread ();
        ClassLoader contextClassLoader = thread . getContextClassLoader ();
        // Code in the other loader may load classes through the context class loader. It is
        // pointed at the target loader for the call and restored in finally, even when the call
        // throws.
        thread . setContextClassLoader ( this . loader );
        try
        {
            // Primitive arguments and results are boxed. Only the two checked exceptions below are
            // wrapped; an IllegalArgumentException for mismatched arguments passes through
            // unwrapped.
            return method . invoke ( this . object, args );
        }
        catch ( IllegalAccessException cause )
        {
            String description = proxyDescribe ( method );
            throw new LaunchException ( cause, InternalMessageBundle . PROXY_UTIL__METHOD_INVOCATION_ERROR, description );
        }
        catch ( InvocationTargetException cause )
        {
            String description = proxyDescribe ( method );
            throw new LaunchException ( cause, InternalMessageBundle . PROXY_UTIL__METHOD_INVOCATION_ERROR, description );
        }
        finally
        {
            thread . setContextClassLoader ( contextClassLoader );
        }
    }

    /**
     * Describe the specified method
     * @param method The method to describe
     * @return Return the method description
     */
    private static String proxyDescribe ( Method method )
    {
        return proxyDescribe ( method . getDeclaringClass (), method . getReturnType(), method . getName (), method . getParameterTypes () );
    }

    /**
     * Describe the specified method
     * @param type The declaring type
     * @param returnType The method return type
     * @param name The method name
     * @param signature The parameter array
     * @return Return the method description
     */
    private static String proxyDescribe ( Class<?> type, Class<?> returnType, String name, Class<?> [] signature )
    {
        // Example: void org.osgi.service.startlevel.StartLevel.setStartLevel(int). Parameters are
        // joined by commas without spaces.
        StringBuilder b = new StringBuilder ();
        b . append ( returnType . getName () );
        b . append ( ' ' );
        b . append ( type . getName () );
        b . append ( '.' );
        b . append ( name );
        b . append ( '(' );
        // A null signature prints as empty parentheses.
        for ( int i = 0, imax = ( signature != null ? signature . length : 0 ); i < imax; i ++ )
        {
            if ( i > 0 )
                b . append ( ',' );
            b . append ( signature [i] . getName () );
        }
        b . append ( ')' );
        return b . toString ();
    }
}
