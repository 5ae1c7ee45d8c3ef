package com.tibco.neo.svar;

/**
 * An inteface that should be implemented by any EMF Model Beans that intend to make use 
 * of a <code>SvarResolver</code> instance.
 * 
 */
public interface SvarResolverAware
{
  /**
   * Sets the <code>SvarResolver</code> instance on the class.
   * 
   * @param svarResolver a <code>SvarResolver</code> instance
   */
  public void setSvarResolver(SvarResolver svarResolver);
}
