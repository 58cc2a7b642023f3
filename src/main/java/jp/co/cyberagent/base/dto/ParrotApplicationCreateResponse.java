/*
 * Parrot response body adding no fields to its base ParrotUserTokenValidatable.
 */
package jp.co.cyberagent.base.dto;

public class ParrotApplicationCreateResponse extends ParrotUserTokenValidatable {
}
