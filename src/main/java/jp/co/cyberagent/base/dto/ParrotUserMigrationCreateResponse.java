/*
 * Response that is valid only when the user id and the migration token are both present and each
 * reports itself valid.
 */
package jp.co.cyberagent.base.dto;

public class ParrotUserMigrationCreateResponse extends Loggable implements Validatable {

    public ParrotUserId user;
    public ParrotUserMigrationToken migration;

    @Override
    public boolean isValid() {
        return user != null && user.isValid() && migration != null && migration.isValid();
    }

}
