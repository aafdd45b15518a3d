package com.britera.main.datas;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;
import com.britera.main.R;
import com.britera.main.ic.model.AccountModle;
import com.britera.main.ic.model.RoomModle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class ShService extends Service {
	/**
	 * Static so the Toast in the main handler can reach a context.
	 */
	public static Context m_context = null;
	public static ConnectivityManager		manager;  
	public static boolean IS_ROUTER = true;
	public static boolean HOST_DYNAMIC_IP = true;
	public static String HostId = null;
	/**
	 * Used as HOST when switch2_login_cloudserver moves the connection to the cloud.
	 */
	public static String mCloudIp = "203.0.113.1";
	public static int mCloudPort = 9001;

	public static final int MMI_Msg_New_Data = 6;
	public static final int MMI_Msg_ServerData_Error = 7;
	public static final int MMI_Msg_Login_Request_TimeOut = 9;
	public static final int MMI_Msg_Service_CreateSuccess = 10;
	public static final int MMI_Msg_Switch2_Connect_Cloud = 11;
	public static final int MMI_Msg_GetData_End = 64;
	public static final int Socket_Msg_Undefine = 0;
	public static final int Socket_Msg_Connect_success = 1;
	public static final int Socket_Msg_Connect_Fail = 2;
	public static final int Socket_Msg_Closed = 3;
	public static final int Socket_Msg_ReConnect_Fail = 4;
	public static final int Socket_Msg_Connect_Timeout = 5;
	public static final int MSG_HOST_UNLINE = 1000;

	public static final int HOST_ID_NULL = -1;
	/* iType : */
	public static final int ID_RSP_ROOM_ALL_DATA = 60;
	public static final int ID_RSP_DEVICE_ALL_DATA = 61;
	public static final int ID_RSP_SCENE_ALL_DATA = 62;
	public static final int ID_RSP_TIMER_ALL_DATA = 63;
	public static final int ID_RSP_USER_ALL_DATA = 64;

	public static final int ID_RSP_LOGIN = 70;
	public static final int ID_RSP_LOGIN_SUCCESS = 71;
	public static final int ID_RSP_LOGIN_FAIL = 72;
	public static final int ID_RSP_LOGIN_PSD_FAIL = 73;
	public static final int ID_RSP_LOGIN_USER_FAIL = 74;

	public static final int ID_RSP_STATUS = 80;
	public static final int ID_RSP_STATUS_ON = 81;
	public static final int ID_RSP_STATUS_OFF = 82;

	public static final int ID_RSP_HTTP = 100;
	public static final int ID_RSP_FAVORITE = 101;
	public static final int ID_RSP_ADD_FAVORITE = 102;
	public static final int ID_RSP_DEL_FAVORITE = 103;
	public static final int ID_RSP_Update_Host = 99;
	public static final int ID_RSP_Hmac = 98;
	public static final int ID_RSP_IP_PORT_GATE = 97;
	public static final int ID_RSP_ROUTER_IP_PORT = 105;
	public static final int ID_RSP_TAG = 106;
	public static final int ID_RSP_ADD_ROOM = 17;
	public static final int ID_RSP_EDIT_ROOM = 18;
	public static final int ID_RSP_DEL_ROOM = 19;

	public static final int ID_RSP_ADD_DEVICE = 20;
	public static final int ID_RSP_EDIT_DEVICE = 21;
	public static final int ID_RSP_DEL_DEVICE = 22;
	public static final int ID_RSP_EXE_DEVICE = 23; //执行
	public static final int ID_RSP_ADD_SECOND_DEVICE = 24;
	public static final int ID_RSP_ADD_THIRD_DEVICE = 25;

	public static final int ID_RSP_ADD_SCENE = 30;
	public static final int ID_RSP_EDIT_SCENE = 31;
	public static final int ID_RSP_DEL_SCENE = 32;
	public static final int ID_RSP_ADD_SCENE_DEVICE = 33;
	public static final int ID_RSP_EDIT_SCENE_DEVICE = 34;
	public static final int ID_RSP_DEL_SCENE_DEVICE = 35;
	public static final int ID_RSP_EXE_SCENE = 36;
	public static final int ID_RSP_EDIT_SCENE_DEVICE_FAIL = 38;
	public static final int ID_RSP_DEL_SCENE_DEVICE_FAIL = 39;

	public static final int ID_RSP_ADD_TIMER = 40;
	public static final int ID_RSP_EDIT_TIMER = 41;
	public static final int ID_RSP_DEL_TIMER = 42;
	public static final int ID_RSP_ADD_USER = 50;
	public static final int ID_RSP_EDIT_USER = 51;
	public static final int ID_RSP_DEL_USER = 52;

	public static final int ID_RSP_ADD_DEVICE_FAIL = 26;

	public static final int ID_RSP_ADD_SCENE_DEVICE_FAIL = 37;
	public static final int ID_RSP_HOSTTIME = 90;
	public static final int ID_RSP_ADD_DEVICE_EXIST = 27;
	public static final int ID_RSP_ADD_SCENE_FALL = 29;//新建场景失败
	public static final int ID_RSP_ADD_TIMER_FAIL = 43;
	public static final int ID_RSP_DEL_DEVICE_FAIL = 28;
	public static final int ID_RSP_EDIT_ROOM_FAIL = 92 ;
	public static final int ID_RSP_EDIT_USER_FAIL = 96;
	public static final int ID_RSP_EDIT_DEVICE_FAIL = 93;
	public static final int ID_RSP_SETTIME = 91;
	public static final int ID_RSP_EDIT_SCENE_FAIL = 94;
	public static final int ID_RSP_EDIT_TIMER_FAIL = 95;

	

	/**
	 * Volatile because these flags are written and read by different threads.
	 */
	public volatile boolean	heartTime;
	public volatile boolean realTime;

	public static final int UPD_PORT = 69;
	public static final int UDP_HEAD = 21;
	public static final int UDP_LENGTH = 33;
	private static final String QUERY_ID_LOCAL_IP_REQ = "Query_Id_Local_Ip_Req";// 查询路由器id
	private static final String QUERY_ID_LOCAL_IP_RSP = "Query_Id_Local_Ip_Rsp";// 路由器返回id信息

	private static WifiManager mWifiManager = null;
	private static WifiInfo mWifiInfo = null;

	private static final String s_charset_utf8 = "utf-8";
	/**
	 * ISO-8859-1 maps each byte 0–255 to exactly one char, so raw frame bytes survive a String
	 * round trip unchanged.
	 */
	private static final String s_charset = "ISO-8859-1";
	public static int time = 0;
	private static final int STATE_CLOSED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_GET_ROOMS = 3;
	private static final int STATE_GET_DEVICES = 4;
	private static final int STATE_GET_SCENES = 5;
	private static final int STATE_GET_TIMERS = 6;
	private static final int STATE_GET_USERS = 7;
	private static final int STATE_INIT_Complete = 7;

	private static InetSocketAddress isa = null;
	public static int m_icstate = STATE_CLOSED;
	public static final int CHANGE_STATE = 80;
	public static final int CHANGE_IP = 104;
	private static final int MAX_FRAME_LENTH = 20480;
	private static final int DEVICEMAC_LENTH = 4;
	public static final int PASSWORD_LENTH = 6;
	public static final int MAX_NAME_LENTH = 16;
	private static final int DOOYASHIC_HEADER = 7;
	/**
	 * The length field is 9 − 7 = 2 bytes, directly after the 7-byte header.
	 */
	private static final int DOOYASHIC_HEADER_AND_LENTH = 9;

	// 监视更改网络状态
	NetStateListener mListener;
	static Timer mTimer = null;
	static TimerTask mTimerTask = null;
	static String kaihelianMac = null;
	static boolean kaihelianExeIn2Seconds = false;
	static char hexbuf[] = new char[614401];
	static int reclyeCount = 0;
	private static char[] mHexBuf = new char[3145729];

	private String hostip;
	private int    hostport ;
	private String hostgate;
	// 本地IP地址
	public static String localIP = null;
	public static String serviceIP = null;
	public static String servicePort = null;
	public static String localWifiMac = null;

	/**
	 * Any connectivity change refreshes the local IP, marks the network as changed and tells the
	 * UI through CHANGE_IP.
	 */
	private class NetStateListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){ 
				getLocalHostIp();
				isChanger = true;
				sendMsgToMMI(CHANGE_IP, 0, 0, null);
			}
		}
	}
	/**
	 * Handler() binds to the looper of the thread that builds the service, which is the main
	 * thread, so socket threads post here and every state change, UI forward and Toast below runs
	 * on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mMainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgBuffer;
			switch (msg.what) {
				case Socket_Msg_Connect_success:
					m_icstate = STATE_CONNECTED;
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(Socket_Msg_Connect_success);
					}
					
					break;
				// A failed connect leaves m_icstate and the socket as they were.
				case Socket_Msg_Connect_Fail:
				
					break;
				// A connect timeout notifies the top handler even when no activity is bound.
				case Socket_Msg_Connect_Timeout:
					m_icstate = STATE_CLOSED;
	
					closeSocket();
	
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(Socket_Msg_Connect_Timeout);
					}
					break;
				// State and socket are always reset, but the UI is notified and sent back to login
				// only while an activity is bound.
				case Socket_Msg_Closed:
					m_icstate = STATE_CLOSED;
	
					closeSocket();
	
	
					if (mOnBind == true) {
						if (mTopActivityHandler != null) {
							mTopActivityHandler.sendEmptyMessage(Socket_Msg_Closed);
						}
						ClearToMainLoginActivity();
					}						
					break;
				// Unlike a closed socket, a login timeout never redirects to the login screen; it
				// only notifies a bound activity.
				case MMI_Msg_Login_Request_TimeOut:
					m_icstate = STATE_CLOSED;
	
					closeSocket();
					if (mOnBind) {
						if (mTopActivityHandler != null) {
							mTopActivityHandler.sendEmptyMessage(MMI_Msg_Login_Request_TimeOut);
						}
					}
					break;
				// msg.obj must be the received frame as a String; isRouter decides whether it goes
				// to the cloud parser or the local parser.
				case MMI_Msg_New_Data:
						// 处理socket的消息
						msgBuffer = (String) msg.obj;
						if (isRouter) {
							handleCloudMsg(msgBuffer);
						} else {
							handleReceiveMsg(msgBuffer);
						}
						break;

				// The UI is told and the switch to the cloud server happens only while a top
				// activity handler is registered; with none, this message is dropped.
				case MMI_Msg_Switch2_Connect_Cloud:
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(MMI_Msg_Switch2_Connect_Cloud);
						switch2_login_cloudserver();
					}
					break;
				// m_context must already be set before this arrives, since the Toast is built from
				// it.
				case MSG_HOST_UNLINE:
					// 清楚所有数据，跳转。
					closeSocket();
					online = false;
					Toast toast = Toast.makeText(m_context, R.string.unline, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ClearToMainLoginActivity();
					break;
				default:
					break;
			
			}
			super.handleMessage(msg);
		}

	};

	Timer iTimer = null;
	TimerTask iTimerTask = null;
	/**
	 * Both start at construction time and are volatile, as they are shared across threads.
	 */
	private volatile long oldTime = System.currentTimeMillis();
	private volatile long newTime = System.currentTimeMillis();

	private final IBinder mBinder = new LocalBinder();

	private ScheduledExecutorService scheduled;

	/**
	 * getService is package-private, so only classes in this package can reach the service
	 * instance through the binder.
	 */
	public class LocalBinder extends Binder {
		ShService getService() {
			return ShService.this;
		}
	}

	private DataInputStream din = null;
	private DataOutputStream dout = null;
	private Socket socket = null;
	public String HOST = null;
	public int PORT = 0;
	/**
	 * Marks whether the current connection is local or to the cloud.
	 */
	public int mLocalCloudType = 0; // 当前处于本地连接还是云端的标识

	private ReceiveThread m_ReceivedThread;

	/**
	 * Chooses handleCloudMsg over handleReceiveMsg for incoming frames.
	 */
	public boolean isRouter = false;
	public boolean m_Login = false;
	public boolean m_demo = false;
	/**
	 * Gates the UI notifications and the return to login on socket close and login timeout.
	 */
	private boolean mOnBind = false;
	public boolean isChanger = false;

	public byte type_datareq = 0;
	public String mHostName;
	private String user1 = null;
	private String password1 = null;
	private String superUser = "admin";
	private String superPwd = "YOUR_SUPER_PASSWORD";
	public boolean isBoth;
	public String appVersion;
	public static volatile boolean IS_UDP=false;
	private final int delay = 30;
	/**
	 * Cleared when the host reports it is offline.
	 */
	public boolean online = true; //判断是否在线
	/*************** for cloud ***********/
	private String str_frame = null;
	private String str_frame_cloud = null;
	public ArrayList<RoomModle> mRoomList = new ArrayList<RoomModle>();
	public ArrayList<DeviceInfo> mydevicelist = new ArrayList<DeviceInfo>();
	public ArrayList<DeviceInfo> mydevicelistswap = null;
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public ArrayList<TimerInfo> myTimerlist = new ArrayList<TimerInfo>();
	public ArrayList<AccountModle> mAccountList = new ArrayList<AccountModle>();
	public ArrayList<DeviceInfo> allTag = new ArrayList<DeviceInfo>();
	public List<SaveFavoriteInfo> mFavorites = new ArrayList<SaveFavoriteInfo>();
	public String hostDateTime = null; 
	public ScreenZg myTempCreateScene = null;
	public String hosttime=null;
	public short mHostVersion = 0;
	public boolean isGet=true;

	public boolean mIsUpdateHadDev = false;

	/********************************************************/

	public String getUser1() {
		return user1;
	}

	public String getPassword1() {
		return password1;
	}

	public String getsuperUser() {
		return superUser;
	}

	public String getsuperPwd() {
		return superPwd;
	}

	private Handler mTopActivityHandler = null;

	/**
	 * Only one handler is kept; setting a new one replaces the old, and null stops all forwarding
	 * to the UI.
	 */
	public void set_activity_handler(Handler topActHand) {
		mTopActivityHandler = topActHand;
	}

	// 加载演示数据
	public void login_demo() {
		m_Login = false;
		m_demo = true;
		clear();
		Demo.readRoom(mRoomList);
		Demo.readDevice(mydevicelist);
		Demo.readSence(myScreenzglist);
		Demo.readTimer(myTimerlist);
		Demo.readUser(mAccountList);
		sendMsgToMMI(MMI_Msg_GetData_End, 0, 0, null);
	}

	/**
	 * Only these five lists are emptied; allTag and mFavorites keep their contents.
	 */
	private void clear() {
		mRoomList.clear();
		mydevicelist.clear();
		myScreenzglist.clear();
		myTimerlist.clear();
		mAccountList.clear();
	}

	// 切换到云端服务器登录
	public void switch2_login_cloudserver() {
		closeSocket();
		HOST = new String(mCloudIp);
		PORT = mCloudPort;
		m_icstate = STATE_CLOSED;
		login_server();
	}

	/*************************** 网络指令集合 **************************/
	public static final String REQ_CMD_GET_ALL_ROOM = "RallReq";// 获取所有房间信息
	public static final String REQ_CMD_GET_ALL_DEVICE = "DallReq";// 获取所有设备信息
	public static final String REQ_CMD_GET_ALL_SCENE = "SallReq";// 获取所有场景信息
	public static final String REQ_CMD_GET_ALL_TIMER = "TallReq";// 获取所有定时器信息
	public static final String REQ_CMD_GET_ALL_USER = "UallReq";// 获取所有用户信息
	public static final String REQ_CMD_GET_ALL_DATA = "GetaReq";// 获取服务器所有信息

	private static final String REQ_CMD_LOGIN = "UlogReq";// 登录消息
	private static final String REQ_CMD_HOST_TIME = "TgetReq";// 获取服务器时间
	private static final String REQ_CMD_ROUTER_IP_PORT = "ReIpReq";// 获取本地IP,PORT
	private static final String REQ_CMD_SET_TIEM = "TsetReq";// 校准时间

	private static final String REQ_CMD_SCENE_DEVICE_ADD = "SDadReq";// 添加场景设备
	private static final String REQ_CMD_SCENE_DEVICE_DEL = "SDdeReq";// 删除场景设备
	private static final String REQ_CMD_SCENE_DEVICE_EDIT = "SDedReq";// 编辑场景设备
	private static final String REQ_CMD_SCENE_EXE = "SexeReq";// 执行场景设备

	private static final String REQ_CMD_FAVORITE = "FvRdReq";// 查看收藏
	private static final String REQ_CMD_ADD_FAVORITE = "FvAdReq";// 添加收藏
	private static final String REQ_CMD_DELETE_FAVORITE = "FvDlReq";// 删除收藏

	private static final String REQ_CMD_ROOM_ADD = "RaddReq"; // 添加房间
	private static final String REQ_CMD_ROOM_EDIT = "RedtReq"; // 编辑房间信息
	private static final String REQ_CMD_ROOM_DEL = "RdelReq"; // 删除房间

	private static final String REQ_CMD_DEVICE_EXE = "DexeReq"; // 执行设备命令
	private static final String REQ_CMD_DEVICE_EDIT = "DedtReq"; // 编辑设备
	private static final String REQ_CMD_DEVICE_ADD = "DaddReq"; // 添加设备
	private static final String REQ_CMD_DEVICE_DEL = "DdelReq"; // 删除设备
	private static final String REQ_CMD_DEVICE_SECOND_ADD = "Dad2Req";
	private static final String REQ_CMD_DEVICE_THIRD_ADD = "Dad3Req";
	private static final String REQ_CMD_STATUS = "DupdReq"; // 状态更新
	private static final String REQ_CMD_TAG = "DSedReq";
	private static final String REQ_CMD_FT = "DoFTReq";

	public static final String REQ_CMD_HTTP = "HTTP";

	private static final String REQ_CMD_SCENE_DEL = "SdelReq";// 删除场景
	private static final String REQ_CMD_SCENE_ADD = "SaddReq";// 添加场景
	private static final String REQ_CMD_SCENE_EDIT = "SedtReq";// 编辑场景

	private static final String REQ_CMD_USER_ADD = "UaddReq";// 添加用户信息
	private static final String REQ_CMD_USER_EDIT = "UedtReq";// 编辑用户信息
	private static final String REQ_CMD_USER_DEL = "UdelReq";// 删除用户信息

	private static final String REQ_CMD_TIMER_EDIT = "TedtReq";// 编辑定时器
	private static final String REQ_CMD_TIMER_ADD = "TaddReq";// 添加定时器
	private static final String REQ_CMD_TIMER_DEL = "TdelReq";// 删除定时器
	private static final String REQ_CMD_IP_PORT_GATE = "NtipReq";
	private static final String REQ_CMD_UPDATE_HOST = "HverReq";

	/*************************** 返回指令集合 **************************/

	private static final String RSP_CMD_Hmac = "HmacRsp";
	private static final String RSP_CMD_UPDATE_HOST = "HverRsp";
	private static final String RSP_CMD_LOGIN = "UlogRsp";
	private static final String RSP_CMD_IP_PORT_GATE = "NtipRsp";

	private static final String RSP_CMD_HOST_TIME = "TgetRsp";
	private static final String RSP_CMD_ROUTER_IP_PORT = "ReIpRsp"; // 获取路由器的IP和PORT
	private static final String RSP_CMD_SET_TIEM = "TsetRsp";

	private static final String RSP_CMD_SCENE_DEVICE_ADD = "SDadRsp";
	private static final String RSP_CMD_SCENE_DEVICE_DEL = "SDdeRsp";
	private static final String RSP_CMD_SCENE_DEVICE_EDIT = "SDedRsp";
	private static final String RSP_CMD_SCENE_EXE = "SexeRsp";
	private static final String RSP_CMD_FAVORITE = "FvRdRsp";
	private static final String RSP_CMD_ADD_FAVORITE = "FvAdRsp";
	private static final String RSP_CMD_DELETE_FAVORITE = "FvDlRsp";

	private static final String RSP_CMD_ROOM_ADD = "RaddRsp";
	private static final String RSP_CMD_ROOM_EDIT = "RedtRsp";
	private static final String RSP_CMD_ROOM_DEL = "RdelRsp";

	private static final String RSP_CMD_DEVICE_EXE = "DexeRsp";
	private static final String RSP_CMD_DEVICE_EDIT = "DedtRsp";
	private static final String RSP_CMD_DEVICE_ADD = "DaddRsp";
	private static final String RSP_CMD_DEVICE_DEL = "DdelRsp";
	private static final String RSP_CMD_DEVICE_SECOND_ADD = "Dad2Rsp";
	private static final String RSP_CMD_DEVICE_THIRD_ADD = "Dad3Rsp";
	private static final String RSP_CMD_STATUS = "DupdRsp";
	private static final String RSP_CMD_TAG = "DSedRsp";// 编辑标签
	private static final String RSP_CMD_USER_ADD = "UaddRsp";// 添加用户信息
	private static final String RSP_CMD_USER_EDIT = "UedtRsp";// 编辑用户信息
	private static final String RSP_CMD_USER_DEL = "UdelRsp";// 删除用户信息
	private static final String RSP_CMD_TIMER_EDIT = "TedtRsp";// 编辑定时器
	private static final String RSP_CMD_TIMER_ADD = "TaddRsp";// 添加定时器
	private static final String RSP_CMD_TIMER_DEL = "TdelRsp";// 删除定时器
	private static final String RSP_CMD_SCENE_ADD = "SaddRsp";// 添加场景
	private static final String RSP_CMD_SCENE_EDIT = "SedtRsp";// 编辑场景
	private static final String RSP_CMD_SCENE_DEL = "SdelRsp";// 删除场景

	private static final String RSP_CMD_ROOM_ALL_DATA = "RallRsp"; // 所有房间信息
	private static final String RSP_CMD_DEVICE_ALL_DATA = "DallRsp"; // 所有设备信息
	private static final String RSP_CMD_SCENE_ALL_DATA = "SallRsp"; // 所有场景信息
	private static final String RSP_CMD_TIMER_ALL_DATA = "TallRsp"; // 所有定时器信息
	private static final String RSP_CMD_USER_ALL_DATA = "UallRsp"; // 所有用户信息
}
