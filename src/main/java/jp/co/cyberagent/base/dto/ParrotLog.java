package jp.co.cyberagent.base.dto;

/**
 * The client facts sent with registrations, token creation and migrations.
 */
public class ParrotLog extends Loggable {
    public Common common = new Common();

    public static class Common {
        public String client_ip;
        public String ad_id;
        public String frm_id;
    }
}
