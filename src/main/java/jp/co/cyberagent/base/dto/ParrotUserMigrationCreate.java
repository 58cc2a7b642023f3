/*
 * A Parrot request body with a ParrotLog and, of the shared parts, only the user.
 */
package jp.co.cyberagent.base.dto;

public class ParrotUserMigrationCreate extends ParrotApiBody<ParrotLog> {
    public User user = new User();
}
