/*
 * Parrot request body with user and migration sections; the constructor gives migration an empty
 * googlePlay part.
 */
package jp.co.cyberagent.base.dto;

public class ParrotGooglePlayMigrationCheck extends ParrotApiBody<ParrotLog> {
    public User user = new User();
    public Migration migration = new Migration();

    public ParrotGooglePlayMigrationCheck() {
        migration.googlePlay = new GooglePlay();
    }
}
