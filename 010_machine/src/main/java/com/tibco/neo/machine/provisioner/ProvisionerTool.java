/*
 * Parses the -file, -uri, -get and -put options, loads the argument script bytes from a file or
 * URI and can take the script from a property of those same bytes read as a TRAFile. The script
 * goes to a Provisioner, whose class path and library path are printed. A summary of errors and
 * warnings with their cause chains follows, then one timing line. The class path is written back
 * into the .tra file only when provisioning succeeded and -put was given. -put needs -file because
 * the TRAFile has no file for a URI.
 */
package com.tibco.neo.machine.provisioner;

import static com.tibco.neo.machine.provisioner.internal.InternalMessageBundle.*;

import com.tibco.neo.util.tra.TRAFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The command-line tool of the {@link Provisioner}: it reads an argument script from a file or URI (or, with
 * <code>-get NAME</code>, from the property NAME of that .tra file), provisions it and prints the class path, the
 * library path and a summary of the errors and warnings. With <code>-put NAME</code> the class path is also put into
 * the property NAME of the .tra file.
 */
public class ProvisionerTool {

    /**
     * Runs the tool and exits with 0 on success, 1 on a bad command line or provisioning errors.
     *
     * @param args the command line.
     */
    public static void main(String[] args) {
        System.exit(run(args, System.out));
    }

