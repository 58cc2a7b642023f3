package jp.co.cyberagent.base;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.dto.mine.ActionLog;

/**
 * Builds the id_space array for an ActionLog: "np" always, plus "as" when the log's as_user_id is
 * non-empty; MineLogTable hands it to readCached for the id_space column.
 */
class IdSpaceProducer implements Producer<String[]> {
    final MineLogTable table;
    final ActionLog log;

    IdSpaceProducer(MineLogTable table, ActionLog log) {
        this.table = table;
        this.log = log;
    }

    @Override
    public String[] produce() {
        return buildIdSpace();
    }

    public String[] buildIdSpace() {
        List<String> spaces = new ArrayList<>();
        spaces.add("np");
        // Example: as_user_id "u1" gives ["np","as"], while null or "" gives ["np"]; log.user must
        // be non-null.
        if (log.user.as_user_id != null && !log.user.as_user_id.isEmpty()) {
            spaces.add("as");
        }
        return spaces.toArray(new String[spaces.size()]);
    }
}
