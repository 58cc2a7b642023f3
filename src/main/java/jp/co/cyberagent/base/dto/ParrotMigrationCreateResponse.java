/*
 * Response holding a migration token; it is valid only when the token is present and itself valid.
 */
package jp.co.cyberagent.base.dto;

public class ParrotMigrationCreateResponse extends Loggable implements Validatable {

    public ParrotMigrationToken migration;

    @Override
    public boolean isValid() {
        return migration != null && migration.isValid();
    }

}
