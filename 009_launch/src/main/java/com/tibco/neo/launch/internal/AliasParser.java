package com.tibco.neo.launch.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class creates a Map of "alias"->"actualName". This class is used by the AliasCodec class.
 * 
 */
public class AliasParser {
    /**
     * States of the parseLine scanner: between words, inside a plain word, inside a quoted word.
     */
    private static final short STATE_IDLE = 1;
    private static final short STATE_WORD = 2;
    private static final short STATE_QUOTED = 3;

    /**
     * Returns a Map containing alias->actual
     * 
     * @param inputStream the stream that will be the input to the BufferedReader
     * @return Map containing alias->actual
     */
    static Map<String, List<String>> loadAliases(InputStream inputStream) {
        // Keys are lower-cased aliases; values list actual names in file order, duplicates
        // included.
        Map<String, List<String>> aliases = new HashMap<String, List<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String inputLine = null;
            // Read each line and place it in <code>aliases</code>
            while ((inputLine = reader.readLine()) != null) {
                ArrayList<String> parsedLine = parseLine(inputLine);
                int lineSize = parsedLine.size();
                // The first word is the actual name, the following words are its aliases.
                if (lineSize > 0) {
                    // Example: line "Win32 win32 Windows" maps "win32" to [Win32, Win32] and
                    // "windows" to [Win32].
                    String opSystem = parsedLine.get(0);
                    // associate the actual name with itself
                    addAlias(
                            aliases,
                            opSystem,
                            opSystem);
                    for (int j = 1; j < lineSize; j++)
                        addAlias(
                                aliases,
                                parsedLine.get(j),
                                opSystem);
                }
            }
        } catch (IOException ioException) {
            // A read error returns an empty map, not the lines read so far.
            ioException.printStackTrace();
            aliases.clear();
        } finally {
            try {
                // Closes the caller's stream on every path.
                if (null != inputStream)
                    inputStream.close();
            } catch (IOException ioException2) {
            }
        }
        return aliases;
    }

    /**
     * Returns all the alias terms in that line. Text from a '#' on is a comment and is ignored.
     * The ArrayList maintains the order of all the words in that line so callers are assured of
     * the first word at the 0 index.
     * 
     * @param line is a line of input in the form 'word alias*'
     * @return a list of words in the line
     */
    static ArrayList<String> parseLine(String line) {
        // Whitespace separates words. A '"' starts a quoted word only between words and keeps
        // inner whitespace; inside a plain word it is an ordinary character. A '#' anywhere, even
        // inside quotes, starts a comment.
        ArrayList<String> result = new ArrayList<String>();
        // Check for null string
        if (line == null) {
            return result;
        }
        int lineLength = line.length();
        if (lineLength > 0) {
            // strip off trailing comment, if any
            int commentPosition = line.indexOf('#');
            // if comment is at start of line, ignore whole line
            if (commentPosition == 0)
                return result;
            else if (commentPosition > 0) {
                // strip comments
                line = line.substring(
                        0,
                        commentPosition);
                lineLength = line.length();
            }
            int startPosition = 0;
            int processingState = STATE_IDLE;
            for (int i = 0; i < lineLength; i++) {
                char currentChar = line.charAt(i);
                switch (currentChar) {
                    // Space and tab fall into default, where Character.isWhitespace treats every
                    // whitespace character the same way.
                    case ' ' :
                    case '\t' :
                        // fall through
                    default :
                        if (Character.isWhitespace(currentChar)) {
                            switch (processingState) {
                                // Falls through to break once the word is stored.
                                case STATE_WORD :
                                    result.add(line.substring(
                                            startPosition,
                                            i));
                                    processingState = STATE_IDLE;
                                case STATE_IDLE :
                                default :
                                    break;
                            }
                        } else
                            switch (processingState) {
                                // Falls through to break after starting the word.
                                case STATE_IDLE :
                                    // update the start position, fall through
                                    startPosition = i;
                                    processingState = STATE_WORD;
                                case STATE_WORD :
                                    // fall through
                                case STATE_QUOTED :
                                default :
                                    break;
                            }
                        break;
                    // "
                    case '"' :
                        switch (processingState) {
                            case STATE_IDLE :
                                // update the start position
                                startPosition = i;
                                processingState = STATE_QUOTED;
                                break;
                            case STATE_QUOTED :
                                result.add(line.substring(
                                        startPosition + 1,
                                        i));
                                processingState = STATE_IDLE;
                                break;
                            case STATE_WORD :
                            default :
                                break;
                        }
                        break;
                }
                // Flushes the pending word at the last character. Example: 'a "b c' gives [a, b
                // c], since an unclosed quote runs to end of line.
                if (i + 1 >= lineLength)
                    switch (processingState) {
                        case STATE_IDLE :
                            break;
                        case STATE_WORD :
                            result.add(line.substring(startPosition));
                            break;
                        case STATE_QUOTED :
                            result.add(line.substring(startPosition + 1));
                            break;
                    }
            }
        }
        return result;
    }

    /**
     * Adds an alias and its associated actual to the Map.
     * 
     * @param aliases the map to add to
     * @param alias the alias, stored in lower case
     * @param actual the actual name for the alias
     */
    public static void addAlias(Map<String, List<String>> aliases,
                                String alias,
                                String actual) {
        // add in alias->actual, doing a reverse mapping of all cased
        // variations
        String commonalias = alias.toLowerCase();
        // Keys use toLowerCase with the default locale; the actual name keeps its case.
        List<String> actuals = aliases.get(commonalias);
        if (actuals == null) {
            actuals = new ArrayList<String>();
            aliases.put(
                    commonalias,
                    actuals);
        }
        actuals.add(actual);
    }
}
