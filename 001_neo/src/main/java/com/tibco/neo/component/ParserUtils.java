package com.tibco.neo.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static utility calls supporting parsing.
 */
public class ParserUtils {

    /**
     * Assuming leaf may be found at the end of urlStr, prune it off
     *  (Leaving a trailing slash if one was used just before the leaf)
     * @param urlStr
     * @param leaf
     * @return return passed-in urlStr if leaf's not at end, else urlStr with leaf removed
     */
    public static String getBaseFromURL(String urlStr, String leaf) {
        int len = urlStr.length();
        int leafLen = leaf.length();
        // This is a plain suffix match, not a path-segment match. With leaf
        // "META-INF/MANIFEST.MF", "jar:/a.jar!/META-INF/MANIFEST.MF" becomes "jar:/a.jar!/". An
        // empty leaf returns urlStr unchanged.
        if (urlStr.endsWith(leaf)) {
            return urlStr.substring(0, len - leafLen);
        } else {
            return urlStr;
        }
    }
    
    /**
     * Converts a collection of String regular expressions to a collection of corresponding Pattern objects.
     * @param patternStrs an optional collection of presumed syntactically valid Java regexes
     * @return a collection of corresponding Pattern objects, empty if patternStrs is null
     */
    public static Collection<Pattern> compilePatterns(Collection<String> patternStrs) {
        if (patternStrs == null) {
            return new ArrayList<Pattern>();
        }
        // Input order is preserved. An invalid regex throws PatternSyntaxException from
        // Pattern.compile and aborts the whole call.
        ArrayList<Pattern> patterns = new ArrayList<Pattern>(patternStrs.size());
        for (String s : patternStrs) {
            patterns.add(Pattern.compile(s));
        }
        return patterns;
    }
    
    /**
     * Returns whether any of the passed in precompiled Pattern objects match the passed in String
     * @param patterns an optional collection of precompiled patterns to match
     * @param s a String to match
     * @return true if any of the precompiled pattern objects match the String, else false
     */
    public static boolean matchesOneOf(Collection<Pattern> patterns, String s) {
        if (patterns != null) {
            for (Pattern p : patterns) {
                Matcher m = p.matcher(s);
                // matches() needs the whole string to match, so "foo" does not match "foobar". A
                // null or empty collection gives false.
                if (m.matches()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Do not construct with the default constructor
     */
    private ParserUtils() {
        
    }
}
