/*
 * Adds nothing to ParrotUserTokenValidatable; it only gives this response its own type.
 */
package jp.co.cyberagent.base.dto;

public class ParrotUserMigrationApplyResponse extends ParrotUserTokenValidatable {
}
