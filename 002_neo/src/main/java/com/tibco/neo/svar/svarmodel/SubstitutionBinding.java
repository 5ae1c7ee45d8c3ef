/*
 * Model interface for a binding with a locked flag, a template string, a property name and a list
 * of svar names.
 */
package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface SubstitutionBinding extends EObject {

  boolean isLocked();
  void setLocked(boolean value);
  String getTemplate();
  void setTemplate(String value);
  String getPropName();
  void setPropName(String value);

              
  /**
   * @model 
   */
  EList getSvarNames();

}
