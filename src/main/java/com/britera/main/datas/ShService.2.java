package com.britera.main.datas;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.britera.main.Login;
import com.britera.main.ic.model.RoomModle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

public class ShService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private DataInputStream din = null;
	private DataOutputStream dout = null;
	private Socket socket = null;
	static private InetSocketAddress isa = null;
	static public Context m_context;
	public String HOST = null;
	public int PORT = 0;
	public int mLocalCloudType = 0;
	private String user1 = null;
	private String password1 = null;
	private String str_frame = null;
	public boolean isRouter = false;
	public static boolean IS_ROUTER = true;
	public static String HostId = null;
	public static String mCloudIp = "203.0.113.10";
	public static int mCloudPort = 9001;

	public boolean m_Login = false;
	public static int m_icstate = 0;

	public boolean m_demo = false;
	private boolean mOnBind = false;

	NetStateListener mListener;

	// Reacts to connectivity changes: refreshes the local ip and notifies the UI
	private class NetStateListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				getLocalHostIp();
				isChanger = true;
				sendMsgToMMI(104, 0, 0, null);
			}
		}
	}

	public ArrayList<RoomModle> mRoomList = new ArrayList<RoomModle>();
	public ArrayList<DeviceInfo> mydevicelist = new ArrayList<DeviceInfo>();
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public ArrayList<TimerInfo> myTimerlist = new ArrayList<TimerInfo>();

	private ReceiveThread m_ReceivedThread;

	public void login_server() {
		if (m_icstate < 1) {
			m_icstate = 1;
			startCreateSocketThread();
			if (m_ReceivedThread != null) {
				m_ReceivedThread.runflag = false;
			}
			m_ReceivedThread = new ReceiveThread();
			m_ReceivedThread.setPriority(Thread.MAX_PRIORITY);
			m_ReceivedThread.start();
			m_Login = true;
			m_demo = false;

			clear();
			str_frame = null;

		}
	}

	public void login_server2() {
		m_icstate = 0;
		startCreateSocketThread();
		if (m_ReceivedThread != null) {
			m_ReceivedThread.runflag = false;
			m_ReceivedThread = null;
		}
		m_ReceivedThread = new ReceiveThread();
		m_ReceivedThread.setPriority(Thread.MAX_PRIORITY);
		m_ReceivedThread.start();
	}

	public void onCreate() {

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		mListener = new NetStateListener();

		// registerReceiver
		registerReceiver(mListener, filter);
		registerReceiver(mListener, filter);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public IBinder onBind(Intent arg0) {
		this.mOnBind = true;
		return mBinder;
	}

	public boolean onUnbind(Intent arg0) {
		this.mOnBind = false;
		this.unregisterReceiver(mListener);

		closeSocket();
		if (m_ReceivedThread != null) {
			m_ReceivedThread.runflag = false;
		}

		return true;
	}

	public void onDestroy() {
		super.onDestroy();

		finishHeartHeat();
		if (m_context != null) {
			ActivityManager activitymanger = (ActivityManager) m_context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activitymanger.restartPackage(m_context.getPackageName());
		} else {
			System.exit(0);
		}
	}

	public void closeSocket() {
		try {
			if (din != null)
				din.close();
			if (dout != null)
				dout.close();
			if (socket != null)
				socket.close();

			din = null;
			dout = null;
			socket = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void creatSocket() {
		try {
			// 注意端口号和ip必须与服务器上的一致
			isa = new InetSocketAddress(HOST, PORT);
			socket = new Socket();

			// 设置连接超时时间
			socket.connect(isa, 15000);
			socket.setTcpNoDelay(true);
			// 设置收发数据超时时间
			socket.setSoTimeout(8000);

			// 取得服务器端的输入流
			InputStream in = socket.getInputStream();
			din = new DataInputStream(in);
			OutputStream out = socket.getOutputStream();
			dout = new DataOutputStream(out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void startCreateSocketThread() {

		Thread td = new Thread() {
			public void run() {

				boolean runflag = true;
				while (runflag) {
					creatSocket();
					if (socket != null && socket.isConnected()) {
						if (PORT == mCloudPort) {
							isRouter = true;
						} else {
							isRouter = false;
						}

						sendMsgToMainThread(1, null);
					} else {
						if (IS_ROUTER && mLocalCloudType == 2
								&& (PORT != mCloudPort)) {
							Log.v("ShDebug", "连接本地失败，准备再去连接云端...");
							sendMsgToMainThread(11, null);
						} else {
							Log.v("ShDebug", "最终失败，放弃，提示用户");
							sendMsgToMainThread(5, null);
						}
					}
					runflag = false;
				}
			}
		};

		td.start();
	}

	public void reCreateSocketandLoginServer() {

		Log.v("ShDebug", "reCreateSocketandLoginServer m_icstate="
				+ String.valueOf(m_icstate));

		if (m_icstate < 1) {
			m_icstate = 1;

			closeSocket();
			startCreateSocketThread();
			m_Login = true;

			clear();
			str_frame = null;

		}
	}

	public void set_LoginInfo(String host, int port, String hostid,
			String a_user, String a_password) {

		this.HOST = null;
		this.HostId = null;
		this.user1 = null;
		this.password1 = null;

		if (!getWifiInfo() && !isEmulator()) {
			this.HOST = new String(mCloudIp);
			this.PORT = mCloudPort;
			this.mLocalCloudType = 1;

		} else {
			if ((host != null && !host.equals(""))
					&& (hostid != null && hostid.length() == 12)) {
				this.HOST = new String(host);
				this.PORT = port;
				this.mLocalCloudType = 2;

			} else if (host != null && !host.equals("")) {
				this.HOST = new String(host);
				this.PORT = port;
				this.mLocalCloudType = 0;// 本地登录

			} else if (hostid != null && hostid.length() == 12) {
				this.HOST = new String(mCloudIp);
				this.PORT = mCloudPort;
				this.mLocalCloudType = 1;

			} else {
				Log.v("ShInfo", "本地ip和设备id都为空");
			}
		}

		if (hostid != null)
			this.HostId = new String(hostid);
		this.user1 = new String(a_user);
		this.password1 = new String(a_password);

	}

	// Treats each char as one raw byte and decodes the bytes as UTF-8
	public String Convert_NetBytes_2_NativeString(String str_gb2312) {
		String ret = null;
		char name_array[] = new char[str_gb2312.length()];
		str_gb2312.getChars(0, str_gb2312.length(), name_array, 0);
		byte name_byte_array[] = new byte[name_array.length];
		for (int n = 0; n < name_array.length; n++) {
			name_byte_array[n] = (byte) name_array[n];
		}
		try {
			ret = new String(name_byte_array, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Encodes as UTF-8 and stores each byte as one char (0..255)
	public String Convert_NativeString_2_NetBytes(String str_utf8) {
		String ret = null;
		try {
			byte[] name_byte_array = str_utf8.getBytes("utf-8");

			char name_array[] = new char[name_byte_array.length];
			int n = 0;
			for (byte b : name_byte_array) {
				if (b < 0) {
					name_array[n] = (char) (b & 0xFF);
				} else {
					name_array[n] = (char) b;
				}
				n++;
			}
			ret = new String(name_array);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int get_Stringutf8_lenth(String str) {
		int lenth = 0;
		try {
			lenth = str.getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lenth;
	}

	public String Dooyashcp1_encode_get_attr_int(short datatype,
			short datalenth, int value) {

		char buf[] = new char[datalenth + 4];
		int index = 0;

		buf[index++] = (char) (datatype & 0xFF);
		buf[index++] = (char) (datatype >> 8);

		buf[index++] = (char) (datalenth & 0xFF);
		buf[index++] = (char) (datalenth >> 8);

		if (datalenth == 1) {
			buf[index++] = (char) value;
		} else {
			buf[index++] = (char) (value & 0xFF);
			buf[index++] = (char) ((value & 0xFF00) >> 8);
		}
		return new String(buf);
	}

	public String Dooyashcp1_encode_get_attr_string(short datatype,
			short datalenth, String s) {

		char buf[] = new char[s.length() + 4];
		int index = 0;

		buf[index++] = (char) (datatype & 0xFF);
		buf[index++] = (char) (datatype >> 8);

		buf[index++] = (char) (datalenth & 0xFF);
		buf[index++] = (char) (datalenth >> 8);

		s.getChars(0, s.length(), buf, index);
		index += s.length();

		return new String(buf);
	}

	public void get_Dooyashcp1_Authentic_Req() {

		char reqMsgArr[] = new char[20481];
		int index = 0, FrameLenth_index = index;
		String reqType = "UlogReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, index);
		index += reqType.length();
		FrameLenth_index = index;
		index += 2;
		{
			String name = Convert_NativeString_2_NetBytes(user1);
			name.getChars(0, name.length(), reqMsgArr, index);
			index += 16;
			password1.getChars(0, password1.length(), reqMsgArr, index);
			index += 6;
		}

		// fix Lenth
		reqMsgArr[FrameLenth_index++] = (char) ((index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char) ((index - 9) >> 8);
		String outmsg = new String(reqMsgArr, 0, index);

		sendReqMsg(outmsg);

		startMyLoginRequestTimer();

	}

	boolean Send(String outmsg) {
		synchronized (this) {
			boolean ret = false;
			Log.v("ShDebug", "Send socket = " + socket);
			if (socket != null && socket.isConnected() && !socket.isClosed()) {
				ret = true;
			} else {
				return ret;
			}
			if (socket != null && socket.isConnected()
					&& !socket.isOutputShutdown()) {
				try {
					Log.v("ShDebug", "send:" + String2HexString(outmsg));
					byte outbuf[] = outmsg.getBytes("ISO-8859-1");
					dout.write(outbuf);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				Log.v("ShDebug", "send ok!");
			}
			return ret;
		}
	}

	public void ClearToMainLoginActivity() {

		ShActivityManager.getScreenManager().popAllActivityExceptOne(
				Login.class, m_ReceivedThread.runflag);
		finishHeartHeat();
	}

	public void add_room(RoomModle room) {
		if(room != null){
			if(room.roomId > 0){
				Log.v("ShDebug", "增加了房间!");
				mRoomList.add(room);				
			}
		}	
	}

	public RoomModle update_room(RoomModle room) {
		RoomModle ret = null;
		for (RoomModle r : mRoomList) {
			if (r.roomId == room.roomId) {
				r.roomName = null;
				r.roomName = room.roomName;
				r.roomType = room.roomType;
				Log.v("ShDebug", "更新了房间!");
				ret = r;
				break;
			}
		}
		return ret;
	}

	public void delete_room(RoomModle room) {
		for (RoomModle r : mRoomList) {
			if (r.roomId == room.roomId) {
				mRoomList.remove(r);
				Log.v("ShDebug", "删除了房间!");
				break;
			}
		}
	}

	public DeviceInfo get_parent_device(String macip) {
		for (DeviceInfo dev : mydevicelist) {
			if (isDeviceT(macip)) {
				if (macip.charAt(0) == dev.zdmac.charAt(0)
						&& macip.charAt(2) == dev.zdmac.charAt(2)
						&& dev.zdmac.charAt(3) == 0) {
					return dev;
				}
			} else if (isDeviceSW(macip)) {
				if (macip.charAt(0) == dev.zdmac.charAt(0)
						&& macip.charAt(2) == dev.zdmac.charAt(2)
						&& dev.zdmac.charAt(3) == 0) {

					return dev;
				}

			}

		}
		return null;
	}

	public DeviceInfo get_device(String macip) {
		if (macip == null)
			return null;
		if (isDeviceSW(macip) == false) {
			for (DeviceInfo dev : mydevicelist) {
				if (dev.zdmac.equals(macip)) {
					return dev;
				}
			}
		} else if (isParentDevice(macip)) {
			for (DeviceInfo dev : mydevicelist) {
				if (dev.zdmac.equals(macip)) {
					return dev;
				}
			}

		} else {
			DeviceInfo parent = get_parent_device(macip);
			if (parent == null)
				return null;
			if (parent.transf_unit_list != null) {
				for (DeviceInfo subdevice : parent.transf_unit_list) {
					if (subdevice.zdmac.equals(macip)) {

						return subdevice;
					}

				}
			}

		}

		return null;
	}

	public ArrayList<DeviceInfo> get_device_by_room(int room) {
		ArrayList<DeviceInfo> roomdevicelist = new ArrayList<DeviceInfo>();
		for (DeviceInfo dev : mydevicelist) {
			String mac = dev.zdmac;
			if (isDeviceT(mac) && isParentDevice(mac)) {
				if (dev.roomIndex != room) {
					roomdevicelist.add(0, dev);
				}
			}
			if (dev.roomIndex == room) {
				roomdevicelist.add(dev);
			}
		}

		return roomdevicelist;

	}

	public void add_device(DeviceInfo dev) {
		if (dev.zdmac != null) {
			if (isDeviceT(dev.zdmac) && (!isParentDevice(dev.zdmac))) {
				DeviceInfo parent = get_parent_device(dev.zdmac);
				if (parent != null) {
					addDeviceInfoToT(parent, dev);
					mydevicelist.add(dev);
				}

			} else if (isDeviceSW(dev.zdmac) && (isParentDevice(dev.zdmac))) {

				int channelnum = 0;
				if (dev.zdmac.charAt(0) == 'D') {
					channelnum = 2;
				} else if (dev.zdmac.charAt(0) == 'E') {
					channelnum = 4;
				} else if (dev.zdmac.charAt(0) == 'F') {
					channelnum = 8;
				}

				mydevicelist.add(dev);
				for (int c = 0; c < channelnum; c++) {
					DeviceInfo dev_channel = new DeviceInfo();

					char mac_array[] = new char[4];
					dev.zdmac.getChars(0, dev.zdmac.length(), mac_array, 0);
					mac_array[3] = (char) (c + 1);
					dev_channel.zdmac = new String(mac_array);
					dev_channel.zdname = dev.zdname;
					dev_channel.roomIndex = dev.roomIndex;
					if (dev.transf_unit_list == null) {
						dev.transf_unit_list = new ArrayList<DeviceInfo>();
					}
					dev.transf_unit_list.add(dev_channel);
				}

			} else {
				mydevicelist.add(dev);
			}

		}
	}

	public DeviceInfo update_device(DeviceInfo devtemp) {
		DeviceInfo dev = get_device(devtemp.zdmac);
		assert (dev != null);
		dev.zdstatus = devtemp.zdstatus;
		if (dev.zdname.equals(devtemp.zdname) == false) {
			dev.zdname = null;
			dev.zdname = devtemp.zdname;
		}
		dev.roomIndex = devtemp.roomIndex;
		return dev;
	}

	public void delete_device(String macip) {
		Iterator<DeviceInfo> iter = mydevicelist.iterator();
		while (iter.hasNext()) {
			DeviceInfo one = iter.next();
			if (one.zdmac != null) {
				if (one.zdmac.equals(macip)) {
					Log.v("ShDebug", "删除了设备");
					iter.remove();
					break;
				}
			}
		}

		if (isDeviceT(macip) || isDeviceSW(macip)) {
			if (!isParentDevice(macip)) {
				DeviceInfo parent = get_parent_device(macip);
				if (parent != null) {
					deleteDeviceInfoFromT(parent, macip);
				}
			}
		}
	}

	public DeviceInfo update_device_status(String macip, int status,
			int engle, String devname) {
		DeviceInfo ret = null;
		for (DeviceInfo dev : mydevicelist) {
			if (dev.zdmac.equalsIgnoreCase(macip)) {
				dev.zdstatus = status;
				if (devname != null) {
					dev.engle = engle;
					if (dev.zdname == null) {
						dev.zdname = new String(devname);
					} else if (!dev.zdname.equals(devname)) {
						dev.zdname = new String(devname);

					}

				}
				ret = dev;
				break;
			}
		}

		return ret;
	}

	public void update_device_consumption(String macip, String power,
			String runtime, String consumption) {
		for (DeviceInfo dev : mydevicelist) {
			if (dev.zdmac.equalsIgnoreCase(macip)) {
				if (power != null) {
					dev.power = null;
					dev.power = new String(power);
				}
				if (runtime != null) {
					dev.runtime = null;
					dev.runtime = new String(runtime);
				}
				if (consumption != null) {
					dev.consumption = null;
					dev.consumption = new String(consumption);
				}
				break;
			}

		}
	}

	public void checkSceneDevice() {

		for (ScreenZg scene : myScreenzglist) {
			Iterator<SceneDeviceInfo> iter = scene.devicelist.iterator();
			while (iter.hasNext()) {
				SceneDeviceInfo dev = iter.next();
				DeviceInfo reldev = get_device(dev.zdmac);
				if (reldev == null) {
					// 该数据与设备无关，该把这个数据删除
					iter.remove();
					scene.devicenum--;
				}
			}
		}
	}

	public void checkSceneInTimer(char sceneid) {

		TimerInfo timer = new TimerInfo();
		Iterator<TimerInfo> iter = myTimerlist.iterator();

		while (iter.hasNext()) {
			TimerInfo t = iter.next();
			if (t.sceneId == sceneid) {

				timer.timerID = t.timerID;
				iter.remove();

				sendMsgToMMI(42, 0, 0, timer);
			}
		}
	}

}
