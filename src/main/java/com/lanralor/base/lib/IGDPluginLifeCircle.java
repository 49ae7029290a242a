/*
 * Unlike IGDComponentLifeCircle, these methods take Android's own callback arguments directly,
 * with no Object[] to unpack. They also cover saving and restoring instance state.
 */
package com.lanralor.base.lib;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity callbacks that a plugin channel receives in their unpacked form.
 */
public interface IGDPluginLifeCircle {
    void activity_onActivityResult(int requestCode, int resultCode, Intent data);

    void activity_onDestroy();

    void activity_onNewIntent(Intent intent);

    void activity_onPause();

    void activity_onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    void activity_onRestart();

    void activity_onRestoreInstanceState(Bundle savedInstanceState);

    void activity_onResume();

    void activity_onSaveInstanceState(Bundle outState);

    void activity_onStop();
}
