/*
 * Parrot request body: the log plus a migration section, no user.
 */
package jp.co.cyberagent.base.dto;

public class ParrotMelvozaMigrationApply extends ParrotApiBody<ParrotLog> {
    public Migration migration = new Migration();
}
