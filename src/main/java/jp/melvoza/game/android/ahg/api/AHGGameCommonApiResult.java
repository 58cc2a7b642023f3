/*
 * Holds a user's identity and migration state as strings and a flag, with every string defaulting
 * to empty rather than null. Code in the same package fills it either through the argument
 * constructor or through the no-arg constructor followed by the package-private setters; outside
 * code can only read it.
 */
package jp.melvoza.game.android.ahg.api;

import android.text.TextUtils;

public class AHGGameCommonApiResult {
    private int status = 0;
    private String code = "";
    private String parrotUserId = "";
    private String gameUserId = "";
    private String asId = "";
    private String encryptedAsId = "";
    private String migrationPasscode = "";
    private boolean isMelvozaMigrated = false;

    AHGGameCommonApiResult() {
    }

    /**
     * A null or empty argument leaves the empty-string default in place instead of storing null,
     * so getters read after this constructor never return null for these five ids; status and code
     * are not set here and stay 0 and "".
     */
    AHGGameCommonApiResult(String parrotUserId, String gameUserId, String asId, String encryptedAsId, String migrationPasscode, boolean migrated) {
        if (!TextUtils.isEmpty(parrotUserId)) {
            this.parrotUserId = parrotUserId;
        }
        if (!TextUtils.isEmpty(gameUserId)) {
            this.gameUserId = gameUserId;
        }
        if (!TextUtils.isEmpty(asId)) {
            this.asId = asId;
        }
        if (!TextUtils.isEmpty(encryptedAsId)) {
            this.encryptedAsId = encryptedAsId;
        }
        if (!TextUtils.isEmpty(migrationPasscode)) {
            this.migrationPasscode = migrationPasscode;
        }
        this.isMelvozaMigrated = migrated;
    }

    public int getStatus() {
        return this.status;
    }

    public String getCode() {
        return this.code;
    }

    public String getParrotUserId() {
        return this.parrotUserId;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public String getAsId() {
        return this.asId;
    }

    public String getEncryptedAsId() {
        return this.encryptedAsId;
    }

    public String getMigrationPasscode() {
        return this.migrationPasscode;
    }

    public boolean isMelvozaMigrated() {
        return this.isMelvozaMigrated;
    }

    /**
     * The setters store whatever they get, including null, with no empty check, so values set this
     * way do not keep the constructor's non-null guarantee.
     */
    void setStatus(int status) {
        this.status = status;
    }

    void setCode(String code) {
        this.code = code;
    }

    void setParrotUserId(String parrotUserId) {
        this.parrotUserId = parrotUserId;
    }

    void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    void setAsId(String asId) {
        this.asId = asId;
    }

    void setEncryptedAsId(String encryptedAsId) {
        this.encryptedAsId = encryptedAsId;
    }

    void setMigrationPasscode(String migrationPasscode) {
        this.migrationPasscode = migrationPasscode;
    }

    void setMelvozaMigrated(boolean melvozaMigrated) {
        this.isMelvozaMigrated = melvozaMigrated;
    }
}
