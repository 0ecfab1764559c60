/*
 * Decodes one notification packet from a bracelet at a time. The first byte is a command code that
 * selects a case in parse. Each case reads fields at fixed offsets, mostly as big-endian integers,
 * and sometimes sign-adjusts them as two's complement. Results go to the inherited dispatch method
 * as a numeric event code plus values or beans, or are only written to the log. Packets are
 * independent: nothing decoded is kept between calls, and the class's only own field is the log
 * tag. A static block loads a native library when the class is initialized.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

import com.draralor.vitaphone.bean.DeviceWorkInfo;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.bean.WatchVersionBean;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.bravitec.app.support.Logger;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Turns raw packets into events. Its only state is the log tag; the connection is handed straight
 * to the base class constructor.
 */
public class BraceletParseHelper extends BaseParseHelper
{
	private static final String TAG = BraceletParseHelper.class.getSimpleName();

	public BraceletParseHelper(BluetoothConnection connection)
	{
		super(connection);
	}

	/**
	 * Expects a non-null packet that is long enough for the offsets its command reads. Only
	 * command 0x48 checks the length. In the other cases a short packet throws
	 * ArrayIndexOutOfBoundsException on a direct index. Unknown codes reach the default branch and
	 * are ignored.
	 */
	@Override
	public void parse(byte[] data)
	{
		switch (data[0])
		{
		case 0x01:
		{
			byte flag = data[1];
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					default:
						break;
					}
				}
			}
			break;
		}

		case 0x02:
		{
			byte flag = data[1];
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					default:
						break;
					}
				}
			}
			break;
		}

		/** 同步文件开始 */
		case 0x03:
		{
			// The file name sits in bytes 1 to 20 and is cut at the first zero byte. If no zero is
			// found, all 20 bytes are decoded as UTF-8.
			byte[] NameArray = Arrays.copyOfRange(data, 1, 21);
			int i = 0;
			for (i = 0; i < NameArray.length; i++)
			{
				if (NameArray[i] == 0)
				{
					break;
				}
			}
			String Name = new String(Arrays.copyOfRange(NameArray, 0, i), Charset.forName("utf-8"));
			int Type = 0;
			// The type byte is one-hot and is mapped to an index: 0x01 gives 0, 0x02 gives 1, 0x04
			// gives 2 and 0x08 gives 3. Any other value leaves Type at 0, the same as 0x01.
			switch (data[21])
			{
			case 0x01:
				Type = 0;
				break;
			case 0x02:
				Type = 1;
				break;
			case 0x04:
				Type = 2;
				break;
			case 0x08:
				Type = 3;
				break;
			}
			logMessage("同步文件开始");
			// Builds an unsigned 24-bit size from bytes 22 to 24. For example, 01 02 03 gives
			// 65536 + 512 + 3 = 66051. The maximum, 16777215, fits in int arithmetic before
			// widening to long.
			long size = ((data[22] & 0xFF) << 16) + ((data[23] & 0xFF) << 8) + (data[24] & 0xFF);
			String TestTime = readString(Arrays.copyOfRange(data, 25, 45));

			// Decodes the MD5 text from bytes 45 to 76, all 32 bytes, with no trimming at a zero
			// byte.
			String MD5 = new String(Arrays.copyOfRange(data, 45, 77), Charset.forName("utf-8"));

			byte flag = data[77];
			logMessage("同步文件开始:" + flag);
			// Values 1 and 2 swap places; every other flag value passes through unchanged.
			switch (flag)
			{
			case 0x01:
				flag = 2;
				break;

			case 0x02:
				flag = 1;
				break;
			}
			// The start event uses the six-argument bean with 0 as the third argument; the
			// end-of-file event below uses the same code 117 with 1.
			dispatch(117, new SyncFileBean(Name, Type, size, TestTime, MD5, flag), 0, 0);
			break;
		}

		case 0x04:
		{
			// Byte 1 is an unsigned payload length from 0 to 255, and the payload is bytes 2 to
			// len+1. For example, len 5 copies data[2] to data[6]. Arrays.copyOfRange pads with
			// zeros if the packet ends early.
			int len = (data[1] & 0xFF);
			dispatch(118, Arrays.copyOfRange(data, 2, len + 2), len, 0);
			break;
		}

		/** 同步文件结束 */
		case 0x05:
		{
			// The name uses the same 20-byte, zero-terminated layout as the start packet. Here the
			// MD5 is bytes 21 to 40, 20 bytes, and is not trimmed.
			byte[] NameArray1 = Arrays.copyOfRange(data, 1, 1 + 20);
			int i = 0;
			for (i = 0; i < NameArray1.length; i++)
			{
				if (NameArray1[i] == 0)
				{
					break;
				}
			}
			String Name1 = new String(Arrays.copyOfRange(NameArray1, 0, i), Charset
					.forName("utf-8"));

			String MD5 = new String(Arrays.copyOfRange(data, 21, 41), Charset
					.forName("utf-8"));

			dispatch(117, new SyncFileBean(Name1, MD5), 1, 0);
			logMessage("同步文件结束");
			break;
		}

		case 0x06:
		{
			// Reads a signed 16-bit value. For example, FF FE gives 65534, which is at least
			// 32768, so 65534 - 65536 = -2 is dispatched.
			int flag = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			if (flag < 32768)
			{
				dispatch(102, flag);
			}
			else
			{
				dispatch(102, flag - 65536);
			}
			break;
		}

		case 0x07:
		{
			// Two signed 16-bit values, bytes 1–2 and 3–4, go out together under code 103.
			int flag1 = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			int flag2 = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
			if (flag1 >= 32768)
			{
				flag1 -= 65536;
			}

			if (flag2 >= 32768)
			{
				flag2 -= 65536;
			}
			dispatch(103, flag1, flag2);
			break;
		}

		case 0x08:
		{
			byte flag = data[1];
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					default:
						break;
					}
				}
			}
			break;
		}

		case 0x09:
		{
			int a1 = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
			int a2 = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
			int a3 = (data[5] & 0xFF) << 8 | data[6] & 0xFF;
			int a4 = (data[7] & 0xFF) << 8 | data[8] & 0xFF;
			int a5 = (data[9] & 0xFF) << 8 | data[10] & 0xFF;
			int a6 = (data[11] & 0xFF) << 8 | data[12] & 0xFF;
			if (a1 >= 0x8000) { a1 -= 65536; }
			if (a2 >= 0x8000) { a2 -= 65536; }
			if (a3 >= 0x8000) { a3 -= 65536; }
			if (a4 >= 0x8000) { a4 -= 65536; }
			if (a5 >= 0x8000) { a5 -= 65536; }
			if (a6 >= 0x8000) { a6 -= 65536; }
			break;
		}

		/** 同步数据状态 */
		case 0x0A:
		{
			byte flag = data[1];
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					case 0:
						logMessage("没有数据需要同步");
						dispatch(114, 0);
						break;

					case 1:
					{
						int fileCount = (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
						dispatch(114, 1);
						logMessage("有数据需要同步, 文件数量是：" + fileCount);
						break;
					}

					case 2:
						dispatch(114, 2);
						logMessage("正在测量，不能同步");
						break;

					default:
						break;
					}
				}
			}
			break;
		}

		case 0x0B:
		{
			// Packs four 12-bit fields into six bytes. pr_time takes byte 1's low nibble as its
			// high bits and byte 2 as its low byte. co_time takes byte 1's high nibble as its low
			// bits and byte 3 as its high byte. For example, 0xA3 0x45 0x12 gives pr_time 0x345 =
			// 837 and co_time 0x12A = 298. resp and temp split byte 8 the same way.
			int pr_time = (data[1] & 0x0F) << 8 | (data[2] & 0xFF);
			int co_time = (data[1] & 0xF0) >> 4 | (data[3] & 0xFF) << 4;
			int ecg_hr = (data[4] & 0x0F) << 8 | (data[5] & 0xFF);
			int ir_hr = (data[4] & 0xF0) >> 4 | (data[6] & 0xFF) << 4;
			int resp = (data[7] & 0xFF) << 4 | (data[8] & 0xF0) >> 4;
			int temp = (data[8] & 0x0F) << 8 | (data[9] & 0xFF);

			if (pr_time >= 0x1000)
				pr_time -= 8192;

			if (ecg_hr >= 0x1000)
				ecg_hr -= 8192;

			if (co_time >= 0x1000)
				co_time -= 8192;

			if (ir_hr >= 0x1000)
				ir_hr -= 8192;

			if (resp >= 0x1000)
				resp -= 8192;

			if (temp >= 0x1000)
				temp -= 8192;

			// The two pairs go out as separate events under the same code, the time pair before
			// the heart-rate pair.
			dispatch(101, pr_time, co_time);
			dispatch(101, ecg_hr, ir_hr);
			break;
		}

		case 0x0C:
		{
			// Year is 16-bit. Month through second are single unsigned bytes, and pressures and
			// rate are 16-bit unsigned. The text has no zero padding, so 9:05:03 comes out as
			// 9:5:3.
			int year = ((data[1] & 0xFF) << 8 | (data[2] & 0xFF));
			int month = (data[3] & 0xFF);
			int day = (data[4] & 0xFF);
			int hour = (data[5] & 0xFF);
			int minute = (data[6] & 0xFF);
			int second = (data[7] & 0xFF);
			int sys = (data[8] & 0xFF) << 8 | (data[9] & 0xFF);
			int dia = (data[10] & 0xFF) << 8 | (data[11] & 0xFF);
			int hr = (data[12] & 0xFF) << 8 | (data[13] & 0xFF);
			dispatch(12, year + "年" + month + "月" + day + "日  " + hour + ":" + minute + ":"
					+ second + "  收缩压：" + sys + "  舒张压：" + dia + "  心率：" + hr);
			break;
		}

		case 0x0E:
		{
			// Uses the same packed 12-bit layout as the first four fields of 0x0B, and dispatches
			// in the same order.
			int pr_time = (data[1] & 0x0F) << 8 | (data[2] & 0xFF);
			int co_time = (data[1] & 0xF0) >> 4 | (data[3] & 0xFF) << 4;
			int ecg_hr = (data[4] & 0x0F) << 8 | (data[5] & 0xFF);
			int ir_hr = (data[4] & 0xF0) >> 4 | (data[6] & 0xFF) << 4;

			if (pr_time >= 0x1000)
				pr_time -= 8192;

			if (co_time >= 0x1000)
				co_time -= 8192;

			if (ecg_hr >= 0x1000)
				ecg_hr -= 8192;

			if (ir_hr >= 0x1000)
				ir_hr -= 8192;

			dispatch(101, pr_time, co_time);
			dispatch(101, ecg_hr, ir_hr);
			break;
		}

		case 0x0F:
		{
			byte mode = data[1];
			byte flag = data[2];
			int value1 = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
			int value2 = (data[5] & 0xFF) << 8 | (data[6] & 0xFF);
			int value3 = (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					default:
						break;
					}
				}
			}
			break;
		}

		/** 设备版本 */
		case 0x10:
		{
			// In each version's first byte, the high nibble is the major number and the low nibble
			// the minor. For example, 0x12 reads as 1.2. Patch and build are the raw bytes printed
			// in decimal.
			byte softMajor = (byte) ((data[1] >> 4) & 0xFF);
			byte softMinor = (byte) (data[1] & 0xF & 0xFF);
			byte softPatch = data[2];
			byte softBuild = data[3];
			byte algMajor = (byte) ((data[4] >> 4) & 0xFF);
			byte algMinor = (byte) (data[4] & 0xF & 0xFF);
			byte algPatch = data[5];
			byte algBuild = data[6];
			byte hardMajor = (byte) ((data[7] >> 4) & 0xFF);
			byte hardMinor = (byte) (data[7] & 0xF & 0xFF);
			byte hardPatch = data[8];
			byte hardBuild = data[9];
			logMessage("软件版本：" + "V" + softMajor + "." + softMinor + "." + softPatch + "."
					+ softBuild + "\n");
			logMessage("算法版本：" + "V" + algMajor + "." + algMinor + "." + algPatch + "."
					+ algBuild + "\n");
			logMessage("硬件版本：" + "V" + hardMajor + "." + hardMinor + "." + hardPatch + "."
					+ hardBuild);
			// The strings passed in the bean omit the V prefix that the log lines carry.
			String software = softMajor + "." + softMinor + "." + softPatch + "." + softBuild;
			String algorithm = algMajor + "." + algMinor + "." + algPatch + "." + algBuild;
			String hardware = hardMajor + "." + hardMinor + "." + hardPatch + "." + hardBuild;
			dispatch(106, new WatchVersionBean(software, algorithm, hardware));
			break;
		}

		/** 剩余电量 */
		case 0x11:
			// The battery percentage is byte 1 as a signed byte and is only logged.
			logMessage("剩余的电量是：" + data[1] + "%");
			break;

		/** 激活/解绑状态 */
		case 0x12:
		{
			logMessage("激活解绑状态解包");
			// flag3 picks the kind of reply: bit 0 is activation and bit 1 is unbinding. flag4
			// carries the result bits. Every set bit is handled in ascending order, so several set
			// bits produce several dispatches.
			byte flag3 = data[1];
			byte flag4 = data[2];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					/** 激活设备回馈 */
					case 0:
						for (int i3 = 0; i3 < 8; i3++)
						{
							if (((flag4 >> i3) & 0x01) == 1)
							{
								switch (i3)
								{
								case 0:
								{
									// The user ID is bytes 3 to 34, 32 bytes, untrimmed. The
									// account is bytes 35 to 54, cut at the first zero.
									byte[] UserIDArray = Arrays.copyOfRange(data, 3, 3 + 32);
									String UserID = new String(UserIDArray, Charset
											.forName("utf-8"));
									byte[] UserAccountArray = Arrays.copyOfRange(data, 35, 35 + 20);

									int accountLength = 0;
									for (accountLength = 0; accountLength < UserAccountArray.length; accountLength++)
									{
										if (UserAccountArray[accountLength] == 0)
										{
											break;
										}
									}
									// If the account has no zero byte, the length is reset to 0,
									// so it becomes an empty string instead of all 20 bytes.
									accountLength = accountLength == UserAccountArray.length ? 0 : accountLength;
									String UserAccount = new String(Arrays.copyOfRange(
											UserAccountArray, 0, accountLength), Charset.forName("utf-8"));
									int UserAge = ((data[55] & 0xFF) << 8) | (data[56] & 0xFF);
									if (UserAge >= 32768)
									{
										UserAge -= 65536;
									}
									byte UserHeight = data[57];
									if (UserHeight >= 128)
									{
										UserHeight -= 256;
									}
									logMessage("激活成功");
									// Activation outcomes use values 0 to 3 under code 100, and
									// unbind outcomes below use 4 to 7, so one code covers both.
									dispatch(100, 0);
									break;
								}

								case 1:
									logMessage("激活失败，该用户已经激活，其他数据无效。");
									dispatch(100, 1);
									break;

								case 2:
									logMessage("激活失败，其他用户已经激活，其他数据无效。");
									dispatch(100, 2);
									break;

								case 3:
									logMessage("激活失败，其他原因，其他数据无效。");
									dispatch(100, 3);
									break;
								}
							}
						}
						break;

					/** 解绑状态回馈 */
					case 1:
						logMessage("解绑回馈:");
						for (int i3 = 0; i3 < 8; i3++)
						{
							if (((flag4 >> i3) & 0x01) == 1)
							{
								switch (i3)
								{
								case 0:
									dispatch(100, 4);
									logMessage("解绑成功，其他数据无效。");
									break;

								case 1:
									dispatch(100, 5);
									logMessage("解绑失败，绑定用户ID不正确，其他数据无效。");
									break;

								case 2:
									dispatch(100, 6);
									logMessage("解绑失败，设备未激活，其他数据无效。");
									break;

								case 3:
									dispatch(100, 7);
									logMessage("解绑失败，其他原因，其他数据无效。");
									break;
								}
							}
						}
						break;

					case 2:
						for (int i3 = 0; i3 < 8; i3++)
						{
							if (((flag4 >> i3) & 0x01) == 1)
							{
								switch (i3)
								{
								case 0:
								{
									byte[] UserIDArray = Arrays.copyOfRange(data, 3, 3 + 32);
									String UserID = new String(UserIDArray, Charset
											.forName("utf-8"));
									byte[] UserAccountArray = Arrays.copyOfRange(data, 35, 35 + 20);

									int accountLength = 0;
									for (accountLength = 0; accountLength < UserAccountArray.length; accountLength++)
									{
										if (UserAccountArray[accountLength] == 0)
										{
											break;
										}
									}
									accountLength = accountLength == UserAccountArray.length ? 0 : accountLength;
									String UserAccount = new String(Arrays.copyOfRange(
											UserAccountArray, 0, accountLength), Charset.forName("utf-8"));
									int UserAge = ((data[55] & 0xFF) << 8) | (data[56] & 0xFF);

									if (UserAge >= 32768)
									{
										UserAge -= 65536;
									}

									byte UserHeight = data[57];

									if (UserHeight >= 128)
									{
										UserHeight -= 256;
									}
									break;
								}
								}
							}
						}
						break;
					}
				}
			}
			break;
		}

		case 0x13:
		{
			// An unsigned 16-bit value goes out under 109 when bit 0 of byte 3 is set and under
			// 108 when bit 1 is set. With both bits set, it goes out twice, 109 first.
			int flag = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
			byte flag3 = data[3];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						dispatch(109, flag);
						break;

					case 1:
						dispatch(108, flag);
						break;
					}
				}
			}
			break;
		}

		case 0x16:
		{
			int FHR = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			if (FHR >= 32768)
			{
				FHR -= 65536;
			}
			break;
		}

		case 0x17:
		{
			int MHR = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			int FHR1 = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
			if (MHR >= 32768)
			{
				MHR -= 65536;
			}

			if (FHR1 >= 32768)
			{
				FHR1 -= 65536;
			}
			break;
		}

		case 0x18:
		{
			byte flag = data[1];
			for (int i = 0; i < 8; i++)
			{
				if (((flag >> i) & 0x01) == 1)
				{
					switch (i)
					{
					default:
						break;
					}
				}
			}
			break;
		}

		case 0x19:
		{
			int a1 = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
			int a2 = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
			int a3 = (data[5] & 0xFF) << 8 | data[6] & 0xFF;
			int a4 = (data[7] & 0xFF) << 8 | data[8] & 0xFF;
			int a5 = (data[9] & 0xFF) << 8 | data[10] & 0xFF;
			int a6 = (data[11] & 0xFF) << 8 | data[12] & 0xFF;
			if (a1 >= 0x8000) { a1 -= 65536; }
			if (a2 >= 0x8000) { a2 -= 65536; }
			if (a3 >= 0x8000) { a3 -= 65536; }
			if (a4 >= 0x8000) { a4 -= 65536; }
			if (a5 >= 0x8000) { a5 -= 65536; }
			if (a6 >= 0x8000) { a6 -= 65536; }
			break;
		}

		/** 确认开始或结束固件传输 */
		case 0x1E:
		{
			// Two independent bit fields: byte 1 says whether transfer starts or ends, byte 2
			// whether the batch number is right. Both are only logged.
			byte flag3 = data[1];
			byte flag4 = data[2];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("开始固件传输。\n");
						break;

					case 1:
						logMessage("结束固件传输。\n");
						break;
					}
				}
			}

			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag4 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("批号正确。\n");
						break;

					case 1:
						logMessage("批号错误。\n");
						break;
					}
				}
			}
			break;
		}

		/** 回复接收数据包结果 */
		case 0x1F:
		{
			// Only logs whether the firmware packet was received correctly.
			byte flag3 = data[1];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("接收固件数据包正确。\n");
						break;

					case 1:
						logMessage("接收固件数据包错误。\n");
						break;
					}
				}
			}
			break;
		}

		/** 回复固件升级结果 */
		case 0x25:
		{
			// Bits 0–1 report the upgrade outcome and bits 2–3 the MD5 check; each set bit is
			// logged separately.
			byte flag3 = data[1];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("固件升级成功。\n");
						break;

					case 1:
						logMessage("固件升级失败。\n");
						break;

					case 2:
						logMessage("MD5校验成功。\n");
						break;

					case 3:
						logMessage("MD5校验失败。\n");
						break;
					}
				}
			}
			break;
		}

		case 0x27:
		{
			long value1 = (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
			long value2 = (data[4] & 0xFF) << 16 | (data[5] & 0xFF) << 8 | data[6] & 0xFF;
			long value3 = (data[7] & 0xFF) << 16 | (data[8] & 0xFF) << 8 | data[9] & 0xFF;
			long value4 = (data[10] & 0xFF) << 16 | (data[11] & 0xFF) << 8 | data[12] & 0xFF;
			if (value1 >= 8388608L) { value1 -= 16777216L; }
			if (value3 >= 8388608L) { value3 -= 16777216L; }
			if (value2 >= 8388608L) { value2 -= 16777216L; }
			if (value4 >= 8388608L) { value4 -= 16777216L; }
			break;
		}

		/** 返回用户绑定ID */
		case 0x2A:
		{
			// The user ID is bytes 1 to 20, untrimmed. The account is bytes 21 to 44, 24 bytes,
			// and follows the same rule: no zero byte means an empty string.
			byte[] UserIDArray = Arrays.copyOfRange(data, 1, 21);
			String UserID = new String(UserIDArray, Charset.forName("utf-8"));
			byte[] UserAccountArray = Arrays.copyOfRange(data, 21, 45);
			int i = 0;
			for (i = 0; i < UserAccountArray.length; i++)
			{
				if (UserAccountArray[i] == 0)
				{
					break;
				}
			}
			i = i == UserAccountArray.length ? 0 : i;
			String UserAccount = new String(Arrays.copyOfRange(UserAccountArray, 0, i),
					Charset.forName("utf-8"));
			logMessage("用户ID：" + UserID + "\n");
			logMessage("用户名：" + UserAccount);
			break;
		}

		/** 数据异常 */
		case 0x2B:
		{
			// Only logs which data stream the bracelet reported as abnormal.
			byte flag3 = data[1];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("心电、脉搏数据异常。\n");
						break;

					case 1:
						logMessage("计步数据异常。\n");
						break;
					}
				}
			}
			break;
		}

		/** 返回记步信息 */
		case 0x2C:
		{
			// Start and end timestamps each use a 16-bit year followed by five signed bytes. The
			// three 16-bit totals at bytes 15 to 20 are logged as steps, metres and kilocalories,
			// in that order.
			int StartYear = ((data[1] & 0xFF) << 8) | data[2] & 0xFF;
			byte StartMouth = data[3];
			byte StartDay = data[4];
			byte StartHour = data[5];
			byte StartMinute = data[6];
			byte StartSecond = data[7];

			int EndYear = ((data[8] & 0xFF) << 8) | data[9] & 0xFF;
			byte EndMouth = data[10];
			byte EndDay = data[11];
			byte EndHour = data[12];
			byte EndMinute = data[13];
			byte EndSecond = data[14];

			int Rundistance = ((data[15] & 0xFF) << 8) | data[16] & 0xFF;
			int rundisrate = ((data[17] & 0xFF) << 8) | data[18] & 0xFF;
			int Rundishot = ((data[19] & 0xFF) << 8) | data[20] & 0xFF;

			logMessage("计步开始时间：" + StartYear + "年" + StartMouth + "月" + StartDay + "日"
					+ StartHour + "时" + StartMinute + "分" + StartSecond + "秒\n");
			logMessage("计步结束时间：" + EndYear + "年" + EndMouth + "月" + EndDay + "日" + EndHour
					+ "时" + EndMinute + "分" + EndSecond + "秒\n");

			logMessage("本次测量行走的总步数：" + Rundistance + "步\n");
			logMessage("本次测量行走的总距离：" + rundisrate + "米\n");
			logMessage("本次测量消耗的卡路里：" + Rundishot + "千卡");
			break;
		}

		/** 指令应答 */
		case 0x2D:
		{
			byte flag5 = data[1];
			// Byte 1 echoes the command being acknowledged. Known commands map to their own event
			// codes, and 0x3B and 0x41 share 115. Any other value goes out under 1000 with the raw
			// byte.
			switch (flag5)
			{
			case 0x0D:
				dispatch(121, 1);
				break;

			case 0x26:
				dispatch(120, 1);
				break;

			case 0x3B:
			case 0x41:
				dispatch(115, 1);
				break;

			case 0x3E:
				logMessage("增益发送成功");
				dispatch(113);
				break;

			case 0x49:
				dispatch(125);
				break;

			case 0x52:
				dispatch(123, 1);
				break;

			default:
				dispatch(1000, flag5);
				break;
			}
			break;
		}

		case 0x2E:
		{
			byte errCode = data[1];
			// errCode is sign-extended to int before hex formatting, so 0x05 logs as 5 but 0x85
			// logs as ffffff85.
			logMessage("手环接收到错误的指令： 0x" + Integer.toHexString(errCode) + "\n");
			dispatch(1001, errCode);
			break;
		}

		case 0x30:
		{
			byte flag3 = data[1];
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("固件版本错误，不用解析后面批号。\n");
						break;

					case 1:
						logMessage("固件版本正确，可以解析后面批号。\n");
						// The 16-bit batch number in bytes 2–3 is read only when bit 1 is set.
						logMessage("已传输完的批号是：" + (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)));
						break;
					}
				}
			}
			break;
		}

		case 0x32:
			// This command carries no payload; only the code is dispatched.
			dispatch(105);
			break;

		/**
		 * 设备工作状态与获取
		 */
		case 0x33:
		{
			byte flag3 = data[1];
			byte activeState = data[2];
			int battery = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
			int code = -1;
			// Bits are scanned in ascending order and every set bit overwrites code, so code ends
			// as the highest set bit. For example, flag 0x05 gives 2, and a zero flag leaves -1.
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("待机状态。\n");
						code = i2;
						break;

					case 1:
						logMessage("单次测量。\n");
						code = i2;
						break;

					case 2:
						logMessage("同步中。\n");
						code = i2;
						break;

					case 3:
						logMessage("动态测量。\n");
						code = i2;
						break;

					case 4:
						code = i2;
						break;

					case 5:
						logMessage("连续测量。\n");
						code = i2;
						break;

					default:
						code = i2;
						break;
					}
				}
			}
			// The user ID is bytes 5 to 24, cut at the first zero byte. Battery is the unsigned
			// 16-bit value from bytes 3–4, and activeState is the raw byte.
			String userId = readString(Arrays.copyOfRange(data, 5, 25));
			DeviceWorkInfo d = new DeviceWorkInfo(code, activeState, battery, userId);
			logMessage("工作状态： " + d.toString());
			dispatch(111, d);
			break;
		}

		/** 设备的测量结果 */
		case 0x34:
		{
			byte flag3 = data[1];
			int sys = (data[2] & 0xFF) << 8 | data[3] & 0xFF;
			int dia = (data[4] & 0xFF) << 8 | data[5] & 0xFF;
			int rate = (data[6] & 0xFF) << 8 | data[7] & 0xFF;
			// The flag bits affect only the log lines; the bean is built and dispatched whatever
			// they hold.
			for (int i2 = 0; i2 < 8; i2++)
			{
				if (((flag3 >> i2) & 0x01) == 1)
				{
					switch (i2)
					{
					case 0:
						logMessage("是过程数据，实时。\n");
						break;

					case 1:
						logMessage("是结果数据，实时。\n");
						break;

					case 2:
						logMessage("是过程数据，同步。\n");
						break;

					case 3:
						logMessage("是结果数据，同步。\n");
						break;
					}
				}
			}

			logMessage("收缩压：" + sys + "\n");
			logMessage("舒张压：" + dia + "\n");
			logMessage("心率：" + rate);
			MeasureResultBean bean = new MeasureResultBean();
			bean.setSys(sys);
			bean.setDia(dia);
			bean.setHr(rate);
			dispatch(110, bean);
			break;
		}

		case 0x40:
		{
			// Signed 16-bit, sent under 122. For example, 80 00 gives 32768 - 65536 = -32768.
			int flag = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			if (flag >= 32768)
			{
				flag -= 65536;
			}
			dispatch(122, flag);
			break;
		}

		/** 手环返回测量状态 */
		case 0x43:
		{
			int flag4 = 0;
			// Status 1 and 2 pass through; any other byte value is reported as 0.
			switch (data[1] & 0xFF)
			{
			case 0x01:
				flag4 = 1;
				break;

			case 0x02:
				flag4 = 2;
				break;
			}

			dispatch(119, flag4);
			logMessage("返回的测量状态：" + flag4);
			break;
		}

		case 0x44:
		{
			// Reads 24 big-endian 32-bit integers from bytes 1 to 96, so the packet must hold at
			// least 97 bytes.
			int flag3 = (data[1] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8
					| (data[4] & 0xFF);
			int flag4 = (data[5] & 0xFF) << 24 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 8
					| (data[8] & 0xFF);
			int flag6 = (data[9] & 0xFF) << 24 | (data[10] & 0xFF) << 16 | (data[11] & 0xFF) << 8
					| (data[12] & 0xFF);
			int flag7 = (data[13] & 0xFF) << 24 | (data[14] & 0xFF) << 16 | (data[15] & 0xFF) << 8
					| (data[16] & 0xFF);

			int flag8 = (data[17] & 0xFF) << 24 | (data[18] & 0xFF) << 16 | (data[19] & 0xFF) << 8
					| (data[20] & 0xFF);
			int flag9 = (data[21] & 0xFF) << 24 | (data[22] & 0xFF) << 16 | (data[23] & 0xFF) << 8
					| (data[24] & 0xFF);
			int flag10 = (data[25] & 0xFF) << 24 | (data[26] & 0xFF) << 16 | (data[27] & 0xFF) << 8
					| (data[28] & 0xFF);
			int flag11 = (data[29] & 0xFF) << 24 | (data[30] & 0xFF) << 16 | (data[31] & 0xFF) << 8
					| (data[32] & 0xFF);

			int flag12 = (data[33] & 0xFF) << 24 | (data[34] & 0xFF) << 16 | (data[35] & 0xFF) << 8
					| (data[36] & 0xFF);
			int flag13 = (data[37] & 0xFF) << 24 | (data[38] & 0xFF) << 16 | (data[39] & 0xFF) << 8
					| (data[40] & 0xFF);
			int flag14 = (data[41] & 0xFF) << 24 | (data[42] & 0xFF) << 16 | (data[43] & 0xFF) << 8
					| (data[44] & 0xFF);
			int flag15 = (data[45] & 0xFF) << 24 | (data[46] & 0xFF) << 16 | (data[47] & 0xFF) << 8
					| (data[48] & 0xFF);

			int flag16 = (data[49] & 0xFF) << 24 | (data[50] & 0xFF) << 16 | (data[51] & 0xFF) << 8
					| (data[52] & 0xFF);
			int flag17 = (data[53] & 0xFF) << 24 | (data[54] & 0xFF) << 16 | (data[55] & 0xFF) << 8
					| (data[56] & 0xFF);
			int flag18 = (data[57] & 0xFF) << 24 | (data[58] & 0xFF) << 16 | (data[59] & 0xFF) << 8
					| (data[60] & 0xFF);
			int flag19 = (data[61] & 0xFF) << 24 | (data[62] & 0xFF) << 16 | (data[63] & 0xFF) << 8
					| (data[64] & 0xFF);

			int flag20 = (data[65] & 0xFF) << 24 | (data[66] & 0xFF) << 16 | (data[67] & 0xFF) << 8
					| (data[68] & 0xFF);
			int flag21 = (data[69] & 0xFF) << 24 | (data[70] & 0xFF) << 16 | (data[71] & 0xFF) << 8
					| (data[72] & 0xFF);
			int flag22 = (data[73] & 0xFF) << 24 | (data[74] & 0xFF) << 16 | (data[75] & 0xFF) << 8
					| (data[76] & 0xFF);
			int flag23 = (data[77] & 0xFF) << 24 | (data[78] & 0xFF) << 16 | (data[79] & 0xFF) << 8
					| (data[80] & 0xFF);

			int flag24 = (data[81] & 0xFF) << 24 | (data[82] & 0xFF) << 16 | (data[83] & 0xFF) << 8
			| (data[84] & 0xFF);
			int flag25 = (data[85] & 0xFF) << 24 | (data[86] & 0xFF) << 16 | (data[87] & 0xFF) << 8
			| (data[88] & 0xFF);
			int flag26 = (data[89] & 0xFF) << 24 | (data[90] & 0xFF) << 16 | (data[91] & 0xFF) << 8
			| (data[92] & 0xFF);
			int flag27 = (data[93] & 0xFF) << 24 | (data[94] & 0xFF) << 16 | (data[95] & 0xFF) << 8
			| (data[96] & 0xFF);
			break;
		}

		case 0x48:
		{
			// Byte 2 packs the ECG type and the lead. For example, 0x21 gives ecgType 2 and lead1
			// 1. That is why the float payload starts at offset 3.
			int ecgType = (data[2] >> 4) & 0xFF;
			int lead1 = (data[2] & 0xF) & 0xFF;
			int len = (data[1] & 0xFF);

			/** 数据长度必须是4的倍数 */
			if (len % 4 != 0)
			{
				// Both rejections log directly under the tag, without the "---" prefix, and drop
				// the packet without dispatching.
				Logger.info(TAG, "有效字节数不是4的倍数");
				break;
			}

			// Guarantees that the last float byte, index len+2, exists. For example, len 8 needs
			// at least 11 bytes.
			if (data.length < len + 3)
			{
				Logger.info(TAG, "有效字节数超出数据包长度");
				break;
			}

			int count = len / 4;
			float[] array = new float[count];
			// Each value is a big-endian float starting at offset 3
			for (int i4 = 0; i4 < count; i4++)
			{
				// For example, bytes 3F 80 00 00 decode to 1.0f.
				array[i4] = Float.intBitsToFloat((data[i4 * 4 + 3] & 0xFF) << 24
						| (data[i4 * 4 + 4] & 0xFF) << 16 | (data[i4 * 4 + 5] & 0xFF) << 8
						| (data[i4 * 4 + 6] & 0xFF));
			}

			dispatch(124, array, ecgType, lead1);
			break;
		}

		// The overall sync start and end share code 116: 0 for start, 1 for end.
		case 0x5B:
			logMessage("开始同步(总同步)");
			dispatch(116, 0);
			break;

		case 0x5C:
			logMessage("结束同步(总同步)");
			dispatch(116, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs when the class is initialized. If the library cannot be loaded, System.loadLibrary
	 * throws UnsatisfiedLinkError and the class cannot be used.
	 */
	static
	{
		System.loadLibrary("protocol");
	}

	public static native char UnPack(char value);

	public static native void getDataArray(byte[] data);

	/**
	 * Adds a "---" prefix to every message and logs it under the class's simple name.
	 */
	private void logMessage(String message)
	{
		Logger.info(TAG, "---" + message);
	}

	/**
	 * 读取到第一个0字节为止的字符串
	 */
	private String readString(byte[] src)
	{
		// Stops at the first zero byte. With none, it decodes the whole array as UTF-8, and an
		// empty array yields an empty string.
		int i = 0;
		for (i = 0; i < src.length; i++)
		{
			if (src[i] == 0)
				break;
		}
		return new String(Arrays.copyOfRange(src, 0, i), Charset.forName("utf-8"));
	}
}
