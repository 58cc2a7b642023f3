/*
 * A system-level Mine log row: flat fields for identity, level, action and client, plus a free
 * contents map.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.Map;

public class SysLog extends AbstractMineLog {
    public String uuid;
    public String time;
    public String level;
    public String application_id;
    public String action_type;
    public String device_id;
    public String user_token;
    public String client_ip;
    public Map<String, Object> contents;
}
