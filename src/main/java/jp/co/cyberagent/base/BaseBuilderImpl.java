/*
 * Collects environment, debug flag, plugins and an optional init callback, then hands itself to
 * Base.create, which reads these package-visible fields. create(cb) stores the callback before
 * delegating, so it is in place when the Base is built.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.async.AsyncException;

class BaseBuilderImpl implements BaseBuilder
{
    final Context context;
    String appUserAgent;

    Base.Environment environment;
    boolean debug;
    final List<Plugin> plugins = new ArrayList<>();
    Callback<Void, AsyncException> initCallback;

    BaseBuilderImpl(Context context)
    {
        // Keeps the application context rather than the caller's, so holding the builder does not
        // pin an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public BaseBuilder setEnvironment(Base.Environment environment)
    {
        this.environment = environment;
        return this;
    }

    @Override
    public BaseBuilder plugin(Plugin plugin)
    {
        // Plugins keep insertion order; duplicates and nulls are added without any check here.
        plugins.add(plugin);
        return this;
    }

    @Override
    public BaseBuilder setDebug(boolean debug)
    {
        this.debug = debug;
        return this;
    }

    @Override
    public Base create()
    {
        return Base.create(this);
    }

    @Override
    public Base create(Callback<Void, AsyncException> cb)
    {
        initCallback = cb;
        return create();
    }
}
