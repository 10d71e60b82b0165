package com.obrovio.core.globals;

import com.obrovio.core.ObrovioApplication;

public class Global {
    /** A client fixed by the app: "" lets the user type one. */
    public static String _DefaultClient = "";
    public static ObrovioApplication _App;
    /** The server's base address, from the settings (R.string.server_url). */
    public static String _ServerUrl;
}