    /**
     * Runs the tool, printing to the given stream.
     *
     * @param args the command line.
     * @param out the output stream.
     * @return the exit code.
     */
    static int run(String[] args, PrintStream out) {
        String file = null, uri = null, get = null, put = null;
        for (int i = 0; i < args.length; i++) {
            // Every option, known or not, consumes the next argument as its value; when the option
            // comes last the value is null and the known options report it missing.
            String option = args[i], value = i + 1 < args.length ? args[++i] : null;
            if ("-file".equals(option) || "-uri".equals(option)) {
                if (value == null) {
                    return usage(out, ProvisionerTool_ArgumentFileOrURIMissingError.format(option));
                }
                // A repeated option keeps its last value; given both -file and -uri, the file is
                // used.
                file = "-file".equals(option) ? value : file;
                uri = "-uri".equals(option) ? value : uri;
            } else if ("-get".equals(option) || "-put".equals(option)) {
                if (value == null) {
                    return usage(out, ProvisionerTool_ArgumentIDMissingError.format(option));
                }
                get = "-get".equals(option) ? value : get;
                put = "-put".equals(option) ? value : put;
            } else {
                return usage(out, ProvisionerTool_ArgumentUnknownError.format(option));
            }
        }
        // && binds tighter than ||: it fails when no source is given, or when -put comes without
        // -file. The message names "-file" in the first case and "-put" otherwise, e.g. "-uri u
        // -put CP" reports -put.
        if (file == null && uri == null || put != null && file == null) {
            return usage(out, ProvisionerTool_ArgumentFileOrURIMissingError.format(file == null && uri == null ? "-file" : "-put"));
        }
        String source = file != null ? file : uri;
        // Only a file is checked up front; a bad URI shows up when it is read.
        if (file != null && !new File(file).isFile()) {
            return usage(out, ProvisionerTool_FileNotFoundError.format(file));
        }
        byte[] bytes;
        try {
            if (file != null) {
                bytes = Files.readAllBytes(new File(file).toPath());
            } else {
                try (InputStream in = new URI(uri).toURL().openStream()) {
                    bytes = in.readAllBytes();
                }
            }
        } catch (Exception cause) {
            // ReadError is used for a file and LoadError for a URI, followed by the cause itself.
            out.println((file != null ? ProvisionerTool_ReadError : ProvisionerTool_LoadError).format(source));
            out.println(cause);
            return 1;
        }
        String arguments = new String(bytes, StandardCharsets.UTF_8);
        // The file is kept for the later write under -put; for a URI it is null.
        TRAFile tra = new TRAFile(file != null ? new File(file) : null);
        if (get != null || put != null) {
            try {
                // The same bytes are parsed as .tra properties. With only -put this still fills
                // tra for the later write, while the script stays the whole text.
                tra.read(new ByteArrayInputStream(bytes));
                arguments = get != null ? tra.getProperty(get) : arguments;
            } catch (IOException cause) {
                // The message names the -get property when there is one, else the -put property.
                out.println(ProvisionerTool_TRAGetError.format(get != null ? get : put, source));
                return 1;
            }
            // Only a -get property absent from the file can make the script null here.
            if (arguments == null) {
                out.println(ProvisionerTool_PropertyNotFoundError.format(get, source));
                return 1;
            }
        }

        // The timing covers provisioning only, not reading the script.
        long time = System.currentTimeMillis();
        Provisioner provisioner = new Provisioner();
        provisioner.argumentsFrom(arguments);
        ProvisionerException errors = null;
        String classPath = null;
        try {
            // The class path is computed first, so when it throws neither path is printed and
            // classPath stays null.
            classPath = path(provisioner.getClassPath());
            out.println(Provisioner_LogClassPath.format(classPath));
            out.println(Provisioner_LogLibraryPath.format(path(provisioner.getLibraryPath())));
        } catch (ProvisionerException cause) {
            out.println(ProvisionerTool_ProvisionError.format());
            errors = cause;
        }
        time = System.currentTimeMillis() - time;
        // Warnings are collected even after errors.
        ProvisionerException warnings = provisioner.getWarnings();
        // A null list counts as zero; otherwise each child of the exception is one error or
        // warning.
        int errorCount = errors != null ? errors.getChildCount() : 0, warningCount = warnings != null ? warnings.getChildCount() : 0;
        if (errorCount + warningCount > 0) {
            out.println(ProvisionerTool_SummarySeparatorFormat.format());
            summary(out, errors, ProvisionerTool_SummaryErrorsFormat.format());
            summary(out, warnings, ProvisionerTool_SummaryWarningsFormat.format());
            out.println(ProvisionerTool_SummaryFooterFormat.format());
        }
        // One of four statistics lines is chosen by which counts are non-zero, e.g. 2 errors and 0
        // warnings uses the errors-only format.
        out.println(errorCount > 0 && warningCount > 0 ? ProvisionerTool_StatisticsErrorsWarningsFormat.format(time, errorCount, warningCount)
                : errorCount > 0 ? ProvisionerTool_StatisticsErrorsFormat.format(time, errorCount)
                : warningCount > 0 ? ProvisionerTool_StatisticsWarningsFormat.format(time, warningCount)
                : ProvisionerTool_StatisticsFormat.format(time));
        // The .tra file is written only on success, when classPath is set.
        if (errors == null && put != null) {
            try {
                tra.setProperty(put, classPath);
                tra.write();
            } catch (IOException cause) {
                out.println(ProvisionerTool_TRAPutError.format(put, source));
                return 1;
            }
        }
        // Errors give exit code 1 even though the paths or summary were printed.
        return errors != null ? 1 : 0;
    }

    private static int usage(PrintStream out, String error) {
        out.println(error);
        out.println(ProvisionerTool_Usage.format());
        return 1;
    }

    /**
     * Joins the files with File.pathSeparator and no leading separator; an empty array gives "".
     */
    private static String path(File[] files) {
        StringBuilder b = new StringBuilder();
        for (File file : files) {
            b.append(b.length() > 0 ? File.pathSeparator : "").append(file);
        }
        return b.toString();
    }

    /**
     * A null list prints nothing, not even its header; each child is followed by its whole cause
     * chain, one line per cause.
     */
    private static void summary(PrintStream out, ProvisionerException list, String header) {
        if (list != null) {
            out.println(header);
            for (Throwable t : list.getChildren()) {
                out.println(ProvisionerTool_SummaryThrowableFormat.format(t));
                for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
                    out.println(ProvisionerTool_SummaryCauseFormat.format(cause));
                }
            }
        }
    }
}
