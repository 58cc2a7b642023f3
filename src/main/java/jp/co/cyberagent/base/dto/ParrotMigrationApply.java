/*
 * Parrot request body sending only a migration section beside the log.
 */
package jp.co.cyberagent.base.dto;

public class ParrotMigrationApply extends ParrotApiBody<ParrotLog> {
    public Migration migration = new Migration();
}
