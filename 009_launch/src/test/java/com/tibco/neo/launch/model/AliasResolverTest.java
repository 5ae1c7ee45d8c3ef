/*
 * Captures what AliasResolver.main prints by swapping System.out for a buffer, checks that the
 * text holds known alias entries, then queries the os-name aliases directly.
 */
package com.tibco.neo.launch.model;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AliasResolverTest {

    /** The program prints the os-name and processor alias tables. */
    @Test
    public void printsTheAliasTables() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            AliasResolver.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString();
        assertTrue(printed, printed.contains("amd64=[x86-64]") && printed.contains("WindowsXP"));
        assertTrue(AliasResolver.getOSNameAliases("Win32").contains("Windows10"));
    }
}
