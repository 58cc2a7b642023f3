/*
 * Parrot response body adding no fields to ParrotUserTokenValidatable, its base.
 */
package jp.co.cyberagent.base.dto;

public class ParrotMelvozaMigrationApplyResponse extends ParrotUserTokenValidatable {
}
