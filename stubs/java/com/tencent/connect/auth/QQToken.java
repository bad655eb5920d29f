/* Stand-in for the QQ SDK: the token of a QQ login. */
package com.tencent.connect.auth;

public class QQToken {
    public String openId;
    public String accessToken;
    public long expiresAt;
}
