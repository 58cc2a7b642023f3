/*
 * Read-only result of the register, default-coin and migration calls, built only by code in the
 * same package. The numeric user ids arrive as Long and are stored as strings.
 */
package jp.melvoza.game.android.ahg.api;

public class AHGNativeApiResult {
    private Integer status = -1;
    private String code = "";
    private String message = "";
    private String gameUserId = "";
    private String parrotUserId = "";
    private boolean isMigrated = false;

    /**
     * String.valueOf turns an id of 0 into "0" and a null Long into the four-letter text "null",
     * so the id getters never return null.
     */
    AHGNativeApiResult(Integer status, String code, String message, Long gameUserId, Long parrotUserId, boolean isMigrated) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.gameUserId = String.valueOf(gameUserId);
        this.parrotUserId = String.valueOf(parrotUserId);
        this.isMigrated = isMigrated;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getParrotUserId() {
        return parrotUserId;
    }

    public boolean isMigrated() {
        return isMigrated;
    }
}
