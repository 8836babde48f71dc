/*
 * Returns the resource id of the component's badge drawable from its R class.
 */
package com.calldorado.data;

import com.calldorado.android.R;

/** The component's own images. */
public class ResourceConfig {
	public int getBadgeIconRes() {
		return R.drawable.cdo_badge_icon;
	}
}
