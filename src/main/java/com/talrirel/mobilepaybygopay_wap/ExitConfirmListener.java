/*
 * Dialog click handler that finishes the GopayByWap activity it was built with, whatever button
 * index it receives.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	 final GopayByWap activity;
	 
	 ExitConfirmListener(GopayByWap activity) {
		this.activity = activity;
	 }
	
	 public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	 }
 }
