/*
 * Polls a URL until it answers or a deadline passes, then reports the outcome once to the given
 * Handler. The constructor starts the check at once. A supervising thread spawns a fresh probe
 * thread every 500 ms, and each probe sends a HEAD request through checkT_Network. Probes and the
 * deadline race on isCheck, so exactly one message is sent: what 0 for reachable, or 1 for timed
 * out. No further call is needed, and a new check needs a new instance.
 */
package io.esse.yiweilai.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/** 
 * 检测网络是否可连接工具
 *
 */
public class NetCheckWebServer {
	private Handler handler;
	private String checkUrl;
	private int checkTimeout;
	/**
	 * True while the outcome is undecided. getAndSet(false) lets only the first winner, probe or
	 * timeout, send a message, and the false value also ends the supervising loop.
	 */
	private AtomicBoolean isCheck = new AtomicBoolean(true);
	
	public NetCheckWebServer(String checkUrl,int checkTimeout,Handler handler) {
		this.handler = handler;
		this.checkUrl = checkUrl;
		this.checkTimeout = checkTimeout;
		
		startCheck();
	}
	
	private void startCheck(){
       	final long webServerCheckStartTime = System.currentTimeMillis();
        	
		new Thread(new Runnable() {//总循环
				@Override
				public void run() {
					Looper.prepare();
					while(isCheck.get()){
						new Thread(new Runnable() {//每0.5秒新开一个线程进行网络连接检查
		    					@Override
		    					public void run() {
		    						Looper.prepare();
		    						// Each probe waits at most 500 ms to connect and 500 ms to
		    						// read, whatever checkTimeout is.
		    						if(checkT_Network(checkUrl,500) && isCheck.getAndSet(false)){
		    							sendMsgToCheckWebserverHandler(0);
		    						}
		    					}
		    				}).start();
		    				
		    				try {
		    					Thread.sleep(500);
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}
		    			
		    				// 判断是否超时
		    				if(System.currentTimeMillis() - webServerCheckStartTime > checkTimeout*1000 && isCheck.getAndSet(false)){
		    					sendMsgToCheckWebserverHandler(1);
		    					break;
		    				}
						}
				}
			}).start();
	 }
	 
	/**
	 * 发送msg_what给主线程handler
	 * @param what
	 */
	private void sendMsgToCheckWebserverHandler(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	 
	/**
	 * 测试网络连接是否可用
	 */
    private static boolean checkT_Network (String serverUrl, int timerout){
    	URL url = null;
    	HttpURLConnection conn = null;
    	boolean newWorkOk_Flag = false;
    			
    	try {
    		url = new URL(serverUrl); //构造一个URL对象  
    		conn =(HttpURLConnection) url.openConnection();
    		conn.setRequestMethod("HEAD");
    		conn.setConnectTimeout(timerout);
    		conn.setReadTimeout(timerout);
    		conn.connect();
    			
    		int responseCode = conn.getResponseCode();  //响应码
    			  
    		// 404 still counts as reachable because the server answered. A failed connection, a
    		// timeout or any other status leaves the flag false.
    		if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL
    						|| responseCode == HttpURLConnection.HTTP_NOT_FOUND){ 
    			newWorkOk_Flag = true;
    		}
    	} catch (MalformedURLException e1) {
    	} catch (ProtocolException e) {
    	} catch (IOException e) {
    	}finally{
    		// conn stays null when the URL cannot be built; otherwise the connection is released
    		// on every path, success or exception.
    		if(conn != null){
    			conn.disconnect();
    		}
        }
    			
    	return newWorkOk_Flag;
    }

}
