/*
 * Hosts a payment checkout page in a full-screen portrait WebView. On creation it reads a string
 * map passed in the launching intent's extras under "AuthInfo" and configures the view. It then
 * starts an AutoLoginThread with a body built from a hashed device ID, the merchant ID and the
 * order number, plus an MD5 signature over them. After that it POSTs a URL-encoded form, built by
 * setMessage from the same map, to the gateway. The WebViewClient keeps navigation inside the
 * view, closes the activity on a return-to-merchant URL, and sends a wrapped outbound link to an
 * external browser.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GopayByWap extends Activity {

	/** 基础视图webview, 进度条, 参数容器, */
	private WebView wv;
	private PayLayout payLayout;
	ProgressBar progressBar;
	/**
	 * Starts empty and is replaced by the "AuthInfo" extra when extras exist; with no extras every
	 * lookup returns null, and encode turns that into the text "null".
	 */
	private HashMap<String, String> authInfos = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(android.R.style.Theme_NoTitleBar);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		payLayout = new PayLayout(this);

		setContentView(payLayout);

		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// Unchecked cast: the extra has to be a HashMap of string keys and values, because
			// every later read looks values up by key.
			authInfos = (HashMap<String, String>) bundle.get("AuthInfo");
		}

		wv = payLayout.getWebView();
		progressBar = payLayout.getProgressBar();

		wv.getSettings().setJavaScriptEnabled(true);

		// 让 WebView 能够使用 js

		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// With no cache and no saved form data, each payment page is fetched fresh and typed
		// values are not kept by the WebView.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setSaveFormData(false);

		wv.requestFocus();
		// Attaches the view and chrome clients before the POST below, so its progress and
		// navigation callbacks already apply.
		init();

		//将设备ID散列化
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String identifier_original = tm.getDeviceId();//获取设备ID
		// The identifier that is sent is the MD5 hex of the device ID, never the raw ID.
		String identifier = Md5Util.md5Hex(identifier_original);
		String merchantID = authInfos.get("merchantID");//商户号
		String merOrderId = authInfos.get("merOrderNum");//商户订单号
		//将identifier、merchantID、merOrderId进行散列化
		String signValue = Md5Util.md5Hex("identifier=["+identifier+"]"+"merchantID=["+merchantID+"]"+"merOrderId=["+merOrderId+"]");

		//自动登录
		StringBuilder stringBuilder = new StringBuilder();
		// Values are appended raw, not URL-encoded as in setMessage. For merchant M1 and order O1
		// the body is "&identifier=<hash>&merchantID=M1&merOrderId=O1&signValue=<hash>". The
		// signed text is "identifier=[<hash>]merchantID=[M1]merOrderId=[O1]".
		stringBuilder.append("&identifier="+identifier);
		stringBuilder.append("&merchantID="+merchantID);
		stringBuilder.append("&merOrderId="+merOrderId);
		stringBuilder.append("&signValue="+signValue);

		String body = stringBuilder.toString();
		// The endpoint can be replaced through the autologin.url system property. The thread is
		// started before the POST, and nothing here waits for it to finish.
		String url = System.getProperty("autologin.url", "https://wap-cashier.example/mobile/pay/autologin.shtml");//自动登录
		AutoLoginThread autoLogin = new AutoLoginThread(this,body,url);
		autoLogin.start();

		wv.postUrl("https://gateway.talrirel.com.cn/Trans/MobileClientAction.do", setMessage());
	}

	public void init() {
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The bar reappears when a load reports 0 and is hidden from 90 upward, so it is
				// gone before the page reaches 100.
				if (progress == 0) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.postInvalidate();
				progressBar.setProgress(progress);
				if (progress >= 90) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 多线程开始请求数据 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				view.loadUrl(url);// 加载url
			}
		}.start();

	}

	/** 返回键事件需要js支持,点击时候会修改back函数 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When history exists, going back is left to the page's backRewrite script function rather
		// than to wv.goBack().
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.loadUrl("javascript:backRewrite()");
			return true;
		}
		// On the first page, back opens a confirmation instead of closing at once. Both branches
		// return true, so the default back handling never runs for this key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!wv.canGoBack())) {
			ConfirmExit();// 退出确认
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 退出窗口确认信息 */
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("确认退出");
		// Only this button ends the activity; the negative one just dismisses the dialog.
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				finish();

			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				return;
			}
		});
		ad.show();// 显示信息
	}

	public class MyWebViewClient extends WebViewClient {
		// 可以控制各种事件,有需要再添加

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();// 证书无效时中止加载

		}

		@Override
		// 在当前webview内加载链接, 特定链接关闭页面或交给外部浏览器
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("GopayByWap", "Url=" + url);
			// Matching is by substring. Every path returns true, so the WebView never navigates on
			// its own and the final branch reloads the URL in this same view.
			if (url.contains("mobile/pay/retMerchart")) {
				finish();
			} else if (url.contains("http://mobi/outmail?url=")) { // 新开intent浏览器
				String newUrl = url.replace("http://mobi/outmail?url=", "");
				Log.i("GopayByWap", "newUrl=" + newUrl);
				Uri content_url = Uri.parse(newUrl);
				String scheme = content_url.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(content_url);
					startActivity(intent);
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Every pair starts with "&", including the first. Some fields are fixed here instead of read
	 * from the map: language 1, currencyType 156, tranIP loopback, buyerName MWAP, and empty
	 * feeAmt and frontMerUrl.
	 */
	private byte[] setMessage() {
		StringBuilder sb = new StringBuilder();
		
		String buyerContact = authInfos.get("buyerContact");
		
		sb.append("&version=").append(encode(authInfos.get("version")));// API版本
		sb.append("&charset=").append(encode(authInfos.get("charset")));// 字符集
		sb.append("&language=").append("1");
		sb.append("&signType=").append(encode(authInfos.get("signType")));// 签名类型
		sb.append("&tranCode=").append(encode(authInfos.get("tranCode")));// 交易代码
		sb.append("&merchantID=").append(encode(authInfos.get("merchantID")));// 商户代码
		sb.append("&merOrderNum=").append(encode(authInfos.get("merOrderNum")));// 交易流水
		sb.append("&tranAmt=").append(encode(authInfos.get("tranAmt")));// 交易金额
		sb.append("&feeAmt=").append("");// 手续费
		sb.append("&currencyType=").append("156");// 币种
		sb.append("&frontMerUrl=").append("");// 返回URL
		sb.append("&backgroundMerUrl=").append(encode(authInfos.get("backgroundMerUrl"))); // [后台通知URL]
		sb.append("&tranDateTime=").append(encode(authInfos.get("tranDateTime"))); // 交易时间
		sb.append("&virCardNoIn=").append(encode(authInfos.get("virCardNoIn"))); // 买家账户
		sb.append("&tranIP=").append("127.0.0.1"); // [交易IP地址]
		sb.append("&isRepeatSubmit=").append("1"); // [是否校验重复订单]
		sb.append("&goodsName=").append(encode(authInfos.get("goodsName"))); // [商品名称] 
		sb.append("&goodsDetail=").append(encode(authInfos.get("goodsDetail"))); // [商品详细描述] 
		sb.append("&buyerName=").append("MWAP"); // [买家姓名]
		sb.append("&buyerContact=").append(encode(buyerContact)); // [买家联系方式]
		sb.append("&merRemark1=").append(encode(authInfos.get("merRemark"))); // [商户私有域1]
		// The map keys differ from the form names here: merRemark2 comes from "mobileSighValue"
		// and signValue from "sign_value".
		sb.append("&merRemark2=").append(encode(authInfos.get("mobileSighValue"))); // [商户私有域2]
		sb.append("&signValue=").append(encode(authInfos.get("sign_value"))); // 签名数据

		sb.append("&buyerRealMobile=").append(encode(authInfos.get("buyerRealMobile")));
		sb.append("&buyerRealBankAcctNum=").append(encode(authInfos.get("buyerRealBankAcctNum")));
		sb.append("&buyerRealCertNo=").append(encode(authInfos.get("buyerRealCertNo")));
		sb.append("&buyerRealName=").append(encode(authInfos.get("buyerRealName")));

		// All values are percent-encoded or ASCII constants, so the default-charset bytes match in
		// any ASCII-compatible charset.
		return sb.toString().getBytes();
	}

	private static String encode(String value) {
		try {
			// String.valueOf sends a null value as "null". UTF-8 is always supported, so the catch
			// only wraps a checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy releases the WebView.
		wv.removeAllViews();
		wv.destroy();
	}

}
