package com.talrirel.mobilepaybygopay_wap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;

public class GopayByWap extends Activity{

	private WebView webView;//Android webkit控件
	private PayLayout payLayout;//自定义布局
	ProgressBar progressBar;
	private HashMap authInfo = new HashMap();//存取参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
	  setTheme(16973830);
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  payLayout = new PayLayout(this);
	  setContentView(payLayout);
	  
	  	if(getIntent().getExtras() != null){
	        authInfo=(HashMap)getIntent().getExtras().get("AuthInfo");
	    }
	  	
		webView = payLayout.getWebView();
		progressBar = payLayout.getProgressBar();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(0);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSaveFormData(false);
	    webView.requestFocus();
	    webView.setWebViewClient(new GopayWebViewClient(this));
	    webView.setWebChromeClient(new ProgressChromeClient(this));
	    
		//将设备ID散列化
	    TelephonyManager tm = (TelephonyManager) GopayByWap.this.getSystemService(TELEPHONY_SERVICE);
	    String identifier_original = tm.getDeviceId();//获取设备ID	
		String identifier = Md5Util.md5Hex(identifier_original);
		String merchantID = (String)authInfo.get("merchantID");//商户号
		String merOrderId = (String)authInfo.get("merOrderNum");//商户订单号
		//将identifier、merchantID、merOrderId进行散列化
		String temp = "identifier=["+identifier+"]"+"merchantID=["+merchantID+"]"+"merOrderId=["+merOrderId+"]";
		String signValue = Md5Util.md5Hex(temp);
    
	    
 		//自动登录
 			StringBuilder stringBuilder = new StringBuilder();
 			stringBuilder.append("&identifier="+identifier);
 			stringBuilder.append("&merchantID="+merchantID);
 			stringBuilder.append("&merOrderId="+merOrderId);
 			stringBuilder.append("&signValue="+signValue);
 			
 			String body = stringBuilder.toString(); 
 			String url = "https://wap-cashier.example/mobile/pay/autologin.shtml";//自动登录
 			AutoLoginThread autoLogin = new AutoLoginThread(this,body,url);
 		    autoLogin.start();
	    
	    
		StringBuilder postDataBuilder = new StringBuilder();
		postDataBuilder.append("&version="+(String)authInfo.get("version"));			
		postDataBuilder.append("&charset="+(String)authInfo.get("charset"));
		postDataBuilder.append("&language="+(String)authInfo.get("language"));
		postDataBuilder.append("&signType="+(String)authInfo.get("signType"));
		postDataBuilder.append("&tranCode="+(String)authInfo.get("tranCode"));
		postDataBuilder.append("&merchantID="+(String)authInfo.get("merchantID"));
		postDataBuilder.append("&merOrderNum="+(String)authInfo.get("merOrderNum"));
		postDataBuilder.append("&tranAmt="+(String)authInfo.get("tranAmt"));
		postDataBuilder.append("&feeAmt="+(String)authInfo.get("feeAmt"));
		postDataBuilder.append("&currencyType="+(String)authInfo.get("currencyType"));
		postDataBuilder.append("&frontMerUrl="+(String)authInfo.get("frontMerUrl"));
		postDataBuilder.append("&backgroundMerUrl="+(String)authInfo.get("backgroundMerUrl"));
		postDataBuilder.append("&tranDateTime="+(String)authInfo.get("tranDateTime"));
		postDataBuilder.append("&virCardNoIn="+(String)authInfo.get("virCardNoIn"));
		postDataBuilder.append("&tranIP="+(String)authInfo.get("tranIP"));
		postDataBuilder.append("&isRepeatSubmit="+(String)authInfo.get("isRepeatSubmit"));
		postDataBuilder.append("&goodsName="+(String)authInfo.get("goodsName"));
		postDataBuilder.append("&goodsDetail="+(String)authInfo.get("goodsDetail"));
		postDataBuilder.append("&buyerName="+(String)authInfo.get("buyerName"));
		postDataBuilder.append("&buyerContact="+(String)authInfo.get("buyerContact"));
		postDataBuilder.append("&merRemark1="+(String)authInfo.get("merRemark1"));
		postDataBuilder.append("&merRemark2="+(String)authInfo.get("merRemark2"));
		postDataBuilder.append("&signValue="+(String)authInfo.get("signValue"));
		
		postDataBuilder.append("&buyerRealMobile="+(String)authInfo.get("buyerRealMobile"));
		postDataBuilder.append("&buyerRealBankAcctNum="+(String)authInfo.get("buyerRealBankAcctNum"));
		postDataBuilder.append("&buyerRealCertNo="+(String)authInfo.get("buyerRealCertNo"));
		postDataBuilder.append("&buyerRealName="+(String)authInfo.get("buyerRealName"));
		
	
		byte[] postData = postDataBuilder.toString().getBytes();  

		webView.postUrl("https://gateway.example/Trans/MobileClientAction.do", postData);//请求交易

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// 按键响应，在WebView中查看网页时，按后退键的监听
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
			webView.loadUrl("javascript:backRewrite()");//调用页面的backRewrite()
			return true;
		}else if((keyCode ==  KeyEvent.KEYCODE_BACK) 
				&& (!webView.canGoBack())){
			//确认退出
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出");
			builder.setPositiveButton("确定",new ExitConfirmListener(this));
			builder.setNegativeButton("取消",new ExitCancelListener(this));
			builder.show();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
	}

}
