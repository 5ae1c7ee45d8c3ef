package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class of the launch roots parsed from a root header:  extension,
 * installation and plug-in roots.
 */
public abstract class Root
{

    /**
     * Generates a list of <code>Root</code> objects from a root header.
     * Clauses with an unknown value are skipped.
     * @param header The root header.
     * @return A newly constructed root list.
     * @throws NullPointerException If any argument is <code>null</code>.
     * @throws LaunchException If an argument is illegal in some way.
     */
    public static List<Root> parseRootList(String header)
    {

        // Check for null...
        if (header == null)
        {
            // A null header is rejected with NullPointerException, while malformed text becomes a
            // LaunchException below.
            throw new NullPointerException(Res.format(Res.ROOT_NULL_HEADER_ERROR));
        }

        // Parse the header...
        Header h = null;
        try
        {
            h = new Header(header);
        }
        catch (Throwable t)
        {
            // Any parse failure is wrapped together with the header text and the original cause.
            throw new LaunchException(t, Res.format(Res.ROOT_HEADER_ERROR, header));
        }

        // Process header into root list...
        List<Root> rootList = new ArrayList<Root>();
        Iterator<Clause> clauses = h.getClauses().iterator();
        while (clauses.hasNext())
        {

            // Get next clause of header...
            Clause clause = clauses.next();
            List<String> valueList = clause.getValues();
            // Each clause must carry exactly one value. More or fewer values fail the whole list.
            if (valueList.size() != 1)
            {
                throw new LaunchException(Res.format(Res.ROOT_CLAUSE_VALUES_ERROR, clause.toString()));
            }

            // Dispatch on value...
            String value = valueList.get(0);
            // Unknown values are skipped silently here, unlike parseRoot, which rejects them.
            // Roots keep the clause order.
            if ("extension".equals(value))
            {
                rootList.add(new ExtensionRoot(clause));
            }
            else if ("installation".equals(value))
            {
                // The installation root takes no clause, so any attributes on it are ignored.
                rootList.add(new InstallationRoot());
            }
            else if ("plugin".equals(value))
            {
                rootList.add(new PluginRoot(clause));
            }

        }

        // Return resulting list...
        return Collections.unmodifiableList(rootList);

    }

    /**
     * Generates a <code>Root</code> object from a root header.
     * @param header The root header.
     * @return A newly constructed root.
     * @throws NullPointerException If any argument is <code>null</code>.
     * @throws LaunchException If an argument is illegal in some way.
     */
    public static Root parseRoot(String header)
    {

        // Check for null...
        if (header == null)
        {
            throw new NullPointerException(Res.format(Res.ROOT_NULL_HEADER_ERROR));
        }

        // Parse the header...
        Header h = null;
        try
        {
            h = new Header(header);
        }
        catch (Throwable t)
        {
            throw new LaunchException(t, Res.format(Res.ROOT_HEADER_ERROR, header));
        }

        // Make sure only one clause...
        List<Clause> clauses = h.getClauses();
        // Exactly one clause is required, so an empty header or a list of roots is rejected.
        if (clauses.size() != 1)
        {
            throw new LaunchException(Res.format(Res.ROOT_CLAUSE_COUNT_ERROR, header));
        }

        // Dispatch on value of first clause...
        Clause clause = clauses.get(0);
        List<String> valueList = clause.getValues();
        if (valueList.size() != 1)
        {
            throw new LaunchException(Res.format(Res.ROOT_CLAUSE_VALUES_ERROR, header));
        }

        // Dispatch on value...
        String value = valueList.get(0);
        if ("extension".equals(value))
        {
            return new ExtensionRoot(clause);
        }
        if ("installation".equals(value))
        {
            return new InstallationRoot();
        }
        if ("plugin".equals(value))
        {
            return new PluginRoot(clause);
        }
        // Any value other than the three known ones is an error here.
        throw new LaunchException(Res.format(Res.ROOT_CLAUSE_VALUE_ERROR, header));

    }

    /**
     * Basic constructor.
     */
    protected Root()
    {
    }

}
