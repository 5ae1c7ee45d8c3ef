package com.tibco.neo.svar;

/**
 * An inteface that should be implemented by any EMF Model Beans that intend to make use 
 * of a model bean substituter through some {@link ModelBeanSubstituter} instance.
 * 
 */
public interface ModelBeanSubstituterAware
{
  /**
   * Sets the <code>ModelBeanSubstituter</code> instance on the class.
   * 
   * @param subst a <code>ModelBeanSubstituter</code> instance
   */
  public void setModelBeanSubstituter(ModelBeanSubstituter subst);
}
