package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;

import java.lang.reflect.Constructor;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A model bean substituter for a model bean graph it is given. For every
 * {@link SubstitutableObject} in the graph, the template of each unlocked
 * substitution binding is substituted, converted to the type of the bound
 * attribute and set on the object.
 * <p>
 * Supported attribute types are the primitive types, their wrapper classes,
 * and any type with a public constructor taking a single <code>String</code>.
 *  
 */
public class ModelBeanSubstituter extends ModelBeanGraphTraverser
{
  private StringSubstituter substituter;

  /**
   * Constructs a <code>ModelBeanSubstituter</code> with a given resolver. 
   *  
   * @param resolver the SVAR resolver for use by this instance
   * @throws NullPointerException if the resolver is <code>null</code>
   */
  public ModelBeanSubstituter(SvarResolver resolver) 
          throws NullPointerException
  {
    super();

    if (resolver == null) {
      throw new NullPointerException();
    }

    substituter = new StringSubstituter(resolver);
  }

  /**
   * Returns the SVAR resolver for use by this instance.
   * 
   * @return the SVAR resolver for use by this instance
   */
  public SvarResolver getResolver() 
  {
    return substituter.getResolver();
  }

  /**
   * Traverses a model bean graph rooted at the given object and calls the  
   * {@link #onGraphNode(EObject)} method, once for every bean accessible from 
   * the given graph root. 
   * 
   * @param root the root of the graph to traverse
   * @param travType the type of traversal to perform
   * @throws NullPointerException if the root is <code>null</code>
   * @throws IllegalArgumentException if the traversal type is invalid
   * @throws BaseException if any errors occur
   */
  public void substitute(EObject root, int travType)
          throws NullPointerException, IllegalArgumentException, BaseException
  {
    // The root must not be null. Bindings on each SubstitutableObject reached are applied, and all
    // failures are reported together in the BaseException thrown at the end.
    traverse(root, travType);
  }

  /**
   * @see ModelBeanGraphTraverser#onGraphNode(EObject)
   */
  protected void onGraphNode(EObject obj) 
  {
    if (obj instanceof SubstitutableObject) {
      substituteBindings((SubstitutableObject) obj);
    }
  }

  private void substituteBindings(SubstitutableObject obj) 
  {
    EList<?> substs = obj.getSubstitutionBindings();
    for (Iterator<?> itor = substs.iterator(); itor.hasNext();) {
      SubstitutionBinding binding = (SubstitutionBinding) itor.next();
      // Locked bindings are left untouched.
      if (binding.isLocked()) {
        continue;
      }
      EStructuralFeature prop = obj.eClass().getEStructuralFeature(binding.getPropName());

      // If the property isn't a known attribute for this object, then
      // there's a problem
      if (!(prop instanceof EAttribute)) {
        addError(new BaseException(SvarMessageBundle.GRAPH_SUBST_INVALID_PROP_TYPE, new Object[] { binding.getPropName() }));
        continue;
      }

      try {
        String val = substituter.substitute(binding.getTemplate());
        setAttributeValue(obj, (EAttribute) prop, val);
      } catch (ContainingException ce) {
        // A failed substitution contributes each of its contained errors individually, and the
        // attribute keeps its previous value.
        addErrors(ce);
      } catch (BaseException be) {
        addError(be);
      }
    }
  }

  /**
   * Used to properly fill the object field with the string representation.
   * 
   * @param obj the object whose attribute is set
   * @param prop the attribute to set
   * @param strValue the string representation of the value
   */
  private void setAttributeValue(SubstitutableObject obj, EAttribute prop, String strValue)
  {
    // Get the correct type of resultant object
    Class<?> type = prop.getEType().getInstanceClass();
    // On any conversion failure an error is recorded and the attribute keeps its current value.
    Object objVal = null;
    try {
      if (type.equals(Byte.TYPE) || type.equals(Byte.class)) {
        // Unlike the parse methods below, Byte.decode also accepts hex and octal forms: "0x10"
        // gives 16 and "010" gives 8.
        objVal = Byte.decode(strValue);
      } else if (type.equals(Short.TYPE) || type.equals(Short.class)) {
        objVal = Short.parseShort(strValue);
      } else if (type.equals(Integer.TYPE) || type.equals(Integer.class)) {
        objVal = Integer.parseInt(strValue);
      } else if (type.equals(Long.TYPE) || type.equals(Long.class)) {
        objVal = Long.parseLong(strValue);
      } else if (type.equals(Float.TYPE) || type.equals(Float.class)) {
        objVal = Float.parseFloat(strValue);
      } else if (type.equals(Double.TYPE) || type.equals(Double.class)) {
        objVal = Double.parseDouble(strValue);
      } else if (type.equals(Character.TYPE) || type.equals(Character.class)) {
        // Exactly one character is required, and any other length is reported as an invalid value.
        if (strValue.length() != 1) {
          throw new NumberFormatException();
        }
        objVal = Character.valueOf(strValue.charAt(0));
      } else if (type.equals(Boolean.TYPE) || type.equals(Boolean.class)) {
        // This never fails: only "true", ignoring case, gives true, and anything else gives false.
        objVal = Boolean.valueOf(strValue);
      } else {
        // Try to create object through a constructor taking a single String
        try {
          // Any failure here, including the constructor rejecting the value, is reported as an
          // unsupported type rather than an invalid value.
          Constructor<?> constr = type.getConstructor(new Class<?>[] { String.class });
          objVal = constr.newInstance(new Object[] { strValue });
        } catch (Exception e) {
          addError(new BaseException(SvarMessageBundle.GRAPH_SUBST_UNSUPPORTED_TYPE, 
                  new Object[] { prop.getName(), type.getName() }));
          return;
        }
      }
    } catch (NumberFormatException e) {
      addError(new BaseException(SvarMessageBundle.GRAPH_SUBST_INVALID_VALUE, 
              new Object[] { strValue, type.getName(), prop.getName() }));
      return;
    }

    // Set the object value of the feature
    obj.eSet(prop, objVal);
  }
}
