/*
 * Runs a single TCP link to a host, either on the local network or through a cloud server, and
 * keeps in-memory copies of the host's rooms, devices, scenes, timers, accounts and favorites.
 * set_LoginInfo picks the address, and login_server starts a one-shot connect thread and a
 * ReceiveThread. Both report to mMainThreadHandler, which hands received chunks to handleCloudMsg
 * or handleReceiveMsg to be rebuilt into frames. handleReceiveMsgByRspId parses each frame,
 * updates the lists and posts the result to the current top activity's handler; the full lists
 * must arrive as rooms, devices, scenes, timers, users, each one moving the static m_icstate up by
 * one. Every request builder passes its frame to sendReqMsg, which adds the cloud wrapper when
 * connected on the cloud port, and a login request timer plus a 30-second heartbeat catch a host
 * that stops answering.
 */
package com.britera.main.datas;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import com.britera.main.Login;
import com.britera.main.R;
import com.britera.main.ic.model.AccountModle;
import com.britera.main.ic.model.RoomModle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the in-memory lists of rooms, scenes, timers and accounts, and builds the request frames
 * passed to sendReqMsg. Each frame is a 7-char request type, a 2-char payload length (low byte,
 * then high byte), then the payload.
 *
 * Builds each request as a char string and passes it to sendReqMsg. Every frame has a 7-char tag,
 * then a 2-char length, then the payload. The buffers are 0x5001 chars, far larger than any frame
 * built here, so the high length byte never needs masking.
 *
 * Every outgoing request is a 7-char type, a 2-char little-endian payload length at indexes 7 and
 * 8, then the payload. Each char carries one byte value. Skipped slots stay zero because each
 * buffer is freshly allocated.
 */
public class ShService extends Service {
	/**
	 * Static so that static helpers such as getServicIP and getIDHostIp can reach system services.
	 * It must be set through setAppContext before any of them run, because getServicIP calls
	 * getSystemService on it without a null check.
	 */
	public static Context m_context = null;
	/** Set when the Application unbinds the service. */
	public static boolean isSdkDestroyed = false;
	public static ConnectivityManager		manager;  
	/**
	 * When true, a failed local connect with mLocalCloudType 2 is retried against the cloud
	 * address; see startCreateSocketThread.
	 */
	public static boolean IS_ROUTER = true;
	public static boolean HOST_DYNAMIC_IP = true;
	/**
	 * Host id text. set_LoginInfo accepts it only when it is 12 chars long. Case 98 of
	 * handleReceiveMsgByRspId and getIDHostIp overwrite it with the id the host reports.
	 */
	public static String HostId = null;
	/**
	 * Cloud address used whenever set_LoginInfo or a fallback switches to the cloud. mCloudPort
	 * also marks cloud mode: the connect thread sets isRouter only when PORT equals it, and
	 * handleReceiveMsg skips its HTTP check on that port.
	 */
	public static String mCloudIp = "203.0.113.1";
	public static int mCloudPort = 9001; // 云端的端口号

	/**
	 * Message codes posted to mMainThreadHandler and to the top activity handler. The socket
	 * threads and timers post the raw numbers 1, 3, 5, 6, 9, 11 and 1000, so these values must
	 * stay in step with those calls. MMI_Msg_GetData_End has the same value, 64, as
	 * ID_RSP_USER_ALL_DATA, so the UI sees the end of the demo load and the end of a real sync as
	 * the same message.
	 */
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
	/**
	 * The ID_RSP codes are what handleReceiveMsgByRspId posts as Message.what to the top activity
	 * handler. changeRspToID maps each response tag to a char whose value is one of these codes.
	 * The failure, exists and login-outcome codes never come from a tag; the parser substitutes
	 * them after inspecting the payload.
	 */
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
	 * Set by case 90 of the parser when a TgetRsp arrives and realTime is false. HeartThread
	 * clears it before probing and checks it after each wait. It is volatile because the main
	 * thread writes it and the heartbeat executor thread reads it.
	 */
	public volatile boolean	heartTime;
	/**
	 * When true, the next TgetRsp is taken as a requested clock reading and reported as
	 * ID_RSP_HOSTTIME. It is cleared after one reply, so later replies count as heartbeats again.
	 */
	public volatile boolean realTime;

	/**
	 * UDP discovery constants for getIDHostIp. The request goes to this port. The first UDP_HEAD
	 * bytes of the reply must spell the 21-char response tag. UDP_LENGTH is that header plus the
	 * 12-byte payload (4 IP bytes, 2 port bytes, 6 host-id bytes): 21 + 12 = 33.
	 */
	public static final int UPD_PORT = 69;
	public static final int UDP_HEAD = 21;
	public static final int UDP_LENGTH = 33;
	private static final String QUERY_ID_LOCAL_IP_REQ = "Query_Id_Local_Ip_Req";// 查询路由器id
	private static final String QUERY_ID_LOCAL_IP_RSP = "Query_Id_Local_Ip_Rsp";// 路由器返回id信息

	private static WifiManager mWifiManager = null;
	private static WifiInfo mWifiInfo = null;

	private static final String s_charset_utf8 = "utf-8";
	/**
	 * ISO-8859-1 maps each char 0..255 to one byte of the same value and back, which is why frames
	 * can travel as Strings from socket to parser. Send and ReceiveThread name this charset by
	 * literal.
	 */
	private static final String s_charset = "ISO-8859-1";
	/**
	 * Counts attempts in case 105 to push mCloudIp and mCloudPort into the router. Pushing stops
	 * after 3 attempts, and the count returns to 0 once the router reports the expected address.
	 */
	public static int time = 0;
	/**
	 * Connection and sync states held in m_icstate. Values 3 to 6 are reached as the room, device,
	 * scene and timer lists arrive, and 7 once the users list is in; STATE_GET_USERS and
	 * STATE_INIT_Complete both carry that 7. Callers test m_icstate < 1 to mean closed.
	 */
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
	/**
	 * Static, so every instance shares it; the parser reads and writes it as raw numbers rather
	 * than through these names.
	 */
	public static int m_icstate = STATE_CLOSED;
	public static final int CHANGE_STATE = 80;
	public static final int CHANGE_IP = 104;
	/**
	 * MAX_FRAME_LENTH matches the 20480-byte read in ReceiveThread. The header constants give the
	 * 7-char tag and the 9-char tag-plus-length prefix, which every builder and parser writes as
	 * the literals 7 and 9.
	 */
	private static final int MAX_FRAME_LENTH = 20480;
	private static final int DEVICEMAC_LENTH = 4;
	public static final int PASSWORD_LENTH = 6;
	public static final int MAX_NAME_LENTH = 16;
	private static final int DOOYASHIC_HEADER = 7;
	private static final int DOOYASHIC_HEADER_AND_LENTH = 9;

	// 监视更改网络状态
	NetStateListener mListener;
	/**
	 * A shared Timer and the last task that StartMyKaihelianTimer gave it.
	 */
	static Timer mTimer = null;
	static TimerTask mTimerTask = null;
	/**
	 * deviceExe sets both when the first mac char is 0x11. While kaihelianExeIn2Seconds is true,
	 * case 80 skips status records for kaihelianMac, and the timer task clears the flag 200 ms
	 * later. The mac is never reset, so the flag alone decides.
	 */
	static String kaihelianMac = null;
	static boolean kaihelianExeIn2Seconds = false;
	static char hexbuf[] = new char[614401];
	/**
	 * handleReceiveMsg sets it to 0 when a chunk held exactly one frame, and both receive paths
	 * add one for each further frame.
	 */
	static int reclyeCount = 0;
	/**
	 * Shared output buffer for String2HexString. It uses three chars per input char, so inputs of
	 * up to 1048576 chars fit.
	 */
	private static char[] mHexBuf = new char[3145729]; // 用于String 到 HexString的缓存

	/**
	 * Host address parts parsed from an NtipRsp in case 97 and then written into the saved config.
	 */
	private String hostip;
	private int    hostport ;
	private String hostgate;
	// 本地IP地址
	public static String localIP = null;
	/**
	 * localIP is refreshed by getLocalHostIp on each connectivity change and at the start of
	 * getIDHostIp; formatIP and getIDDefaultGateWay replace its last octet. serviceIP and
	 * servicePort hold the host that getIDHostIp found or formatIP guessed.
	 */
	public static String serviceIP = null;
	public static String servicePort = null;
	/**
	 * Six chars, each holding one byte of the phone's MAC. Built by getWifiInfo or
	 * getDeviceMacByIp and sent to the cloud in sendDeclareAndSubscribe.
	 */
	public static String localWifiMac = null;

