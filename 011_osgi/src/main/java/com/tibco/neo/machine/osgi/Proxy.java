/*
 * Common base of the proxies, exposing the wrapped object, its class loader and its type.
 */
package com.tibco.neo.machine.osgi;

public interface Proxy {

	public Object proxyGetObject();

	public ClassLoader proxyGetLoader();

	public Class<?> proxyGetType();

}
