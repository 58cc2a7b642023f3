/*
 * Parrot request body: the inherited log plus a user section.
 */
package jp.co.cyberagent.base.dto;

public class ParrotMigrationCreate extends ParrotApiBody<ParrotLog> {
    public User user = new User();
}
