/*
 * Posts a prepared form body to a given URL on its own thread and prints the response text, or any
 * exception, to standard output. The activity reference is stored but run never reads it, so the
 * result of the request never reaches the screen.
 */
package com.talrirel.mobilepaybygopay_wap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AutoLoginThread extends Thread {
	 private final String body;
	 final GopayByWap activity;
	 private final String url;
	 AutoLoginThread(GopayByWap activity,String body,String url) {
		this.activity = activity;
		this.body = body;
		this.url = url;
	 }

	public final void run() {
		try {
			 // getBytes uses the platform default charset, and Content-Length below is set from
			 // this byte count rather than the string's character count.
			 byte[] byteData = body.getBytes();  
		     HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		     conn.setRequestMethod("POST");
		     conn.setReadTimeout(5000);
		     conn.setDoOutput(true);
		     conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");  
		     conn.setRequestProperty("Content-Length", String.valueOf(byteData.length));
		     OutputStream outStream = conn.getOutputStream();
		     outStream.write(byteData);  
		     outStream.flush();
		     outStream.close();
		     // Only a 200 response is read; for any other code nothing is printed, and any failure
		     // ends in the catch below.
		     if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
		    	   BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); 
		    	   String responseData = "";  
		    	   String line;    
		    	   while ((line = reader.readLine()) != null) {
		    		   // readLine strips line breaks, so a multi-line response is joined into a
		    		   // single line.
		    		   responseData +=line;
		    	   }
		    	   reader.close();
		    	   System.out.println("responseData--->"+responseData);
		     }
		} catch (Exception e) {
				System.out.println("error msg--->"+e.toString());
		}
	}
 }
