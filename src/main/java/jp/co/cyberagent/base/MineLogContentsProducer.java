/*
 * Returns a new empty HashMap on each produce call, used by MineLogTable when reading the contents
 * column; the stored table is not read.
 */
package jp.co.cyberagent.base;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;

class MineLogContentsProducer implements Producer {
    final MineLogTable table;

    MineLogContentsProducer(MineLogTable table) {
        this.table = table;
    }

    @Override
    public Object produce() {
        return newContentsMap();
    }

    public Map newContentsMap() {
        return new HashMap();
    }
}
