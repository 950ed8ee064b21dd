/*
 * Checks the form the activity posts to the payment gateway when it opens, both with a full
 * AuthInfo and with none. start() waits for the auto-login first, and the recording shadow then
 * holds the posted URL and body.
 */
package com.talrirel.mobilepaybygopay_wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The payment page posts the order form to the gateway. */
public class PayPageTest extends MerchantStart {

	@Test
	public void postsTheOrderFormToTheGateway() throws Exception {
		PostRecordingWebView webView = posted(start(order()).get());
		// The body is URL-encoded, so US-ASCII decodes it exactly.
		String form = new String(webView.postedData, "US-ASCII");
		System.out.println("postUrl--->" + webView.postedUrl);
		System.out.println("form--->" + form);

		assertEquals("https://gateway.talrirel.com.cn/Trans/MobileClientAction.do", webView.postedUrl);
		assertEquals("&version=2.1&charset=2&language=1&signType=1&tranCode=8888&merchantID=0000001502"
				+ "&merOrderNum=20261216001&tranAmt=9.90&feeAmt=&currencyType=156&frontMerUrl="
				+ "&backgroundMerUrl=https%3A%2F%2Fmerchant.example%2Fnotify&tranDateTime=20261216120000"
				+ "&virCardNoIn=0000000002000000257&tranIP=127.0.0.1&isRepeatSubmit=1&goodsName=a+b%26c"
				+ "&goodsDetail=%E5%95%86%E5%93%81&buyerName=MWAP&buyerContact=13800000000&merRemark1=r1"
				+ "&merRemark2=r2&signValue=0a1b&buyerRealMobile=13900000000"
				+ "&buyerRealBankAcctNum=6222000000000000&buyerRealCertNo=110101199001011234"
				+ "&buyerRealName=%E5%BC%A0%E4%B8%89", form);
	}

	@Test
	public void startWithoutAuthInfoSendsNull() throws Exception {
		String form = new String(posted(start(null).get()).postedData, "US-ASCII");
		// Missing AuthInfo values are written as the text null, while fields the activity sets
		// itself, such as language, keep their values.
		assertTrue(form, form.startsWith("&version=null&charset=null&language=1&signType=null"));
		assertTrue(form, form.endsWith("&buyerRealCertNo=null&buyerRealName=null"));
	}
}
