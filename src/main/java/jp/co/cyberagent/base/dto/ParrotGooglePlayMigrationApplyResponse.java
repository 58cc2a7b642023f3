/*
 * Parrot response body that declares nothing beyond ParrotUserTokenValidatable.
 */
package jp.co.cyberagent.base.dto;

public class ParrotGooglePlayMigrationApplyResponse extends ParrotUserTokenValidatable {
}
