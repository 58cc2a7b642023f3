/*
 * Returns a new empty ArrayList on each produce call; MineLogTable passes it to readCached for the
 * page_categories column, and the stored table reference is not read.
 */
package jp.co.cyberagent.base;

import java.util.ArrayList;

import jp.co.cyberagent.base.async.Producer;

class CategoryListProducer implements Producer {
    final MineLogTable table;

    CategoryListProducer(MineLogTable table) {
        this.table = table;
    }

    @Override
    public Object produce() {
        return newCategoryList();
    }

    public ArrayList newCategoryList() {
        return new ArrayList();
    }
}
