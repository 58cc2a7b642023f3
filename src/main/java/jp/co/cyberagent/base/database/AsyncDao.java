/*
 * Adapts a BaseDao to the Async API: each method wraps one DAO call in a task object, which turns
 * the DAO's plain return value into an Either, and passes it to Async.when. The tasks read the dao
 * field directly, so it is package-visible.
 */
package jp.co.cyberagent.base.database;

import java.util.List;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;

public class AsyncDao<TEntity extends Entity> {

    final BaseDao<TEntity> dao;

    public AsyncDao(BaseDao<TEntity> dao) {
        this.dao = dao;
    }

    public Async<Long, ApiException> insertAsync(TEntity entity) {
        return Async.when(new InsertTask(this, entity));
    }

    public Async<List<TEntity>, ApiException> findLimitAsync(int limit) {
        return Async.when(new SelectTask(this, limit));
    }

    public Async<Boolean, ApiException> deleteByIdAsync(long id) {
        return Async.when(new DeleteTask(this, id));
    }
}
