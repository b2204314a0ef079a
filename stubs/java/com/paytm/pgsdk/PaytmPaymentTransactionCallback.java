// Stand-in for the Paytm SDK's PaytmPaymentTransactionCallback (the SDK can't be had here): how the SDK answers the app.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
	void someUIErrorOccurred(String inErrorMessage);

	void onTransactionResponse(Bundle inResponse);

	void networkNotAvailable();

	void clientAuthenticationFailed(String inErrorMessage);

	void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

	void onBackPressedCancelTransaction();

	void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
