/*
 * Steers navigation for the payment WebView. A return-to-merchant URL closes the activity, a URL
 * with the outmail prefix is handed to the system, and any other URL loads in the same view. Pages
 * with certificate errors are refused.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class GopayWebViewClient extends WebViewClient {
	final GopayByWap activity;
	
	public GopayWebViewClient(GopayByWap activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel(); //拒绝无效证书
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// This check runs first, so a URL that also contains the outmail prefix still closes the
		// activity.
		if(url.contains("mobile/pay/retMerchart")){//返回商户，由客户端关闭当前web页面
			activity.finish();
		}else if(url.contains("http://mobi/outmail?url=")){
			//去掉前缀后交给系统打开
			
			String mail_other_url = url.replace("http://mobi/outmail?url=", "");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(mail_other_url);
			intent.setData(uri);  
			// If no installed app can handle the URI, startActivity throws
			// ActivityNotFoundException.
			activity.startActivity(intent);
		}else{
			view.loadUrl(url);
		}
		
		// Returning true tells WebView the app handled the URL itself, which is why the else
		// branch has to load it explicitly.
		return true;
		
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	 }

	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		 super.onPageFinished(view, url);
	}

}
