/*
 * Parrot request body carrying nothing beyond its inherited log field.
 */
package jp.co.cyberagent.base.dto;

public class ParrotApplicationCreate extends ParrotApiBody<ParrotLog> {
}
