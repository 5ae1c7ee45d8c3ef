package com.tibco.neo.common;

/**
 * A common interface for classes that offer a init and destroy life cycle
 * method, similar to <code>javax.servlet.Servlet</code>.
 */
public interface Initializable {
	/**
	 * Initializes the object.
	 * @throws Exception if an error occurs during initialization
	 */
	public void init() throws Exception;

	/**
	 * Destroys the object.
	 * @throws Exception if an error occurs during destruction
	 */
	public void destroy() throws Exception;
}
