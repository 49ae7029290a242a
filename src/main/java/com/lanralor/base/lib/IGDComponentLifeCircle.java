/*
 * Declares the lifecycle hooks a component plugin implements. onCreate, onActivityResult and
 * onRequestPermissionsResult take packed arguments, so an implementer must unpack the array in the
 * order the caller packed it; the rest carry a single value or nothing.
 */
package com.lanralor.base.lib;

import android.content.Intent;

/**
 * Application and Activity callbacks of a component plugin, in the forms GDPluginService hands
 * on: several arguments as an Object[], none as a no-arg call.
 */
public interface IGDComponentLifeCircle {
    void application_onCreate(Object[] args);

    void activity_onCreate(Object[] args);

    void activity_onStart();

    void activity_onRestart();

    void activity_onResume();

    void activity_onPause();

    void activity_onStop();

    void activity_onDestroy();

    void activity_onNewIntent(Intent intent);

    void activity_onActivityResult(Object[] args);

    void activity_onRequestPermissionsResult(Object[] args);

    void activity_onBackPressed();

    void activity_onLowMemory();

    void activity_onTrimMemory(int level);
}
