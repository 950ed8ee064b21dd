package com.talrirel.mobilepaybygopay_wap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stubs.AutoLoginServer;

/** Starts GopayByWap under Robolectric as a merchant app starts it: an Intent with "AuthInfo". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MerchantStart.PostRecordingWebView.class)
public abstract class MerchantStart {

	/**
	 * Handed to the TelephonyManager shadow in start(); the identifier AutoLoginTest expects is
	 * derived from this value, so both must change together.
	 */
	static final String DEVICE_ID = "358240051111110";
	/** The auto-login goes to the stand-in in stubs/, pointed at by the setting autologin.url. */
	static AutoLoginServer autoLogin;

	@BeforeClass
	public static void startAutoLoginStandIn() throws IOException {
		// Port 0 lets the system pick a free port, and url() reports the port actually bound, so
		// test runs never clash on a fixed one.
		autoLogin = new AutoLoginServer(0);
		// Set before any test in the class starts the activity.
		System.setProperty("autologin.url", autoLogin.url());
	}

	@AfterClass
	public static void stopAutoLoginStandIn() {
		autoLogin.stop();
		// Cleared so a later test class does not see the URL of a stopped server.
		System.clearProperty("autologin.url");
	}

	/** Robolectric's WebView shadow does not record postUrl: this one keeps the URL and the bytes. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		/**
		 * Replaces the WebView's postUrl entirely, so nothing is loaded; only the latest call is
		 * kept, because each call overwrites both fields.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * Values include a space, an ampersand and non-ASCII text so PayPageTest can check the form
	 * encoding; as its expected form shows, mobileSighValue comes out as merRemark2 and sign_value
	 * as signValue.
	 */
	static HashMap<String, String> order() {
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("version", "2.1");
		authInfo.put("charset", "2");
		authInfo.put("signType", "1");
		authInfo.put("tranCode", "8888");
		authInfo.put("merchantID", "0000001502");
		authInfo.put("merOrderNum", "20261216001");
		authInfo.put("tranAmt", "9.90");
		authInfo.put("backgroundMerUrl", "https://merchant.example/notify");
		authInfo.put("tranDateTime", "20261216120000");
		authInfo.put("virCardNoIn", "0000000002000000257");
		authInfo.put("goodsName", "a b&c");
		authInfo.put("goodsDetail", "商品");
		authInfo.put("buyerContact", "13800000000");
		authInfo.put("merRemark", "r1");
		authInfo.put("mobileSighValue", "r2");
		authInfo.put("sign_value", "0a1b");
		authInfo.put("buyerRealMobile", "13900000000");
		authInfo.put("buyerRealBankAcctNum", "6222000000000000");
		authInfo.put("buyerRealCertNo", "110101199001011234");
		authInfo.put("buyerRealName", "张三");
		return authInfo;
	}

	/** Starts the activity with the given AuthInfo (none when null) and a device ID set, and waits for its auto-login. */
	static ActivityController<GopayByWap> start(HashMap<String, String> authInfo) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GopayByWap.class);
		if (authInfo != null) {
			intent.putExtra("AuthInfo", authInfo);
		}
		ActivityController<GopayByWap> controller = Robolectric.buildActivity(GopayByWap.class, intent);
		// The device ID is set before setup(), which drives create, start and resume, so it is
		// already in place while the lifecycle runs.
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		controller.setup();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AutoLoginThread) {
				thread.join(10000);
			}
		}
		return controller;
	}

	static WebView webView(GopayByWap activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the activity's first content child is a PayLayout; any other layout throws
		// ClassCastException here.
		return ((PayLayout) content.getChildAt(0)).getWebView();
	}

	static PostRecordingWebView posted(GopayByWap activity) {
		// The cast holds only because @Config registers PostRecordingWebView as the WebView shadow
		// for every test class that extends this one.
		return (PostRecordingWebView) shadowOf(webView(activity));
	}
}
