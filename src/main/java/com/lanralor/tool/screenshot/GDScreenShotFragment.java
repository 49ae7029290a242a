/*
 * Copies the host activity's resume and pause into the static GDScreenShotWatcher.isPause flag.
 * The flag is shared by every instance, so the last lifecycle event seen wins.
 */
package com.lanralor.tool.screenshot;

import android.app.Fragment;

/**
 * Headless fragment that follows the activity's pause and resume, so that the screenshot
 * observer drops what happens while the activity is paused.
 */
public class GDScreenShotFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        GDScreenShotWatcher.isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        GDScreenShotWatcher.isPause = true;
    }
}
