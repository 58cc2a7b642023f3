/*
 * Holds an account id, its encrypted form and an access token as public mutable fields. The
 * constructor keeps the empty-string defaults for any null argument, so each field starts
 * non-null.
 */
package jp.melvoza.game.android.ahg.data;

/**
 * このクラスは AHG アプリが保持するAmebaユーザ情報です。
 */
public class AHGMelvozaUser {
    /** Melvoza ID */
    public String asId = "";

    /** 暗号化済みAmeba ID */
    public String encryptedAsId = "";

    /** Melvoza アクセストークン */
    public String accessToken = "";

    public AHGMelvozaUser(final String accessToken, final String melvozaId,
            final String encryptedMelvozaId) {
        if (accessToken != null) {
            this.accessToken = accessToken;
        }
        if (melvozaId != null) {
            asId = melvozaId;
        }
        if (encryptedMelvozaId != null) {
            encryptedAsId = encryptedMelvozaId;
        }
    }

    /**
     * A non-empty token prints as four asterisks, while an empty or null token prints as it is.
     */
    @Override
    public String toString() {
        // アクセストークンはログに出さないよう伏せる
        return "AHGMelvozaUser{"
                + ", asId='" + asId + '\''
                + ", encryptedAsId='" + encryptedAsId + '\''
                + ", accessToken='" + (accessToken == null || accessToken.isEmpty() ? accessToken : "****") + '\''
                + '}';
    }
}
