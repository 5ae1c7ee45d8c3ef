/*
 * Static helpers shared by command-line entry points: argument access that fails with
 * LaunchException, builders for an Installation from a site list and a PluginClosure from a root
 * list, and console and footer reporting of collected errors and warnings. The builders catch any
 * parse failure and record it on the object they return, so callers always get a result and read
 * problems from its error list. The reporting methods take ExceptionCache objects and skip nulls.
 * Each comes in a varargs form that merges several caches and a single-cache form with the
 * arguments in the other order.
 */
package com.tibco.neo.launch.internal;

import com.tibco.neo.launch.LaunchException;
import com.tibco.neo.launch.model.ExceptionCache;
import com.tibco.neo.launch.model.Installation;
import com.tibco.neo.launch.model.InstallationRoot;
import com.tibco.neo.launch.model.PluginClosure;
import com.tibco.neo.launch.model.Root;
import com.tibco.neo.launch.model.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of common methods for main methods.
 * 
 */
public class Application {
    /**
     * Returns args[index], or throws when the index runs past the end, which is how a missing
     * option value is reported.
     */
    public static String nextArg(String[] args,
                                 int index) {
        if (index < args.length)
            return args[index];
        throw new LaunchException(Res.format(Res.APPLICATION_ARGUMENT_EXPECTED_ERROR));
    }

    /**
     * Always throws; the void return only lets it stand as a statement.
     */
    public static void missingArg(String arg) {
        throw new LaunchException(Res.format(
                Res.APPLICATION_ARGUMENT_MISSING_ERROR,
                arg));
    }

    public static void unknownArg(String arg) {
        throw new LaunchException(Res.format(
                Res.APPLICATION_ARGUMENT_UNKNOWN_ERROR,
                arg));
    }

    /**
     * Null sites gives an installation with no sites. If parsing or adding fails partway, sites
     * added before the failure remain and the error is recorded on the installation.
     */
    public static Installation createInstallation(String sites,
                                                  String throwableMessage) {
        Installation installation = new Installation();
        if (sites != null) {
            try {
                for (Site site : Site.parseSiteList(sites))
                    installation.addSite(site);
            } catch (Throwable throwable) {
                installation.addError(new LaunchException(
                        throwable,
                        throwableMessage));
            }
        }
        return installation;
    }

    /**
     * Null roots means one InstallationRoot; otherwise each parsed root is added in order, and a
     * failure partway keeps the earlier roots and is recorded on the closure. ignoreOptionalRoots
     * is passed straight to the closure.
     */
    public static PluginClosure createClosure(Installation installation,
                                              String roots,
                                              String throwableMessage,
                                              boolean ignoreOptionalRoots) {
        PluginClosure closure = new PluginClosure(
                installation,
                ignoreOptionalRoots);
        try {
            if (roots != null) {
                for (Root root : Root.parseRootList(roots))
                    closure.addRoot(root);
            } else
                closure.addRoot(new InstallationRoot());
        } catch (Throwable throwable) {
            closure.addError(new LaunchException(
                    throwable,
                    throwableMessage));
        }
        return closure;
    }

    /**
     * Sums counts over all non-null caches before printing. Zero prints nothing, one prints the
     * singular message and more prints the plural with the count, so caches with 2 and 1 errors
     * give one line with 3.
     */
    public static void printStatistics(String header,
                                       ExceptionCache... caches) {
        System.out.println(header);
        int errorCount = 0;
        int warningCount = 0;
        for (ExceptionCache cache : caches) {
            if (cache != null) {
                errorCount += cache.getErrors().size();
                warningCount += cache.getWarnings().size();
            }
        }
        if (errorCount == 1)
            System.out.println(Res.format(Res.APPLICATION_PRINT_ERROR));
        else if (errorCount > 1)
            System.out.println(Res.format(
                    Res.APPLICATION_PRINT_ERRORS,
                    errorCount));
        if (warningCount == 1)
            System.out.println(Res.format(Res.APPLICATION_PRINT_WARNING));
        else if (warningCount > 1)
            System.out.println(Res.format(
                    Res.APPLICATION_PRINT_WARNINGS,
                    warningCount));
    }

