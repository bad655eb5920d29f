/* Stand-in for the Weibo SDK: the parameters of an open API request, the app key as "source". */
package com.sina.weibo.sdk.net;

import java.util.HashMap;

public class WeiboParameters extends HashMap<String, Object> {
    public WeiboParameters(String appKey) {
        put("source", appKey);
    }
}
