package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.Proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Generic proxy implementation class.
 */
public class ProxyImpl implements Proxy
{
    /**
     * Create.
     *
     * @param object Object being wrapped
     */
    public ProxyImpl(Object object)
    {
        // The loader is taken from the wrapped object's class, so later reflection sees the same
        // class versions the object was built from. A null loader means the bootstrap loader.
        this.object = Util.assertNotNull(object, "object");
        this.type = this.object.getClass();
        this.loader = type.getClassLoader();
    }

    /**
     * Create.
     *
     * @param loader Class loader
     * @param name Target class name
     * @throws OSGiLauncherException On error
     */
    public ProxyImpl(ClassLoader loader, String name) throws OSGiLauncherException
    {
        // This form wraps no object, so proxyGetObject returns null.
        this.loader = Util.assertNotNull(loader, "loader");
        Util.assertNotNull(name, "name");
        // Must follow the loader assignment, because proxyReflect(String) loads through the loader
        // field.
        this.type = proxyReflect(name);
    }

    /**
     * Get the object being proxied.
     *
     * @return Object being proxied
     */
    @Override public Object proxyGetObject()
    {
        return object;
    }

    /**
     * Get the class loader in use.
     *
     * @return Class loader
     */
    @Override public ClassLoader proxyGetLoader()
    {
        return loader;
    }

    /**
     * Get the type (Class) of the object being proxied.
     *
     * @return Object type
     */
    @Override public Class<?> proxyGetType()
    {
        return type;
    }

    /**
     * String describes the object being proxied, or its type when no object is wrapped.
     *
     * @return String
     */
    @Override
    public String toString()
    {
        return object != null ? object.toString() : type.toString();
    }

    /**
     * Reflect and load a class.
     *
     * @param name Class name
     * @return Class
     * @throws OSGiLauncherException On error
     */
    protected Class<?> proxyReflect(String name) throws OSGiLauncherException
    {
        Util.assertNotNull(name, "name");
        try
        {
            // Loads through this proxy's loader, not the caller's. Passing true runs the class's
            // static initializers.
            return Class.forName(name, true, loader);
        }
        catch(ClassNotFoundException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__CLASS_NOT_FOUND_ERROR, name);
        }
    }

    /**
     * Reflect and load a class.
     *
     * @param loader Class loader
     * @param name Class name
     * @return Class
     * @throws OSGiLauncherException On error
     */
    protected static Class<?> proxyReflect(ClassLoader loader, String name) throws OSGiLauncherException
    {
        // A null loader makes Class.forName use the bootstrap loader.
        Util.assertNotNull(name, "name");
        try
        {
            return Class.forName(name, true, loader);
        }
        catch(ClassNotFoundException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__CLASS_NOT_FOUND_ERROR, name);
        }
    }

    /**
     * Instantiate a class.
     *
     * @param type Class to instantiate
     * @return Instance
     * @throws OSGiLauncherException On error
     */
    protected static Object proxyInstantiate(Class<?> type) throws OSGiLauncherException
    {
        Util.assertNotNull(type, "type");
        try
        {
            // Requires an accessible no-argument constructor.
            return type.newInstance();
        }
        catch(InstantiationException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__CLASS_INSTANTIATE_ERROR, type);
        }
        catch(IllegalAccessException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__CLASS_INSTANTIATE_ERROR, type);
        }
    }

    /**
     * Reflect a method, checking for an exact match with the supplied return type.
     *
     * @param type The class that declares the method
     * @param returnType Method return type
     * @param name Method name
     * @param signature Method parameter types (optional)
     * @return Method
     * @throws OSGiLauncherException On error
     */
    protected Method proxyReflect(Class<?> type, Class<?> returnType, String name, Class<?>... signature) throws OSGiLauncherException
    {
        Util.assertNotNull(type, "type");
        Util.assertNotNull(returnType, "returnType");
        Util.assertNotNull(name, "name");
        try
        {
            // getMethod finds only public methods, including inherited ones. A null signature
            // means no parameters.
            Method method = type.getMethod(name, signature);
            // Compared by identity, so a subtype or a boxed type does not match. For example,
            // Integer.class is not int.class.
            if(returnType != method.getReturnType())
            {
                String description = proxyDescribe(type, returnType, name, signature);
                // The description shows the expected signature, not the one actually found.
                throw new OSGiLauncherException(InternalMessageBundle.PROXY__METHOD_REFLECTION_ERROR, description);
            }
            return method;
        }
        catch(NoSuchMethodException cause)
        {
            String description = proxyDescribe(type, returnType, name, signature);
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__METHOD_REFLECTION_ERROR, description);
        }
    }

    /**
     * Invoke a method.
     *
     * The Thread's context class loader is set, for the duration, to this proxy's loader.
     *
     * @param method Method to invoke
     * @param args Method arguments (optional)
     * @return Result (nullable)
     * @throws OSGiLauncherException On error
     */
    protected Object proxyInvoke(Method method, Object... args) throws OSGiLauncherException
    {
        Util.assertNotNull(method, "method");
        final Thread thread = Thread.currentThread();
        final ClassLoader contextClassLoader = thread.getContextClassLoader();
        // Framework code that loads classes through the context loader sees this proxy's loader
        // during the call. The caller's loader is restored in finally, even when the call fails.
        thread.setContextClassLoader(loader);
        try
        {
            // Primitive results come back boxed, and primitive arguments are unboxed to match the
            // parameters.
            return method.invoke(object, args);
        }
        catch(IllegalAccessException cause)
        {
            String description = proxyDescribe(method);
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__METHOD_INVOCATION_ERROR, description);
        }
        catch(InvocationTargetException cause)
        {
            // The exception thrown by the target method stays reachable as the cause's cause.
            String description = proxyDescribe(method);
            throw new OSGiLauncherException(cause, InternalMessageBundle.PROXY__METHOD_INVOCATION_ERROR, description);
        }
        finally
        {
            thread.setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Create a <tt>toString()</tt> description for a Method.
     *
     * @param method Method
     * @return String
     */
    private static String proxyDescribe(Method method)
    {
        return proxyDescribe(method.getDeclaringClass(), method.getReturnType(), method.getName(), method.getParameterTypes());
    }

    /**
     * Create a <tt>toString()</tt> description for a Method.
     *
     * @param type The class that declares the method
     * @param returnType Method return type
     * @param name Method name
     * @param signature Parameter types
     * @return String
     */
    private static String proxyDescribe(Class<?> type, Class<?> returnType, String name, Class<?>[] signature)
    {
        StringBuilder b = new StringBuilder();
        b.append(returnType.getName());
        b.append(' ');
        b.append(type.getName());
        b.append('.');
        b.append(name);
        b.append('(');
        // A null signature prints as empty parentheses. Example: "void
        // org.osgi.service.packageadmin.PackageAdmin.refreshPackages([Lorg.osgi.framework.Bundle;)".
        final int imax = signature != null ? signature.length : 0;
        for(int i = 0; i < imax; i++)
        {
            if(i > 0)
                b.append(',');
            b.append(signature[i].getName());
        }
        b.append(')');
        return b.toString();
    }

    /** Wrapped object */
    private Object object;

    /** Class loader */
    private ClassLoader loader;

    /** Proxied class type */
    private Class<?> type;
}