    public static void printStatistics(ExceptionCache cache,
                                       String header) {
        System.out.println(header);
        if (cache != null) {
            int count = cache.getErrors().size();
            if (count == 1)
                System.out.println(Res.format(Res.APPLICATION_PRINT_ERROR));
            else if (count > 1)
                System.out.println(Res.format(
                        Res.APPLICATION_PRINT_ERRORS,
                        count));
            count = cache.getWarnings().size();
            if (count == 1)
                System.out.println(Res.format(Res.APPLICATION_PRINT_WARNING));
            else if (count > 1)
                System.out.println(Res.format(
                        Res.APPLICATION_PRINT_WARNINGS,
                        count));
        }
    }

    /**
     * Errors from all caches are grouped under one heading, then warnings under another; each
     * heading is preceded by a blank line and a dashed rule, and a trailing blank line closes the
     * footer. With no errors or warnings, the result is just the footer line.
     */
    public static String[] formatFooter(String footerLine,
                                        ExceptionCache... caches) {
        List<String> result = new ArrayList<String>();
        result.add(footerLine);
        boolean errorHeading = false;
        for (ExceptionCache cache : caches) {
            if (cache != null) {
                List<Throwable> throwables = cache.getErrors();
                if (throwables.size() > 0) {
                    if (!errorHeading) {
                        errorHeading = true;
                        result.add("");
                        result.add(" --------------------");
                        result.add(Res.format(Res.APPLICATION_ERROR_HEADING));
                    }
                    for (Throwable throwable : throwables)
                        addThrowable(
                                result,
                                throwable);
                }
            }
        }
        boolean warningHeading = false;
        for (ExceptionCache cache : caches) {
            if (cache != null) {
                List<Throwable> throwables = cache.getWarnings();
                if (throwables.size() > 0) {
                    if (!warningHeading) {
                        warningHeading = true;
                        result.add("");
                        result.add(" --------------------");
                        result.add(Res.format(Res.APPLICATION_WARNING_HEADING));
                    }
                    for (Throwable throwable : throwables)
                        addThrowable(
                                result,
                                throwable);
                }
            }
        }
        if (errorHeading || warningHeading)
            result.add("");
        return result.toArray(new String[result.size()]);
    }

    /**
     * Same layout as the varargs form, for a single cache; a null cache yields only the footer
     * line.
     */
    public static String[] formatFooter(ExceptionCache cache,
                                        String footerLine) {
        List<String> result = new ArrayList<String>();
        result.add(footerLine);
        if (cache != null) {
            List<Throwable> errors = cache.getErrors();
            if (errors.size() > 0) {
                result.add("");
                result.add(" --------------------");
                result.add(Res.format(Res.APPLICATION_ERROR_HEADING));
                for (Throwable throwable : errors)
                    addThrowable(
                            result,
                            throwable);
            }
            List<Throwable> warnings = cache.getWarnings();
            if (warnings.size() > 0) {
                result.add("");
                result.add(" --------------------");
                result.add(Res.format(Res.APPLICATION_WARNING_HEADING));
                for (Throwable throwable : warnings)
                    addThrowable(
                            result,
                            throwable);
            }
            if (errors.size() > 0 || warnings.size() > 0)
                result.add("");
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Each non-null throwable gets a blank separator line, its formatted message, then one line
     * per cause.
     */
    private static void addThrowable(List<String> result,
                                     Throwable throwable) {
        if (throwable != null) {
            result.add("");
            result.add(Res.format(
                    Res.APPLICATION_THROWABLE_FORMAT,
                    throwable.getMessage()));
            addCause(
                    result,
                    throwable.getCause());
        }
    }

    /**
     * Follows getCause recursively until it is null, so the output grows by one line for each link
     * in the cause chain.
     */
    private static void addCause(List<String> result,
                                 Throwable causeThrowable) {
        if (causeThrowable != null) {
            result.add(Res.format(
                    Res.APPLICATION_CAUSE_FORMAT,
                    causeThrowable.getMessage()));
            addCause(
                    result,
                    causeThrowable.getCause());
        }
    }
}
