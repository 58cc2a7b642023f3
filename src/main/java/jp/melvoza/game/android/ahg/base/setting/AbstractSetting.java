/*
 * Public empty subclass letting code outside this package inherit BaseSetting's protected readers.
 */
package jp.melvoza.game.android.ahg.base.setting;

public class AbstractSetting extends BaseSetting {
}