	/**
	 * Any connectivity change refreshes the local IP, marks the network as changed and tells the
	 * UI through CHANGE_IP.
	 */
	// Reacts to connectivity changes: refreshes the local ip and notifies the UI
	private class NetStateListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){ 
				// Runs on the main thread for each connectivity broadcast. The CHANGE_IP message
				// carries no data, so receivers read localIP themselves.
				getLocalHostIp();
				isChanger = true;
				sendMsgToMMI(CHANGE_IP, 0, 0, null);
			}
		}
	}
	/**
	 * Every event raised off the main thread (connect results, received chunks, timer and
	 * heartbeat alarms) is posted here. List updates and UI messages therefore all happen on the
	 * main thread. Senders use the message codes above as raw numbers.
	 */
	@SuppressLint("HandlerLeak")
	Handler mMainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgBuffer;
			switch (msg.what) {
				// State 2 is the precondition for case 60 of the parser, so the room list is only
				// accepted after this message has been handled.
				case Socket_Msg_Connect_success:
					m_icstate = STATE_CONNECTED;
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(Socket_Msg_Connect_success);
					}
					
					break;
				case Socket_Msg_Connect_Fail:
				
					break;
				// Posted by the connect thread once no fallback is left. Resetting to closed lets
				// login_server run again, since it only acts when m_icstate is below 1.
				case Socket_Msg_Connect_Timeout:
					m_icstate = STATE_CLOSED;
	
					closeSocket();
	
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(Socket_Msg_Connect_Timeout);
					}
					break;
				// Posted by ReceiveThread on a SocketException or at end of stream. The UI is
				// told, and sent back to the login screen, only while an activity is bound.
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
				// Posted by the login request timer when the full sync did not finish in time on
				// the last address tried.
				case MMI_Msg_Login_Request_TimeOut:
					m_icstate = STATE_CLOSED;
	
					closeSocket();
					if (mOnBind) {
						if (mTopActivityHandler != null) {
							mTopActivityHandler.sendEmptyMessage(MMI_Msg_Login_Request_TimeOut);
						}
					}
					break;
				// isRouter, set by the connect thread from PORT, chooses between the cloud framing
				// (a 20-char wrapper around each frame) and the bare local framing.
				case MMI_Msg_New_Data:
						// 处理socket的消息
						msgBuffer = (String) msg.obj;
						if (isRouter) {
							handleCloudMsg(msgBuffer);
						} else {
							handleReceiveMsg(msgBuffer);
						}
						break;

				// The switch to the cloud server only happens when a top activity handler is set;
				// without one, this message does nothing.
				case MMI_Msg_Switch2_Connect_Cloud:
					if (mTopActivityHandler != null) {
						mTopActivityHandler.sendEmptyMessage(MMI_Msg_Switch2_Connect_Cloud);
						switch2_login_cloudserver();
					}
					break;
				// Posted by HeartThread after two unanswered time probes. It marks the host
				// offline, shows a toast and returns to the login screen.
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

	// socket连接数据请求的超时处理
	Timer iTimer = null;
	TimerTask iTimerTask = null;
	/**
	 * Activity stamps for HeartThread. newTime is taken at the end of every parsed frame, and
	 * oldTime is copied from newTime after each heartbeat, so equal values mean no frame was
	 * parsed during the last 30-second period.
	 */
	private volatile long oldTime = System.currentTimeMillis();
	private volatile long newTime = System.currentTimeMillis();

	private final IBinder mBinder = new LocalBinder();

	private ScheduledExecutorService scheduled;

	/**
	 * Local binding returns the service object itself, so bound clients call its methods directly.
	 */
	public class LocalBinder extends Binder {
		ShService getService() {
			return ShService.this;
		}
	}

	private DataInputStream din = null;
	private DataOutputStream dout = null;
	private Socket socket = null;
	/**
	 * Target of the next connect. Whether PORT equals mCloudPort decides cloud mode once the
	 * socket connects.
	 */
	public String HOST = null;
	public int PORT = 0; // 连接局域网内的APP的端口号还是连接公网上云矩阵的服务器的端口号
	/**
	 * Set by set_LoginInfo: 0 for local only, 1 for cloud only, 2 for local with a 12-char host
	 * id. Type 2 is the only case where a failed or silent local connection falls back to the
	 * cloud.
	 */
	public int mLocalCloudType = 0; // 当前处于本地连接还是云端的标识

	private ReceiveThread m_ReceivedThread;

	/**
	 * True while connected on the cloud port. sendReqMsg then wraps each frame with
	 * CloudProtocol.encodeIsRouterData, and received chunks go through handleCloudMsg.
	 */
	public boolean isRouter = false;
	public boolean m_Login = false;
	public boolean m_demo = false;
	/**
	 * True between onBind and onUnbind. It gates the return to the login screen on socket close
	 * and in backToLoginActivity.
	 */
	private boolean mOnBind = false;
	public boolean isChanger = false;

	public byte type_datareq = 0;
	public String mHostName;
	private String user1 = null;
	private String password1 = null;
	private String superUser = "admin";
	private String superPwd = "YOUR_SUPER_PASSWORD";
	/**
	 * Set when case 99 reports the host name "7#". sortDeviceByTrans then looks for up to 64
	 * channels under a parent whose first mac char is 35, instead of 32.
	 */
	public boolean isBoth;
	public String appVersion;
	public static volatile boolean IS_UDP=false;
	private final int delay = 30;
	public boolean online = true; //判断是否在线
	/*************** for cloud ***********/
	private String str_frame = null;
	/**
	 * str_frame holds the unparsed tail of the last chunk in the local framing, and the next call
	 * to handleReceiveMsg or handleReceiveMsg2 prepends it; login_server clears it before a new
	 * sync. str_frame_cloud holds the same for the cloud framing and is prepended by the next
	 * handleCloudMsg call.
	 */
	private String str_frame_cloud = null;
	public ArrayList<RoomModle> mRoomList = new ArrayList<RoomModle>();
	/**
	 * Replaced by a new list each time sortDeviceByTrans runs, so a reference kept from before a
	 * sort no longer sees later changes.
	 */
	public ArrayList<DeviceInfo> mydevicelist = new ArrayList<DeviceInfo>();
	/**
	 * Only non-null while sortDeviceByTrans is building the reordered list.
	 */
	public ArrayList<DeviceInfo> mydevicelistswap = null;
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public ArrayList<TimerInfo> myTimerlist = new ArrayList<TimerInfo>();
	public ArrayList<AccountModle> mAccountList = new ArrayList<AccountModle>();
	public ArrayList<DeviceInfo> allTag = new ArrayList<DeviceInfo>();
	public List<SaveFavoriteInfo> mFavorites = new ArrayList<SaveFavoriteInfo>();
	public String hostDateTime = null; 
	public ScreenZg myTempCreateScene = null;
	public String hosttime=null;
	/**
	 * Filled by case 99 from two chars, low byte first.
	 */
	public short mHostVersion = 0;
	/**
	 * The last choice passed to updateHost.
	 */
	public boolean isGet=true;

	public boolean mIsUpdateHadDev = false;

	/********************************************************/

	/** The Application hands its context over, so the service does not hold an activity. */
	public static void setAppContext(Context context) {
		m_context = context;
	}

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
	 * Every sendMsgToMMI result goes to this handler. While it is null, results are dropped and
	 * the cloud fallback in mMainThreadHandler does not run.
	 */
	public void set_activity_handler(Handler topActHand) {
		mTopActivityHandler = topActHand;
	}

	// 加载演示数据
	public void login_demo() {
		// Fills the lists from Demo instead of a host. No socket is opened, m_Login is cleared and
		// m_demo set, and the end is reported with MMI_Msg_GetData_End.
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
	 * Empties the five synced lists; mFavorites and allTag are left as they are.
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
		// Drops the current socket and points HOST and PORT at the cloud. m_icstate is forced to
		// closed first, because login_server does nothing while the state is 1 or more.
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


	/**
	 * Starts a login only from the closed state (below 1) and sets state 1 at once, so a second
	 * call while connecting is ignored. The connect thread and a fresh ReceiveThread start
	 * together; the receive loop sleeps until the socket is connected. The previous receive thread
	 * is stopped by clearing runflag, which it checks on its next pass. The lists and str_frame
	 * are cleared so the coming full sync starts empty.
	 */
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

	/**
	 * Reconnects without the closed-state guard. The state goes to 0 rather than 1, and the lists,
	 * str_frame and m_Login are left untouched.
	 */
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

	/**
	 * Registers the connectivity listener for the first binding; onUnbind unregisters it and
	 * onRebind registers it again.
	 */
	public void onCreate() {

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		mListener = new NetStateListener();

		// registerReceiver
		registerReceiver(mListener, filter);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it has been killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public IBinder onBind(Intent arg0) {
		this.mOnBind = true;
		return mBinder;
	}

	/**
	 * Called for later bindings because onUnbind returns true. The listener is registered again
	 * here since onUnbind removed it.
	 */
	public void onRebind(Intent arg0) {
		super.onRebind(arg0);
		registerReceiver(mListener, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Unregisters the listener, closes the socket and lets the receive thread end at its next loop
	 * check.
	 */
	public boolean onUnbind(Intent arg0) {
		this.mOnBind = false;
		this.unregisterReceiver(mListener);

		closeSocket();
		if (m_ReceivedThread != null) {
			m_ReceivedThread.runflag = false;
		}

		return true;
	}

	/**
	 * Stops the heartbeat, then restarts the app package through ActivityManager, or ends the
	 * process when no context was ever set.
	 */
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

	/**
	 * Closes the input, the output and the socket in that order, and only then clears the fields.
	 * If a close throws, the remaining closes are skipped and the fields keep their old values.
	 */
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

	/**
	 * Connects to HOST and PORT with a 15 s connect timeout. The 8 s read timeout makes each
	 * blocking read in ReceiveThread return through SocketTimeoutException during silence, so the
	 * loop keeps checking runflag. On failure the exception is only logged; socket may stay
	 * non-null but unconnected, which startCreateSocketThread detects with isConnected.
	 */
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

	/**
	 * Makes exactly one connect attempt on a new thread (runflag is cleared after the first pass)
	 * and reports the result to mMainThreadHandler: 1 on success, 11 to fall back to the cloud, 5
	 * when nothing is left to try.
	 */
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
						// Falls back only for mLocalCloudType 2, and only when the failed attempt
						// was not already on the cloud port. A cloud failure therefore ends with
						// code 5 instead of looping.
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

	/**
	 * Same guard and state change as login_server, but it keeps the existing ReceiveThread, which
	 * picks up the new socket once it connects.
	 */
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

	/**
	 * Chooses the target from the Wi-Fi state and the inputs. Without a Wi-Fi BSSID, and not on an
	 * emulator, it goes to the cloud with type 1 whatever host was given. With Wi-Fi, a host plus
	 * a 12-char id gives local with type 2, a host alone gives local with type 0, an id alone
	 * gives the cloud with type 1, and neither leaves HOST null. a_user and a_password must be
	 * non-null, since new String(null) throws.
	 */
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
		// The cast keeps only the low 8 bits of each char, so the input is expected to hold byte
		// values 0..255 as produced by ISO-8859-1 decoding. Example: chars 0xC3 and 0xA9 become
		// bytes C3 A9, which decode to "é". Callers trim fixed-width fields first; String.trim
		// strips chars up to U+0020, which includes zero padding.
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
		// Example: "é" encodes to the bytes -61 and -87, and masking turns them into chars 195 and
		// 169 (0xC3, 0xA9), which Send writes out as those two bytes. The builders reserve 16
		// chars for a name, that is 16 UTF-8 bytes; five three-byte characters take 15.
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

	/**
	 * Counts UTF-8 bytes, not chars: "é" gives 2, and only an empty string gives 0.
	 */
	public int get_Stringutf8_lenth(String str) {
		int lenth = 0;
		try {
			lenth = str.getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lenth;
	}

	/**
	 * Builds one type-length-value item: type and length, each as two chars low byte first, then
	 * the value. datalenth 1 writes one value char. Any other datalenth writes two, low byte
	 * first, so it must be at least 2 for the value to fit the buffer of datalenth + 4. Example:
	 * type 0x0102, length 2, value 0x0304 gives chars 02 01 02 00 04 03.
	 */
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

	/**
	 * The length field comes from datalenth, while the buffer and the copy follow s.length(); the
	 * two are not checked against each other.
	 */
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

	/**
	 * Frame: tag, length, name padded to 16 chars, password in 6 chars. index ends at 7 + 2 + 16 +
	 * 6 = 31, so the length chars become 22 and 0. The password is copied as is, without the UTF-8
	 * conversion the name gets. The login timer starts right after sending, so a missing or
	 * partial sync is reported after 10 s (20 s on the cloud).
	 */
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

	/**
	 * Locks on the service so that frames written from the main thread and from the heartbeat
	 * thread do not interleave on dout. Returns false when there is no open, connected socket or
	 * when the write throws. Each char is written as one ISO-8859-1 byte, and chars above 255 are
	 * replaced by '?'.
	 */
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

	/**
	 * Pops every activity except Login, passing true when there is no receive thread or it is
	 * still running, then stops the heartbeat.
	 */
	public void ClearToMainLoginActivity() {

		ShActivityManager.getScreenManager().popAllActivityExceptOne(
				Login.class, m_ReceivedThread == null || m_ReceivedThread.runflag);
		finishHeartHeat();
	}

	/**
	 * Rooms with id 0 are not stored, so roomId 0 never appears in mRoomList.
	 */
	public void add_room(RoomModle room) {
		if(room != null){
			if(room.roomId > 0){
				Log.v("ShDebug", "增加了房间!");
				mRoomList.add(room);				
			}
		}	
	}

	/**
	 * Updates the stored room in place and returns it, or returns null when the id is unknown;
	 * case 18 forwards that null to the UI.
	 */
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

	/**
	 * Removes only the first room with the id and leaves the loop right after the removal.
	 */
	public void delete_room(RoomModle room) {
		for (RoomModle r : mRoomList) {
			if (r.roomId == room.roomId) {
				mRoomList.remove(r);
				Log.v("ShDebug", "删除了房间!");
				break;
			}
		}
	}

	/**
	 * A parent is the entry whose fourth mac char is 0 and whose first and third chars match; the
	 * second char is not compared. Example: a channel with chars D, x, 5, 2 matches a parent D, y,
	 * 5, 0. A mac that is neither a T type nor an SW type always gives null.
	 */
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

	/**
	 * Non-SW macs and SW parents are matched exactly in mydevicelist. SW channels are found only
	 * through their parent's transf_unit_list, because add_device keeps generated channels there
	 * and not in the top list.
	 */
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

	/**
	 * Builds a new list. T-type parents from other rooms are put at the front, in reverse of their
	 * list order, and every device of the room is appended. Example for room 1 with [T1 in room 2,
	 * X in room 1, T2 in room 1]: T1 goes to the front, then X and T2 are appended, giving [T1, X,
	 * T2].
	 */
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

	/**
	 * Three cases. A T-type channel is attached to its parent and also kept in the top list, but
	 * it is dropped when the parent is not yet known, so parents must arrive first. An SW parent
	 * goes into the top list and gets generated channels (2 for 'D', 4 for 'E', 8 for 'F'), each a
	 * copy of the mac with the fourth char set to 1..n and stored only in the parent. Every other
	 * device is appended, and a null mac is ignored.
	 */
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

					// The mac must be exactly 4 chars here; getChars into a 4-char array throws
					// for a longer one.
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

	/**
	 * Copies status, name and room into the stored device and returns it. When the mac is unknown,
	 * the argument itself is returned, unstored. Java assertions are off unless enabled, so the
	 * null check below is what handles that case.
	 */
	public DeviceInfo update_device(DeviceInfo devtemp) {
		DeviceInfo dev = get_device(devtemp.zdmac);
		assert (dev != null);
		if (dev == null)
			return devtemp;
		dev.zdstatus = devtemp.zdstatus;
		if (dev.zdname.equals(devtemp.zdname) == false) {
			dev.zdname = null;
			dev.zdname = devtemp.zdname;
		}
		dev.roomIndex = devtemp.roomIndex;
		return dev;
	}

	/**
	 * Removes the first top-list entry with the mac. For a T or SW channel it then also removes
	 * the mac from its parent's transf_unit_list, which resorts the list.
	 */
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

	/**
	 * Matches macs in the top list only, ignoring case, so an SW channel kept only in its parent's
	 * list gives null. engle and the name are written only when devname is non-null; case 23
	 * passes null, so it updates the status alone.
	 */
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

	/**
	 * Copies only the non-null values into the first device with the mac.
	 */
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

	/**
	 * Drops scene entries whose mac no longer resolves through get_device and decrements devicenum
	 * to match. Devices must therefore be loaded before it runs; case 62 calls it after the device
	 * list is in.
	 */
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

	/**
	 * Removes every timer bound to the scene and reports each one as code 42. The single TimerInfo
	 * is reused for all messages, with its timerID overwritten before each send.
	 */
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

	/**
	 * Returns null when no scene has the id.
	 */
	public ScreenZg get_scene(char sceneId) {
		ScreenZg scedata = null;
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg scene = it.next();
			if (scene.sceneId == sceneId) {
				scedata = scene;
				break;
			}
		}
		return scedata;
	}

	/**
	 * Scenes with id 0 are not stored.
	 */
	public void add_scene(ScreenZg scene) {
		if (scene.sceneId > 0) {
			Log.v("fanfan", "新增了场景=" + (int) scene.sceneId + ";name=" + scene.zgname
					+ ";type=" + (int) scene.sceneAttr);
			myScreenzglist.add(scene);
		}
	}

	/**
	 * Only the attribute and the name are copied; the stored device list stays. Returns null for
	 * an unknown id.
	 */
	public ScreenZg update_scene_self(ScreenZg temp) {
		ScreenZg scedata = null;
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg scene = it.next();
			if (scene.sceneId == temp.sceneId) {
				Log.v("fanfan", "编辑了场景");
				scene.sceneAttr = temp.sceneAttr;
				scene.zgname = null;
				scene.zgname = temp.zgname;
				scedata = scene;
				break;
			}
		}
		return scedata;
	}

	public void delete_scene(ScreenZg temp) {
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg scene = it.next();
			if (scene.sceneId == temp.sceneId) {
				Log.v("fanfan", "删除了场景!");
				it.remove();
				break;
			}
		}
	}

	public void update_scene_name_Ex(ScreenZg scene, String name) {
		Log.v("fanfan", "更新了场景名称=;name=" + name);
		if (name != null) {
			scene.zgname = null;
			scene.zgname = new String(name);
		}
	}

	/**
	 * Changes the first device that matches the mac, ignoring case; an unknown mac changes
	 * nothing.
	 */
	public void update_scenedevice_cmd_Ex(ScreenZg scene, String macip,
			char cmd, char delaytime) {
		for (SceneDeviceInfo device : scene.devicelist) {
			if (device.zdmac.equalsIgnoreCase(macip)) {
				Log.v("fanfan", "更新了场景设备命令和延迟=" + ";macip="
						+ String2HexString(macip) + ";cmd=" + (int) cmd
						+ ";delaytime=" + (int) delaytime);
				device.zdcmd = cmd;
				device.delayTime = delaytime;
				break;
			}
		}
	}

	/**
	 * devicenum is recomputed from the list size, so it is correct afterwards even if it was off
	 * before. A null scene or mac is ignored.
	 */
	public void add_scenedevice_Ex(ScreenZg scene, String macip, char cmd,
			char delaytime) {
		if (macip != null && scene != null) {
			Log.v("fanfan", "增加了场景 设备" + ";macip=" + String2HexString(macip)
					+ ";cmd=" + cmd + ";delaytime=" + delaytime);
			SceneDeviceInfo device = new SceneDeviceInfo();
			device.zdmac = new String(macip);
			device.zdcmd = cmd;
			device.delayTime = delaytime;
			scene.devicelist.add(device);
			scene.devicenum = scene.devicelist.size();
		}
	}

	/**
	 * scene must be non-null whenever macip is. Removal goes through the list rather than the
	 * iterator, and the loop stops at once.
	 */
	public void delete_scenedevice_Ex(ScreenZg scene, String macip) {
		if (macip != null) {
			Iterator<SceneDeviceInfo> it = scene.devicelist.iterator();
			while (it.hasNext()) {
				SceneDeviceInfo device = it.next();
				if (device.zdmac.equalsIgnoreCase(macip)) {
					Log.v("fanfan", "删除了场景设备=" + ";macip="
							+ String2HexString(macip));
					scene.devicelist.remove(device);
					break;
				}
			}
			scene.devicenum = scene.devicelist.size();
		}
	}

	public TimerInfo get_timer(char timerId) {
		TimerInfo timerdata = null;
		Iterator<TimerInfo> it = myTimerlist.iterator();
		while (it.hasNext()) {
			TimerInfo timer = it.next();
			if (timer.timerID == timerId) {
				timerdata = timer;
				break;
			}
		}
		return timerdata;
	}

	/**
	 * Timers with id 0 are not stored.
	 */
	public void add_timer(TimerInfo timer) {
		if (timer.timerID != 0) {
			Log.v("fanfan", "新增了定时=" + (int) timer.timerID);
			myTimerlist.add(timer);
		}
	}

	/**
	 * Replaces the stored object with the argument for every entry with the id, rather than
	 * copying fields. Returns null when none matched.
	 */
	private TimerInfo update_timer(TimerInfo timer) {
		TimerInfo timerdata = null;
		for (int i = 0; i < myTimerlist.size(); i++) {
			TimerInfo stored = myTimerlist.get(i);
			if (stored.timerID == timer.timerID) {
				myTimerlist.set(i, timer);
				timerdata = timer;
			}
		}
		return timerdata;
	}

	public void delete_timer(char timerId) {
		Iterator<TimerInfo> it = myTimerlist.iterator();
		while (it.hasNext()) {
			TimerInfo timer = it.next();
			if (timer.timerID == timerId) {
				Log.v("fanfan", "删除了定时");
				it.remove();
				break;
			}
		}
	}

	/**
	 * Exact, case-sensitive name match; returns null when the name is absent.
	 */
	public AccountModle get_user(String name) {
		AccountModle mmodle = null;
		Iterator<AccountModle> iter = mAccountList.iterator();
		while (iter.hasNext()) {
			AccountModle account = iter.next();
			if (account.accountName.equals(name)) {
				mmodle = account;
				break;
			}
		}
		return mmodle;
	}

	public RoomModle get_room(char roomid) {
		RoomModle mmodle = null;
		Iterator<RoomModle> iter = mRoomList.iterator();
		while (iter.hasNext()) {
			RoomModle room = iter.next();
			if (room.roomId == roomid) {
				mmodle = room;
				break;
			}
		}
		return mmodle;
	}

	/**
	 * Accounts without a name are not stored.
	 */
	public void add_user(AccountModle user) {
		if (user.accountName != null) {
			Log.v("fanfan", "新增了用户=" + user.accountName);
			mAccountList.add(user);
		}
	}

	/**
	 * Replaces the stored account object with the argument; returns null when the name is unknown.
	 */
	public AccountModle update_user(AccountModle user) {
		AccountModle mmodle = null;
		for (int i = 0; i < mAccountList.size(); i++) {
			AccountModle account = mAccountList.get(i);
			if (account.accountName.equals(user.accountName)) {
				Log.v("fanfan", "更新了用户  set");
				mAccountList.set(i, user);
				mmodle = user;
				break;
			}
		}
		return mmodle;
	}

	public void delete_user(String name) {
		Iterator<AccountModle> iter = mAccountList.iterator();
		while (iter.hasNext()) {
			AccountModle account = iter.next();
			if (account.accountName.equals(name)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Payload: name in 16 chars, password in 6, level in 1. index ends at 9 + 23 = 32, so the
	 * length chars are 23 and 0. The password is copied raw, while the name is converted to UTF-8
	 * bytes.
	 */
	public void AddUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String uname = aModle.accountName;
        String upsd = aModle.accountPwd;
        reqType = "UaddReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        upsd.getChars(0, upsd.length(), reqMsgArr,index);
        index += 6;
        reqMsgArr[index++] = (aModle.accountLevel);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }
    /**
     * Same 23-char payload as AddUser, under the UedtReq tag.
     */
    public void EditUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String uname = aModle.accountName;
        String upsd = aModle.accountPwd;
        reqType = "UedtReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        upsd.getChars(0, upsd.length(), reqMsgArr,index);
        index += 6;
        reqMsgArr[index++] = (aModle.accountLevel);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }
    /**
     * The payload is only the 16-char name, so the length chars are 16 and 0.
     */
    public void DeleteUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "UdelReq";
        String uname = aModle.accountName;
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * A request with an empty payload: both length chars stay 0 and the frame is exactly 9 chars.
     */
    public void getAllMsg(){
        String reqType;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType = "GetaReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, sumLen);
        sendReqMsg(outmsg);
    }

    /**
     * reqtype must be a 7-char tag such as the REQ_CMD_GET_ALL_* constants; getChars throws for a
     * longer one because the buffer holds only 9 chars.
     */
    public void getInitDataAll(String reqtype){
        String reqType = reqtype;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * Payload: room type, a zero in the id slot, then the 16-char name. That is 18 chars, giving a
     * 27-char frame.
     */
    public void roomAdd(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String roomName = roomModle.roomName;
        reqtype = "RaddReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        reqMsgArr[index++] = (roomModle.roomType);
        reqMsgArr[index++] = 0;
        String name = Convert_NativeString_2_NetBytes(roomName);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * Same 18-char layout as roomAdd, but with the room id filled in.
     */
    public void roomUpdate(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String roomName = roomModle.roomName;
        reqtype = "RedtReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        reqMsgArr[index++] = (roomModle.roomType);
        reqMsgArr[index++] = (roomModle.roomId);
        String name = Convert_NativeString_2_NetBytes(roomName);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * Empty-payload request. Case 101 parses the reply and replaces mFavorites.
     */
    public void getAllFavorite() {
        String reqType;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType = "FvRdReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, sumLen);
        sendReqMsg(outmsg);
    }

    /**
     * Payload: the favorite id, then the mac chars, so a 4-char mac gives a length of 5.
     */
    public void addFavorite(SaveFavoriteInfo fav) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "FvAdReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        char type = fav.mFavoriteId;
        reqMsgArr[index++] = type;
        String mac = fav.mDeviceMac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * The payload is just the mac; case 106 parses the reply.
     */
    public void tagSet(DeviceInfo dev) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "DSedReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String mac = dev.zdmac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void deleteFavorite(SaveFavoriteInfo fav) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "FvDlReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        char type = fav.mFavoriteId;
        reqMsgArr[index++] = type;
        String mac = fav.mDeviceMac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * The first payload char is skipped and stays 0, then the room id follows: payload 2.
     */
    public void roomDelete(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqtype = "RdelReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        index++;
        reqMsgArr[index++] = (roomModle.roomId);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * A zero in the id slot, then the attribute and the 16-char name: payload 18.
     */
    public void sceneAdd(ScreenZg sceneData) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String sceneName = sceneData.zgname;
        reqType = "SaddReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        index++;
        reqMsgArr[index++] = (sceneData.sceneAttr);
        String utf8name = Convert_NativeString_2_NetBytes(sceneName);
        utf8name.getChars(0, utf8name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }


	//场景更新
	public void sceneUpdate(ScreenZg sceneData)
	{
		// Payload: scene id, attribute and 16-char name, 18 in all. This is sceneAdd's layout with
		// the id filled in.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;
		String zgName = sceneData.zgname;

		String reqType = "SedtReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneData.sceneId;
		reqMsgArr[Index++] = sceneData.sceneAttr;

		zgName = Convert_NativeString_2_NetBytes(zgName);
		zgName.getChars(0, zgName.length(), reqMsgArr, Index);
		Index += 16;//名称固定占16个字符

		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);

	}

	//删除场景
	public void sceneDelete(ScreenZg sceneData)
	{
		// The payload is just the scene id, so the length chars are 1 and 0.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SdelReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneData.sceneId;

		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);

	}

	//执行场景
	public void sceneExe(ScreenZg sceneData)
	{
		// Same one-char payload as sceneDelete, under the SexeReq tag.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SexeReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneData.sceneId;  //填充场景ID

		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);

	}

	//场景添加设备
	public void sceneDeviceAdd(DeviceInfo deviceInfo, char sceneId)
	{
		// Payload: scene id, three zero chars, the mac, command, delay. A 4-char mac gives 1 + 3 +
		// 4 + 2 = 10, a 19-char frame; case 33 reads the reply with the same offsets.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDadReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneId;
		Index += 3;

		String deviceMac = deviceInfo.zdmac;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, Index);
		Index += deviceMac.length();

		reqMsgArr[Index++] = deviceInfo.zdcmd;
		reqMsgArr[Index++] = deviceInfo.delayTime;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//场景编辑设备
	public void sceneDeviceUpdate(DeviceInfo deviceInfo, char sceneId)
	{
		// Same layout as sceneDeviceAdd; the reply comes back as SDedRsp and is handled by case
		// 34.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDedReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneId;
		Index += 3;

		String deviceMac = deviceInfo.zdmac;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, Index);
		Index += deviceMac.length();

		reqMsgArr[Index++] = deviceInfo.zdcmd;
		reqMsgArr[Index++] = deviceInfo.delayTime;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//场景删除设备
	public void sceneDeviceDelete(String deviceMac, char sceneId)
	{
		// Scene id, three zero chars and the mac: payload 8 for a 4-char mac.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDdeReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneId;
		Index += 3;

		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, Index);
		Index += deviceMac.length();

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//设备添加场景
	public void deviceScenceAdd(ScreenZg screenZg, String mac)
	{
		// Same layout as sceneDeviceAdd, but with command and delay both sent as 0.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDadReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = screenZg.sceneId;
		Index+=3;

		mac.getChars(0, mac.length(), reqMsgArr, Index);
		Index += mac.length();

		reqMsgArr[Index++] = 0x00;//delay
		reqMsgArr[Index++] = 0x00;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//设备编辑场景
	public void deviceScenceEdit(ScreenZg screenZg, String mac)
	{
		// Same as deviceScenceAdd, under the SDedReq tag.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDedReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = screenZg.sceneId;
		Index+=3;

		mac.getChars(0, mac.length(), reqMsgArr, Index);
		Index += mac.length();

		reqMsgArr[Index++] = 0x00;//delay
		reqMsgArr[Index++] = 0x00;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}


	//设备宿主删除场景
	public void deviceSceneDelete(String deviceMac, char sceneId)
	{
		// Builds the same frame as sceneDeviceDelete.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDdeReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneId;
		Index+=3;

		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, Index);
		Index += deviceMac.length();

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//查询设备状态
	public void queryStatus(DeviceInfo sendData)
	{
		// Payload: two zero chars, the mac in a 4-char slot, then two more zero chars, 8 in all.
		// The mac is copied whole but the index moves by only 4, so it is expected to be 4 chars.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "DupdReq";
		String deviceMac = sendData.zdmac;
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;


		Index+=2;

		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, Index);
		Index += 4;
		Index += 2;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//设置系统时间  年月日时分秒 --- 6个字节
	public void setSystemTime(int year, int mounth, int day, int hour, int mintenr, int seconds)
	{
		// Six one-char fields follow the length, year first: payload 6, frame 15.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "TsetReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;


		reqMsgArr[Index++] = (char)year;

		reqMsgArr[Index++] = (char)mounth;
		reqMsgArr[Index++] = (char)day;
		reqMsgArr[Index++] = (char)hour;
		reqMsgArr[Index++] = (char)mintenr;
		reqMsgArr[Index++] = (char)seconds;


		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	/**
	 * Reads fixed positions: year at 0..3, month 5..6, day 8..9, hour 11..12, minute 14..15. A
	 * shorter string throws StringIndexOutOfBoundsException, and a non-digit field throws
	 * NumberFormatException. The frame then matches setSystemTime's.
	 */
	public void setSystemTime1(String sb)
	{
		// sb is in MarkDate's form, yyyy:MM:dd-HH:mm:ss; the seconds are sent as 0.
		int year = Integer.valueOf(sb.substring(0, 4));
		int mounth = Integer.valueOf(sb.substring(5, 7));
		int day = Integer.valueOf(sb.substring(8, 10));
		int hour = Integer.valueOf(sb.substring(11, 13));
		int mintenr = Integer.valueOf(sb.substring(14, 16));
		int seconds = 0;

		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "TsetReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;


		reqMsgArr[Index++] = (char)year;

		reqMsgArr[Index++] = (char)mounth;
		reqMsgArr[Index++] = (char)day;
		reqMsgArr[Index++] = (char)hour;
		reqMsgArr[Index++] = (char)mintenr;
		reqMsgArr[Index++] = (char)seconds;


		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//获取系统时间
	public void getHostTime()
	{
		// The payload is six zero chars, 15 chars in all. HeartThread sends this request as its
		// liveness probe, and case 90 handles the TgetRsp reply.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "TgetReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;

		Index+=6;

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//添加设备
	public void deviceAdd(DeviceInfo sendData)
	{
		// Payload: a zero char, the room, a 6-char slot whose first char is set to 1 and the rest
		// left 0, then the 16-char name. Index runs 10, 11, 17, 33, so the length is 24.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "DaddReq";
		String name = sendData.zdname;
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		Index++;
		reqMsgArr[Index++] = sendData.roomIndex;
		reqMsgArr[Index] = 0X01;
		Index += 4;
		Index += 2;

		String deviceName = Convert_NativeString_2_NetBytes(name);
		deviceName.getChars(0, deviceName.length(), reqMsgArr, Index);
		Index += 16;//名称固定占16个字符

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		//发送内容
		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//辅助模块请求添加设备
	public void deviceSecondAdd(DeviceInfo sendData)
	{
		// Same 24-char layout as deviceAdd, with the device mac in the first four chars of the
		// 6-char slot.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "Dad2Req";
		String name = sendData.zdname;
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		Index++;
		reqMsgArr[Index++] = sendData.roomIndex;
		String enMac = sendData.zdmac;
		enMac.getChars(0, enMac.length(), reqMsgArr, Index);
		Index += 4;
		Index += 2;

		String deviceName = Convert_NativeString_2_NetBytes(name);
		deviceName.getChars(0, deviceName.length(), reqMsgArr, Index);
		Index += 16;//名称固定占16个字符

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		//发送内容
		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	//被加设备主动确认消息
	public void deviceThirdAdd(DeviceInfo sendData, boolean isOK)
	{
		// Same as deviceSecondAdd plus one trailing char, 1 when isOK and 0 otherwise: payload 25.
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "Dad3Req";
		String name = sendData.zdname;
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		Index++;
		reqMsgArr[Index++] = sendData.roomIndex;
		String enMac = sendData.zdmac;
		enMac.getChars(0, enMac.length(), reqMsgArr, Index);
		Index += 4;
		Index += 2;

		String deviceName = Convert_NativeString_2_NetBytes(name);
		deviceName.getChars(0, deviceName.length(), reqMsgArr, Index);
		Index += 16;//名称固定占16个字符

		reqMsgArr[Index++] = (char)(isOK?1:0);

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		//发送内容
		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}

	/**
	 * Same 24-char layout as deviceSecondAdd, under the DedtReq tag.
	 */
	public void deviceUpdate(DeviceInfo sendData) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "DedtReq";
		String deviceName = sendData.zdname;

		reqType.getChars(0, reqType.length(), reqMsgArr, pos); // 请求功能
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		pos++;
		reqMsgArr[pos++] = sendData.roomIndex;// 房间号
		String deviceMac = sendData.zdmac;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac
		pos += 2;
		// 名称
		deviceName = Convert_NativeString_2_NetBytes(deviceName);
		deviceName.getChars(0, deviceName.length(), reqMsgArr, pos);
		pos += 16;// 16字节
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Three zero chars, then the mac: payload 7.
	 */
	public void deviceDelete(DeviceInfo sendData) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "DdelReq";
		String deviceMac = sendData.zdmac;

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		pos += 3;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac

		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Payload: device type, command and mac, 6 chars for a 4-char mac. A mac starting with char
	 * 0x11 also opens the short window in which case 80 ignores status records for it.
	 */
	public void deviceExe(DeviceInfo sendData) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "DexeReq";
		String deviceMac = sendData.zdmac;

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = sendData.zdtype;
		reqMsgArr[pos++] = sendData.zdcmd;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac

		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);

		if (deviceMac.charAt(0) == 0x11) {
			kaihelianExeIn2Seconds = true;
			kaihelianMac = deviceMac;

			StartMyKaihelianTimer();
		}
	}

	/**
	 * Creates the shared Timer on first use and schedules a new task 200 ms out on each call;
	 * earlier tasks are not cancelled.
	 */
	private void StartMyKaihelianTimer() {
		if (mTimer == null)
			mTimer = new Timer();

		mTimerTask = null;
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (this) {
						kaihelianExeIn2Seconds = false;
						Log.v("fanfan", "mTimerTask run...mTimerTask="
								+ Thread.currentThread().getId());
					}
				}
			};
		}

		if (mTimerTask != null)
			mTimer.schedule(mTimerTask, 200);
	}

	/**
	 * Same frame as deviceExe, with the type fixed at 1 and cmd taken from the argument. It does
	 * not open the status-ignore window.
	 */
	public void setlight(DeviceInfo sendData, int cmd) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "DexeReq";
		String deviceMac = sendData.zdmac;
		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 1;
		reqMsgArr[pos++] = (char) cmd;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Payload: a zero id slot, status, weekday repeat, hour, minute, scene id and 16-char name.
	 * That is 22 chars, a 31-char frame.
	 */
	public void timerAdd(TimerInfo sendData) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "TaddReq";
		String timerName = sendData.timerName;
		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		pos++;// 定时器ID
		reqMsgArr[pos++] = sendData.timerStatus;// 定时器的状态
		reqMsgArr[pos++] = sendData.timerWeekRepeat;// 重复星期表示
		reqMsgArr[pos++] = sendData.hour;// 小时
		reqMsgArr[pos++] = sendData.minute;// 分钟
		reqMsgArr[pos++] = sendData.sceneId;// 场景ID
		// 名称
		timerName = Convert_NativeString_2_NetBytes(timerName);
		timerName.getChars(0, timerName.length(), reqMsgArr, pos);
		pos += 16;// 16字节
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Same 22-char layout as timerAdd with the timer id filled in. updateTimer also sends it from
	 * the heartbeat thread.
	 */
	public void timerUpdate(TimerInfo sendData) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "TedtReq";
		String timerName = sendData.timerName;
		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		// 定时器ID
		reqMsgArr[pos++] = sendData.timerID;
		reqMsgArr[pos++] = sendData.timerStatus;// 定时器的状态
		reqMsgArr[pos++] = sendData.timerWeekRepeat;// 重复星期表示

		reqMsgArr[pos++] = sendData.hour;
		reqMsgArr[pos++] = sendData.minute;
		reqMsgArr[pos++] = sendData.sceneId;
		// 名称
		timerName = Convert_NativeString_2_NetBytes(timerName);
		timerName.getChars(0, timerName.length(), reqMsgArr, pos);
		pos += 16;
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * The payload is the timer id alone.
	 */
	public void timerDel(char timerId) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "TdelReq";

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		// 定时器ID
		reqMsgArr[pos++] = timerId;
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Empty payload: pos - 9 is 0, so both length chars are 0.
	 */
	public void sysFT() {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "DoFTReq";

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);

	}

	/**
	 * Expects IPv4 literals for ip and gate. InetSocketAddress resolves the text, only the first
	 * four address bytes are sent, and an unresolved name makes getAddress return null. The port
	 * is written high byte first, unlike the frame length: 8000 is 0x1F40, sent as 0x1F, 0x40.
	 * Payload 4 + 4 + 2 = 10.
	 */
	public void setIpPortGate(String ip, int port, String gate) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "NtipReq";// 设置IP地址 PORT GATE

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		InetSocketAddress iaddress = new InetSocketAddress(ip, 0);
		InetAddress address = iaddress.getAddress();
		byte[] ipbytes = address.getAddress();
		for (int i = 0; i < 4; i++)
		{
			reqMsgArr[pos++] = (char) (ipbytes[i] & 0xff);
		}

		iaddress = new InetSocketAddress(gate, 0);
		address = iaddress.getAddress();
		ipbytes = address.getAddress();
		for (int i = 0; i < 4; i++)
		{
			reqMsgArr[pos++] = (char) (ipbytes[i] & 0xff);
		}
		reqMsgArr[pos++] = (char) (port >> 8);// 端口
		reqMsgArr[pos++] = (char) (port & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * The IP bytes, then the port high byte first: payload 6. Case 105 sends this when the router
	 * reports a cloud address other than mCloudIp and mCloudPort.
	 */
	public void setRouterIPPort(String ip, int port) {
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "ReIpReq";// 设置Router IP地址 PORT

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		InetSocketAddress iaddress = new InetSocketAddress(ip, port);
		InetAddress address = iaddress.getAddress();
		byte[] ipbytes = address.getAddress();
		for (int i = 0; i < 4; i++) {
			reqMsgArr[pos++] = (char) (ipbytes[i] & 0xff);
		}
		reqMsgArr[pos++] = (char) (port >> 8);// 端口
		reqMsgArr[pos++] = (char) (port & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * One-char payload, 0 when isGet and 1 otherwise; the choice is also kept in the isGet field.
	 */
	public void updateHost(boolean isGet) {
		this.isGet = isGet;
		String outmsg;
		char[] reqMsgArr = new char[20481];
		int pos = 0;
		String reqType = "HverReq";

		reqType.getChars(0, reqType.length(), reqMsgArr, pos);
		pos += reqType.length();
		int frameLengthIndex = pos;// 整个包长度的索引
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = 0;
		reqMsgArr[pos++] = (char) (isGet ? 0 : 1);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

	/**
	 * Every builder above goes through here, so the cloud wrapping is applied in one place. The
	 * declare and subscribe frames are the exception; they call Send directly.
	 */
	private boolean sendReqMsg(String reqMsg) {
		String outmsg = reqMsg;
		if (isRouter) {
			outmsg = CloudProtocol.encodeIsRouterData(reqMsg, 0);
		}
		return Send(outmsg);
	}

	/**
	 * Called from any thread; it delivers msgId and content to mMainThreadHandler on the main
	 * thread.
	 */
	public void sendMsgToMainThread(int msgId, String content) {
		Message msg = mMainThreadHandler.obtainMessage();
		msg.what = msgId;
		msg.obj = content;
		mMainThreadHandler.sendMessage(msg);
	}

	/**
	 * Unwraps cloud frames: 16 skipped chars, 2 more skipped chars, a 2-char length low byte
	 * first, then that many chars of local-protocol data, which go to handleReceiveMsg2. An
	 * incomplete frame is kept whole in str_frame_cloud. Example: 50 chars with a length of 30
	 * reach index 20, and 20 + 30 = 50 is not past the end, so chars 20..49 are parsed.
	 */
	private void handleCloudMsg(String recmsg) {
		if (recmsg == null) {
			return;
		}
		if (str_frame_cloud != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(str_frame_cloud);
			sb.append(recmsg);
			recmsg = new String(sb);
			str_frame_cloud = null;
		}
		int index = 0;
		int msglenth = recmsg.length();
		int data_lenth;

		while (true) {
			if (index == msglenth) {
				str_frame_cloud = null;
				return;
			} else if (index + 20 >= msglenth) {
				// When 20 or fewer chars remain, the header may be incomplete, so the tail is kept
				// for the next chunk; this also holds back a frame whose data length is 0.
				str_frame_cloud = recmsg.substring(index); // 储存当前的数据，剩下的放到下次接着去解析
				return;
			} else {

				index += 16;
				index += 2; // 2个字节空, 之后是2个字节的私有数据长度

				data_lenth = recmsg.charAt(index);
				data_lenth |= recmsg.charAt(index + 1) << 8; // 得到数据的长度

				index += 2;

				if (index + data_lenth > msglenth) {
					// Steps back 20 so that the kept tail starts at the frame header, which is
					// parsed again once the rest arrives.
					str_frame_cloud = recmsg.substring(index - 20); // 储存当前的数据，剩下的放到下次接着去解析
					return;
				}

				String fullpack = recmsg.substring(index, index + data_lenth);
				handleReceiveMsg2(fullpack);

				index += data_lenth;

				if (index >= msglenth) {
					return;
				}
			}
		}
	}

	/**
	 * Local framing, with the length in chars 7 and 8. Fewer than 9 chars, or fewer than length +
	 * 9, are kept in str_frame. An exact fit is parsed. With a surplus, the front frame is parsed
	 * and the rest goes to a recursive call. Example: 40 chars with length 22 parse a 31-char
	 * frame and recurse on the last 9.
	 */
	private void handleReceiveMsg(String recmsg) {
		if (str_frame != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(str_frame);
			sb.append(recmsg);
			recmsg = new String(sb);
			str_frame = null;
		} else if (PORT != mCloudPort) {
			// This check only runs when no partial frame was pending and the port is not the cloud
			// port; a reply starting with HTTP there makes the service switch to the cloud server.
			if (recmsg != null && recmsg.startsWith("HTTP")) {
				// HTTP reply outside the cloud port: switch to the cloud server
				closeSocket();
				switch2_login_cloudserver();
				return;
			}
		}
		String newStr;
		char[] msg_data = recmsg.toCharArray();
		int lenth = recmsg.length();
		if (lenth < 9) {
			str_frame = recmsg;
		} else {
			int data_lenth = msg_data[7];
			data_lenth = data_lenth | (msg_data[8] << 8);
			if (lenth < data_lenth + 9) {
				str_frame = recmsg;
			} else if (lenth == data_lenth + 9) {
				handleReceiveMsgByRspId(recmsg);
				reclyeCount = 0;
			} else if (lenth > data_lenth + 9) {
				// The whole string is passed, not just the first frame; the parser reads only from
				// the front.
				handleReceiveMsgByRspId(recmsg);
				reclyeCount++;
				newStr = recmsg.substring(data_lenth + 9);
				handleReceiveMsg(newStr);
			}
		}
	}

	/**
	 * Loop form of the local framing, used for data unwrapped from the cloud. Chars index + 7 and
	 * index + 8 hold each frame's length. Each complete frame is passed as its own substring, and
	 * a partial frame at the end goes to str_frame, which this method shares with
	 * handleReceiveMsg.
	 */
	private void handleReceiveMsg2(String recmsg) {
		if (str_frame != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(str_frame);
			sb.append(recmsg);
			recmsg = new String(sb);
			str_frame = null;
		}

		char[] msg_data = recmsg.toCharArray();
		int lenth = recmsg.length();
		int index = 0;

		while (true) {
			if (index == lenth)
				break;

			if (index + 9 > lenth) {
				str_frame = recmsg.substring(index);
				break;
			} else {
				int data_lenth = msg_data[index + 9 - 1 - 1];
				data_lenth = data_lenth | (msg_data[index + 9 - 1] << 8);
				if (index + 9 + data_lenth > lenth) {
					str_frame = recmsg.substring(index);
					break;
				} else {
					handleReceiveMsgByRspId(recmsg.substring(index, index + 9 + data_lenth));
					reclyeCount++;
				}

				index += data_lenth + 9;

				if (index >= lenth) {
					break;
				}

			}
		}
	}

	/**
	 * Copies the frame into an array at least 20481 chars long, so fixed-offset reads past a short
	 * frame return 0 instead of throwing. changeRspToID maps the 7-char tag, giving 0 for an
	 * unknown tag, which falls to default. The 2-char length is read but only logged. Each case
	 * parses its payload from index 9, updates the lists and reports to the UI with sendMsgToMMI.
	 */
	@SuppressLint("Assert")
	public void handleReceiveMsgByRspId(String recmsg) {
		int pos = 0;
		int rspId = 0;
		short len = 0;
		char[] recmsg_bytearray = new char[Math.max(20481, recmsg.length())];
		DeviceInfo deviceModle = null;
		ScreenZg sceneModle = null;
		TimerInfo timerModle = null;

		recmsg.getChars(0, recmsg.length(), recmsg_bytearray, 0);
		String rspHead = new String(recmsg_bytearray, pos, 7);
		pos += 7;
		rspId = changeRspToID(rspHead);
		len = (short) (recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8);
		Log.v("fanfan", "rspId =" + rspId + "dataLen:" + len);

		// the full data lists (60..64) are only accepted while the initial sync is running
		if (m_icstate >= 7
				&& (rspId == 60 || rspId == 61
						|| rspId == 62
						|| rspId == 63 || rspId == 64)) {
			return;
		}

		// The full lists are accepted in a fixed chain: rooms in state 2, devices in 3, scenes in
		// 4, timers in 5, users in 6. Each case moves the state up by one, so a list that arrives
		// out of turn is ignored.
		switch (rspId) {
		case 64: // all accounts
			if (m_icstate == 6) {
				// 23 chars per account: 16 for the name, 6 for the password, 1 for the level. A
				// name starting with admin and longer than 6 chars is cut to 6, so "admin12"
				// becomes "admin1". The bounds check compares against the padded array, so a count
				// larger than the data yields zero-filled records rather than stopping.
				int num = recmsg_bytearray[pos++];
				for (int i = 0; i < num; i++) {
					if (pos + 23 > recmsg_bytearray.length) {
						break;
					}
					AccountModle userModle = new AccountModle();
					String name = new String(recmsg_bytearray, pos, 16).trim();
					if (name.startsWith("admin") && name.length() > 6) {
						name = name.substring(0, 6);
					}
					userModle.setAccountName(Convert_NetBytes_2_NativeString(name));
					pos += 16;
					userModle.setAccountPwd(new String(recmsg_bytearray, pos,
							6).trim());
					pos += 6;
					userModle.setAccountLevel(recmsg_bytearray[pos++]);
					add_user(userModle);
				}
				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 7;
			}
			break;
		case 60: // all rooms
			if (m_icstate == 2) {
				// 18 chars per room: type, id and 16-char name.
				int num = recmsg_bytearray[pos++];
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 18 > recmsg_bytearray.length) {
						break;
					}
					RoomModle roomModle = new RoomModle();
					roomModle.roomType = recmsg_bytearray[pos++];
					roomModle.roomId = recmsg_bytearray[pos++];
					roomModle.roomName = new String(recmsg_bytearray, pos,
							16).trim();
					roomModle.roomName = Convert_NetBytes_2_NativeString(roomModle.roomName);
					pos += 16;
					add_room(roomModle);
				}

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 3;
			}
			break;

		case 61: // all devices
			if (m_icstate == 3) {
				// 23 chars per device: room type, room, 4-char mac, one skipped char, status and
				// 16-char name. sortDeviceByTrans then regroups T-type channels behind their
				// parents.
				int num = recmsg_bytearray[pos++];
				Log.v("fanfan", "ID_RSP_DEVICE_ALL_DATA = 61;deviceNum="+num);
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 23 > recmsg_bytearray.length) {
						break;
					}
					DeviceInfo device = new DeviceInfo();
					device.roomType = recmsg_bytearray[pos++];
					device.roomIndex = recmsg_bytearray[pos++];
					device.zdmac = new String(recmsg_bytearray, pos,
							4);
					pos += 4;
					pos += 1;
					device.zdstatus = recmsg_bytearray[pos++];
					device.zdname = new String(recmsg_bytearray, pos,
							16).trim();
					device.zdname = Convert_NetBytes_2_NativeString(device.zdname);
					pos += 16;
					add_device(device);
				}

				sortDeviceByTrans();
				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 4;
			}
			break;

		case 80: // device status updates
			DeviceInfo received;
			int length;
			
			// 24 chars per record, one of which is engle; each record updates the stored device
			// with that mac. tmpList gets a null for a mac that is not in the top list, since
			// update_device_status returns null there.
			List<DeviceInfo> tmpList = new ArrayList<>();
			length = recmsg_bytearray[pos++];
			for(int ts=0;ts<length;ts++){
				if (pos + 24 > recmsg_bytearray.length) {
					break;
				}
				received = new DeviceInfo();
				received.roomType = recmsg_bytearray[pos++];
				received.roomIndex = recmsg_bytearray[pos++];
				received.zdmac = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				received.engle = recmsg_bytearray[pos++];
				received.zdstatus = recmsg_bytearray[pos++];
				received.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				received.zdname = Convert_NetBytes_2_NativeString(received.zdname);
				
					// deviceExe sets kaihelianMac together with the flag, so it is non-null
					// whenever the flag is true.
					if ((kaihelianExeIn2Seconds == true)
							&& kaihelianMac.equals(received.zdmac)) {
						Log.v("fanfan", "刚操作的开合帘立即有DUpdRsp了,不更新设备状态");
						continue;
					} else {
						DeviceInfo updated = update_device_status(received.zdmac,(char) received.zdstatus, received.engle,received.zdname);
						tmpList.add(updated);
					}
			}
			sendMsgToMMI(rspId, 0, 0, tmpList);
			break;

		case 62: // all scenes
			if (m_icstate == 4) {
				// 19 chars per scene (id, attribute, 16-char name, device count), plus 6 per scene
				// device (mac, command, delay).
				int num = recmsg_bytearray[pos++];
				Log.v("fanfan", "sceneNum = "+num);
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 19 > recmsg_bytearray.length) {
						break;
					}
					ScreenZg scene = new ScreenZg();
					scene.sceneId = recmsg_bytearray[pos++];
					scene.sceneAttr = recmsg_bytearray[pos++];
					scene.zgname = new String(recmsg_bytearray, pos,
							16).trim();
					scene.zgname = Convert_NetBytes_2_NativeString(scene.zgname);
					pos += 16;
					scene.devicenum = recmsg_bytearray[pos++];
					int n = 0;
					for (n = 0; n < scene.devicenum; n++) {
						if (pos + 6 > recmsg_bytearray.length) {
							break;
						}
						SceneDeviceInfo sddev = new SceneDeviceInfo();
						sddev.zdmac = new String(recmsg_bytearray, pos,
								4);
						pos += 4;
						sddev.zdcmd = recmsg_bytearray[pos++];
						sddev.delayTime = recmsg_bytearray[pos++];
						scene.devicelist.add(sddev);
					}
					add_scene(scene);
				}

				checkSceneDevice();// 去除无效的场景设备

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 5;
			}
			break;

		case 63: // all timers
			if (m_icstate == 5) {
				Log.v("fanfan", "ID_RSP_TIMER_ALL_DATA = 63");
				// 22 chars per timer: id, status, weekday repeat, hour, minute, scene id and
				// 16-char name.
				int num = recmsg_bytearray[pos++];
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 22 > recmsg_bytearray.length) {
						break;
					}
					TimerInfo timer = new TimerInfo();
					timer.timerID = recmsg_bytearray[pos++];
					timer.timerStatus = recmsg_bytearray[pos++];
					timer.timerWeekRepeat = recmsg_bytearray[pos++];
					timer.hour = recmsg_bytearray[pos++];
					timer.minute = recmsg_bytearray[pos++];
					timer.sceneId = recmsg_bytearray[pos++];
					timer.timerName = new String(recmsg_bytearray, pos,
							16).trim();
					timer.timerName = Convert_NetBytes_2_NativeString(timer.timerName);
					pos += 16;
					add_timer(timer);
				}

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 6;
			}
			break;

		case 17: // room added
			// Same 18-char layout as a room in the full list.
			RoomModle addedRoom = new RoomModle();
			addedRoom.roomType = recmsg_bytearray[pos++];
			addedRoom.roomId = recmsg_bytearray[pos++];
			addedRoom.roomName = new String(recmsg_bytearray, pos,
					16).trim();
			addedRoom.roomName = Convert_NetBytes_2_NativeString(addedRoom.roomName);
			pos += 16;
			add_room(addedRoom);
			sendMsgToMMI(rspId, 0, 0, addedRoom);
			break;

		case 18: // room edited
			RoomModle editedRoom = new RoomModle();

			editedRoom.roomType = recmsg_bytearray[pos++];
			editedRoom.roomId = recmsg_bytearray[pos++];
			editedRoom.roomName = new String(recmsg_bytearray, pos,
					16).trim();
			editedRoom.roomName = Convert_NetBytes_2_NativeString(editedRoom.roomName);
			pos += 16;
			// update_room returns null for an unknown id, and that null is what the UI receives.
			editedRoom = update_room(editedRoom);
			sendMsgToMMI(rspId, 0, 0, editedRoom);
			break;

		case 19: // room deleted
			RoomModle deletedRoom = new RoomModle();
			pos++;
			// Skips the type char, matching roomDelete's layout.
			deletedRoom.roomId = recmsg_bytearray[pos++];
			delete_room(deletedRoom);
			sendMsgToMMI(rspId, 0, 0, deletedRoom);
			break;

		case 20: // device added
			DeviceInfo addedDevice = new DeviceInfo();
			pos++;
			addedDevice.roomIndex = recmsg_bytearray[pos++];
			// Failure is flagged by 0xff at chars 11 and 12 (pos is 11 here), and the code becomes
			// ID_RSP_ADD_DEVICE_FAIL. A mac that is already known gives ID_RSP_ADD_DEVICE_EXIST,
			// and the device is not stored. The status is two chars, low byte first.
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				addedDevice.zdmac = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				addedDevice.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				addedDevice.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				addedDevice.zdname = Convert_NetBytes_2_NativeString(addedDevice.zdname);
				assert addedDevice.zdmac != null;
				if (get_device(addedDevice.zdmac) != null) {
					rspId = 27;
				} else
					add_device(addedDevice);
			}
			sendMsgToMMI(rspId, 0, 0, addedDevice);

			break;

		case 21: // device edited
			// All of chars 9, 10 and 11 equal to 0xff marks a failed edit
			// (ID_RSP_EDIT_DEVICE_FAIL).
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 93;
				Log.v("fanfan","ID_RSP_EDIT_DEVICE fail 设备编辑失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {

				DeviceInfo editedDevice = new DeviceInfo();

				pos++;
				editedDevice.roomIndex = recmsg_bytearray[pos++];
				editedDevice.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				editedDevice.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				editedDevice.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				editedDevice.zdname = Convert_NetBytes_2_NativeString(editedDevice.zdname);
				if ((editedDevice.zdmac != null)&&editedDevice.zdmac.length() != 0) {
					editedDevice = update_device(editedDevice);
					sendMsgToMMI(rspId, 0, 0, editedDevice);
				} else {
					Log.v("fanfan", "编辑设备失败!");
					return;
				}
			}
			break;

		case 22: // device deleted
			String deviceMac = null;
			// The same 0xff marker at chars 9..11 flags a failed delete. On success the device is
			// removed, the list is resorted and scene entries that no longer resolve are dropped
			// before the UI is told. updateSceneDevice then reports any scene entry whose mac ends
			// with the deleted one.
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 28;
				Log.v("fanfan","ID_RSP_DEL_DEVICE fail 删除设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				pos++;
				pos++;
				pos++;
				deviceMac = new String(recmsg_bytearray, pos,
								4);
				pos += 4;
				if ((deviceMac != null)&&deviceMac.length() != 0) {
					delete_device(deviceMac);
					sortDeviceByTrans();
					checkSceneDevice();// 去除无效的场景设备
				} else{
					rspId = 28;
				}
				sendMsgToMMI(rspId, 0, 0, deviceMac);
				updateSceneDevice(deviceMac);
			}
			break;

		case 23: // single device status
			DeviceInfo changedDevice = new DeviceInfo();
			// Skips the type and command chars, matching deviceExe's layout. update_device_status
			// gets a null name, so only zdstatus is stored; the engle read here is not kept.
			pos += 2;
			changedDevice.zdmac = new String(recmsg_bytearray, pos, 4);
			pos += 4;
			changedDevice.engle = recmsg_bytearray[pos++];
			changedDevice.zdstatus = recmsg_bytearray[pos++];
			changedDevice = update_device_status(changedDevice.zdmac,
					changedDevice.zdstatus, changedDevice.engle, null);
			sendMsgToMMI(rspId, 0, 0, changedDevice);
			break;

		case 24:
			// Parsed the same way as case 20 and reported, but not stored.
			DeviceInfo secondDevice = new DeviceInfo();
			pos++;
			secondDevice.roomIndex = recmsg_bytearray[pos++];
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				secondDevice.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				secondDevice.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				secondDevice.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				secondDevice.zdname = Convert_NetBytes_2_NativeString(secondDevice.zdname);
			}
			sendMsgToMMI(rspId, 0, 0, secondDevice);
			break;

		case 25:
			// Unlike case 24, the device is stored and the list resorted.
			deviceModle = new DeviceInfo();
			pos++;
			deviceModle.roomIndex = recmsg_bytearray[pos++];
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				deviceModle.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				deviceModle.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				deviceModle.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceModle.zdname = Convert_NetBytes_2_NativeString(deviceModle.zdname);
				add_device(deviceModle);
				sortDeviceByTrans();
			}
			sendMsgToMMI(rspId, 0, 0, deviceModle);
			break;

		case 30: // scene added
			// 0xff at chars 9 and 10 marks failure (ID_RSP_ADD_SCENE_FALL); sceneModle then stays
			// null in the message.
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)) {
				rspId = 29;
			} else {
				sceneModle = new ScreenZg();
				sceneModle.sceneId = recmsg_bytearray[pos++];
				sceneModle.sceneAttr = recmsg_bytearray[pos++];
				sceneModle.zgname = new String(recmsg_bytearray, pos,
						16).trim();
				sceneModle.zgname = Convert_NetBytes_2_NativeString(sceneModle.zgname);
				pos += 16;
				assert sceneModle.sceneId != 0;
				add_scene(sceneModle);
			}
			sendMsgToMMI(rspId, 0, 0, sceneModle);
			break;

		case 31: // scene edited
			// 0xff at chars 9..11 marks a failed edit (ID_RSP_EDIT_SCENE_FAIL).
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 94;
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				ScreenZg editedScene = new ScreenZg();
				editedScene.sceneId = recmsg_bytearray[pos++];
				editedScene.sceneAttr = recmsg_bytearray[pos++];
				editedScene.zgname = new String(recmsg_bytearray, pos,
						16).trim();
				editedScene.zgname = Convert_NetBytes_2_NativeString(editedScene.zgname);
				pos += 16;
				editedScene = update_scene_self(editedScene);
				sendMsgToMMI(rspId, 0, 0, editedScene);
			}
			break;

		case 32: // scene deleted
			// After the scene is removed, checkSceneInTimer drops and reports every timer that
			// pointed at it.
			ScreenZg deletedScene = new ScreenZg();
			deletedScene.sceneId = recmsg_bytearray[pos++];
			delete_scene(deletedScene);
			sendMsgToMMI(rspId, 0, 0, deletedScene);
			checkSceneInTimer(deletedScene.sceneId);
			break;

		case 33: // device added to a scene
			char sceneid;
			// Failure is the 0xff marker at chars 9..11. Otherwise the frame holds scene id, three
			// skipped chars, mac, command and delay, the layout that sceneDeviceAdd sends. An
			// unknown scene id gives null, which add_scenedevice_Ex ignores. The scene id goes to
			// the UI as arg1.
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 37;
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			sceneid = recmsg_bytearray[pos++];
			sceneModle = getSceneById(sceneid);
			pos++;
			pos++;
			pos++;
			DeviceInfo sceneDevice = new DeviceInfo();
			sceneDevice.zdmac = new String(recmsg_bytearray, pos,
					4);
			pos += 4;
			sceneDevice.zdcmd = recmsg_bytearray[pos++];
			sceneDevice.delayTime = recmsg_bytearray[pos++];

			add_scenedevice_Ex(sceneModle, sceneDevice.zdmac,
					sceneDevice.zdcmd, sceneDevice.delayTime);
			Log.v("fanfan","ID_RSP_ADD_SCENE_DEVICE mac=" + String2HexString(sceneDevice.zdmac)+";deviceModle="+deviceModle);
			sendMsgToMMI(rspId, sceneid, 0, sceneDevice);
			break;

		case 34: // scene device edited
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 38;
				Log.v("fanfan","ID_RSP_EDIT_SCENE_DEVICE fail 场景编辑设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				sceneid = recmsg_bytearray[pos++];
				sceneModle = getSceneById(sceneid);
				SceneDeviceInfo dev = new SceneDeviceInfo();
				pos++;
				pos++;
				pos++;
				dev.zdmac = new String(
						recmsg_bytearray, pos, 4);
				pos += 4;
				dev.zdcmd = recmsg_bytearray[pos++];
				dev.delayTime = recmsg_bytearray[pos++];
				if (null == sceneModle) {
					rspId = 38;
				} else {
					// An SW-type device is taken out of the first scene that lists it and appended
					// to this one, with devicenum adjusted on both sides. Other devices only get
					// their command and delay updated in place. An unknown scene turns the code
					// into ID_RSP_EDIT_SCENE_DEVICE_FAIL, but the parsed device is still sent.
					if (isDeviceSW(dev.zdmac)) {
						// take the device out of the first scene that holds it, then add it to this scene
						out: for (ScreenZg it1 : myScreenzglist){
							if (null == it1.devicelist)
								continue;
							for (SceneDeviceInfo it2 : it1.devicelist) {
								if (it2.zdmac.equals(dev.zdmac)) {
									it1.devicelist.remove(it2);
									it1.devicenum--;
									break out;
								}
							}
						}
						sceneModle.devicelist.add(dev);
						sceneModle.devicenum++;
					} else {
						update_scenedevice_cmd_Ex(sceneModle, dev.zdmac,
								dev.zdcmd, dev.delayTime);
					}
				}
				sendMsgToMMI(rspId, sceneid, 0, dev);
			}
			break;

		case 35: // scene device deleted
			char sceneid1 = recmsg_bytearray[pos++];
			// A char is never negative, so only a scene id of 255 marks failure.
			if ((sceneid1 < 0) || (sceneid1 == 255)) {
				rspId = 39;
				Log.v("fanfan","ID_RSP_DEL_SCENE_DEVICE fail 删除场景设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				pos++;
				pos++;
				pos++;
				String removedMac = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				delete_scenedevice_Ex(getSceneById(sceneid1), removedMac);
				sendMsgToMMI(rspId, sceneid1, 0, removedMac);
			}

			break;

		case 40: // timer added
			// 0xff at chars 9..11 marks failure (ID_RSP_ADD_TIMER_FAIL), and timerModle stays null
			// in the message.
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 43;
				Log.v("fanfan","ID_RSP_ADD_TIMER 定时添加失败！");
			} else {
				timerModle = new TimerInfo();
				timerModle.timerID = recmsg_bytearray[pos++];
				timerModle.timerStatus = recmsg_bytearray[pos++];
				timerModle.timerWeekRepeat = recmsg_bytearray[pos++];
				timerModle.hour = recmsg_bytearray[pos++];
				timerModle.minute = recmsg_bytearray[pos++];
				timerModle.sceneId = recmsg_bytearray[pos++];
				timerModle.timerName = new String(recmsg_bytearray, pos,
						16).trim();
				timerModle.timerName = Convert_NetBytes_2_NativeString(timerModle.timerName);
				pos += 16;
				Log.v("fanfan","ID_RSP_ADD_TIMER timersceneid="+(int) timerModle.sceneId);
				add_timer(timerModle);
			}
			sendMsgToMMI(rspId, 0, 0, timerModle);
			break;

		case 41: // timer edited
			TimerInfo editedTimer = new TimerInfo();
			editedTimer.timerID = recmsg_bytearray[pos++];
			editedTimer.timerStatus = recmsg_bytearray[pos++];
			editedTimer.timerWeekRepeat = recmsg_bytearray[pos++];
			editedTimer.hour = recmsg_bytearray[pos++];
			editedTimer.minute = recmsg_bytearray[pos++];
			editedTimer.sceneId = recmsg_bytearray[pos++];
			editedTimer.timerName = new String(recmsg_bytearray, pos,
					16).trim();
			editedTimer.timerName = Convert_NetBytes_2_NativeString(editedTimer.timerName);
			pos += 16;
			// The parsed timer replaces the stored one; null goes to the UI when the id is
			// unknown.
			editedTimer = update_timer(editedTimer);
			sendMsgToMMI(rspId, 0, 0, editedTimer);
			break;

		case 42: // timer deleted
			TimerInfo deletedTimer = new TimerInfo();
			deletedTimer.timerID = recmsg_bytearray[pos++];
			delete_timer(deletedTimer.timerID);
			sendMsgToMMI(rspId, 0, 0, deletedTimer);
			break;

		case 50: // account added
			AccountModle addedAccount = new AccountModle();
			addedAccount.setAccountName(Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim()));
			pos += 16;
			// Here the 6-char password is kept untrimmed, padding included, unlike in the full
			// users list of case 64.
			addedAccount.setAccountPwd(new String(recmsg_bytearray, pos, 6));
			pos += 6;
			addedAccount.setAccountLevel(recmsg_bytearray[pos++]);
			add_user(addedAccount);
			sendMsgToMMI(rspId, 0, 0, addedAccount);
			break;

		case 51: // account edited
			AccountModle editedAccount = new AccountModle();
			editedAccount.setAccountName(Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim()));
			pos += 16;
			editedAccount.setAccountPwd(new String(recmsg_bytearray, pos, 6));
			pos += 6;
			editedAccount.setAccountLevel(recmsg_bytearray[pos++]);
			AccountModle realuser = update_user(editedAccount);
			// password1 takes the edited password, whichever account was edited.
			password1 = editedAccount.getAccountPwd();
			sendMsgToMMI(rspId, 0, 0, realuser);
			break;

		case 52: // account deleted
			AccountModle user = new AccountModle();
			user.accountName = Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim());
			pos += 16;
			delete_user(user.accountName);
			sendMsgToMMI(rspId, 0, 0, user);
			break;

		case 70:
			char a = recmsg_bytearray[pos++];
			char b = recmsg_bytearray[pos++];
			// Two result chars. Both equal to 1 gives ID_RSP_LOGIN_SUCCESS. a not equal to 1 gives
			// ID_RSP_LOGIN_USER_FAIL whatever b is. Only b not equal to 1 gives
			// ID_RSP_LOGIN_PSD_FAIL.
			if (a == 1 && b == 1) {
				rspId = 71;
			} else if (a != 1 && b == 1) {
				rspId = 74;
			} else if (b != 1 && a == 1) {
				rspId = 73;
			} else if (a != 1 && b != 1) {
				rspId = 74;
			}
			sendMsgToMMI(rspId, 0, 0, null);
			break;

		case 90: // host date/time, or a heartbeat when no time was requested
			// A TgetRsp answers either a clock request, when realTime is set, or a heartbeat
			// probe, which only sets heartTime.
			if (realTime) {
				char[] datetime = new char[6];
				for (int i = 0; i < 6; i++) {
					datetime[i] = recmsg_bytearray[pos++];
				}
				hostDateTime = new String(datetime, 0, 6);
				sendMsgToMMI(rspId, 0, 0, hostDateTime);
				realTime = false;
				break;
			}
			heartTime = true;
			break;

		case 91: // host date/time
			// Six one-char date-time fields, the same layout TsetReq sends.
			char[] datetime1 = new char[6];
			for (int i = 0; i < 6; i++) {
				datetime1[i] = recmsg_bytearray[pos++];
			}
			hostDateTime = new String(datetime1, 0, 6);
			sendMsgToMMI(rspId, 0, 0, hostDateTime);
			break;

		case 97: // host ip, gateway and port
			// Four one-char octets are printed as decimals and joined with dots, then the gateway
			// the same way, then the port high byte first. The values replace host, port and gate
			// in the saved config, and the app returns to the login screen.
			StringBuilder ipText = new StringBuilder();
			int ipDigit;
			for (int i = 0; i < 4; i++) {
				ipDigit = recmsg_bytearray[pos++];
				ipText.append(Integer.toString(ipDigit));
				if (i != 3)
					ipText.append(".");
			}
			hostip = ipText.toString();

			StringBuilder gateText = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				ipDigit = recmsg_bytearray[pos++];
				gateText.append(Integer.toString(ipDigit));
				if (i != 3)
					gateText.append(".");
			}
			hostgate = gateText.toString();

			hostport = ((recmsg_bytearray[pos++]) << 8)
					| (recmsg_bytearray[pos++]);

			Log.v("fanfan", "收到主机ip网关设置：" + hostip + ";" + hostport
					+ ";" + hostgate + ";port=" + hostport);
			ShConfig cfg = ((ShApplication) getApplication()).config;
			cfg.host = null;
			cfg.gate = null;

			cfg.host = new String(hostip);
			cfg.port = hostport;
			cfg.gate = new String(hostgate);
			ShConfig.editShConfig(cfg, ShService.this);
			ClearToMainLoginActivity();
			break;

		case 98: // host id
			// Reads six bytes from the fixed offset 9 and stores the converted id in HostId and in
			// the saved config.
			byte[] hmac = new byte[6];
			if (15 > recmsg_bytearray.length){
				Log.v("fanfan", "hmac出错了");
				break;
			}
			for (int i = 0; i < hmac.length; i++)
				hmac[i] = (byte) recmsg_bytearray[i + 9];
			HostId = CloudProtocol.ConvertBytes2DeviceId(hmac);
			cfg = ((ShApplication) getApplication()).config;
			cfg.hostid = null;
			cfg.hostid = new String(HostId);

			ShConfig.editShConfig(cfg, ShService.this);
			break;

		case 99: // host version and name
			// The version is two chars, low byte first, and arg1 of the UI message carries it.
			mHostVersion = (short) (recmsg_bytearray[pos++] | (recmsg_bytearray[pos++] << 8));
			mHostName = new String(recmsg_bytearray, pos, 16).trim();
			pos += 16;
			mHostName = Convert_NetBytes_2_NativeString(mHostName);
			if (mHostName != null && mHostName.equals("7#")) {
				isBoth = true;
			}
			sendMsgToMMI(rspId, mHostVersion, 0, mHostName);
			break;

		case 101: // all favorites
			// Replaces the whole favorites list; arg1 of the message is the count announced in the
			// frame.
			if (!mFavorites.isEmpty()) {
				mFavorites.clear();
			}
			int favNum = recmsg_bytearray[pos++];
			for (int i = 0; i < favNum; i++) {
				if (pos + 5 > recmsg_bytearray.length) {
					break;
				}
				SaveFavoriteInfo fav = new SaveFavoriteInfo();
				fav.mFavoriteId = recmsg_bytearray[pos++];
				fav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				mFavorites.add(fav);
			}
			sendMsgToMMI(rspId, favNum, 0, null);
			break;

		case 102: // favorite added
			// both length bytes set to 0xff means the request failed
			char len1 = recmsg_bytearray[7];
			char len2 = recmsg_bytearray[8];
			// For values up to 255, len1 & len2 equals 255 only when both are 255.
			if ((len1 & len2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			SaveFavoriteInfo addedFav = new SaveFavoriteInfo();
			addedFav.mFavoriteId = recmsg_bytearray[pos++];
			addedFav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
			mFavorites.add(addedFav);
			sendMsgToMMI(rspId, 0, 0, addedFav);
			break;

		case 103: // favorite removed
			char length1 = recmsg_bytearray[7];
			char length2 = recmsg_bytearray[8];
			if ((length1 & length2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			SaveFavoriteInfo removedFav = new SaveFavoriteInfo();
			removedFav.mFavoriteId = recmsg_bytearray[pos++];
			removedFav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
			SaveFavoriteInfo found = null;
			// Keeps the last favorite with the mac. If none matches, remove(null) changes nothing
			// and null goes to the UI.
			for (SaveFavoriteInfo s : mFavorites) {
				if (s.mDeviceMac.equals(removedFav.mDeviceMac)) {
					found = s;
				}
			}
			mFavorites.remove(found);
			sendMsgToMMI(rspId, 0, 0, found);
			break;

		case 105: // cloud address stored in the router
			// The router's stored cloud address: four decimal octets, then a port high byte first.
			StringBuilder cloudIpText = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				cloudIpText.append(Integer.toString(recmsg_bytearray[pos++]));
				if (i != 3)
					cloudIpText.append(".");
			}
			String cloudIp = cloudIpText.toString();
			int cloudPort = ((recmsg_bytearray[pos++]) << 8)
					| (recmsg_bytearray[pos++]);
			// push the expected cloud address to the router when it differs, retrying a few times
			if ((!mCloudIp.equals(cloudIp) || cloudPort != mCloudPort) && time < 3) {
				setRouterIPPort(mCloudIp, mCloudPort);
				time++;
			}
			// A matching report resets the attempt count, so a later mismatch gets three more
			// attempts.
			if (mCloudIp.equals(cloudIp) && cloudPort == mCloudPort) {
				time = 0;
			}
			sendMsgToMMI(rspId, cloudPort, 0, cloudIp);
			break;

		case 106:
			// Same failure marker as case 102; otherwise the four-char mac is passed to the UI.
			char tagLen1 = recmsg_bytearray[7];
			char tagLen2 = recmsg_bytearray[8];
			if ((tagLen1 & tagLen2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			String mac1 = new String(recmsg_bytearray, pos, 4);
			sendMsgToMMI(rspId, 0, 0, mac1);
			break;

		default:
			break;
		}
		// Stamped for every frame that reaches the parser, including unknown tags, so HeartThread
		// counts any traffic as activity.
		newTime = System.currentTimeMillis();
	}

	
	/**
	 * Posts to the current top activity handler with code and action as arg1 and arg2; nothing
	 * happens while no handler is set.
	 */
	public  void sendMsgToMMI(int msgID, int code, int action, Object obj) {
		if (mTopActivityHandler != null) {
			
			Message msg = mTopActivityHandler.obtainMessage();
			msg.what = msgID;
			msg.arg1 = code;
			msg.arg2 = action;
			msg.obj = obj;
			
			mTopActivityHandler.sendMessage(msg);
		}
	}
	
    
	/**
	 * Matches scene entries whose mac ends with the given one, reports each as code 35 with the
	 * scene id as arg1, and removes it while decrementing devicenum.
	 */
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
	

	/**
	 * sceneId must name an existing scene, since get_scene returns null otherwise and the loop
	 * reads its devicelist.
	 */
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
		// Each returned char has the numeric value of an ID_RSP code, for example 'F' is 70 and
		// '<' is 60, and the caller uses it as an int. Unknown tags give 0, which no case handles.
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
		// Writes the high nibble, the low nibble and a comma for each char into the shared
		// mHexBuf, then copies the used part: char 0xAB gives "AB,". A char above 0xFF leaves its
		// high part unconverted. null gives null, and an empty string gives an empty string.
		String ret = null;
		char high;
		char low;
		int i;
		if (src != null) {
			for (i = 0; i < src.length(); i++) {
				char c = src.charAt(i);
				high = (char) (c >> 4);
				if (high >= 0 && high <= 9)
					high += '0';
				else if (high >= 10 && high < 16)
					high = (char) (high + 'A' - 10);

				mHexBuf[i * 3] = high;

				low = (char) (c & 0x0f);
				if (low >= 0 && low <= 9)
					low += '0';
				else if (low >= 10 && low < 16)
					low = (char) (low + 'A' - 10);

				mHexBuf[i * 3 + 1] = low;
				mHexBuf[i * 3 + 2] = ',';
			}
			ret = new String(mHexBuf, 0, i * 3);
		}
		return ret;
	}

	// 收集所有开关类的主设备
	public void getAllTag() {
		// Rebuilds allTag from scratch with the SW-type parents in the top list.
		if (!allTag.isEmpty()) {
			allTag.clear();
		}
		for (DeviceInfo info : mydevicelist) {
			if (isDeviceSW(info.zdmac) && isParentDevice(info.zdmac)) {
				allTag.add(info);
			}
		}
	}

	/**
	 * Removes the first matching channel from the parent's list and resorts; no match leaves
	 * everything as it is.
	 */
	private void deleteDeviceInfoFromT(DeviceInfo T, String mac) {
		if (T == null || mac == null || T.transf_unit_list == null)
			return;

		Iterator<DeviceInfo> iter = T.transf_unit_list.iterator();
		while (iter.hasNext()) {
			DeviceInfo one = iter.next();
			if (one.zdmac.equals(mac)) {
				iter.remove();
				sortDeviceByTrans();
				return;
			}
		}
	}

	private void addDeviceInfoToT(DeviceInfo T, DeviceInfo T_unit) {
		if (T != null && T_unit != null) {
			if (T.transf_unit_list == null) {
				T.transf_unit_list = new ArrayList<DeviceInfo>();
			}
			T.transf_unit_list.add(T_unit);
		}
	}

	// 第4个字节为0表示主设备（非通道）
	public boolean isParentDevice(String macIp) {
		return macIp.charAt(3) == 0;
	}

	/**
	 * T-type devices have 34 or 35 as the first char; sortDeviceByTrans gives 8 channel slots to
	 * 34, and 32 or 64 to 35.
	 */
	public boolean isDeviceT(String macIp) {
		return macIp.charAt(0) == 34 || macIp.charAt(0) == 35;
	}

	/**
	 * SW-type devices start with 'D', 'E' or 'F', which add_device maps to 2, 4 and 8 channels.
	 */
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


	/**
	 * For every scene entry that shares its first three mac chars with deviceInfo, adds
	 * "channel-sceneId": the fourth char as a number, then the scene id. Channel 2 in scene 5
	 * gives "2-5". Returns null rather than an empty list when nothing matches.
	 */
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

	
	/**
	 * Rebuilds the channel list from top-list entries that have the same first and third chars and
	 * a non-zero fourth char.
	 */
	public  void refreshTransChannels(DeviceInfo trans) {
		trans.transf_unit_list = null;

		for(DeviceInfo dev:mydevicelist){
			if((trans.zdmac.charAt(0)==dev.zdmac.charAt(0))&&
					(trans.zdmac.charAt(2)==dev.zdmac.charAt(2))&&
					(dev.zdmac.charAt(3)!=0x00)){
				addDeviceInfoToT(trans,dev);
			}
		}
	}

	/**
	 * Returns the first top-list device that shares the first and third mac chars and has a fourth
	 * char equal to chanelId.
	 */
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
	 * Rebuilds the device list so that each T-type parent is followed by its channels 1..size in
	 * channel order, while every other device keeps its place. T-type channels are only re-added
	 * through a parent, so a channel without a parent, or numbered above size, is left out of the
	 * new list. Example: a parent with first char 34 pulls in channels 1..8.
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
		mydevicelist = mydevicelistswap;
		mydevicelistswap = null;
	}

	// socket连接后数据请求超时的处理
	private void startMyLoginRequestTimer() {

		// After 10 s, or 20 s on the cloud, checks whether the sync is still between connected (2)
		// and done (7). If so, it asks for the cloud fallback when type 2 is on a local port, or
		// otherwise reports a login timeout. Each call creates a new Timer and task.
		iTimer = new Timer();
		iTimerTask = new TimerTask() {
			public void run() {
				synchronized (this) {
					if (m_icstate >= 2 && m_icstate < 7) {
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
		// Resets the state to closed so login_server can run again, closes the socket and, when
		// bound, returns to the login screen.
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

		// Sends the query to localIP with its last octet replaced by 255, on port 69, and waits up
		// to 3 s for one reply. A valid reply is at least 33 bytes: the 21-byte tag, 4 IP bytes, a
		// port high byte first and 6 host-id bytes. Errors, timeouts and short replies fall back
		// to formatIP, and a wrong tag returns null. It blocks, and Android raises
		// NetworkOnMainThreadException for such calls on the main thread.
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
					sendBuf.length, addr, UPD_PORT);
			searchSocket.send(sendPacket);

			byte[] recvBuf = new byte[1024];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf,
					recvBuf.length);

			searchSocket.receive(recvPacket);
			byte[] data = recvPacket.getData();

			if (data == null || recvPacket.getLength() < UDP_LENGTH) {
				return formatIP();
			}

			Log.i("fangmin", "hex:" + Demo.String2HexString(new String(data, 0, recvPacket.getLength())));

			Log.i("fangmin", "str:" + new String(data));

			byte[] header = new byte[UDP_HEAD];
			byte[] payload = new byte[12];
			System.arraycopy(data, 0, header, 0, header.length);
			System.arraycopy(data, UDP_HEAD, payload, 0, payload.length);

			String content = new String(header);

			if (!content.equals("Query_Id_Local_Ip_Rsp"))
				return str;

			str = (payload[0] & 0xff) + "." + (payload[1] & 0xff) + "."
					+ (payload[2] & 0xff) + "." + (payload[3] & 0xff);

			servicePort = String.valueOf((payload[4] & 0xff) << 8 | (payload[5] & 0xff));
			byte[] hostId = new byte[6];
			System.arraycopy(payload, 6, hostId, 0, hostId.length);
			HostId = CloudProtocol.ConvertBytes2DeviceId(hostId);
			IS_UDP = true;
		} catch (Exception e) {
			return formatIP();
		} finally {
			if (searchSocket != null) {
				searchSocket.close();
			}
		}
		serviceIP = str;

		return str;
	}

	/**
	 * Replaces the last octet of localIP with 250 and stores the result as serviceIP; returns null
	 * when localIP is unknown.
	 */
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

	/**
	 * Replaces the last octet of localIP with 1; the preset value is returned when localIP is
	 * unknown.
	 */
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

		// Parses the Wi-Fi MAC, six hex pairs separated by colons, into localWifiMac. Returns true
		// only when a non-empty BSSID is reported, which set_LoginInfo treats as being on Wi-Fi.
		// Exceptions are logged and give false.
		boolean ret = false;
		try {

			mWifiManager = (WifiManager) m_context
					.getSystemService(Context.WIFI_SERVICE);
			mWifiInfo = mWifiManager.getConnectionInfo();

			String mac = mWifiInfo.getMacAddress();

			if (mWifiInfo != null && mac != null) {
				char[] buffer_char = new char[6];
				String[] s = mac.split(":");
				buffer_char[0] = (char) Integer.valueOf(s[0], 16).intValue();
				buffer_char[1] = (char) Integer.valueOf(s[1], 16).intValue();
				buffer_char[2] = (char) Integer.valueOf(s[2], 16).intValue();
				buffer_char[3] = (char) Integer.valueOf(s[3], 16).intValue();
				buffer_char[4] = (char) Integer.valueOf(s[4], 16).intValue();
				buffer_char[5] = (char) Integer.valueOf(s[5], 16).intValue();
				localWifiMac = new String(buffer_char, 0, 6);
			}

			String bssid = mWifiInfo.getBSSID();
			if (mWifiInfo != null && bssid != null && !bssid.equals(""))
				ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}
	
   /**
    * With Wi-Fi connected or connecting, the address comes from WifiInfo, whose int keeps the
    * first octet in its lowest byte, hence the shifts. Otherwise, on mobile data, it is the first
    * non-loopback IPv4 address of any interface. Returns null when neither network is up.
    */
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
		if(wifi!=null&&(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)){
				
				 	 int  i = mWifiInfo.getIpAddress();
					 sip=String.format(Locale.getDefault(),"%d.%d.%d.%d",(i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
		}else if(mobile != null && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)){
			
				  try {
					 Enumeration<NetworkInterface> enNetInfos = NetworkInterface.getNetworkInterfaces();

				     while (enNetInfos!=null&&enNetInfos.hasMoreElements()) {
			     	   NetworkInterface netInterface = enNetInfos.nextElement();
					   Enumeration<InetAddress> enips = netInterface.getInetAddresses();
					   while (enips.hasMoreElements()) {
					 	 InetAddress ip = enips.nextElement();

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
	
	/**
	 * Refreshes localWifiMac, then, when HostId converts to bytes, sends a declare frame and then
	 * a subscribe frame, each wrapped with type 1 and passed straight to Send rather than
	 * sendReqMsg. When it does not convert, a message with what set to -1 goes to the top handler.
	 */
	public void sendDeclareAndSubscribe()
	{
		getDeviceMacByIp(localIP);
		byte[] appmac=null;
	    try {
			appmac=localWifiMac.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] hostid=CloudProtocol.ConvertDeviceId2Bytes(HostId);
		Log.v("fanfan","sendDeclareAndSubscribe appmac:"+CloudProtocol.Byte2HexString(appmac,0,6));
		Log.v("fanfan","sendDeclareAndSubscribe hostid:"+CloudProtocol.Byte2HexString(hostid,0,6));
		String outmsg;
	    if(hostid==null) {
            Message msg = new Message();
            msg.what = -1;
            mTopActivityHandler.sendMessage(msg);
        }else {
        	   byte[] out = CloudProtocol.getDeclare(appmac,hostid);
        	    outmsg=CloudProtocol.encodeIsRouterData(out,1);
                Send(outmsg);

                byte[] outs = CloudProtocol.getSubscribe(appmac,hostid);
                outmsg=CloudProtocol.encodeIsRouterData(outs,1);
                Send(outmsg);
        }
	}
	
	/**
	 * The sip argument is not read. The MAC comes from Wi-Fi when available and is then saved as
	 * hex. Otherwise it comes from the saved hex. Failing both, six chars are built from the
	 * current year, month, weekday, hour, minute and second and saved, so later calls reuse them.
	 */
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
            	  String[] s=macInPreferences.split(",");
            	  char[] temp={(char) (Integer.valueOf(s[0],16).intValue()),(char) (Integer.valueOf(s[1],16).intValue()),(char) (Integer.valueOf(s[2],16).intValue()),
            			  (char) (Integer.valueOf(s[3],16).intValue()),(char) (Integer.valueOf(s[4],16).intValue()),(char) (Integer.valueOf(s[5],16).intValue())};
            	  localWifiMac=new String(temp);
               }else{
                 // no MAC available: build a pseudo MAC from the current date and time
                 Date now=new Date();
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
	
	
	/**
	 * Each enabled call creates a new single-thread executor that runs HeartThread first after 10
	 * s and then every 30 s; finishHeartHeat stops the one held in scheduled.
	 */
	public void startHeartHeat(boolean enable) { 

	       if (enable) {  
	 	        scheduled = Executors.newSingleThreadScheduledExecutor();
	           scheduled.scheduleAtFixedRate(new HeartThread(), 10, 30,
	          	TimeUnit.SECONDS);
	        }
	          
	}
    /**
     * Used as a Runnable by the executor and never started as a thread. Each tick first turns off
     * one-shot timers whose time has passed. Then, if no frame was parsed since the previous tick,
     * it sends a time probe, waits 7 s, probes again and waits 3 s; two unanswered probes post
     * MSG_HOST_UNLINE. The 10 s of waiting fits inside the 30 s period.
     */
    private class HeartThread extends Thread {
        @Override
        public void run() {
        	 	
           heartTime=false;
          try { 
              updateTimer();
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
		    	     oldTime=newTime;
         	    } catch (Exception e) {

	         	    e.printStackTrace();
	            }
        }
    }
    
    /**
     * For each timer whose hour and minute have already passed today: if it has no weekday repeat
     * and is still on, it is set to status 0 locally and sent to the host with timerUpdate.
     */
    private void updateTimer() {
    	Calendar currentCal = Calendar.getInstance();
    	Calendar realCal = Calendar.getInstance();
    	for(int i=0;i<myTimerlist.size();i++){
    		TimerInfo timer = myTimerlist.get(i);
    		realCal.set(Calendar.HOUR_OF_DAY, timer.hour);
    		realCal.set(Calendar.MINUTE, timer.minute);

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
    
    /**
     * shutdownNow interrupts a HeartThread that is sleeping between probes, and that run then ends
     * through its catch.
     */
    public void finishHeartHeat()
    {
    	 if(scheduled!=null)
    	 {
    		 if(!scheduled.isShutdown())
    		 {
    			 scheduled.shutdownNow();
    			 scheduled.shutdown();
    		 }
    	 }
    }

    /**
     * True only for the emulator models "sdk" and "google_sdk"; set_LoginInfo then allows a local
     * login without Wi-Fi.
     */
    private boolean isEmulator(){
    	return (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
    }

	/**
	 * Reads the socket in a loop until runflag is cleared, posting each chunk as code 6 and a
	 * close or end of stream as code 3. Without a connected socket it polls once a second. runflag
	 * is only checked between reads, and the 8 s read timeout bounds how long a read can block.
	 */
	class ReceiveThread extends Thread {
		boolean runflag=true;
		@Override
		public void run() {
			synchronized (this) {
				while (runflag) {

					if(socket==null||!socket.isConnected()){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					DataInputStream in = din;
					if (in != null) {
						if (socket.isInputShutdown())
							continue;
					} else {
						continue;
					}
					// Up to 20480 bytes per read. One read can hold part of a frame or several
					// frames, which handleReceiveMsg and handleCloudMsg reassemble.
					byte[] msgbuf=new byte[20480+1];
					int count = 0;

					// A SocketTimeoutException is swallowed and count stays 0, so the loop simply
					// goes round again, checks runflag and picks up a new socket if one was made.
					try {
						Log.v("fanfan","reading wait...");
						count = in.read(msgbuf,0,msgbuf.length-1);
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
							// ISO-8859-1 turns each byte into the char of the same value, so
							// frames keep their raw bytes.
							msg = new String(msgbuf,0,count, "ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sendMsgToMainThread(6, msg);
						continue;
					}else if (count == -1) {
						  // End of stream means the peer closed the connection. It is handled like
						  // a socket error, followed by a one-second pause.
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
