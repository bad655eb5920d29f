/* Small replacement for KJFrame's HTTP settings: the cookie that its requests send. */
package org.kymjs.kjframe.http;

public class HttpConfig {
    public static String sCookie;
}
