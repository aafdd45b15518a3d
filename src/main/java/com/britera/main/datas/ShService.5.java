package com.britera.main.datas;

import android.app.Service;
import android.os.Message;
import android.util.Log;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every outgoing request is a 7-char type, a 2-char little-endian payload length at indexes 7 and
 * 8, then the payload. Each char carries one byte value. Skipped slots stay zero because each
 * buffer is freshly allocated.
 */
public class ShService extends Service {
	public static int mCloudPort = 9001;
	/**
	 * Compared with mCloudPort to tell a cloud connection from a LAN one.
	 */
	public int PORT = 0; // 连接局域网内的APP的端口号还是连接公网上云矩阵的服务器的端口号
	public boolean isRouter = false;

	private String str_frame = null;
	private String str_frame_cloud = null;

	public boolean isGet = true;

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
		// The mac must be at most 4 chars: getChars copies it whole, but only 4 slots are
		// reserved.
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac
		pos += 2;
		// 名称
		deviceName = Convert_NativeString_2_NetBytes(deviceName);
		// The frame ends at pos, so only the first 16 name chars are sent. Shorter names are
		// zero-padded.
		deviceName.getChars(0, deviceName.length(), reqMsgArr, pos);
		pos += 16;// 16字节
		// The length is written last because it depends on the final pos. Here 1 gap + room + 4
		// mac + 2 gap + 16 name = 24, so indexes 7 and 8 get 24 and 0.
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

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
	 * Static, so one timer and one flag are shared by all instances.
	 */
	static Timer mTimer = null;
	static TimerTask mTimerTask = null;
	static String kaihelianMac = null;
	static boolean kaihelianExeIn2Seconds = false;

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

		// A mac starting with 0x11 sets kaihelianExeIn2Seconds, which the scheduled task clears
		// 200 ms later.
		if (deviceMac.charAt(0) == 0x11) {
			kaihelianExeIn2Seconds = true;
			kaihelianMac = deviceMac;

			StartMyKaihelianTimer();
		}
	}

	private void StartMyKaihelianTimer() {
		if (mTimer == null)
			mTimer = new Timer();

		// A new task is built on every call and earlier ones are not cancelled, so each of them
		// still fires and clears the flag.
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
		// Only the low 16 bits of cmd survive the cast. The device type is fixed at 1.
		reqMsgArr[pos++] = (char) cmd;
		deviceMac.getChars(0, deviceMac.length(), reqMsgArr, pos);
		pos += 4;// 设备mac
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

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
		// The ID slot stays zero when adding, while timerUpdate fills it. Payload is ID, status,
		// weekdays, hour, minute, scene and a 16-char name, 22 in all.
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
		// With no payload the length is 0, and the frame is the 9-char header alone.
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);

	}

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
		// ip and gate must resolve to an address: an unresolved host leaves getAddress() null.
		// Only the first 4 address bytes are sent.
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
		// The port goes high byte first, unlike the little-endian frame length.
		reqMsgArr[pos++] = (char) (port >> 8);// 端口
		reqMsgArr[pos++] = (char) (port & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) & 0xff);
		reqMsgArr[frameLengthIndex++] = (char) ((pos - 9) >> 8);
		outmsg = new String(reqMsgArr, 0, pos);
		sendReqMsg(outmsg);
	}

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
		// Here the real port is passed, so a port outside 0..65535 throws IllegalArgumentException
		// before anything is sent.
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

	public void updateHost(boolean isGet) {
		// isGet is stored before sending. The payload byte is 0 when it is true and 1 otherwise.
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

	private boolean sendReqMsg(String reqMsg) {
		String outmsg = reqMsg;
		// In router mode the frame is wrapped by CloudProtocol.encodeIsRouterData. The result of
		// Send is ignored by every request method.
		if (isRouter) {
			outmsg = CloudProtocol.encodeIsRouterData(reqMsg, 0);
		}
		return Send(outmsg);
	}

	public void sendMsgToMainThread(int msgId, String content) {
		Message msg = mMainThreadHandler.obtainMessage();
		msg.what = msgId;
		msg.obj = content;
		mMainThreadHandler.sendMessage(msg);
	}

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
				str_frame_cloud = recmsg.substring(index); // 储存当前的数据，剩下的放到下次接着去解析
				return;
			} else {

				index += 16;
				index += 2; // 2个字节空, 之后是2个字节的私有数据长度

				data_lenth = recmsg.charAt(index);
				data_lenth |= recmsg.charAt(index + 1) << 8; // 得到数据的长度

				index += 2;

				if (index + data_lenth > msglenth) {
					// Step back 20 so the saved fragment restarts at its header. For example, a
					// header announcing 24 needs 44 chars before it is handled.
					str_frame_cloud = recmsg.substring(index - 20); // 储存当前的数据，剩下的放到下次接着去解析
					return;
				}

				String fullpack = recmsg.substring(index, index + data_lenth);
				// Each cloud payload is parsed again as 9-char-header frames, so a frame split
				// across cloud packets is joined through str_frame.
				handleReceiveMsg2(fullpack);

				index += data_lenth;

				if (index >= msglenth) {
					return;
				}
			}
		}
	}

	private void handleReceiveMsg(String recmsg) {
		if (str_frame != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(str_frame);
			sb.append(recmsg);
			recmsg = new String(sb);
			str_frame = null;
		} else if (PORT != mCloudPort) {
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
		// Fewer than 9 chars cannot hold the length, so the whole string waits in str_frame.
		if (lenth < 9) {
			str_frame = recmsg;
		} else {
			int data_lenth = msg_data[7];
			data_lenth = data_lenth | (msg_data[8] << 8);
			if (lenth < data_lenth + 9) {
				str_frame = recmsg;
			} else if (lenth == data_lenth + 9) {
				handleReceiveMsgByRspId(recmsg);
				// reclyeCount counts frames handled back to back. It resets when a receive ends
				// exactly on a frame boundary.
				reclyeCount = 0;
			} else if (lenth > data_lenth + 9) {
				// The whole string, trailing frames included, is passed on. The rest is then
				// handled recursively, where the HTTP check applies again.
				handleReceiveMsgByRspId(recmsg);
				reclyeCount++;
				newStr = recmsg.substring(data_lenth + 9);
				handleReceiveMsg(newStr);
			}
		}
	}

	static int reclyeCount = 0;

	/**
	 * Shares str_frame with handleReceiveMsg, so a fragment left by one is prepended by the other.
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
				// index+7 and index+8 hold the low and high length bytes of the current frame.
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
}
