/*
 * MainActivity calls init on each plugin in onCreate and destroy in onDestroy.
 */
package com.elsano.farmaciabarata.plugins;

import android.content.Context;

public interface PluginInterface {
    void init(Context context);

    void destroy(Context context);
}
