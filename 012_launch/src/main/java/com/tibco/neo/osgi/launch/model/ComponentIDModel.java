/*
 * Validates an identifier once, at construction, and then compares and hashes instances by that
 * text alone.
 */
package com.tibco.neo.osgi.launch.model;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

/**
 * Immutable component identifier: letters, digits, dash ("-"), underscore ("_") and dot (".").
 */
public class ComponentIDModel
    extends Model
{
    private final String id;

    public ComponentIDModel(String id) {
        if (id == null || id.length() == 0) {
            // null and "" are both refused, and String.valueOf puts "null" into the message for a
            // null id.
            throw LaunchMessageBundle.error(LaunchMessageBundle.COMPONENTIDMODEL_VALIDATION_ERROR, String.valueOf(id));
        }
        // isLetterOrDigit accepts Unicode letters and digits, not just ASCII. "org.eclipse.osgi"
        // passes, while "a b" fails on the space.
        for (int i = 0; i < id.length(); ++i) {
            char ch = id.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '-' && ch != '_' && ch != '.') {
                throw LaunchMessageBundle.error(LaunchMessageBundle.COMPONENTIDMODEL_VALIDATION_ERROR, id);
            }
        }
        this.id = id;
    }

    @Override
    public boolean equals(Object object) {
        return object == this || (object instanceof ComponentIDModel && ((ComponentIDModel) object).id.equals(this.id));
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id;
    }
}
