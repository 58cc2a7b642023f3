/*
 * Parrot request body with user and migration sections, whose migration gets an empty googlePlay
 * part on construction.
 */
package jp.co.cyberagent.base.dto;

public class ParrotGooglePlayMigrationRemove extends ParrotApiBody<ParrotLog> {
    public User user = new User();
    public Migration migration = new Migration();

    public ParrotGooglePlayMigrationRemove() {
        migration.googlePlay = new GooglePlay();
    }
}
