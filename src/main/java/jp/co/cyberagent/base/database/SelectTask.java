/*
 * Runs findLimit on the wrapped DAO and always returns right with a read-only view of the rows.
 * findLimit logs SQL errors itself, so a failed read arrives as a shorter or empty list, not as a
 * left.
 */
package jp.co.cyberagent.base.database;

import java.util.Collections;

import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.ResultProducer;

class SelectTask extends ResultProducer {

    final AsyncDao owner;
    final int limit;

    SelectTask(AsyncDao owner, int limit) {
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    public Either call() {
        return Either.right(Collections.unmodifiableList(owner.dao.findLimit(limit)));
    }
}
