package jp.co.cyberagent.base.database;

/**
 * A row of a {@link BaseDao} table. The id is -1 until the row is inserted, so that the insert
 * lets the database choose it; it is transient so that it is never sent as JSON.
 */
public class Entity {
    transient long _id = -1;

    public long getId() {
        return _id;
    }
}
