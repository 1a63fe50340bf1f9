/*
 * Sends queued form posts in the background. Callers build a pair list with AddString and enqueue
 * it with AddPostInfo, and run posts the head of m_infoList1 to SDKClass.m_strPostURL as a UTF-8
 * URL-encoded form. The loop polls every second, slows to every 20 seconds after 300 idle polls,
 * and returns to one-second polls after a successful send. Concurrent queues let the game thread
 * add items while this thread sends.
 */
package com.elledex.a8.sdk;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AndroidPostThread extends Thread{

	String m_strType;
	public void AddPostInfo(ArrayList<BasicNameValuePair> _pairs){
		Log.e("PostInfo","AddPostInfo===1");
		if(!m_infoList1.offer(_pairs)){
			m_infoList2.offer(_pairs);
		}
		
		Log.e("PostInfo","AddPostInfo===2");
	}
	public ArrayList<BasicNameValuePair> AddString(ArrayList<BasicNameValuePair> _pairs,String key,String value){
		Log.e("PostInfo","AddString "+key);
		// A null value is sent as an empty string.
		if(value==null) value = "";
		if(key.equals("type")){
			m_strType = value;
		}else{
			m_strType = key;
		}
		_pairs.add(new BasicNameValuePair(key, value));
		return _pairs;
	}

	/**
	 * Counts consecutive polls that found nothing to send; only a successful send resets it.
	 */
	int count =0;
	@Override
	public void run() {
		if (m_strType == null){
			m_strType = "";
		}
		
		while(true){
			try{
				// 连续空闲300次后降低轮询频率
				if(count>=300){
					// 300 idle one-second polls take about five minutes, after which a newly
					// queued post can wait up to 20 seconds.
					sleep(20000);
				}else{
					sleep(1000);
				}
				if(!m_infoList1.isEmpty()){
					// An item leaves the queue only once it is sent, so a failed post is tried again.
					ArrayList<BasicNameValuePair> _pairs = m_infoList1.peek();
					AndroidHttpClient m_client = AndroidHttpClient.newInstance("");
					try{
				    HttpPost m_httpPost = new HttpPost(SDKClass.m_strPostURL);
				    UrlEncodedFormEntity p_entity  = new UrlEncodedFormEntity(_pairs,"utf-8");
				    m_httpPost.setEntity(p_entity);
				    // The response is not inspected, so any HTTP status counts as sent; only an
				    // exception keeps the item queued.
				    m_client.execute(m_httpPost);
					m_infoList1.poll();
					}finally{
					m_client.close();
					}
					count =0;
				}else{
					count++;
				}
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				// Failures are logged and the loop goes on, so one bad post does not stop the
				// thread.
				e.printStackTrace();
			}
		}
	}

	ConcurrentLinkedQueue <ArrayList<BasicNameValuePair>> m_infoList1=new ConcurrentLinkedQueue <ArrayList<BasicNameValuePair>>();
	ConcurrentLinkedQueue <ArrayList<BasicNameValuePair>> m_infoList2=new ConcurrentLinkedQueue <ArrayList<BasicNameValuePair>>();
}
