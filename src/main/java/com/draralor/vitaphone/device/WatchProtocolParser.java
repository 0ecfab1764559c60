/*
 * Turns a byte stream from a watch into decoded events posted to a BluetoothConnection handler.
 * onByteReceived is a state machine fed one byte at a time: it finds the 0xAA 0x55 sync pair,
 * reads a type byte, then either a length-prefixed body or a single command byte, and ends by
 * checking a running XOR checksum. Each frame overwrites the shared buffer, pos and checksum
 * fields, so handleCommand must run after onByteReceived returns 1 and before the next frame's
 * bytes arrive. handleCommand dispatches on buffer[0]; many branches verify a second, 7-bit
 * checksum and then unpack values whose top bits are carried in a flags byte at index 2.
 */
package com.draralor.vitaphone.device;

import android.util.Log;

import com.draralor.vitaphone.bean.WatchVersionBean;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.bravitec.app.support.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class WatchProtocolParser {

	private static final String TAG = WatchProtocolParser.class.getSimpleName();

	/**
	 * Parser states; state holds one of these between calls, and each frame ends back at
	 * STATUS_READ_IDLE.
	 */
	private final static int STATUS_READ_IDLE = 1;
	private final static int STATUS_READ_HEADER = 2;
	private final static int STATUS_READ_BODY = 3;
	private final static int STATUS_READ_COMMAND = 4;
	private final static int STATUS_READ_LENGTH = 5;
	private final static int STATUS_READ_CHECKSUM = 6;
	private final static int STATUS_READ_TYPE = 8;

	/**
	 * Running XOR of the type byte, the length byte and every body byte (or the single command
	 * byte) of the frame being read.
	 */
	private int checksum;
	/**
	 * Shared scratch value: the received frame checksum in onByteReceived, and the running total
	 * in verifyChecksum.
	 */
	private int sum;

	/**
	 * Frame payload; buffer[0] is the command code. The length check in STATUS_READ_LENGTH keeps a
	 * body under 124 bytes, so writes stay inside the array.
	 */
	private byte[] buffer = new byte[124];
	private int state = STATUS_READ_IDLE;
	/**
	 * Count of payload bytes stored; after a full frame it is the payload length that
	 * handleCommand passes to the sub-handlers as their length.
	 */
	private int pos;
	private int length;
	/**
	 * Target for decoded results; it stays null when the no-argument constructor is used.
	 */
	private BluetoothConnection handler;
	/**
	 * Readable text describing the most recent frame for some command codes; several branches also
	 * log it or post it.
	 */
	private String statusText;

	public WatchProtocolParser() {

	}

	public WatchProtocolParser(BluetoothConnection handler) {
		this.handler = handler;
	}

	/**
	 * Returns 0 while a frame is incomplete, 1 when the checksum matches and buffer holds a full
	 * frame, and -2 on a checksum mismatch. Example: type 0x0A, length 0x02, body 0x10 0x20 gives
	 * a checksum of 0x0A^0x02^0x10^0x20 = 0x38, so the next byte must be 0x38.
	 */
	public int onByteReceived(byte b) {
		switch (state) {
		case STATUS_READ_IDLE:
			// Masking with 255 compares the byte as unsigned, because the Java byte 0xAA is
			// negative.
			if ((b & 255) == 0xaa) {
				state = STATUS_READ_HEADER;
			}
			break;
		case STATUS_READ_HEADER:
			if ((b & 255) == 0x55) {
				state = STATUS_READ_TYPE;
				checksum = 0;
			} else if ((b & 255) == 0xaa) {
				state = STATUS_READ_HEADER;
			} else {
				state = STATUS_READ_IDLE;
			}
			break;
		case STATUS_READ_LENGTH:
			length = b & 255;
			pos = 0;
			checksum ^= b & 255;
			// Lengths of 124 or more are dropped at once so the body cannot overrun buffer; the
			// parser then looks for a new sync pair.
			if (length >= 124) {
				state = STATUS_READ_IDLE;
			} else {
				state = STATUS_READ_BODY;
			}
			break;
		case STATUS_READ_BODY:
			buffer[pos++] = (byte) (b & 255);
			checksum = (checksum & 255) ^ (b & 255);
			// The byte is stored before this test, so a length of 0 still takes one body byte
			// before the checksum byte is read.
			if (pos >= length) {
				state = STATUS_READ_CHECKSUM;
			}
			break;
		// A type 0x05 frame has one payload byte, stored as the command code in buffer[0] with pos
		// set to 1.
		case STATUS_READ_COMMAND:
			checksum ^= b & 255;
			state = STATUS_READ_CHECKSUM;
			pos = 0;
			buffer[pos++] = (byte) (b & 255);
			break;
		case STATUS_READ_TYPE:
			if ((b & 255) == 0x0a) {
				state = STATUS_READ_LENGTH;
				// The seed is the type byte itself, so the type takes part in the XOR.
				checksum = 0x0a;// 校验位初始化
			} else if ((b & 255) == 0x05) {
				state = STATUS_READ_COMMAND;
				checksum = 0x05;// 校验位初始化
			} else {
				state = STATUS_READ_IDLE;
			}
			break;
		case STATUS_READ_CHECKSUM:
			sum = b & 255;
			// Only the low 8 bits of the running XOR are compared with the received byte.
			if (sum != (checksum & 255)) {
				state = STATUS_READ_IDLE;
				// A mismatch reports what = 100 when a handler is set.
				if (handler != null) {
					handler.obtainMessage(100).sendToTarget();
				}
				return -2;
			} else {
				state = STATUS_READ_IDLE;
				return 1;
			}
		}
		// Bytes consumed in every other state, including ones that start or advance a frame,
		// return 0.
		return 0;
	}

	/**
	 * Dispatches the frame in buffer by command code, using pos as the payload length. Most
	 * branches read fixed offsets and post a Message whose what equals the command code, with
	 * results in arg1, arg2 or obj.
	 */
	public void handleCommand() {

		switch (buffer[0]) {

		case 1:
			byte statusFlag = (byte) (buffer[1] & 0xff);
			// The mapping is inverted: flag 0 is posted as arg1 1 and flag 1 as arg1 0; any other
			// flag posts nothing.
			if (statusFlag == 0) {
				handler.obtainMessage(1, 1, 0).sendToTarget();
			} else if (statusFlag == 1) {
				handler.obtainMessage(1, 0, 0).sendToTarget();
			}
			break;
		case 2:
			// 佩戴状态回应
			handleWearStatus((byte) 6, buffer, pos);
			break;
		case 4:
			// 单点测量结果回应
			handleSingleSample((byte) 8, buffer, pos);
			break;
		case 5:
			// 脉搏波形回应
			handlePulseWave((byte) 22, buffer, pos);
			break;
		case 6:
			handleSignedValue((byte) 7, buffer, pos);
			break;
		case 7:
			// 血压测量结果回应
			handleBloodPressure((byte) 34, buffer, pos);
			break;
		case 8:
			// 心率状态回应
			handleHeartRateStatus((byte) 13, buffer, pos);
			break;
		case 9:

			// 心率回应
			int heartRate = ((buffer[1] & 0xff) << 8) + buffer[2];
			int leftCount = ((buffer[3] & 0xff) << 8) + buffer[4];
			int averageHeartRate = ((buffer[5] & 0xff) << 8) + buffer[6];

			if (heartRate >= 32768) {
				heartRate = heartRate - 65536;
			}
			if (leftCount >= 32768) {
				leftCount = leftCount - 65536;
			}
			if (averageHeartRate >= 32768) {
				averageHeartRate = averageHeartRate - 65536;
			}

			break;
		case 10:
			// 同步数据状态
			Logger.info(TAG, "----同步数据状态");
			// Each known status (0, 1 or 2) is posted as arg1 and ends the method with return;
			// unknown values post nothing.
			switch (buffer[1] & 0xff) {
			case 0:
				if (handler != null) {
					handler.obtainMessage(10, 0, 0).sendToTarget();
				}
				Logger.info(TAG, "----同步：没有数据需要同步");
				return;
			case 1:
				if (handler != null) {
					handler.obtainMessage(10, 1, 0).sendToTarget();
				}
				Logger.info(TAG, "----同步：有数据需要同步");
				return;
			case 2:
				if (handler != null) {
					handler.obtainMessage(10, 2, 0).sendToTarget();
				}
				Logger.info(TAG, "----同步：正在测量，不能同步");
				return;
			default:
				return;
			}
		case 14:
			// The seed 14 here matches the command code itself.
			handleSensorData((byte) 14, buffer, pos);
			break;
		case 15:
			// 计步数据回应（动静状态0 静1 动）
			int stepValue = buffer[1] & 0xff;
			int stepState = buffer[2] & 0xff;
			// Total steps is a big-endian unsigned 16-bit value, so bytes 0x01 0x2C give 300.
			int totalStepValue = ((buffer[3] & 0xff) << 8) + (buffer[4] & 0xff);

			this.statusText = "每秒步数:" + stepValue + ", 状态：" + (stepState == 0 ? "静" : "动, 总步数：" + totalStepValue);

			int[] stepStates = { stepValue, stepState, totalStepValue };
			if (handler != null) {
				// The three integers go as one int array in obj, in the order step rate, state,
				// total.
				handler.obtainMessage(15, stepStates).sendToTarget();
			}
			break;
		case 16:
			// 软件版本回应
			handleSoftVersion(buffer);
			break;
		case 17:
			// 电池电量回应
			int batteryValue = buffer[1] & 0xff;
			if (handler != null) {
				handler.obtainMessage(17, batteryValue, 0).sendToTarget();
			}
			Logger.info(TAG, "手表剩余电量：" + batteryValue);
			break;
		case 18:
			// 激活，解绑回应码
			handleActiveDevice(buffer);
			break;
		case 19:
			// 手表主动回应PTT值回应码
			int ptt = ((buffer[1] & 0xff) << 8) + (buffer[2] & 0xff);
			int pttflag = buffer[3] & 0xff;
			if (ptt >= 32768) {
				ptt = ptt - 65536;
			}
			// The flag byte is made signed the same way at 8 bits: 0xFF becomes -1.
			if (pttflag >= 128) {
				pttflag = pttflag - 256;
			}

			if (pttflag == 0) {
				this.statusText = "PTT值为:" + ptt;
			} else if (pttflag == 1) {
				this.statusText = "PTT0值为:" + ptt;
			}

			break;
		case 20:
			// Codes 20, 21 and 24 reuse the handlers of 4, 5 and 8 with the same seeds and message
			// codes.
			handleSingleSample((byte) 8, buffer, pos);
			break;
		case 21:
			handlePulseWave((byte) 22, buffer, pos);
			break;
		case 22:
			// Codes 22 and 23 go through checksum verification and value decoding only; nothing is
			// posted for them.
			parseSignedValue((byte) 7, buffer, pos);
			break;
		case 23:
			parseThreeValues((byte) 34, buffer, pos);
			break;
		case 24:
			handleHeartRateStatus((byte) 13, buffer, pos);
			break;
		case 25:
			int heartRate2 = ((buffer[1] & 0xff) << 8) + buffer[2];
			int leftCount2 = ((buffer[3] & 0xff) << 8) + buffer[4];
			int averageHeartRate2 = ((buffer[5] & 0xff) << 8) + buffer[6];

			if (heartRate2 >= 32768) {
				heartRate2 = heartRate2 - 65536;
			}
			if (leftCount2 >= 32768) {
				leftCount2 = leftCount2 - 65536;
			}
			if (averageHeartRate2 >= 32768) {
				averageHeartRate2 = averageHeartRate2 - 65536;
			}

			break;
		case 28:
			// 开始接收同步数据
			int year = ((buffer[1] & 0xff) << 8) + (buffer[2] & 0xff);
			int moth = buffer[3] & 0xff;
			int day = buffer[4] & 0xff;
			int hour = buffer[5] & 0xff;
			int minute = buffer[6] & 0xff;
			int second = buffer[7] & 0xff;
			int weekday = buffer[8] & 0xff;

			Calendar calendar = Calendar.getInstance();
			// clear() zeroes every field, including milliseconds, so equal timestamps give equal
			// millis. Calendar treats the month field as zero-based, so the one-based month byte
			// is reduced by one.
			calendar.clear();
			calendar.set(year, moth - 1, day, hour, minute, second);
			String result = String.valueOf(calendar.getTimeInMillis());
			Logger.info(TAG, "------CODE_RECEIVE_SYNC_BEGIN开始接受数据");
			if (handler != null) {
				// The timestamp goes as a decimal String of epoch milliseconds in the device's
				// default time zone.
				handler.obtainMessage(28, result).sendToTarget();
			}
			break;
		case 29:
			// 开始重传同步数据
			int year_r = ((buffer[1] & 0xff) << 8) + (buffer[2] & 0xff);
			int moth_r = buffer[3] & 0xff;
			int day_r = buffer[4] & 0xff;
			int hour_r = buffer[5] & 0xff;
			int minute_r = buffer[6] & 0xff;
			int second_r = buffer[7] & 0xff;
			int weekday_r = buffer[8] & 0xff;

			Calendar calendar_r = Calendar.getInstance();
			calendar_r.clear();
			// Same decoding as code 28, posted under 29.
			calendar_r.set(year_r, moth_r - 1, day_r, hour_r, minute_r, second_r);
			String result_r = String.valueOf(calendar_r.getTimeInMillis());
			if (handler != null) {
				handler.obtainMessage(29, result_r).sendToTarget();
			}

			break;
		case 30:
			// 接收固件传输开始或结束
			int type_firm = buffer[1] & 0xff;
			int batch_firm = buffer[2] & 0xff;
			this.statusText = "接收固件传输" + (type_firm == 0 ? "开始" : "结束") + ", 批号：" + (batch_firm == 0 ? "正确" : "错误");

			if (handler != null) {
				// arg1 carries the start/end flag and arg2 the batch check result.
				handler.obtainMessage(30, type_firm, batch_firm).sendToTarget();
			}
			break;
		case 31:
			// 接收固件数据包

			int check_firm = buffer[1] & 0xff;
			this.statusText = "固件数据包接收" + (check_firm == 0 ? "正确" : "错误");

			if (handler != null) {
				handler.obtainMessage(31, check_firm, 0).sendToTarget();
			}
			Logger.info(TAG, statusText);
			break;

		case 37:
			// 固件升级

			int update_firm = buffer[1] & 0xff;
			if (update_firm == 0) {
				this.statusText = "固件升级成功";
			} else if (update_firm == 1) {
				this.statusText = "固件升级失败";
			} else if (update_firm == 2) {
				this.statusText = "MD5校验成功";
			} else if (update_firm == 3) {
				this.statusText = "MD5校验失败";
			}
			if (handler != null) {
				handler.obtainMessage(37, update_firm, 0).sendToTarget();
			}
			break;

		case 43:
			// 心电、脉搏数据广播异常
			int abNormal = buffer[1] & 0xff;
			if (abNormal == 0) {
				this.statusText = "心电、脉搏数据异常！";
			} else if (abNormal == 1) {
				this.statusText = "计步数据异常！";
			}
			handler.obtainMessage(43, this.statusText).sendToTarget();
			break;
		case 44:
			// 计步数据回应本地APP（同步）
			int start_year = ((buffer[1] & 0xff) << 8) + (buffer[2] & 0xff);
			int start_moth = buffer[3] & 0xff;
			int start_day = buffer[4] & 0xff;
			int start_hour = buffer[5] & 0xff;
			int start_minute = buffer[6] & 0xff;
			int start_second = buffer[7] & 0xff;
			int end_year = ((buffer[8] & 0xff) << 8) + (buffer[9] & 0xff);
			int end_moth = buffer[10] & 0xff;
			int end_day = buffer[11] & 0xff;
			int end_hour = buffer[12] & 0xff;
			int end_minute = buffer[13] & 0xff;
			int end_second = buffer[14] & 0xff;
			int step_count = ((buffer[15] & 0xff) << 8) + (buffer[16] & 0xff);
			int distance = ((buffer[17] & 0xff) << 8) + (buffer[18] & 0xff);
			int calorie = ((buffer[19] & 0xff) << 8) + (buffer[20] & 0xff);

			this.statusText = "开始计步时间：" + start_year + "年" + start_moth + "月" + start_day + "日" + start_hour + "时"
					+ start_minute + "分" + start_second + "秒，  结束计步时间：" + end_year + "年" + end_moth
					+ "月" + end_day + "日" + end_hour + "时" + end_minute + "分" + end_second + "秒，    " + "总步数："
					+ step_count + ",   总行走距离：" + distance + ",  总消耗的卡路里：" + calorie;

			// Only the three totals are posted; the times go into statusText alone.
			int[] step_info = { step_count, distance, calorie };
			if (handler != null) {
				handler.obtainMessage(44, step_info).sendToTarget();
			}
			break;
		case 46:
			// 设备ID回应
			byte[] idBytes = Arrays.copyOfRange(buffer, 1, 25);
			String idText;
			try {
				idText = new String(idBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				idText = "";
			}
			handler.obtainMessage(46, idText).sendToTarget();
			break;
		case 48:
			// 固件版本确认回码
			int retrans_firm = buffer[1] & 0xff;
			if (retrans_firm == 0) {
				this.statusText = "固件版本错误，请重新发送固件数据。";
				handler.obtainMessage(48, 0, 0).sendToTarget();

			} else if (retrans_firm == 1) {
				// On success the last batch number is a big-endian 16-bit value at bytes 2 and 3,
				// posted as arg2 with arg1 1.
				int last_firm = ((buffer[2] & 0xff) << 8) + (buffer[3] & 0xff);
				this.statusText = "固件版本正确。 已传输最后固件批号为：" + last_firm;
				handler.obtainMessage(48, 1, last_firm).sendToTarget();

			}
			break;
		case 50:
			// 握手包回应
			this.statusText = "接收到握手包，请验证延迟。";
			handler.obtainMessage(50, this.statusText).sendToTarget();
			break;

		case 52:
			// 血压、心率过程或结果数据
			int result_status = buffer[1] & 0xff;
			int low_blood_p = (buffer[2] & 0xff) << 8;
			int low_blood = (buffer[3] & 0xff) + low_blood_p;
			int high_blood_p = (buffer[4] & 0xff) << 8;
			int high_blood = (buffer[5] & 0xff) + high_blood_p;
			int final_heart_rate = ((buffer[6] & 0xff) << 8) + (buffer[7] & 0xff);

			if (high_blood >= 32768) {
				high_blood = high_blood - 65536;
			}
			if (low_blood >= 32768) {

				low_blood = low_blood - 65536;
			}

			if (final_heart_rate >= 32768) {
				final_heart_rate = final_heart_rate - 65536;
			}

			if(result_status==0){
				this.statusText = "实时过程数据---";
			}else if(result_status==1){
				this.statusText = "实时结果数据---";
			}else if(result_status==2){
				this.statusText = "同步过程数据---";
			}else if(result_status==3){
				this.statusText = "同步结果数据---";
			}
			this.statusText = this.statusText+"收缩压结果：" + high_blood +", 舒张压结果：" + low_blood + "， 心率结果：" + final_heart_rate;

			Logger.info(TAG, "同步数据为：" + this.statusText);

			if (handler != null) {
				// Two messages go out: 1101 carries low then high pressure, 1102 carries the heart
				// rate.
				handler.obtainMessage(1101, low_blood, high_blood).sendToTarget();
				handler.obtainMessage(1102, final_heart_rate, 0).sendToTarget();
			}
			break;
		case 90:
			// Codes 90 to 98 carry no payload; each posts its own code with Integer 0 as obj.
			handler.obtainMessage(90, Integer.valueOf(0)).sendToTarget();
			break;
		case 91:
			Logger.info(TAG, "------CMD_RECEIVE_SYNC_BEGIN开始接受数据");
			if (handler != null) {
				handler.obtainMessage(91, Integer.valueOf(0)).sendToTarget();
			}
			break;
		case 92:
			Logger.info(TAG, "------CMD_RECEIVE_SYNC_FINISH结束接受数据");
			if (handler != null) {
				handler.obtainMessage(92, Integer.valueOf(0)).sendToTarget();
			}
			break;
		case 94:
			Logger.info(TAG, "------指令接收成功");
			handler.obtainMessage(94, Integer.valueOf(0)).sendToTarget();
			break;
		case 95:
			Logger.info(TAG, "------指令接收失败");
			handler.obtainMessage(95, Integer.valueOf(0)).sendToTarget();
			break;
		case 97:
			handler.obtainMessage(97, Integer.valueOf(0)).sendToTarget();
			break;
		case 98:
			handler.obtainMessage(98, Integer.valueOf(0)).sendToTarget();
			break;
		}
	}

	/**
	 * Checks the inner checksum, then builds a 12-bit value: the low nibble of byte 3 as bits 8 to
	 * 11, bit 1 of the flags byte as bit 7, and the low 7 bits of byte 4. Example: bytes 2, 3, 4 =
	 * 0x02, 0x01, 0x05 give 256 + 128 + 5 = 389, posted as 130.
	 */
	public void handleSingleSample(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}
		int value = ((sampleValue[3] & 0xf) << 8) + ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);
		if (value != -100 && handler != null) {
			handler.obtainMessage(130, value, 0).sendToTarget();
		}
	}

	/**
	 * Sums the seed and payload bytes from index 2 up to length - 2, and compares the low 7 bits
	 * with the last payload byte. Returns -1 on mismatch and 0 on match, so callers stop on -1.
	 */
	private int verifyChecksum(byte cmd, byte[] sampleValue, int length) {

		int index = 2;

		this.sum = 0;
		// Bytes add as signed values, but a negative byte differs from its unsigned value by 256,
		// a multiple of 128, so the low 7 bits are the same.
		this.sum += cmd;

		while (index < length - 1) {
			this.sum += sampleValue[index];
			index++;
		}
		// Example: seed 8, length 5, bytes 2 and 3 = 1 and 5 give a total of 14, so byte 4 must
		// have 14 in its low 7 bits.
		if ((this.sum & 127) != (sampleValue[length - 1] & 127)) {
			Log.e(TAG, (cmd & 127) + " : 出错错误包数据为：");
			return -1;
		}
		return 0;
	}

	/**
	 * Data bytes carry 7 bits each and the flags byte at index 2 supplies their top bits: bit 0
	 * for byte 3 and bit 1 for byte 4. Example: flags 0x03, bytes 0x7F and 0x7E give 0xFF and
	 * 0xFE, so 0xFFFE, which is -2 after the sign step, posted as 132.
	 */
	private void handleSignedValue(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int highValue = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);
		int lowValue = ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);

		int value = (highValue << 8) + lowValue;
		if (value >= 32768) {
			value = value - 65536;
		}
		if (handler != null) {
			handler.obtainMessage(132, value, 0).sendToTarget();
		}
	}

	private void parseSignedValue(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int highValue = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);
		int lowValue = ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);

		int value = (highValue << 8) + lowValue;
		if (value >= 32768) {
			value = value - 65536;
		}
	}

	/**
	 * Decodes three signed 16-bit values with flag bits 0 to 5 supplying bit 7 of bytes 3 to 8 in
	 * order; each pair forms high byte then low byte.
	 */
	private void parseThreeValues(byte cmd, byte[] sampleValue, int length) {

		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int firstLowValue = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);
		int firstHighValue = ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);
		int secLowValue = ((sampleValue[2] & 0x4) << 5) + (sampleValue[5] & 0x7f);
		int secHighValue = ((sampleValue[2] & 0x8) << 4) + (sampleValue[6] & 0x7f);
		int thirdLowValue = ((sampleValue[2] & 0x10) << 3) + (sampleValue[7] & 0x7f);
		int thirdHighValue = ((sampleValue[2] & 0x20) << 2) + (sampleValue[8] & 0x7f);

		int firstValue = (firstLowValue << 8) + firstHighValue;
		int secValue = (secLowValue << 8) + secHighValue;
		int thirdValue = (thirdLowValue << 8) + thirdHighValue;

		if (firstValue >= 32768) {
			firstValue = firstValue - 65536;
		}
		if (secValue >= 32768) {
			secValue = secValue - 65536;
		}
		if (thirdValue >= 32768) {
			thirdValue = thirdValue - 65536;
		}
	}

	/**
	 * Uses the same unpacking as parseThreeValues: the first value is posted as arg1 and the
	 * second as arg2 of 133, and the third goes alone in 1001.
	 */
	private void handleBloodPressure(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int firstLowValue = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);
		int firstHighValue = ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);

		int secLowValue = ((sampleValue[2] & 0x4) << 5) + (sampleValue[5] & 0x7f);
		int secHighValue = ((sampleValue[2] & 0x8) << 4) + (sampleValue[6] & 0x7f);
		int thirdLowValue = ((sampleValue[2] & 0x10) << 3) + (sampleValue[7] & 0x7f);
		int thirdHighValue = ((sampleValue[2] & 0x20) << 2) + (sampleValue[8] & 0x7f);

		int highBloodPressure = (firstLowValue << 8) + firstHighValue;
		int lowBloodPressure = (secLowValue << 8) + secHighValue;
		int heartRate = (thirdLowValue << 8) + thirdHighValue;

		if (highBloodPressure >= 32768) {
			highBloodPressure = highBloodPressure - 65536;
		}
		if (lowBloodPressure >= 32768) {
			lowBloodPressure = lowBloodPressure - 65536;
		}
		if (heartRate >= 32768) {
			heartRate = heartRate - 65536;
		}

		Logger.info(TAG, "---血压" + highBloodPressure + "," + lowBloodPressure);

		if (handler != null) {
			handler.obtainMessage(133, highBloodPressure, lowBloodPressure).sendToTarget();
			handler.obtainMessage(1001, heartRate, 0).sendToTarget();
		}
	}

	/**
	 * Builds one 8-bit value from flag bit 0 and byte 3, so it ranges 0 to 255, posted as 131.
	 */
	private void handlePulseWave(byte cmd, byte[] sampleValue, int length) {

		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		Logger.info(TAG, "脉搏波形：");

		int value = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);

		if (handler != null) {
			handler.obtainMessage(131, value, 0).sendToTarget();
		}

	}

	/**
	 * Reads nine unsigned bytes at 1 to 9 as three dotted triples, so bytes 1, 2, 3 give "1.2.3";
	 * no checksum is verified for this frame.
	 */
	private void handleSoftVersion(byte[] sampleValue) {
		int watchVersion1 = sampleValue[1] & 0xff;
		int watchVersion2 = sampleValue[2] & 0xff;
		int watchVersion3 = sampleValue[3] & 0xff;
		int parameterVersion1 = sampleValue[4] & 0xff;
		int parameterVersion2 = sampleValue[5] & 0xff;
		int parameterVersion3 = sampleValue[6] & 0xff;
		int hardwareVersion1 = sampleValue[7] & 0xff;
		int hardwareVersion2 = sampleValue[8] & 0xff;
		int hardwareVersion3 = sampleValue[9] & 0xff;
		WatchVersionBean watchVersionBean = new WatchVersionBean();
		watchVersionBean.setWatchSoft(watchVersion1 + "." + watchVersion2 + "." + watchVersion3);
		watchVersionBean.setParameterSoft(parameterVersion1 + "." + parameterVersion2 + "." + parameterVersion3);
		watchVersionBean.setWatchHardware(hardwareVersion1 + "." + hardwareVersion2 + "." + hardwareVersion3);

		this.statusText = "手表软件版本号：" + "v" + watchVersion1 + "." + watchVersion2 + "." + watchVersion3 + " 参数板软件版本号： v" + parameterVersion1 + "."
				+ parameterVersion2 + "." + parameterVersion3 + " 硬件版本号： v" + hardwareVersion1 + "." + hardwareVersion2 + "." + hardwareVersion3;

		Logger.info(TAG, this.statusText);
		handler.obtainMessage(16, watchVersionBean).sendToTarget();
	}

	/**
	 * Status codes 1 to 4 map to fixed texts; any other value posts an empty string under 8.
	 */
	private void handleHeartRateStatus(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}
		int value1 = ((sampleValue[2] & 0x1) << 7) + (sampleValue[3] & 0x7f);
		String heartRateValue = "";
		switch (value1) {
		case 1:
			heartRateValue = "正常心率";
			break;
		case 2:
			heartRateValue = "心率不齐";
			break;
		case 3:
			heartRateValue = "心动过速";
			break;
		case 4:
			heartRateValue = "心动过缓";
			break;

		}
		if (handler != null) {
			handler.obtainMessage(8, heartRateValue).sendToTarget();
		}
	}

	/**
	 * Only the low 7 bits of byte 4 are read; 0 is posted as arg1 1 and 1 as arg1 0, and other
	 * values post nothing.
	 */
	private void handleWearStatus(byte cmd, byte[] sampleValue, int length) {

		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int status = sampleValue[4] & 0x7f;

		if (status == 0) {
			// 佩戴
			handler.obtainMessage(2, 1, 0).sendToTarget();
		} else if (status == 1) {
			// 未佩戴
			handler.obtainMessage(2, 0, 0).sendToTarget();
		}
	}

	/**
	 * Decodes four 12-bit values and posts two messages under 130, the accelerometer pair first,
	 * then the gyroscope pair.
	 */
	private void handleSensorData(byte cmd, byte[] sampleValue, int length) {
		if (verifyChecksum(cmd, sampleValue, length) == -1) {
			return;
		}

		int accX = ((sampleValue[3] & 0xf) << 8) + ((sampleValue[2] & 0x2) << 6) + (sampleValue[4] & 0x7f);
		// Eight high bits come from byte 5 plus flag bit 2, shifted up by 4; bits 4 to 6 of byte 3
		// become bits 0 to 2 and flag bit 0 becomes bit 3.
		int accY = ((((sampleValue[2] & 0x4) << 5) + (sampleValue[5] & 0x7f)) << 4) + ((sampleValue[3] & 0x70) >> 4) + ((sampleValue[2] & 0x1) << 3);
		// Same shape as accX, using the low nibble of byte 6, flag bit 4 and byte 7.
		int gyroX = ((sampleValue[6] & 0xf) << 8) + ((sampleValue[2] & 0x10) << 3) + (sampleValue[7] & 0x7f);
		// Same shape as accY, using byte 8 with flag bit 5, bits 4 to 6 of byte 6, and flag bit 3
		// left in place as bit 3.
		int gyroY = ((((sampleValue[2] & 0x20) << 2) + (sampleValue[8] & 0x7f)) << 4) + ((sampleValue[6] & 0x70) >> 4) + (sampleValue[2] & 0x8);

		if (handler != null) {
			handler.obtainMessage(130, accX, accY).sendToTarget();
			handler.obtainMessage(130, gyroX, gyroY).sendToTarget();
		}

	}

	/**
	 * Status 0 reads a 32-byte device ID at offset 2 and a 20-byte user ID at offset 34; statuses
	 * 1 to 7 select fixed texts. The handler gets only the status code as arg1 under 18, whatever
	 * the status.
	 */
	private void handleActiveDevice(byte[] sampleValue) {
		int activeStatus = sampleValue[1] & 0xff;
		StringBuffer message = new StringBuffer();
		if (activeStatus == 0) {
			// 设备ID占32字节，绑定用户ID占20字节
			byte[] deviceIdBytes = new byte[32];
			for (int index = 0; index < 32; index++) {
				deviceIdBytes[index] = sampleValue[index + 2];
			}
			byte[] userIdBytes = new byte[20];
			for (int index = 0; index < 20; index++) {
				userIdBytes[index] = sampleValue[index + 34];
			}
			String deviceId = "";
			String userId;
			try {
				deviceId = new String(deviceIdBytes, "utf-8");
				userId = new String(userIdBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				userId = "";
			}
			// These offsets count back from the end of the array, which is the 124-byte buffer
			// here, not from the end of the frame.
			int sampleRateHigh = (sampleValue[sampleValue.length - 3] & 0xff) << 8;
			int sampleRate = (sampleValue[sampleValue.length - 2] & 0xff) + sampleRateHigh;
			int gain = sampleValue[sampleValue.length - 1] & 0xff;
			message.append("采样率：" + (sampleRate >= 32768 ? sampleRate - 65536 : sampleRate)
					+ ", 增益：" + (gain >= 32768 ? gain - 65536 : gain) + ", 设备ID："
					+ deviceId + ", 绑定用户ID：" + userId);
		} else if (activeStatus == 1) {
			message.append("激活失败，该用户已经激活");
		} else if (activeStatus == 2) {
			message.append("激活失败，其他用户已经激活");
		} else if (activeStatus == 3) {
			message.append("激活失败，其他原因");
		} else if (activeStatus == 4) {
			message.append("解绑成功");
		} else if (activeStatus == 5) {
			message.append("解绑失败，绑定用户ID不正确");
		} else if (activeStatus == 6) {
			message.append("解绑失败，设备未激活");
		} else if (activeStatus == 7) {
			message.append("解绑失败，其他原因");
		}
		if (handler != null) {
			handler.obtainMessage(18, activeStatus, 0).sendToTarget();
		}
	}

}
