package cn.dallavo.edu.app.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's token as /oauth/token answers it. expiresAt (ms) is set when it is stored.
 */
public class TokenInfo {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("expires_in")
    public long expiresIn;
    public String uid;
    public long expiresAt;
}
