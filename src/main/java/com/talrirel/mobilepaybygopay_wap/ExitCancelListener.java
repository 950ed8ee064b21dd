/*
 * Dialog click handler that ignores the click and leaves the GopayByWap activity it holds
 * untouched.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
	 final GopayByWap activity;
	 ExitCancelListener(GopayByWap activity) {
		this.activity = activity;
	 }
	
	 public final void onClick(DialogInterface dialog, int which) {
	  
	 }
 }
