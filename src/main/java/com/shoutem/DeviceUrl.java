/*
 * Builds the javascript: URLs that native code uses to call functions on the web page.
 */
package com.shoutem;

import org.json.JSONObject;

public class DeviceUrl {
    /** javascript: URL that calls the page's function with the argument as a JavaScript string */
    public static String callbackUrl(String function, String argument) {
        // quote escapes quotes and slashes, so news/7 is passed as "news\/7".
        return "javascript:" + function + "(" + JSONObject.quote(argument) + ")";
    }
}
