/*
 * Reads .tra text through Configuration with an empty environment and checks escapes, continuation
 * lines, %NAME% substitution, includes and skipped bad lines. It then puts a value with a comment,
 * writes everything back and reads the result again.
 */
package com.tibco.neo.launch.tra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tibco.neo.launch.TestSite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Escapes, continuations, %NAME% of earlier bindings and tibco.env., includes in file order, bad lines
     * skipped; put replaces the last binding of a key and drops earlier ones; written values read back whole.
     */
    @Test
    public void readsInFileOrderAndWritesBack() throws Exception {
        File include = TestSite.write(new File(tmp.getRoot(), "inc.tra"), "a=fromInclude\n");
        Configuration c = read("# comment\na=x\nb=%a%/y\nc=%nowhere%z\nd\\ e\\=f=g\\\\\nh=one\\\n    two\\\\\\\n three\n"
                + "k=\\u0041\\tB\ntibco.env.E=ev\nuse=%E%\ntibco.include.tra=" + include + "\nafter=%a%\nbad=\\u00zz\nk=2\n");

        assertEquals("[x/y, z, g\\, onetwo\\three, ev, fromInclude]", "[" + c.get("b") + ", " + c.get("c") + ", "
                + c.get("d e=f") + ", " + c.get("h") + ", " + c.get("use") + ", " + c.get("after") + "]");
        assertFalse(c.containsKey("bad"));

        // The value has a leading blank and the characters #, :, = and \, each escaped on write;
        // "why" becomes a comment line above the key.
        c.put("k", " lead#:=\\", "why");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.write(out);
        // Decoded as ISO-8859-1 like the input, with line separators normalized so the text
        // compares the same on every platform.
        String text = out.toString("ISO-8859-1").replace(System.lineSeparator(), "\n");
        // k was bound twice, yet exactly one "k=" remains after put.
        assertEquals(text, 1, text.split("k=").length - 1);
        assertEquals(" lead#:=\\", read(text).get("k"));
        assertEquals("#why\nk=\\ lead\\#\\:\\=\\\\\n", text.substring(text.indexOf("#why")));
    }

    private static Configuration read(String text) throws Exception {
        Configuration configuration = new Configuration();
        // An empty environment map keeps %NAME% lookups independent of the process environment.
        configuration.setEnvironment(Collections.<String, String>emptyMap());
        configuration.read(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        return configuration;
    }
}
