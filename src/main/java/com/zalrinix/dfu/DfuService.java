/*
 * Nordic DFU service whose progress notification, when tapped, opens NotificationDfuActivity.
 */
package com.zalrinix.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationDfuActivity.class;
	}
}
