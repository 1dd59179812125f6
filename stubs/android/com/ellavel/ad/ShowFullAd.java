// Stand-in for com.ellavel.ad.ShowFullAd, the full-screen splash ad of the in-house ad service, which is
// not part of this source. The ad service is not rebuilt: no ad is shown.
package com.ellavel.ad;

import android.view.View;

/**
 * The full-screen ad of the splash screen. Since there is no ad service, no ad is ever shown:
 * hasFullAd and isclick stay false, so InitActivity moves on to the main screen as soon as its
 * start-up work is done.
 */
public class ShowFullAd {
	/** True while a full-screen ad covers the splash; never, here. */
	public boolean hasFullAd = false;
	/** True after the user tapped the ad; never, here, as no ad is shown. */
	public boolean isclick = false;

	/** root is the splash view an ad would be laid over; nothing is laid over it. */
	public ShowFullAd(View root) {
		// no ad service: nothing is ever laid over root
	}

	/** Looks for an ad to show. There is no ad service, so there is none, and the splash stays free. */
	public void execute() {
		hasFullAd = false;
	}
}
