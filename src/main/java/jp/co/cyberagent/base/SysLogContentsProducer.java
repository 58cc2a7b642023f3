/*
 * Returns a new empty HashMap on each produce call for SysLogTable's contents column; the stored
 * table reference is kept but not read.
 */
package jp.co.cyberagent.base;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;

class SysLogContentsProducer implements Producer
{
    final SysLogTable table;

    SysLogContentsProducer(SysLogTable table)
    {
        this.table = table;
    }

    @Override
    public Object produce()
    {
        return newContentsMap();
    }

    public Map newContentsMap() { return new HashMap();}
}
