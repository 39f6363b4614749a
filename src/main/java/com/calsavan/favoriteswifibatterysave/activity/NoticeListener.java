/*
 * Callback with one method that redraws the selected networks for a given Context.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import android.content.Context;

public interface NoticeListener {

	void refreshSelectedNetworks(Context context);

}
