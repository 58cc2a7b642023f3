/*
 * BaseBuilder that ignores every setting and plugin and never keeps the callback; both create
 * methods return Base.to() instead of building a Base.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.AsyncException;

class NoOpBaseBuilder implements BaseBuilder
{
    @Override
    public BaseBuilder setEnvironment(Base.Environment environment)
    {
        return this;
    }

    @Override
    public BaseBuilder plugin(Plugin plugin)
    {
        return this;
    }

    @Override
    public BaseBuilder setDebug(boolean debug)
    {
        return this;
    }

    @Override
    public Base create()
    {
        return Base.to();
    }

    @Override
    public Base create(Callback<Void, AsyncException> cb)
    {
        return create();
    }
}
