/*
 * Drives the WebView clients and key handling that GopayByWap installs by calling them directly
 * through Robolectric shadows, instead of loading real pages. Each test gets a freshly started
 * activity from open(), so state such as the last loaded URL or the finishing flag never carries
 * over. The cases cover the progress bar threshold, link routing, SSL errors, the back key with
 * its exit dialog, loading on a worker thread and cleanup on destroy.
 */
package com.talrirel.mobilepaybygopay_wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;

/** What the page does, through the clients that GopayByWap set on its WebView. */
public class PageJobsTest extends MerchantStart {

	private ActivityController<GopayByWap> controller;
	private GopayByWap activity;
	private WebView webView;

	@Before
	public void open() throws Exception {
		controller = start(order());
		activity = controller.get();
		webView = webView(activity);
	}

	@Test
	public void progressBarShowsAtZeroAndHidesFromNinety() {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		ProgressBar bar = activity.progressBar;
		chrome.onProgressChanged(webView, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(webView, 89);
		assertEquals(89, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 90 is the first value that hides the bar: 89 keeps it visible with progress 89, while 90
		// sets the progress to 90 and then hides it.
		chrome.onProgressChanged(webView, 90);
		assertEquals(90, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void linksLoadOpenOutsideOrClose() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An ordinary link is loaded in the same WebView and reported as handled by returning
		// true.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example/next"));
		assertEquals("https://pay.example/next", shadowOf(webView).getLastLoadedUrl());

		// An outmail link opens its url parameter in an external viewer through ACTION_VIEW, not
		// in the WebView.
		client.shouldOverrideUrlLoading(webView, "http://mobi/outmail?url=https://mail.example/inbox");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://mail.example/inbox", intent.getDataString());
		// A tel: target behind outmail starts no activity and loads nothing, so the last loaded
		// URL stays the earlier page.
		client.shouldOverrideUrlLoading(webView, "http://mobi/outmail?url=tel:10086");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://pay.example/next", shadowOf(webView).getLastLoadedUrl());

		// SSL errors must be cancelled, not proceeded; the handler is built through Shadow because
		// SslErrorHandler has no public constructor.
		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		client.onReceivedSslError(webView, handler, null);
		assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());

		assertFalse(activity.isFinishing());
		// A URL on the retMerchart.shtml path ends the activity.
		client.shouldOverrideUrlLoading(webView, "https://pay.example/mobile/pay/retMerchart.shtml");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyCallsThePageOrAsksBeforeClosing() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history to go back to, the back key is handed to the page's backRewrite script and
		// no dialog appears.
		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("javascript:backRewrite()", shadowOf(webView).getLastLoadedUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(webView).setCanGoBack(false);
		// Without history, a full down-and-up key pair goes through dispatchKeyEvent and opens the
		// exit dialog instead of finishing.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the button click posted, so the finishing check
		// sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only closes the dialog; the positive one below then finishes the
		// activity.
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadurlLoadsFromANewThread() throws Exception {
		activity.loadurl(webView, "https://pay.example/other");
		// Loading happens on another thread, so this polls up to 500 times at 10 ms, about five
		// seconds, before asserting.
		for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("https://pay.example/other", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void closingDestroysTheWebView() {
		// A child view is added so the test can see that destroying the activity also empties the
		// WebView, not only calls destroy().
		webView.addView(new View(activity));
		controller.destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertEquals(0, webView.getChildCount());
	}
}
