/*
 * A Parrot request body with a ParrotLog, the user and the migration fields.
 */
package jp.co.cyberagent.base.dto;

public class ParrotUserMigrationApply extends ParrotApiBody<ParrotLog> {
    public User user = new User();
    public Migration migration = new Migration();
}
