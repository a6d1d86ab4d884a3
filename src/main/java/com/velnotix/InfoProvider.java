package com.velnotix;

import android.content.Context;

/**
 * One source of device or network facts: init takes its reading, getInfo gives it as one
 * colon-joined record.
 */
interface InfoProvider {

	void init(Context context);

	String getInfo();
}
