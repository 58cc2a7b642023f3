package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.AsyncException;

/**
 * Builds the {@link Base}; returned by {@link Base#with}.
 */
public interface BaseBuilder {
    BaseBuilder setEnvironment(Base.Environment environment);

    BaseBuilder plugin(Plugin plugin);

    BaseBuilder setDebug(boolean debug);

    Base create();

    Base create(Callback<Void, AsyncException> cb);
}
