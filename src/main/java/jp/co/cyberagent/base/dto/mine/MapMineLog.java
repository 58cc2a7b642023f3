package jp.co.cyberagent.base.dto.mine;

import java.util.Map;

/**
 * A log given as a free map of values (SimpleLogBuilder).
 */
public class MapMineLog extends AbstractMineLog {
    public Map<String, Object> map;
}
