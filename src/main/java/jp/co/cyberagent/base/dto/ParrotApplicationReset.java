/*
 * Parrot request body sending a user section beside the log.
 */
package jp.co.cyberagent.base.dto;

public class ParrotApplicationReset extends ParrotApiBody<ParrotLog> {
    public User user = new User();
}
