/*
 * Stand-in for the messaging client's content matcher (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import com.tibco.ftl.exceptions.FTLInvalidFormatException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches messages whose string fields equal the values of a JSON object such as
 * {"name":"group_message"}.
 */
public class ContentMatcher {
    /**
     * Only quoted string values parse here; the library's match strings also accept long values
     * and true or false, which require a field to be present or absent.
     */
    private static final Pattern PAIR = Pattern.compile("\\s*\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"\\s*(,|$)");

    final Map<String, String> fields = new LinkedHashMap<>();

    ContentMatcher(String json) throws FTLException {
        String body = json == null ? "" : json.trim();
        if (!body.startsWith("{") || !body.endsWith("}")) {
            throw new FTLInvalidFormatException("Content matcher is not a JSON object: " + json);
        }
        body = body.substring(1, body.length() - 1);
        Matcher pair = PAIR.matcher(body);
        int at = 0;
        while (body.substring(at).trim().length() > 0) {
            pair.region(at, body.length());
            if (!pair.lookingAt()) {
                throw new FTLInvalidFormatException("Cannot parse content matcher: " + json);
            }
            fields.put(pair.group(1), pair.group(2));
            at = pair.end();
        }
    }

    static boolean matches(Map<String, String> fields, Message message) throws FTLException {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!message.isFieldSet(field.getKey()) || message.getFieldType(field.getKey()) != Message.TYPE_STRING
                    || !field.getValue().equals(message.getString(field.getKey()))) {
                return false;
            }
        }
        return true;
    }

    public void destroy() throws FTLException {
    }
}
