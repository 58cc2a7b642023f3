/*
 * Parrot request body with user and device sections beside the log.
 */
package jp.co.cyberagent.base.dto;

public class ParrotDeviceUpdate extends ParrotApiBody<ParrotLog> {
    public User user = new User();
    public Device device = new Device();
}
