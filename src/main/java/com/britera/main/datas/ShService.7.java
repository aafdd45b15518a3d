package com.britera.main.datas;
import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ShService extends Service {

	public static Context m_context = null;
	/**
	 * Each input char takes three slots (two hex digits and a comma), so input may be at most
	 * 1,048,576 chars long.
	 */
	private static char[] mHexBuf = new char[1024 * 1024 * 3 + 1]; // 用于String 到 HexString的缓存

	public static int m_icstate = 0; 
	
	public static String HostId = null;
	private static WifiManager mWifiManager;
	private static WifiInfo mWifiInfo;
	public static String localIP = null;
	public static String serviceIP = null;
	public static String servicePort = null;
	public static String localWifiMac = null;

	public static int mCloudPort = 9001; // 云端的端口号
	public static volatile boolean IS_UDP = false;

	public boolean isBoth;
	public int PORT = 0;
	public int mLocalCloudType = 0;
	public boolean isRouter = false;
	private Handler mTopActivityHandler = null;
	public ArrayList<DeviceInfo> mydevicelist = new ArrayList<DeviceInfo>();
	public ArrayList<DeviceInfo> mydevicelistswap = null;
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public ArrayList<DeviceInfo> allTag = new ArrayList<DeviceInfo>();
	private boolean mOnBind = false;

	
	public  void sendMsgToMMI(int msgID, int code, int action, Object obj) {
		// Messages are dropped without notice while no handler is set.
		if (mTopActivityHandler != null) {
			
			Message msg = mTopActivityHandler.obtainMessage();
			msg.what = msgID;
			msg.arg1 = code;
			msg.arg2 = action;
			msg.obj = obj;
			
			mTopActivityHandler.sendMessage(msg);
		}
	}
	
    
	public void updateSceneDevice(String deleteDeviceMac)
	{
	    for(ScreenZg onescene :myScreenzglist )
	    {
	        for(SceneDeviceInfo sdinfo:onescene.devicelist)
	        {
	            if(sdinfo.zdmac.endsWith(deleteDeviceMac))
	            {
	                sendMsgToMMI(35,onescene.sceneId,0, sdinfo);
	                onescene.devicelist.remove(sdinfo);
	                onescene.devicenum = onescene.devicenum -1;
	            }
	        }
	    }
	}
	

	public boolean checkDeviceInScene(char sceneId,String devmac )
	{
	    boolean ret  = false;
	    ScreenZg screen = get_scene(sceneId);
	    for(SceneDeviceInfo oneDeviceInfo:screen.devicelist)
	    {
	        if(oneDeviceInfo.zdmac.equals(devmac))
	        {
	            ret = true;
	            break;
	        }
	    }
	    return ret;
	}
	
	
	
	
	/**
	 * 对比当前包头字符串, 匹配对应网络请求状态
	 * 
	 * @param rspValue
	 *            包头指令
	 * @return
	 */
	private char changeRspToID(String rspValue) {
		// An unrecognised header returns 0. The seven-char prefixes are all distinct, so branch
		// order does not change the result.
		char ret = 0;
		if (rspValue.startsWith("UlogRsp")) {
			ret = 'F';
		} else if (rspValue.startsWith("DaddRsp")) {
			ret = '\u0014';
		} else if (rspValue.startsWith("Dad2Rsp")) {
			ret = '\u0018';
		} else if (rspValue.startsWith("Dad3Rsp")) {
			ret = '\u0019';
		} else if (rspValue.startsWith("DdelRsp")) {
			ret = '\u0016';
		} else if (rspValue.startsWith("TgetRsp")) {
			ret = 'Z';
		} else if (rspValue.startsWith("TsetRsp")) {
			ret = '[';
		} else if (rspValue.startsWith("DedtRsp")) {
			ret = '\u0015';
		} else if (rspValue.startsWith("DupdRsp")) {
			ret = 'P';
		} else if (rspValue.startsWith("DexeRsp")) {
			ret = '\u0017';
		} else if (rspValue.startsWith("RaddRsp")) {
			ret = '\u0011';
		} else if (rspValue.startsWith("RdelRsp")) {
			ret = '\u0013';
		} else if (rspValue.startsWith("RedtRsp")) {
			ret = '\u0012';
		} else if (rspValue.startsWith("SaddRsp")) {
			ret = '\u001e';
		} else if (rspValue.startsWith("SedtRsp")) {
			ret = '\u001f';
		} else if (rspValue.startsWith("SdelRsp")) {
			ret = ' ';
		} else if (rspValue.startsWith("SDadRsp")) {
			ret = '!';
		} else if (rspValue.startsWith("SDedRsp")) {
			ret = '"';
		} else if (rspValue.startsWith("SDdeRsp")) {
			ret = '#';
		} else if (rspValue.startsWith("SexeRsp")) {
			ret = '$';
		} else if (rspValue.startsWith("TaddRsp")) {
			ret = '(';
		} else if (rspValue.startsWith("TedtRsp")) {
			ret = ')';
		} else if (rspValue.startsWith("TdelRsp")) {
			ret = '*';
		} else if (rspValue.startsWith("UaddRsp")) {
			ret = '2';
		} else if (rspValue.startsWith("UedtRsp")) {
			ret = '3';
		} else if (rspValue.startsWith("UdelRsp")) {
			ret = '4';
		} else if (rspValue.startsWith("RallRsp")) { // 60
			ret = '<';
		} else if (rspValue.startsWith("DallRsp")) { // 61
			ret = '=';
		} else if (rspValue.startsWith("SallRsp")) { // 62
			ret = '>';
		} else if (rspValue.startsWith("TallRsp")) { // 63
			ret = '?';
		} else if (rspValue.startsWith("UallRsp")) { // 64
			ret = '@';
		} else if (rspValue.startsWith("NtipRsp")) { // 97
			ret = 'a';
		} else if (rspValue.startsWith("ReIpRsp")) { // 105
			ret = 'i';
		} else if (rspValue.startsWith("HmacRsp")) { // 98
			ret = 'b';
		} else if (rspValue.startsWith("HverRsp")) { // 99
			ret = 'c';
		} else if (rspValue.startsWith("FvRdRsp")) { // 101
			ret = 'e';
		} else if (rspValue.startsWith("FvAdRsp")) { // 102
			ret = 'f';
		} else if (rspValue.startsWith("FvDlRsp")) { // 103
			ret = 'g';
		} else if (rspValue.startsWith("DSedRsp")) { // 106
			ret = 'j';
		}
		return ret;
	}
	/**
	 * String 到 HexString 用于更好的打印日志 0123456789 =>
	 * 30,31,32,33,34,35,36,37,38,39,
	 */
	public static String String2HexString(String src) {
		String ret = null;
		char high;
		char low;
		int i;
		if (src != null) {
			for (i = 0; i < src.length(); i++) {
				char c = src.charAt(i);
				// For chars up to 0xFF, the high nibble is 0-15. For example, '0' (0x30) becomes
				// "30,". The output keeps a trailing comma, and an empty input gives "".
				high = (char) (c >> 4);
				if (high >= 0 && high <= 9)
					high += '0';
				else if (high >= 10 && high < 16)
					high = (char) (high + 'A' - 10);

				mHexBuf[i * 3] = (char) high;

				low = (char) (c & 0x0f);
				if (low >= 0 && low <= 9)
					low += '0';
				else if (low >= 10 && low < 16)
					low = (char) (low + 'A' - 10);

				mHexBuf[i * 3 + 1] = (char) low;
				mHexBuf[i * 3 + 2] = ',';
			}
			// Only the first length*3 slots are copied, so anything left in the buffer from
			// earlier calls is ignored.
			ret = new String(mHexBuf, 0, i * 3);
		}
		return ret;
	}

	// 收集所有开关类的主设备
	public void getAllTag() {
		if (!allTag.isEmpty()) {
			// The list is rebuilt from scratch each call, so removed devices do not linger.
			allTag.clear();
		}
		for (DeviceInfo info : mydevicelist) {
			if (isDeviceSW(info.zdmac) && isParentDevice(info.zdmac)) {
				allTag.add(info);
			}
		}
	}

	private void deleteDeviceInfoFromT(DeviceInfo T, String mac) {
		if (T == null || mac == null || T.transf_unit_list == null)
			return;

		Iterator<DeviceInfo> iter = T.transf_unit_list.iterator();
		while (iter.hasNext()) {
			DeviceInfo one = iter.next();
			if (one.zdmac.equals(mac)) {
				iter.remove();
				// Only the first entry with a matching MAC is removed, and the list is then
				// re-sorted so its channel order stays grouped.
				sortDeviceByTrans();
				return;
			}
		}
	}

	private void addDeviceInfoToT(DeviceInfo T, DeviceInfo T_unit) {
		if (T != null && T_unit != null) {
			// The channel list is created on first add.
			if (T.transf_unit_list == null) {
				T.transf_unit_list = new ArrayList<DeviceInfo>();
			}
			T.transf_unit_list.add(T_unit);
		}
	}

	// 第4个字节为0表示主设备（非通道）
	public boolean isParentDevice(String macIp) {
		// This compares with char code 0, not the digit '0'. Index 3 holds the channel number, and
		// 0 marks the main device. The MAC string needs at least four chars.
		return macIp.charAt(3) == 0;
	}

	public boolean isDeviceT(String macIp) {
		return macIp.charAt(0) == 34 || macIp.charAt(0) == 35;
	}

	public boolean isDeviceSW(String macIp) {
		return macIp.charAt(0) == 'D' || macIp.charAt(0) == 'E' || macIp.charAt(0) == 'F';
	}

	public ScreenZg getSceneById(char sceneId) {
		if (myScreenzglist == null || myScreenzglist.size() == 0)
			return null;

		for (ScreenZg scene : myScreenzglist) {
			if (scene.sceneId == sceneId)
				return scene;
		}
		return null;
	}


	public  ArrayList<String> getScrenceSWChannel(SceneDeviceInfo deviceInfo) 
	{
		ArrayList<String> stringList = null;
		String onemap;
		int channelId; 
		
		if(myScreenzglist==null || myScreenzglist.size()==0) 
			return stringList;
		
		for(ScreenZg screen : myScreenzglist)   
		{
			for(SceneDeviceInfo deviceInfoTemp : screen.devicelist)   
			{
				
				// The first three chars identify the device, and char 3 is its channel. Each match
				// yields "channel-sceneId" as decimal numbers; for example, channel 2 in scene 5
				// gives "2-5". The method returns null when nothing matches.
				if(deviceInfo.zdmac.substring(0, 3).equals(deviceInfoTemp.zdmac.substring(0, 3)))
				{
					
					if(stringList==null) stringList = new ArrayList<String>(); 
					
					channelId = deviceInfoTemp.zdmac.charAt(3);
					
					onemap = new String(channelId + "-" + (int) screen.sceneId);
					stringList.add(onemap);
				}
			}
		}
		
		return stringList;

	}

	
	public  void refreshTransChannels(DeviceInfo trans) {
		// The list is reset to null first, so a device with no channels ends with a null list
		// rather than an empty one.
		trans.transf_unit_list = null;

		for(DeviceInfo dev:mydevicelist){
			// Only chars 0 and 2 are compared. Nonzero char 3 selects channel entries and leaves
			// out the main device itself.
			if((trans.zdmac.charAt(0)==dev.zdmac.charAt(0))&&
					(trans.zdmac.charAt(2)==dev.zdmac.charAt(2))&&
					(dev.zdmac.charAt(3)!=0x00)){
				addDeviceInfoToT(trans,dev);
			}
		}
	}

	private DeviceInfo getTransChanelDevice(String transMac, int chanelId) {
		DeviceInfo ret = null;
		for (DeviceInfo temp : mydevicelist) {
			if ((temp.zdmac.charAt(0) == transMac.charAt(0))
					&& (temp.zdmac.charAt(2) == transMac.charAt(2))
					&& (temp.zdmac.charAt(3) == chanelId)) {
				ret = temp;
				break;
			}
		}
		return ret;
	}

	/**
	 * This rebuilds the list so that each code-34/35 main device is followed directly by its
	 * channels 1..size. Channel entries of those devices are skipped in the outer loop and only
	 * re-added under their parent. Channels above size, or with no parent, drop out.
	 */
	public void sortDeviceByTrans() {

		int chanelid = 0;
		int size = 0;
		mydevicelistswap = null;
		mydevicelistswap = new ArrayList<DeviceInfo>();
		for (DeviceInfo dev : mydevicelist) {
			if (dev.zdmac.charAt(0) == 34 || dev.zdmac.charAt(0) == 35) {

				size = 8;
				if (dev.zdmac.charAt(0) == 35) {
					// A code-35 device has 64 channels when isBoth is set and 32 otherwise. Code
					// 34 has 8.
					if (isBoth == true)
						size = 64;
					else
						size = 32;
				}

				if (dev.zdmac.charAt(3) == 0) {
					mydevicelistswap.add(dev);
					for (chanelid = 1; chanelid <= size; chanelid++) {
						DeviceInfo chanelDevice = getTransChanelDevice(dev.zdmac, chanelid);
						if (chanelDevice != null) {
							mydevicelistswap.add(chanelDevice);
						}
					}
				}
			} else {
				mydevicelistswap.add(dev);
			}
		}

		mydevicelist = null;
		// The field now refers to a new list, so any earlier reference keeps the old order.
		mydevicelist = mydevicelistswap;
		mydevicelistswap = null;
	}

	// socket连接数据请求的超时处理
	Timer iTimer = null;
	TimerTask iTimerTask = null;

	// socket连接后数据请求超时的处理
	private void startMyLoginRequestTimer() {

		iTimer = new Timer();
		iTimerTask = new TimerTask() {
			public void run() {
				// This locks on the TimerTask itself, not on the service.
				synchronized (this) {
					// The timer fires only once, and only acts while the state is between 2 and 6.
					// Once backToLoginActivity resets the state to 0, it does nothing.
					if (m_icstate >= 2 && m_icstate < 7) {
						// Local mode 2 that is still on a non-cloud port gets a retry through the
						// cloud (message 11). Otherwise the user is told (message 9).
						if (mLocalCloudType == 2 && PORT != mCloudPort) {
							Log.v("fanfan",
									"连接本地成功，但请求数据超时，准备去连接云端...");
							sendMsgToMainThread(11,
									null);					
						} else {
							Log.v("fanfan",
									"最终连接成功，但请求数据超时，放弃，提示用户");
							sendMsgToMainThread(9,
									null);						}
					}
				}
			}
		};

		if (iTimerTask != null) {
			int timerout = 10000;
			// The router path waits 20 s instead of 10 s before treating the data request as timed
			// out.
			if (isRouter)
				timerout = 20000;
			iTimer.schedule(iTimerTask, timerout);
		}
	}

	// APP登录的时候，需要主界面发起一次请求；如果返回，就cacel掉这个定时事件；否则，就跳转到登录页面，并跳出提示。
	public void cancelMyLoginRequestTimer() {
		if (iTimer != null) {
			iTimer.cancel();
			iTimerTask.cancel();
			iTimer = null;
		}
	}

	// 在任何一个节点处发现主动的链接关闭信息，都可以直接调用这里，从而判断是否需要退回到登录页面
	public void backToLoginActivity() {
		// The state is cleared before the socket closes, so a pending login timer finds it below 2
		// and does nothing.
		m_icstate = 0;
		closeSocket();

		if (mOnBind) {
			ClearToMainLoginActivity();
		}
	}

	/**
	 * 通过网段广播方式获取主机ID、主机IP以及主机端口
	 * 
	 * @LocalHostIp 通过getLocalHostIp() 获取具体IP
	 * */
	public static String getIDHostIp() {

		String str = null;

		DatagramSocket searchSocket = null;

		getLocalHostIp();

		try {

			String IP = null;

			try {
				if (localIP != null) {
					int index = localIP.lastIndexOf(".");
					String forIp = localIP.substring(0,
							localIP.lastIndexOf(".") + 1);
					String selectIP = new StringBuilder(forIp).append("255")
							.toString();
					searchSocket = new DatagramSocket();
					IP = selectIP;
					Log.i("fangmin", "udpip:" + IP);
				} else {
					return null;
				}

			} catch (Exception e) {
				return formatIP();
			}

			searchSocket.setSoTimeout(3000);
			byte[] sendBuf = "Query_Id_Local_Ip_Req".getBytes();
			InetAddress addr = InetAddress.getByName(IP);
			DatagramPacket sendPacket = new DatagramPacket(sendBuf,
					sendBuf.length, addr, 69);
			searchSocket.send(sendPacket);

			byte[] recvBuf = new byte[1024];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf,
					recvBuf.length);

			searchSocket.receive(recvPacket);
			byte[] data = recvPacket.getData();

			// The reply is 33 bytes: 21 header bytes "Query_Id_Local_Ip_Rsp", then 4 IP bytes, 2
			// port bytes and 6 host-ID bytes.
			if (data == null || data.length < 33) {
				return formatIP();
			}

			Log.i("fangmin", "hex:" + Demo.String2HexString(new String(data)));

			Log.i("fangmin", "str:" + new String(data));

			byte[] temp = new byte[21];
			byte[] temp2 = new byte[12];
			System.arraycopy(data, 0, temp, 0, temp.length);
			System.arraycopy(data, 21, temp2, 0, temp2.length);

			String content = new String(temp);

			// A wrong header returns null and leaves serviceIP and IS_UDP unchanged.
			if (!content.equals("Query_Id_Local_Ip_Rsp"))
				return str;

			str = (temp2[0] & 0xff) + "." + (temp2[1] & 0xff) + "."
					+ (temp2[2] & 0xff) + "." + (temp2[3] & 0xff);

			servicePort = String.valueOf(temp2[4] | temp2[5]);
			byte[] hostId = new byte[6];
			System.arraycopy(temp2, 6, hostId, 0, hostId.length);
			HostId = new String(hostId);
			IS_UDP = true;
		} catch (Exception e) {
			return formatIP();
		} finally {
			if (searchSocket != null) {
				searchSocket.close();
			}
		}
		// This is reached only after a matching reply, so serviceIP and IS_UDP are set together.
		serviceIP = str;

		return str;
	}

	public static String formatIP() {

		String str = null;

		if (localIP != null) {
			String forIp = localIP
					.substring(0, localIP.lastIndexOf(".") + 1);
			serviceIP = new StringBuilder(forIp).append("250").toString();
			str = serviceIP;
		}

		return str;
	}

	public static String getIDDefaultGateWay() {

		String ip = "192.168.1.1";

		if (localIP != null) {
			String forIp = localIP
					.substring(0, localIP.lastIndexOf(".") + 1);
			ip = new StringBuilder(forIp).append("1").toString();
		}
		return ip;
	}

	public static void getLocalHostIp() {
		localIP = getServicIP();
	}

	/**
	 * 功能:获取当前WIFI的MAC和BSSID
	 */

	private boolean getWifiInfo() {

		boolean ret = false;
		try {

			mWifiManager = (WifiManager) m_context
					.getSystemService(Context.WIFI_SERVICE);
			mWifiInfo = mWifiManager.getConnectionInfo();

			String mac = mWifiInfo.getMacAddress();

			if (mWifiInfo != null && mac != null) {
				char[] buffer_char = new char[6];
				String[] s = mac.split(":");
				// Each hex pair becomes one char with a code from 0 to 255. For example, "0a:1b:…"
				// gives chars 10 and 27.
				buffer_char[0] = (char) Integer.valueOf(s[0], 16).intValue();
				buffer_char[1] = (char) Integer.valueOf(s[1], 16).intValue();
				buffer_char[2] = (char) Integer.valueOf(s[2], 16).intValue();
				buffer_char[3] = (char) Integer.valueOf(s[3], 16).intValue();
				buffer_char[4] = (char) Integer.valueOf(s[4], 16).intValue();
				buffer_char[5] = (char) Integer.valueOf(s[5], 16).intValue();
				localWifiMac = new String(buffer_char, 0, 6);
			}

			String bssid = mWifiInfo.getBSSID();
			// The result is true only when the connection reports a non-empty BSSID, whether or
			// not the MAC was read.
			if (mWifiInfo != null && bssid != null && !bssid.equals(""))
				ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

}
