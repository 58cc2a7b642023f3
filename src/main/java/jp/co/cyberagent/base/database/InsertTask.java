/*
 * Runs one insert on the wrapped DAO and converts the result: the new row id as right, or a local
 * database-insertion ApiException as left when insert returns its failure value -1.
 */
package jp.co.cyberagent.base.database;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.ResultProducer;

class InsertTask extends ResultProducer<Long, ApiException> {

    final AsyncDao owner;
    final Entity entity;

    InsertTask(AsyncDao owner, Entity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    /**
     * The unchecked warning comes from passing an Entity to the dao of the raw-typed AsyncDao;
     * AsyncDao builds this task only with its own entity type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Either<Long, ApiException> call() {
        long id = owner.dao.insert(entity);
        if (id != -1) {
            return Either.right(id);
        } else {
            return Either.left(new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.DB_INSERTION_FAILED, ApiErrorCode.DomainId.LOCALHOST));
        }
    }
}
