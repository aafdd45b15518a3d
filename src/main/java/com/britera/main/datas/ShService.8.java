package com.britera.main.datas;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;


public class ShService extends Service  {
	
	
	
	private  DataInputStream din=null;
	private Socket socket=null; 
	
	public static String HostId=null; 
	public static String localIP=null;
	public static String localWifiMac=null;
	public static Context m_context;
	
	private Handler mTopActivityHandler=null;
	
	public  static ConnectivityManager manager;
	private static WifiManager mWifiManager;
    private static WifiInfo mWifiInfo;

	private ScheduledExecutorService scheduled;
	private volatile long oldTime=System.currentTimeMillis();
	private volatile long newTime=System.currentTimeMillis();
	
   public static String getServicIP(){
	   String sip=null;
		manager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
		NetworkInfo netmobile=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		NetworkInfo netwifi=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(netmobile != null)
		 mobile = netmobile.getState();
		if(netwifi != null)
		 wifi = netwifi.getState();
		mWifiManager = (WifiManager)m_context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo(); 
		// Wi-Fi wins over mobile, and a CONNECTING state counts as up; if neither is up, null is
		// returned.
		if(wifi!=null&&(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)){
				
				 	 int  i = mWifiInfo.getIpAddress();
					 // getIpAddress packs the IPv4 address with the first octet in the lowest
					 // byte, so 0x0101A8C0 prints as 192.168.1.1.
					 sip=String.format(Locale.getDefault(),"%d.%d.%d.%d",(i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
		}else if(mobile != null && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)){
			
				  try {
					 Enumeration<NetworkInterface> enNetInfos = NetworkInterface.getNetworkInterfaces();

				     while (enNetInfos!=null&&enNetInfos.hasMoreElements()) {
			     	   NetworkInterface netInterface = enNetInfos.nextElement();
					   Enumeration<InetAddress> enips = netInterface.getInetAddresses();
					   while (enips.hasMoreElements()) {
					 	 InetAddress ip = enips.nextElement();

						  // Returns the first non-loopback IPv4 address on any interface; IPv6
						  // addresses are skipped.
						  if (!ip.isLoopbackAddress() && (ip instanceof Inet4Address)){
						  	   return ip.getHostAddress().toString();
						  }
				    }
				}
			  } catch (Exception ex) {
				   ex.printStackTrace();
			  }
		}
		
      return sip;
  }
	
	public void sendDeclareAndSubscribe()
	{
		getDeviceMacByIp(localIP);
		byte[] appmac=null;
	    try {
			// Each char is below 256, so ISO-8859-1 turns the six-char MAC into exactly six bytes.
			appmac=localWifiMac.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] hostid=CloudProtocol.ConvertDeviceId2Bytes(HostId);
		Log.v("fanfan","sendDeclareAndSubscribe appmac:"+CloudProtocol.Byte2HexString(appmac,0,6));
		Log.v("fanfan","sendDeclareAndSubscribe hostid:"+CloudProtocol.Byte2HexString(hostid,0,6));
		String outmsg;
	    // Without a host id nothing is sent, and the top activity gets what = -1.
	    if(hostid==null) {
            Message msg = new Message();
            msg.what = -1;
            mTopActivityHandler.sendMessage(msg);
        }else {
        	   // Declare goes out before subscribe, both as router data with flag 1.
        	   byte[] out = CloudProtocol.getDeclare(appmac,hostid);
        	    outmsg=CloudProtocol.encodeIsRouterData(out,1);
                Send(outmsg);

                byte[] outs = CloudProtocol.getSubscribe(appmac,hostid);
                outmsg=CloudProtocol.encodeIsRouterData(outs,1);
                Send(outmsg);
        }
	}
	
	private void getDeviceMacByIp(String sip)
	  {  
	      try {
	    	  
	    	  int svalue= Integer.valueOf(Build.VERSION.SDK,10);
	          Log.v("fanfan","sdkvalue="+svalue);
	    	  SharedPreferences settings = this.getSharedPreferences("setting", MODE_MULTI_PROCESS);
	    	  String macInPreferences = settings.getString("HbmsServerMac", null);
	    	 
	    	  getWifiInfo();
              if(localWifiMac!=null)
              {
            	 SharedPreferences.Editor editor = settings.edit();
    		     editor.putString("HbmsServerMac", CloudProtocol.String2HexString(localWifiMac));
    		     editor.commit();  
              }else if(macInPreferences!=null){
            	  // The stored value is read back as six comma-separated hex fields; fewer fields
            	  // throw and are caught below.
            	  String[] s=macInPreferences.split(",");
            	  char[] temp={(char) (Integer.valueOf(s[0],16).intValue()),(char) (Integer.valueOf(s[1],16).intValue()),(char) (Integer.valueOf(s[2],16).intValue()),
            			  (char) (Integer.valueOf(s[3],16).intValue()),(char) (Integer.valueOf(s[4],16).intValue()),(char) (Integer.valueOf(s[5],16).intValue())};
            	  localWifiMac=new String(temp);
               }else{
                 // no MAC available: build a pseudo MAC from the current date and time
                 Date now=new Date();
               // Without a live or stored MAC, six chars come from the clock: years since 1900
               // masked to 0-255, month 0-11, day of week 0-6, then hour, minute and second.
               char[] temp={(char) (now.getYear()& 0xFF),(char) now.getMonth(),(char) now.getDay(),
    				(char)now.getHours(),(char)now.getMinutes(),(char)now.getSeconds()};
              Log.v("fanfan","temp[0]="+(int)temp[0]+"  now.getYear()="+now.getYear());
              	localWifiMac=new String(temp);
		    	   SharedPreferences.Editor editor = settings.edit();
		    	   editor.putString("HbmsServerMac", CloudProtocol.String2HexString(localWifiMac));
		    	   editor.commit();
               }
          	
         } catch (Exception e) {  
              e.printStackTrace();  
         }  
         
   }  
	
	
	public void startHeartHeat(boolean enable) { 

	       if (enable) {  
	 	        scheduled = Executors.newSingleThreadScheduledExecutor();
	           // The first beat runs after 10 s, then one every 30 s.
	           scheduled.scheduleAtFixedRate(new HeartThread(), 10, 30,
	          	TimeUnit.SECONDS);
	        }
	          
	}
	


	
	public volatile boolean heartTime;
    private class HeartThread extends Thread {
        @Override
        public void run() {
        	 	
           heartTime=false;
          try { 
              updateTimer();
		    	  // If newTime did not move since the last beat, the host time is asked for twice,
		    	  // 7 s and then 3 s apart. Message 1000 goes out only if heartTime is still false
		    	  // after both waits.
		    	  if(newTime==oldTime)
                   {	 
		    		   getHostTime();
		               Thread.sleep(7000);
                       if(heartTime==false)
		    		   {	
		    			   getHostTime();
		    			   Thread.sleep(3000);
		    			   if(heartTime==false)
		    			         sendMsgToMainThread(1000,null);
		    		   }
                   }
		    	     // Snapshot for the next beat's comparison.
		    	     oldTime=newTime;
         	    } catch (Exception e) {

	         	    e.printStackTrace();
	            }
        }
    }
    
    public ArrayList<TimerInfo> myTimerlist=new ArrayList<TimerInfo>();
    
    private void updateTimer() {
    	Calendar currentCal = Calendar.getInstance();
    	Calendar realCal = Calendar.getInstance();
    	for(int i=0;i<myTimerlist.size();i++){
    		TimerInfo timer = myTimerlist.get(i);
    		realCal.set(Calendar.HOUR_OF_DAY, timer.hour);
    		realCal.set(Calendar.MINUTE, timer.minute);

    		// realCal carries today's date with the timer's hour and minute. A passed one-shot
    		// timer is switched off once; the status check keeps timerUpdate from firing again on
    		// every beat.
    		if(currentCal.after(realCal)){
    			if(!TimerInfo.repeat(timer.timerWeekRepeat)){
    				if(timer.timerStatus != 0){
    					timer.timerStatus=0;
    					timerUpdate(timer);
    				}
    			}
    		}
    	}

    }
    
    public void finishHeartHeat()
    {
    	 if(scheduled!=null)
    	 {
    		 if(!scheduled.isShutdown())
    		 {
    			 // shutdownNow interrupts a beat that is sleeping; the resulting exception is
    			 // caught in run.
    			 scheduled.shutdownNow();
    			 scheduled.shutdown();
    		 }
    	 }
    }

    private boolean isEmulator(){
    	return (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
    }


    
	public class LocalBinder extends Binder{
		ShService getService()
		  {
			  return ShService.this;
		  }
		    
	}
	
	public boolean isChanger=false;
	private class NetStateListener extends BroadcastReceiver {
  		 @Override
  		 public void onReceive(Context context, Intent intent) {
  			 // After any connectivity change the local IP is read again and message 104 is sent.
  			 if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
  				
  				getLocalHostIp();

	            isChanger=true;
	          
	           sendMsgToMMI(104, 0, 0, null);
				 
  			}
  		 }
  		 
  	 }

	class ReceiveThread extends Thread {
		boolean runflag=true;
		@Override
		public void run() {
			synchronized (this) {
				while (runflag) {

					// Polls once a second until a connected socket exists.
					if(socket==null||!socket.isConnected()){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					if (din != null) {
						if (socket.isInputShutdown())
							continue;
					} else {
						continue;
					}
					// One spare byte; a read takes at most 20480 bytes.
					byte[] msgbuf=new byte[20480+1];
					int count = 0;

					try {
						Log.v("fanfan","reading wait...");
						// On a timeout or other IOException, count stays 0. A SocketException
						// reports message 3 and waits 1 s.
						count = din.read(msgbuf,0,msgbuf.length-1);
					} catch (SocketException e) {
						sendMsgToMainThread(3, null);
						try {
                            sleep(1000); 
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
					} catch (SocketTimeoutException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (count > 0) {
						String msg = null;
						try {
							// ISO-8859-1 maps every byte to one char, so binary payloads pass
							// through unchanged.
							msg = new String(msgbuf,0,count, "ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sendMsgToMainThread(6, msg);
						continue;
					}else if (count == -1) {
						  sendMsgToMainThread(3, null);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (count == 0) {
						Log.v("fanfan","read empty  count =0,读取超时");
					}
					Log.v("fanfan","read empty  count >>");
				}
			}
		}
	}
	
}
