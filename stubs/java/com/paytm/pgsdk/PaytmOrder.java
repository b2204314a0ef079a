// Stand-in for the Paytm SDK's PaytmOrder (the SDK can't be had here): the order's request parameters (MID, ORDER_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
	private Map<String, String> m_requestParamMap;

	public PaytmOrder(Map<String, String> inRequestParamMap) {
		m_requestParamMap = new HashMap<String, String>(inRequestParamMap);
	}

	public Map<String, String> getRequestParamMap() {
		return m_requestParamMap;
	}
}
