/*
 * Holds the credential strings that AHGPurchase validates and uses, set only through the
 * six-argument constructor and read through getters. AHGPurchase.checkAuthParam needs userToken
 * and packageName, and checkDekaAuthParam needs the other four fields plus packageName.
 */
package jp.melvoza.game.android.purchase;

/**
 * AHGPurchaseの認証情報を保持するクラス
 * @see AHGPurchase#setAuthInfo
 */
public class AHGPurchaseAuthInfo {
    // 認証情報
    private String userToken;
    private String packageName;
    private String clientId;
    private String accessToken;
    private String asId;
    private String asUserId;

    /**
     * Leaves every field null, so AHGPurchase.checkAuthParam reports USER_TOKEN for an object
     * built this way.
     */
    public AHGPurchaseAuthInfo() {
    }

    /**
     * @param userToken
     * @param packageName
     * @param clientId
     * @param accessToken
     * @param asId
     * @param asUserId
     */
    public AHGPurchaseAuthInfo(final String userToken, final String packageName, final String clientId, final String accessToken,
            final String asId, final String asUserId) {
        // No setters are shown, so these values are fixed from here on; empty strings fail the
        // checks in AHGPurchase the same way null does, through TextUtils.isEmpty.
        this.userToken = userToken;
        this.packageName = packageName;
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.asId = asId;
        this.asUserId = asUserId;
    }

    public String getUserToken() { return userToken; }

    public String getPackageName() { return packageName; }

    public String getClientId() { return clientId; }

    public String getAccessToken() { return accessToken; }

    public String getAsId() { return asId; }

    public String getAsUserId() { return asUserId; }

    @Override
    public String toString() {
        // Each field's value is written into the text, access token included.
        return "AHGPuchaseAuthInfo [userToken=" + userToken + ", packageName=" + packageName + ", clientId=" + clientId + ", accessToken="
                + accessToken + ", asId=" + asId + ", asUserId=" + asUserId + "]";
    }
}
