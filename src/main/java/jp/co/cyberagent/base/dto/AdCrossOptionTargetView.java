package jp.co.cyberagent.base.dto;

/**
 * Where an ad creative opens its link, from the creative's "target_view" option.
 */
@Deprecated
public enum AdCrossOptionTargetView {
    WEBVIEW, BROWSER;

    /**
     * Returns null for a missing or unknown value.
     */
    public static AdCrossOptionTargetView of(String value) {
        for (AdCrossOptionTargetView view : values()) {
            if (view.name().equalsIgnoreCase(value)) {
                return view;
            }
        }
        return null;
    }
}
