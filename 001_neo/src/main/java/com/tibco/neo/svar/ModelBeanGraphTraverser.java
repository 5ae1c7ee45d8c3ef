package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * This base class for visitors that traverse model bean graphs.
 * <p>
 * This will process every bean in a graph just one time.
 *  
 */
public abstract class ModelBeanGraphTraverser
{
  /**
   * Do not traverse references at all.
   */
  public static final int OBJECT_ONLY = 0;

  /**
   * Traverse only containment references.
   */
  public static final int CONTAINED_REFERENCES = 1;

  /**
   * Traverse both containment and normal references.
   */
  public static final int ALL_REFERENCES = 2;

  /**
   * Holds every bean visited by the current traversal. It is cleared at the start of each traverse
   * call.
   */
  private Set<EObject> visited;
  /**
   * Created anew by each traverse call. addError and addErrors depend on it, so they are only
   * usable while a traversal is running.
   */
  private ContainingException errors;

  /**
   * Constructs a <code>ModelBeanGraphTraverser</code> instance.
   */
  public ModelBeanGraphTraverser() throws NullPointerException 
  {
    super();
    visited = new HashSet<EObject>();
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
   * @throws BaseException if any errors occur during processing
   */
  public void traverse(Object root, int travType)
          throws NullPointerException, IllegalArgumentException, BaseException
  {
    if (root == null) {
      throw new NullPointerException();
    }

    // Only 0, 1 and 2 are accepted.
    if (((travType != OBJECT_ONLY) & (travType != CONTAINED_REFERENCES)) & (travType != ALL_REFERENCES)) {
      String msg = new LocalizedMessage(SvarMessageBundle.GRAPH_TRAVERSE_INVALID_TRAVERSAL_TYPE).getMessage();
      throw new IllegalArgumentException(msg);
    }

    errors = new ContainingException(SvarMessageBundle.GRAPH_TRAVERSE_ERROR);
    visited.clear();

    traverseValue(root, travType);

    // Errors are gathered across the whole graph and thrown together only after every reachable
    // bean has been visited.
    if (errors.getChildCount() > 0) {
      throw errors;
    }
  }

  /**
   * Called when traversing a model bean graph via a call to {@link #traverse(Object, int)}.
   * <p>
   * A subclass would normally implement this method to perform some logic on 
   * the specified model bean in the graph before returning.
   * <p>
   * This method could make a call to {@link #addError(Throwable)} or 
   * {@link #addErrors(ContainingException)} to indicate that some error occured; such
   * errors are accumulated into the final report thrown by {@link #traverse(Object, int)}.
   * 
   * @param bean the model bean being visited
   * 
   * @see #traverse
   * @see #addError
   * @see #addErrors
   */
  protected abstract void onGraphNode(EObject bean);

  /**
   * Adds an error to be reported by this traverser.
   * <p>
   * This method could be called by a subclass of this instance thats 
   * overriding an {@link #onGraphNode(EObject)} callback.
   * 
   * @param error the error to be reported
   * 
   * @see #addErrors
   */
  protected void addError(Throwable error) 
  {
    errors.addChild(error);
  }

  /**
   * Adds a collection of errors to be reported by this traverser.
   * <p>
   * This method could be called by a subclass of this instance thats 
   * overriding an {@link #onGraphNode(EObject)} callback.
   * 
   * @param errors the errors to be reported
   * 
   * @see #addError
   */
  protected void addErrors(ContainingException errors) 
  {
    this.errors.addChildren(errors.getChildren());
  }

  private void traverseValue(Object root, int travType) 
  {
    // Lists are walked element by element. Values that are neither lists nor EObjects are ignored.
    if (root instanceof List<?>) {
      traverseList((List<?>) root, travType);
    } else if (root instanceof EObject) {
      traverseEObject((EObject) root, travType);
    }
  }

  @SuppressWarnings("unchecked")
  private void traverseList(List<?> root, int travType) 
  {
    for (Iterator<?> iter = root.iterator(); iter.hasNext();) {
      Object obj = iter.next();
      // A map entry whose value is an EObject, as found in EMF map-typed features, is unwrapped so
      // that the value bean gets traversed. Other entries go through the normal value checks.
      if ((obj instanceof Map.Entry<?, ?>) && (((Map.Entry<?, ?>) obj).getValue() instanceof EObject)) {
        traverseValue(((Map.Entry<String, EObject>) obj).getValue(), travType);
      } else {
        traverseValue(obj, travType);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void traverseEObject(EObject root, int travType) 
  {
    if (visited.contains(root)) {
      return;
    }
    // The bean is marked before the callback and before descending, so cycles and shared beans are
    // visited only once.
    visited.add(root);

    onGraphNode(root);

    // If we don't need to traverse referenced objects, we're done 
    if (travType == OBJECT_ONLY) {
      return;
    }

    EClass ec = root.eClass();
    // getEAllReferences includes references inherited from supertypes.
    EList<EReference> references = ec.getEAllReferences();

    for (Iterator iter = references.iterator(); iter.hasNext();) {
      EReference ref = (EReference) iter.next();

      // If we only need to process contained references but this is
      // a normal reference, we're done
      if ((travType == CONTAINED_REFERENCES) && !ref.isContainment()) {
        continue;
      }

      // Either we're doing only containment references and this is 
      // a contained reference, or we're doing all references and this
      // might be either
      Object value = root.eGet(ref, true);
      // eGet with true resolves proxies. With ALL_REFERENCES, non-containment references can lead
      // to beans outside the root's containment tree.
      traverseValue(value, travType);
    }
  }
}
