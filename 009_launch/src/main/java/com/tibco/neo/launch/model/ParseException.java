/*
 * Reports a parse failure at a span of a given string and builds a message that shows that span in
 * context. Every constructor runs through the five-argument one. That constructor passes
 * buildMessage's result to LaunchException as the cause, so the chain reads marked excerpt, then
 * full string, then the original cause. The string and the span are normalised with Parser's
 * helpers, so the getters return a non-null string and a start no greater than end.
 */
package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

public class ParseException extends LaunchException
{

    private int end;
    private int start;
    private String string;

    public ParseException(String message, String string, int start, int end)
    {
        this((Throwable)null, message, string, start, end);
    }

    public ParseException(Throwable cause, String string, int start, int end)
    {
        // The message is null here, so the readable text comes only from the cause chain that
        // buildMessage builds.
        this(cause, null, string, start, end);
    }

    public ParseException(Throwable cause, String message, String string, int start, int end)
    {
        super(ParseException.buildMessage(cause, string, start, end), message);
        // End is capped at the string length before start is clamped to the range 0..end. This
        // order keeps start <= end <= length for any non-negative end.
        this.string = Parser.validateString(string);
        this.end = Parser.validateEnd(this.string, end);
        this.start = Parser.validateStart(start, this.end);
    }

    public String getString()
    {
        return string;
    }

    public int getStart()
    {
        return start;
    }

    public int getEnd()
    {
        return end;
    }

    /**
     * Builds "[start-end/length] " followed by a window that reaches up to 8 characters past each
     * side of the span. Each character in the window gets a marker column before it. For example,
     * with the 26 letters a..z, start 10 and end 12, the result is "[10-12/26] ...", then a space
     * before each of c..j, "[k", " l", "]m", and spaces before n..u, then a closing "...".
     */
    private static Throwable buildMessage(Throwable cause, String string, int start, int end)
    {

        string = Parser.validateString(string);
        end = Parser.validateEnd(string, end);
        start = Parser.validateStart(start, end);

        int stringLength = string.length();

        LaunchException helpMessage = new LaunchException(cause, string);
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        buffer.append(start);
        buffer.append('-');
        buffer.append(end);
        buffer.append('/');
        buffer.append(stringLength);
        buffer.append(']');
        buffer.append(' ');

        int text_center = 8;
        int begin = Math.max(0, start - text_center);
        int finish = Math.min(end + text_center, stringLength);

        if (begin != 0)
        {
            buffer.append("...");
        }

        // The loop goes up to finish inclusive. When finish equals the string length, only a
        // marker is added, so a span that ends at the end of the string still shows its ']' or
        // '|'.
        for (int i = begin; i <= finish; i++)
        {
            if (i == start)
            {
                if (i == end)
                {
                    // An empty span, where start equals end, is drawn as a single '|' before the
                    // character.
                    buffer.append('|');
                } else
                {
                    buffer.append('[');
                }
            } else if (i == end)
            {
                buffer.append(']');
            } else
            {
                buffer.append(' ');
            }

            if (i < stringLength)
            {
                buffer.append(string.charAt(i));
            }
        }

        if (finish < stringLength)
        {
            buffer.append("...");
        }

        return new LaunchException(helpMessage, buffer.toString());
    }

    private static final long serialVersionUID = 1L;

}
