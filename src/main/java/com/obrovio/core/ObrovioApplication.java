/*
 * Fills the shared globals when the process starts: the application and the server address that
 * Path and the services read. It also loads the texts, and getSchemaVersion reads an integer
 * resource.
 */
package com.obrovio.core;

import android.app.Application;

import com.obrovio.core.globals.Global;
import com.obrovio.core.managers.LanguageManager;

public class ObrovioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Global._App = this;
        Global._ServerUrl = getString(R.string.server_url);
        LanguageManager.init(this);
    }

    public int getSchemaVersion() {
        return getResources().getInteger(R.integer.schema_version);
    }
}
