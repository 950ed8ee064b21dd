package com.talrirel.mobilepaybygopay_wap;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** On opening, the hashed device ID goes signed to the auto-login, here the stand-in. */
public class AutoLoginTest extends MerchantStart {

	@Test
	public void postsTheSignedDeviceIdToTheAutoLogin() throws Exception {
		start(order());
		Map<String, String> form = autoLogin.lastForm;
		assertEquals("e5a3d00ab4ddb25258fc9633a76dd16d", form.get("identifier"));
		assertEquals("0000001502", form.get("merchantID"));
		assertEquals("20261216001", form.get("merOrderId"));
		assertEquals("accepted merchantID=0000001502 merOrderId=20261216001", autoLogin.lastAnswer);
	}
}
