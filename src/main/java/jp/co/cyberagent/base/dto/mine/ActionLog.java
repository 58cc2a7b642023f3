/*
 * A Mine action log row, kept in the local table through AbstractMineLog, with nested client, user
 * and page sections. The nested objects are created together with the log, so callers can set
 * their fields without null checks; categories, id_space and contents start null. active_user is a
 * primitive and therefore false unless set.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.List;
import java.util.Map;

public class ActionLog extends AbstractMineLog {
    public String uuid;
    public String schema;
    public String time;
    public String platform;
    public String[] id_space;
    public String action_type;
    public Map<String, Object> contents;
    public Client client = new Client();
    public User user = new User();
    public Page page = new Page();

    public static class Client {
        public String ip;
        public String os;
        public String os_version;
        public String device_model;
        public String device_id;
        public String ad_id;
        public String useragent;
        public String session_id;
    }

    public static class User {
        public String as_user_id;
        public Attribute attribute = new Attribute();
        public boolean active_user;
    }

    public static class Attribute {
        public String service_user_id;
    }

    public static class Page {
        public List<String> categories;
        public String page_id;
        public String url;
        public String cookie;
        public String inflow_id;
        public String referrer;
    }
}
