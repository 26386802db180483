// Stand-in for the store's payment SDK, written for this project (the real SDK is not available).
package com.tencent.unipay.request;

public class UnipayGameRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public int resId;
	public boolean isCanChange;
	public String saveValue;
}
