// Stand-in for com.ellavel.ad.ClientShowAd, the pop-up and in-list ads of the in-house ad service, which
// is not part of this source. The ad service is not rebuilt: no ad is shown.
package com.ellavel.ad;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Shows the ads of the in-house ad service. There is no ad service, so both calls show nothing and
 * leave the screen and the list as they are.
 */
public class ClientShowAd {
	/** Would pop an ad of adType over the screen; there is no ad service, so nothing is shown. */
	public void showAdPOP_UP(Context context, int adType, String keyword) {
		// No ad service: no pop-up is shown.
	}

	/** Would mix ads of adType into the adapter's list; there is no ad service, so the list is left as it is. */
	public void showAdFIXED(Context context, int adType, BaseAdapter adapter, String keyword) {
		// No ad service: no row is added to the list.
	}
}
