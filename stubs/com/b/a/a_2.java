// Stand-in for com.b.a.a_2, an obfuscated library that BaseApplication.onCreate initialises once
// with the Application. Which library it is cannot be told from the code (its only trace is this
// one call), so this stand-in does nothing but note the call.
package com.b.a;

import android.app.Application;
import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(Application application) {
        Log.i("a_2", "unidentified start-up library: nothing to initialise");
    }
}
