/*
 * Parrot request body: the log plus a device section, model and os.
 */
package jp.co.cyberagent.base.dto;

public class ParrotDeviceRegister extends ParrotApiBody<ParrotLog> {
    public Device device = new Device();
}
