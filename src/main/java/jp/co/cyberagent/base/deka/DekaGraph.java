package jp.co.cyberagent.base.deka;

import android.app.Application;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.UninitializedException;

import jp.co.cyberagent.base.Plugin;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;

/**
 * Hands out the Solvoria account SDK, and as a plugin tells Base (and so the Mine logs) who is
 * logged in.
 */
public class DekaGraph extends Plugin implements DekaAuthInterface {

    private DekaGraph() {
    }

    /**
     * Sets up Solvoria (a second call keeps the first instance) and returns the plugin for Base.
     */
    public static Plugin create(Application application) {
        Solvoria.create(application);
        return new DekaGraph();
    }

    /**
     * @throws UninitializedException when Solvoria has not been set up
     */
    public static Solvoria to() {
        return Solvoria.oAuth();
    }

    /**
     * Returns null while Solvoria is not set up.
     */
    @Override
    public String getLoginUserId() {
        try {
            return to().getLoginUserId();
        } catch (UninitializedException e) {
            return null;
        }
    }
}
