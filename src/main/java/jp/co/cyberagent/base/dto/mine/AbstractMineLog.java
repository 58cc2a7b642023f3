package jp.co.cyberagent.base.dto.mine;

import jp.co.cyberagent.base.database.Entity;

/**
 * A log kept in the local table until Mine has taken it.
 */
public abstract class AbstractMineLog extends Entity {
    public String mine_id;
}
