/*
 * Builds the payment screen in code: a full-width horizontal progress bar 8 pixels tall at the top
 * and a WebView filling the space below it. Callers get both views through the getters to attach
 * clients and drive the progress display.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class PayLayout extends RelativeLayout{
	
	  private WebView webView;//Android webkit只用于显示html web页面
	  private ProgressBar progressBar;//加载进度条
	  
	  public PayLayout(Context context) {
		  super(context);
		  setLayoutParams(new RelativeLayout.LayoutParams(
		      LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			//初始化进度条
			progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			// The height of 8 is in raw pixels, not dp, so the bar's apparent thickness varies
			// with screen density.
			RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 8);
			// The WebView's BELOW rule refers to id 1, so this id and that rule must change
			// together.
			progressBar.setId(1);
			addView(progressBar,progressBarLayout);
		  
		  webView = new WebView(context);
		  RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		  webViewLayout.addRule(RelativeLayout.BELOW,1);
		  addView(webView,webViewLayout);
	  }

	  public final WebView getWebView() {
	    return webView;
	  } 

	  public final ProgressBar getProgressBar() {
		  return progressBar;
	  }
 
}
