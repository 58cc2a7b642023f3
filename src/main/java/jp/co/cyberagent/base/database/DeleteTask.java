/*
 * Runs one deleteById on the wrapped DAO and turns its boolean into an Either: right(true) on
 * success, or left with a local database-deletion ApiException. Because deleteRows reports success
 * even when no row matched, an id that does not exist still yields right(true).
 */
package jp.co.cyberagent.base.database;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.ResultProducer;

class DeleteTask extends ResultProducer<Boolean, ApiException> {

    final AsyncDao owner;
    final long id;

    DeleteTask(AsyncDao owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public Either<Boolean, ApiException> call() {
        if (owner.dao.deleteById(id)) {
            return Either.right(true);
        } else {
            return Either.left(new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.DB_DELETION_FAILED, ApiErrorCode.DomainId.LOCALHOST));
        }
    }
}
