/*
 * Parrot request body with user and migration sections; the constructor adds an empty googlePlay
 * part to migration.
 */
package jp.co.cyberagent.base.dto;

public class ParrotGooglePlayMigrationCreate extends ParrotApiBody<ParrotLog> {
    public User user = new User();
    public Migration migration = new Migration();

    public ParrotGooglePlayMigrationCreate() {
        migration.googlePlay = new GooglePlay();
    }
}
