/*
 * Command-line tool that extracts the OS-name and processor alias tables from an org.eclipse.osgi
 * jar and saves each as an XMLEncoder file in a target directory. run validates the arguments, the
 * jar and the directory, and asks on standard input (unless -f) before deleting existing output
 * files. It then has AliasParser turn each jar entry into a map from lower-case alias to actual
 * names and serializes that map. Every outcome goes through exit, which prints a message and calls
 * System.exit, so no failed check returns to its caller.
 */
package com.tibco.neo.launch.internal;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.jar.JarFile;

/**
 * This class loads the osname.aliases and processor.aliases files from the plugin
 * org.eclipse.osgi and encodes them through {@link XMLEncoder} to the specified output directory.
 * 
 */
public class AliasCodec {
    /**
     * Reads answers from standard input for confirm; it is opened at the start of run and closed
     * before the success exit.
     */
    private LineNumberReader reader;

    public static void main(String[] args) throws Exception {
        new AliasCodec().run(args);
    }

    private void run(String[] args) throws Exception {
        reader = new LineNumberReader(new InputStreamReader(System.in));
        // Arguments are [-f] jarPath targetDir. Fewer than two fails with code 5, and with -f
        // exactly three are needed; without -f, extra arguments are ignored.
        if (args.length < 2)
            exit(5,
                    "Incorrect number of arguments.");
        if ("-f".equals(args[0]) && args.length != 3)
            exit(5,
                    "Incorrect number of arguments");
        boolean force = "-f".equals(args[0]);
        String osgiPath = force ? args[1] : args[0];
        String outputDir = force ? args[2] : args[1];
        File osgiFile = new File(osgiPath);
        // Codes 1 to 4 report, in that order, a missing jar, an unreadable jar, a missing target
        // and an unwritable target.
        if (!osgiFile.exists())
            exit(1,
                    osgiPath + " is not a valid file path.");
        if (!osgiFile.canRead())
            exit(2,
                    osgiPath + " is not a readable file path.");
        File outputFile = new File(outputDir);
        if (!outputFile.exists())
            exit(3,
                    outputDir + " is not a valid directory path.");
        if (!outputFile.canWrite())
            exit(4,
                    outputDir + " is not a writable directory.");
        File osnamesFile = new File(outputFile,
                "osname.aliases");
        // Existing output is deleted up front, with -f or a yes answer, because serialize refuses
        // to write over an existing file; refusing exits with code 90.
        if (osnamesFile.exists()) {
            if (force || confirm("Replace " + osnamesFile.getAbsolutePath() + "?"))
                osnamesFile.delete();
            else
                exit(90,
                        "Aborting, osnames.aliases already exists in the target directory.");
        }
        File processorFile = new File(outputFile,
                "processor.aliases");
        if (processorFile.exists()) {
            if (force || confirm("Replace " + processorFile.getAbsolutePath() + "?"))
                processorFile.delete();
            else
                exit(90,
                        "Aborting, processor.aliases already exists in the target directory.");
        }
        JarFile jarFile = new JarFile(osgiFile);
        writeOsnameAliases(jarFile,
                osnamesFile);
        writeProcessorAliases(jarFile,
                processorFile);
        reader.close();
        exit(0,
                "Command completed successfully.");
    }

    /**
     * Nonzero positive codes print the message to stderr plus usage, zero prints it to stdout, and
     * negative codes print nothing; the process ends here in every case.
     */
    private void exit(int code,
                      String message) {
        if (code > 0) {
            System.err.println(message);
            System.out.println("Usage:\nAliasLoader [-f] jarfilePath targetDir");
            System.out.println("[-f] deletes generated files if they exist in targetDir.");
            System.out.println("jarfilePath the path to the org.eclipse.osgi plugin.");
            System.out.println("targetDir the directory where the processed files will be written.");
        } else if (code == 0)
            System.out.println(message);
        System.exit(code);
    }

    /**
     * An empty reply counts as yes, matching the [Y] default; otherwise only a reply starting with
     * Y or y is yes. At end of input readLine returns null, and the resulting exception exits with
     * code 100.
     */
    private boolean confirm(String message) {
        boolean result = false;
        System.out.print(message + " [Y]");
        try {
            String response = reader.readLine().trim();
            if (response.length() == 0)
                result = true;
            else {
                char charAt0 = response.charAt(0);
                result = (charAt0 == 'Y' || charAt0 == 'y');
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            exit(100,
                    "Exception while processing question.");
        }
        return result;
    }

    private void writeOsnameAliases(JarFile jar,
                                    File aliasFile) throws Exception {
        writeAliasEntry(
                jar,
                "org/eclipse/osgi/internal/framework/osname.aliases",
                aliasFile);
    }

    private void writeProcessorAliases(JarFile jar,
                                       File aliasFile) throws Exception {
        writeAliasEntry(
                jar,
                "org/eclipse/osgi/internal/framework/processor.aliases",
                aliasFile);
    }

    private void writeAliasEntry(JarFile jar,
                                 String aliasEntryName,
                                 File aliasFile) throws Exception {
        // The whole entry is read by AliasParser, which also closes the stream.
        InputStream aliasStream = jar.getInputStream(jar.getEntry(aliasEntryName));
        if (!serialize(
                AliasParser.loadAliases(aliasStream),
                aliasFile))
            throw new IOException(aliasFile.getAbsolutePath() + " could not be written.");
    }

    /**
     * Returns false and writes nothing when the file exists. IO errors are printed; writeAliasEntry
     * throws when the result is false.
     */
    private static boolean serialize(Object object,
                                     File outputFile) {
        // createNewFile runs first, then XMLEncoder writes the map; only an IOException is caught
        // and reported, which leaves result false so the caller throws.
        boolean result = false;
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
                XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(
                        outputFile)));
                encoder.writeObject(object);
                encoder.close();
                result = true;
            } catch (IOException e) {
                System.err.println("An error occurred while attempting to serialize the object");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reverse of serialize: it checks that the file exists and is readable, then reads one object
     * with XMLDecoder, closing the decoder even when reading fails.
     */
    private static Object deserialize(String fileName) throws Exception {
        File inputFile = new File(fileName);
        if (!inputFile.exists())
            throw new IllegalArgumentException(fileName + " doesn't exist.");
        if (!inputFile.canRead())
            throw new IllegalArgumentException(fileName + " is not readable.");
        XMLDecoder decoder = null;
        Object result = null;
        try {
            decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(inputFile)));
            result = decoder.readObject();
        } finally {
            if (null != decoder)
                decoder.close();
        }
        return result;
    }
}
