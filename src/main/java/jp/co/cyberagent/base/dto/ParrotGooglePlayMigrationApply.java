/*
 * Parrot request body whose migration section starts with an empty googlePlay part for authCode.
 */
package jp.co.cyberagent.base.dto;

public class ParrotGooglePlayMigrationApply extends ParrotApiBody<ParrotLog> {
    public Migration migration = new Migration();

    public ParrotGooglePlayMigrationApply() {
        migration.googlePlay = new GooglePlay();
    }
}
