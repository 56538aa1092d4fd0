/*
 * Tablet glance screen whose refresh also fetches fast readings on a new thread when the device
 * list exists.
 */
package net.renraren.wagnetmobile.activities;

import android.util.Log;

public class TabletGlanceActivity extends GlanceActivity {

   @Override
   public void refreshData() {
      if (deviceFragment.deviceListView != null) {
         Log.d("TabletGlanceActivity", "refreshData()");
         Thread networkThread = new Thread(getFastReadings);
         networkThread.start();
         if (unitListFragment.unitAdapter != null) {
            // Quick-command statuses reset on each such refresh.
            unitListFragment.unitAdapter.resetQuickCommandStatuses();
         }
      }
      super.refreshData();
   }
}
