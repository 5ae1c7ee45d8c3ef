package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <code>ModelBeanSvarResolver</code> is an {@link SvarResolver} class that
 * resolves against the immediate children of a single model bean as specified 
 * in that models EMF specification file.
 * <p>
 * The resolver resolves an SvarExr against the direct properties of a 
 * single model bean. That is, if the SvarExpr has been parsed from a template
 * such as "%%myModelBeanProp1%%", the resolver will resolve the value as 
 * modelBeanObj.eGet("myModelBeanProp1"). Note that deeper navigation, such as 
 * "%%myParent.myProp2%%" will not be respected by the ModelBeanSvarResolver.
 * 
 */
public class ModelBeanSvarResolver extends SvarResolver
{
  // The model bean this resolver uses
  private EObject modelBean;


  // CONSTRUCTORS

  /**
   * Constructs a <code>ModelBeanSvarResolver</code> with the given 
   * <code>EObject</code>.
   * 
   * @param mBean the model bean to resolve against
   */
  public ModelBeanSvarResolver(EObject mBean) throws NullPointerException
  {
    this(null, mBean);
  }


  /**
   * Constructs a <code>ModelBeanSvarResolver</code> with the given parent 
   * resolver and model bean.
   * 
   * @param parent the parent SVar resolver for this new <code>ModelBeanSvarResolver</code>
   * @param mBean the model bean to resolve against
   */
  public ModelBeanSvarResolver(SvarResolver parent, EObject mBean) 
          throws NullPointerException 
  {
    super(parent);
    // The bean is required, but the parent may be null.
    if (mBean == null) {
      throw new NullPointerException();
    }
    modelBean = mBean;
  }


  /**
   * Returns the bean that this resolver uses.
   * 
   * @return the bean this resolver uses
   */
  public EObject getModelBean() 
  {
    return modelBean;
  }


  // ABSTRACT IMPLEMENTATION

  /**
   * Resolves an {@link SvarExpr}.
   *
   * @param expr the svar expression to resolve
   * @return the string representation of the resolved svar expression, or
   *         <code>null</code> if this resolver cannot resolve this instance
   */
  protected String resolve(SvarExpr expr) throws BaseException
  {
    // Look up the feature named by the expression
    EStructuralFeature sFeature = null;
    // Only direct features of the bean's class are looked up, so a dotted name matches nothing. An
    // unknown name returns null and the parent is asked.
    if ((sFeature = modelBean.eClass().getEStructuralFeature(expr.getSvarName())) == null) {
      return null;
    }
    Object value = null;
    // eGet with true resolves proxies. An unset or null value also counts as unresolved.
    if ((value = modelBean.eGet(sFeature, true)) == null) {
      return null;
    }
    // Non-string values go through toString, so an Integer 5 resolves to "5".
    return value.toString();
  }

}
