/*
 * Supplies the full-version activity as the target class for inherited GCM broadcast handling.
 */
package net.pelremex.tritiles.full;

import net.pelremex.tritiles.GcmBroadcastReceiver;

public class GCMPaidBroadcastReceiver extends GcmBroadcastReceiver {
	@Override
	protected Class<?> getTargetAppClass() {
		return MainActivityFull.class;
	}
}
