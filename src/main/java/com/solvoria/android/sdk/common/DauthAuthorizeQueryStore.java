package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.util.PreferenceStore;

/**
 * The class holds the query and fragment when navigated dAuth OAuth authorized flow.
 */
class DauthAuthorizeQueryStore extends PreferenceStore {
    private static final String KEY_QUERY = "key_query";
    private static final String KEY_FRAGMENT = "key_fragment";

    /**
     * Constructor.
     * @param context context of Android
     */
    DauthAuthorizeQueryStore(Context context) {
        super(context, "dauth_authorize_query", 0);
    }

    /**
     * Set fragment.
     * @param fragment fragment
     */
    public void setFragment(String fragment) {
        putString(KEY_FRAGMENT, fragment);
    }

    /**
     * Set query.
     * @param query query
     */
    public void setQuery(String query) {
        putString(KEY_QUERY, query);
    }

    /**
     * Get query.
     * @return query
     */
    public String getQuery() {
        return getString(KEY_QUERY, null);
    }

    /**
     * Get fragment.
     * @return fragment
     */
    public String getFragment() {
        return getString(KEY_FRAGMENT, null);
    }
}
