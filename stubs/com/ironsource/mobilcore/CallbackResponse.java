// Stand-in for MobileCore's CallbackResponse: told when the offerwall closes (never, here).
package com.ironsource.mobilcore;

public interface CallbackResponse {
	void onConfirmation();
}
