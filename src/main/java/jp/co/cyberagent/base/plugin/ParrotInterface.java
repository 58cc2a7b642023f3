package jp.co.cyberagent.base.plugin;

/**
 * The role of a plugin that identifies the application and the device.
 */
public interface ParrotInterface {
    String getAppId();

    String getDeviceId();
}
