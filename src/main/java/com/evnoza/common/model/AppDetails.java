package com.evnoza.common.model;

import android.content.Context;

import com.evnoza.common.util.PreferenceUtil;

/**
 * App-wide details held by ApplicationHelper. The login flag is kept in preferences under
 * ParamConstants.PARAM_LOGIN, so it survives a restart of the app.
 */
public class AppDetails {

    public AppDetails() {
    }

    public boolean getLogin(Context context) {
        return PreferenceUtil.getLogin(context);
    }

    public void setLogin(Context context, boolean login) {
        PreferenceUtil.setLogin(context, login);
    }
}
