package com.tibco.neo.model.types;

import java.io.Serializable;

/**
 * An <code>ComponentID</code> is an immutable identifier for a component. It
 * may only contain alphanumeric characters as well as dash ("-"), underscore
 * ("_") and dot (".").
 */
public class ComponentID
    implements Cloneable, Comparable<ComponentID>, Serializable {
  // Fulfill needs of java.io.Serializable
  private static final long serialVersionUID = -9106010956629059511L;

  /**
   * The identifier of this component.
   */
  private final String id;

  /**
   * Construct a new <code>ComponentID</code> with the given identifier.
   * 
   * @param id
   *          the identifier of this component.
   */
  public ComponentID(String id)
      throws IllegalArgumentException {
    if (id == null) {
      throw new IllegalArgumentException(
          com.tibco.neo.model.types.TypesMessageBundle.COMPONENT_ID_NULL_VALUE
              .format());
    }

    int cid_len = id.length();

    // An empty id gets its own message rather than the invalid-characters one.
    if (cid_len == 0) {
      throw new IllegalArgumentException(
          com.tibco.neo.model.types.TypesMessageBundle.COMPONENT_ID_INVALID_LENGTH
              .format());
    }

    for (int index = 0; index < cid_len; index++) {
      char c = id.charAt(index);

      // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII. Each UTF-16 unit is
      // tested alone, so characters outside the BMP are rejected because surrogates are neither.
      if (!Character.isLetterOrDigit(c) && c != '-' && c != '_' && c != '.') {
        throw new IllegalArgumentException(
            com.tibco.neo.model.types.TypesMessageBundle.COMPONENT_ID_INVALID_CHARS
                .format(id, new Character(c)));
      }
    }

    this.id = id;
  }

  /**
   * compares the current object with the specified object
   * 
   * @param other
   *          the Object to be compared.
   * @return a negative integer, zero, or a positive integer as this object is
   *         less than, equal to, or greater than the specified object.
   */
  public int compareTo(ComponentID other) {
    // Orders case-sensitively by UTF-16 code units. A null other throws NullPointerException.
    return (this.id.compareTo(other.id));
  }

  /**
   * Return the identifier of this <code>ComponentID</code> as a string.
   * 
   * @return the identifier of this <code>ComponentID</code> as a string.
   */
  public String getStr() {
    return this.id;
  }

  /**
   * Return an equivalent <code>String</code> representation of this
   * <code>ComponentID</code>.
   * 
   * @return the identifier of this component id.
   */
  public String toString() {
    return this.id;
  }

  /**
   * Returns whether two objects are 'equal'. A <code>ComponentID</code> is
   * also equal to a <code>String</code> holding the same identifier.
   */
  public boolean equals(Object o) {
    return o == this
        || ((o instanceof String) && id.equals((String)o))
        || ((o instanceof ComponentID) && ((ComponentID)o).id.equals(id));
  }

  /**
   * Defines the hashcode of a <code>ComponentID</code> to be equal to the
   * hashcode of its string representation.
   */
  public int hashCode() {
    // Uses the string's hash so that a ComponentID and a String that are equal under equals also
    // hash alike.
    return this.id.hashCode();
  }

  /**
   * Performs a cloning of this <code>ComponentID</code>.
   */
  public Object clone() {
    try {
      // A shallow copy shares the immutable id string.
      return super.clone();
    }

    catch (CloneNotSupportedException e) {
      // Cannot be reached, because this class implements Cloneable.
      throw new RuntimeException(e);
    }
  }
}
