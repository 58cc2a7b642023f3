/*
 * Holds the parsed version-check response, which NativeApi fills in and passes to its callbacks.
 * The two primitive flags stay false when the response leaves them out, while the three Boolean
 * flags stay null, so callers can tell "not sent" apart from false. The restricted-function list
 * stays null unless the function flag is true and a non-empty list was sent.
 */
package jp.melvoza.game.android.ahg.base.api;

import java.util.List;

public class CheckUpdateResult {

    /**
     * Set from the showUpdateAlert key; it stays false when that key is missing.
     */
    private boolean showUpdateAlert;
    // アップデートを強制させる
    private boolean forceUpdate;
    // ストアリンク
    private String updateUrl;
    // 関数毎の制限をかける かけないのフラグ
    private Boolean function = null;
    // 制限をかける関数のリスト 上のフラグがtrueの場合有効
    private List<String> restrictedFunction = null;
    // 計測をするしない 関数毎の制限を無視して完全に計測を止める場合
    private Boolean measurement = null;
    // ライブ取得をするしないのフラグ
    private Boolean liveCheck = null;

    public boolean isShowUpdateAlert() {
        return showUpdateAlert;
    }

    public void setShowUpdateAlert(boolean showUpdateAlert) {
        this.showUpdateAlert = showUpdateAlert;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * This may return null; unboxing it straight into a boolean throws NullPointerException when
     * the server sent no flag, so compare it with Boolean.TRUE instead.
     */
    public Boolean isEnableFunctionRestriction() {
        return function;
    }

    public void setIsEnableFunctionRestriction(Boolean function) {
        this.function = function;
    }

    /**
     * This may be null even when restriction is enabled, for example when the server sent an empty
     * array.
     */
    public List<String> getRestrictedFunction() {
        return restrictedFunction;
    }

    public void setRestrictedFunction(List<String> restrictedFunction) {
        this.restrictedFunction = restrictedFunction;
    }

    public Boolean isMeasurementDisable() {
        return measurement;
    }

    public void setIsMeasurementDisable(Boolean measurement) {
        this.measurement = measurement;
    }

    public Boolean isLiveCheck() {
        return liveCheck;
    }

    public void setIsLiveCheck(Boolean liveCheck) {
        this.liveCheck = liveCheck;
    }
}
