/*
 * Copies WebView loading progress, from 0 to 100, onto the activity's progressBar field.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

//自定义的WebChromeClient子类
final class ProgressChromeClient extends WebChromeClient {
	 final GopayByWap activity;
	 ProgressChromeClient(GopayByWap activity) {
		this.activity = activity;
	}
     @Override
     public final void onProgressChanged(WebView view, int progress) {
         super.onProgressChanged(view, progress);    
         // The bar appears again when a new load reports 0 and is hidden once progress reaches 90,
         // so it disappears before the page finishes loading.
         if (progress == 0) {
        	 activity.progressBar.setVisibility(View.VISIBLE);
          }
         activity.progressBar.postInvalidate();
         activity.progressBar.setProgress(progress);
         if(progress >= 90){
        	 activity.progressBar.setVisibility(View.GONE);  
         }
     }   
 }
