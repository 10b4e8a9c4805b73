/*
 * Builds a Hashtable from separator-joined key=value items.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ParseParamString {
    // "key1=value1;key2=value2" -> {key1: value1, key2: value2}; a value keeps any further '='
    public static Hashtable<String, String> parse(String text, String separator) {
        Hashtable<String, String> hash = new Hashtable<String, String>();
        // Pattern.quote makes separators such as "." or "|" split literally, not as regex.
        for (String item : text.split(Pattern.quote(separator))) {
            int index = item.indexOf('=');
            // index > 0 skips items with no '=' or an empty key, such as "flag" or "=x"; a
            // repeated key keeps its last value.
            if (index > 0) {
                hash.put(item.substring(0, index), item.substring(index + 1));
            }
        }
        return hash;
    }
}
