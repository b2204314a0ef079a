// Stand-in for the Paytm SDK's PaytmPGService (the SDK can't be had here, and no payment can be taken): it answers
// every transaction unpaid, as a failed Paytm transaction (STATUS TXN_FAILURE) for the order it was given, unless a
// test set it to pay with setPaidForTest(true); then it answers TXN_SUCCESS with a transaction id. The answer comes
// back on the main looper, later, as the real SDK returns to the app.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PaytmPGService {
	private static PaytmPGService m_productionService;
	private static boolean m_paidForTest;
	private PaytmOrder m_order;

	public static synchronized PaytmPGService getProductionService() {
		if (m_productionService == null) {
			m_productionService = new PaytmPGService();
		}
		return m_productionService;
	}

	// for tests only: whether the next transactions are paid
	public static void setPaidForTest(boolean paid) {
		m_paidForTest = paid;
	}

	public synchronized void initialize(PaytmOrder inOrder, PaytmClientCertificate inCertificate) {
		m_order = inOrder;
	}

	public synchronized void startPaymentTransaction(Context inCtx, boolean inIsDisplayHeader, boolean inIsDisplayFooter,
			final PaytmPaymentTransactionCallback inPaymentTransactionCallback) {
		Map<String, String> order = m_order.getRequestParamMap();
		final Bundle response = new Bundle();
		response.putString("MID", order.get("MID"));
		response.putString("ORDERID", order.get("ORDER_ID"));
		response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
		response.putString("CURRENCY", "INR");
		response.putString("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date()));
		if (m_paidForTest) {
			response.putString("TXNID", UUID.randomUUID().toString());
			response.putString("STATUS", "TXN_SUCCESS");
			response.putString("RESPCODE", "01");
			response.putString("RESPMSG", "Txn Success");
		} else {
			response.putString("STATUS", "TXN_FAILURE");
			response.putString("RESPCODE", "141");
			response.putString("RESPMSG", "User has not completed transaction.");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				inPaymentTransactionCallback.onTransactionResponse(response);
			}
		});
	}
}
