package com.britera.main.datas;
import android.app.Service;

/**
 * Builds each request as a char string and passes it to sendReqMsg. Every frame has a 7-char tag,
 * then a 2-char length, then the payload. The buffers are 0x5001 chars, far larger than any frame
 * built here, so the high length byte never needs masking.
 */
public class ShService extends Service  {


	//场景更新
	public void sceneUpdate(ScreenZg sceneData)
	{
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;
		String zgName = sceneData.zgname;

		String reqType = "SedtReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		// The two length slots are zeroed first and filled only after the payload is written,
		// because the payload size is known only then. FrameLenth_index keeps their position.
		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneData.sceneId;
		reqMsgArr[Index++] = sceneData.sceneAttr;

		zgName = Convert_NativeString_2_NetBytes(zgName);
		zgName.getChars(0, zgName.length(), reqMsgArr, Index);
		// The name always takes 16 chars, whatever its converted length. Slots it does not fill
		// keep the new array's zero, and chars past the 16th lie beyond Index and are not sent.
		Index += 16;//名称固定占16个字符

		// The length leaves out the 9-char header (7-char tag plus 2 length chars) and is stored
		// low byte first. Here the payload is the 2 id chars plus the 16-char name, so Index is 27
		// and the length is 18.
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);

	}

	//删除场景
	public void sceneDelete(ScreenZg sceneData)
	{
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
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SexeReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneData.sceneId;  //填充场景ID

		// The payload is only the scene id, so Index is 10 and the length is 1.
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);

	}

	//场景添加设备
	public void sceneDeviceAdd(DeviceInfo deviceInfo, char sceneId)
	{
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDadReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		reqMsgArr[Index++] = sceneId;
		// The three chars after the id are skipped, not written, so they go out as the fresh
		// array's zeros. With an 8-char MAC the length is 1 + 3 + 8 + 2 = 14.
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
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "SDdeReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();

		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00;
		reqMsgArr[Index++] = 0X00;

		// This frame has no command or delay chars, so an 8-char MAC gives a length of 12.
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

		// This is the same frame and tag as sceneDeviceAdd, with the command and delay chars sent
		// as zero.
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
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "DupdReq";
		String deviceMac = sendData.zdmac;
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;


		// The payload is always 10 chars: 2 zero chars, 4 counted for the MAC, then 2 more zero
		// chars. So the length is 10 whatever the MAC length.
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
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "TsetReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;


		// Each value is cast straight into one char, so the year keeps its value up to 0xFFFF
		// instead of being split into bytes like the length field. The payload is 6 chars, so the
		// length is 6.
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

	public void setSystemTime1(String sb)
	{
		int year = Integer.valueOf(sb.substring(0, 3));
		int mounth = Integer.valueOf(sb);
		int day = Integer.valueOf(sb);
		int hour = Integer.valueOf(sb);
		int mintenr = Integer.valueOf(sb);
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
		char[] reqMsgArr = new char[0x5001];
		int Index = 0;

		String reqType = "TgetReq";
		reqType.getChars(0, reqType.length(), reqMsgArr, Index);
		Index += reqType.length();


		int FrameLenth_index = Index;
		reqMsgArr[Index++] = 0X00; //清空需要更新的长度值
		reqMsgArr[Index++] =0X00;

		// Six zero chars stand in for the time fields, which gives a length of 6.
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
		// 0x01 is written without advancing Index, and the following += 4 covers it, so this block
		// is 0x01 then three zeros. Payload: 1 skipped char + room + 4 + 2 + 16-char name = 24.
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
		// The MAC is written into the 6 chars reserved next. The payload is 24, as in deviceAdd.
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

		// A 1 or 0 flag follows the name, making the payload 25.
		reqMsgArr[Index++] = (char)(isOK?1:0);

		//更新最后的长度
		reqMsgArr[FrameLenth_index++] =(char)((Index - 9) & 0xFF);
		reqMsgArr[FrameLenth_index++] = (char)((Index - 9) >> 8);

		//发送内容
		String outmsg = new String(reqMsgArr, 0, Index);
		sendReqMsg(outmsg);
	}


}
