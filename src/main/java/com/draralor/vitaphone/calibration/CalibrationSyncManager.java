/*
 * Sends clock-sync, calibration, user, measurement-plan, channel-plan and coefficient commands to
 * a device over Bluetooth and reports each outcome to a Handler as a result message. Every request
 * method stores a command code in pendingCommand, restarts one CountDownTimer, then sends through
 * DeviceCommands. The object registers itself as a BluetoothConnection listener, so device replies
 * arrive in onMessage. Whichever comes first, a matching reply or the timer, resets the code to
 * -1, stops the timer and posts message number 30003 plus the code. Only one command is tracked at
 * a time, so starting a new request replaces the code and timer of an unfinished one.
 */
package com.draralor.vitaphone.calibration;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.bravitec.app.support.Logger;

public class CalibrationSyncManager implements BluetoothConnection.BluetoothCallback {

	private static final String LOG_TAG = CalibrationSyncManager.class.getSimpleName();

	/**
	 * The single live timeout; null before the first request, and again once it has fired or been
	 * cancelled.
	 */
	private CountDownTimer timeoutTimer;
	private BluetoothConnection connection;
	private DeviceCommands commandSender;
	private Handler resultHandler;
	/**
	 * Code of the command awaiting a reply: this class sets 1, 2, 5, 6, 7, 9 and 11; it is 0
	 * before any request and -1 once a result has been posted. Being volatile, writes from request
	 * calls are visible to the timer and Bluetooth callbacks.
	 */
	private volatile int pendingCommand;

	/**
	 * Leaves commandSender and resultHandler null. Until the setters are called, requests still
	 * set the code and start a timer, but send nothing, and results are dropped.
	 */
	public CalibrationSyncManager(Context context, BluetoothConnection connection) {
		this(context, connection, null, null);
	}

	public CalibrationSyncManager(Context context, BluetoothConnection connection, DeviceCommands commandSender, Handler resultHandler) {
		super();
		this.connection = connection;
		this.commandSender = commandSender;
		this.resultHandler = resultHandler;
		pendingCommand = 0;
		// This registration routes device replies to onMessage; release undoes it.
		if (this.connection != null) {
			this.connection.addListener(this);
		}
		Logger.info(LOG_TAG, "new SyncNibpTimePlanManager()");
	}

	/**
	 * Cancelling any running timer first means only the latest request can time out. The tick
	 * interval equals the whole duration, so onTick does nothing and only onFinish matters.
	 */
	private void startTimeout(long millisInFuture) {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = new CountDownTimer(millisInFuture, millisInFuture) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// If no command is pending (code 0 or -1), msg stays 0 and a message with what 0
				// is still posted.
				int msg = 0;
				int param = 0;
				Logger.info(LOG_TAG, "timeout_cmd:" + pendingCommand);
				// 命令 1~11 超时分别回报消息号 30004~30014
				if (pendingCommand > 0) {
					// A timeout posts arg1 0, the same arg1 a failure reply gives. Only code 5
					// uses -1, which sets its timeout apart from its success value 1.
					if (pendingCommand == 1) {
						msg = 30004;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 2) {
						msg = 30005;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 3) {
						msg = 30006;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 4) {
						msg = 30007;
						param = 0;
						pendingCommand = -1;
					}  else if (pendingCommand == 5) {
						msg = 30008;
						param = -1;
						pendingCommand = -1;
					} else if (pendingCommand == 6) {
						msg = 30009;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 7) {
						msg = 30010;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 8) {
						msg = 30011;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 9) {
						msg = 30012;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 10) {
						msg = 30013;
						param = 0;
						pendingCommand = -1;
					} else if (pendingCommand == 11) {
						msg = 30014;
						param = 0;
						pendingCommand = -1;
					}
				}
				if (resultHandler != null) {
					resultHandler.obtainMessage(msg, param, 0).sendToTarget();
				}

				// Clearing the field lets release and onMessage skip cancelling a timer that has
				// already finished.
				timeoutTimer = null;
			}
		}.start();
	}

	/**
	 * Stops reply delivery and any running timer; pendingCommand is left unchanged.
	 */
	public void release() {
		if (this.connection != null) {
			this.connection.removeListener(this);
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * Code 2 ends as message 30005: arg1 1 on reply 1000, arg1 0 on reply 1001 or after the
	 * 3-second timeout.
	 */
	public void requestStart() {
		pendingCommand = 2;
		startTimeout(3000L);
		if (commandSender != null) {
			commandSender.syncClock();
		}
	}
	
	/**
	 * 获取工作状态
	 */
	public void requestWorkStatus() {
		// Code 5 is finished only by reply 111, whose payload object is forwarded with message
		// 30008.
		pendingCommand = 5;
		startTimeout(3000L);
		if (commandSender != null) {
			Logger.info(LOG_TAG, "获取工作状态");
			commandSender.requestWorkState();
		}
	}

	public void sendCalibration(String code, String name, int bed,boolean gender, int systolic, int diastolic, int peak) {
		pendingCommand = 1;
		startTimeout(3000L);
		if (commandSender != null) {
			// Gender true is sent as 1 and false as 3. All numbers are narrowed to short, so
			// values outside -32768..32767 wrap.
			int  gen = gender?1:3;
			commandSender.sendCalibration(code, name, (short) systolic, (short) diastolic, (short) peak, (short)gen, (short)bed);
			Logger.info(LOG_TAG,
					"发送标定" + "--》用户Id：" + code + ",用户名：" + name + ",床号=" + bed
							+ ",sys =" + systolic + ",dia=" + diastolic
							+ ",peak=" + peak);
		}
	}

	public void sendUserInfo(String name, String code) {
		// Code 6 ends as message 30009.
		pendingCommand = 6;
		startTimeout(3000L);
		if (commandSender != null) {
			Logger.info(LOG_TAG, "推送用户信息id:" + code);
			commandSender.sendUser(name, code, '\0');
		}
	}

	/**
	 * 发送测量计划，间隔(15/30/60)和时长(1/5/15/20/30/60)转换为设备的索引值
	 */
	public void sendMeasurePlan(String  userId,int male,int age,int height,int weight,int interval,int duration,int mode) {
		pendingCommand = 7;
		startTimeout(3000L);
		if (commandSender != null) {
			// Intervals other than 15, 30 or 60 fall back to index 2, the same as 60; for example,
			// 45 is sent as 2.
			int auto_interval_n = 0;
			switch(interval){
			case 15:
				auto_interval_n = 0;
			    break;
			case 30:
				auto_interval_n = 1;
				break;
			case 60:
				auto_interval_n = 2;
				break;
			default :
				auto_interval_n = 2;
			    break;
			}
			
			// Durations map to indices in the order 1, 5, 15, 30, 60, 20, so 20 gets 5 rather than
			// a slot between 15 and 30. Anything else falls back to 3, the index of 30.
			int auto_duration_n = 0;
			switch(duration){
			case 1:
				auto_duration_n = 0;
			    break;
			case 5:
				auto_duration_n = 1;
				break;
			case 15:
				auto_duration_n = 2;
				break;
			case 30:
				auto_duration_n = 3;
			    break;
			case 60:
				auto_duration_n = 4;
				break;
			case 20:
				auto_duration_n = 5;
			    break;
			default :
				auto_duration_n = 3;
			    break;
			}
			
			commandSender.sendMeasurePlan(userId, male, age, height, weight, auto_interval_n, auto_duration_n, mode);

		}

	}

	/**
	 * 设置通道时间计划
	 */
	public void sendTimePlan(int i ) {
		// Code 9 is finished by reply 121, whose arg1 is passed on as arg1 of message 30012.
		pendingCommand = 9;
		startTimeout(3000L);
		if (commandSender != null) {
			commandSender.sendPtt(i);

		}
	}

	public void setCommandSender(DeviceCommands tlCommands) {
		this.commandSender = tlCommands;
	}

	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}


	/** 发送校准值 */
	public void sendCaliValues(ChangeCaliValueBean changeCaliValueBean) {
		// A null bean or null array returns before pendingCommand or the timer are touched, so no
		// result message is posted.
		if (null == changeCaliValueBean || changeCaliValueBean.getCaliArray() == null) return;
		pendingCommand = 11;
		// The 12-second timeout starts before sending, so it also covers the 80 ms pause after
		// each packet.
		startTimeout(12000L);
		byte type = 0;
		byte length = 0;
		byte[] val = null;
		// Each packet carries at most 244 payload bytes after a 2-byte header, hence the 246-byte
		// buffer.
		int MAX_PACKAGE_NUMBER = 61;//每包最多61个校准值--最大244个字节
		
		int headlength = 12;//第一包前面固定的12个字节
		
		// Ceiling of the total payload bytes (4 per float plus the 12-byte header) over 244. For
		// example, 100 values give (400+12-1)/244+1 = 2 packets, and an empty array gives 1 packet
		// holding only the header.
		int headcountPkg = (changeCaliValueBean.getCaliArray().length * 4 + headlength - 1) / (MAX_PACKAGE_NUMBER * 4) + 1; //总共的包数
		int index = 0;// 校准个数
		for (int i = 0; i < headcountPkg; i++) {
			val = new byte[246];
			int size;// 包长度，含2字节包头
			if(i==0)
			{
				// The first packet holds the header plus the remaining floats, capped at 246
				// bytes. With 100 values, size is 414, capped to 246, so length is 244 and 58
				// floats follow the header.
				size = (changeCaliValueBean.getCaliArray().length - index) * 4 + 2 + headlength;
				if (size > MAX_PACKAGE_NUMBER * 4 + 2) size = MAX_PACKAGE_NUMBER * 4 + 2;
				length = (byte) (size - 2);
				// The high nibble is the packet count and the low nibble the 1-based packet
				// number, e.g. 0x21 then 0x22 for two packets. Each nibble holds values only up to
				// 15.
				type =(byte)  (((headcountPkg << 4) & 0xf0) + ((i+1) & 0x0f));
				val[0] = (byte) changeCaliValueBean.getAge();
				// Sex, the value in val[6] and position are sent as one-hot bits (1 shifted left
				// by the value), so a value of 2 becomes 0x04. Height, weight, sys and dia are
				// 16-bit big-endian.
				val[1] = (byte) (1<<(changeCaliValueBean.getSex()));
				val[2] = (byte) (changeCaliValueBean.getHeight() >> 8);
				val[3] = (byte) (changeCaliValueBean.getHeight());
				val[4] = (byte) ((int) (changeCaliValueBean.getWeight()) >> 8);
				val[5] = (byte) ((int) (changeCaliValueBean.getWeight()));
				
				val[6] = (byte) (1<<(changeCaliValueBean.getGxyyclm()));
				val[7] = (byte) (1<<(changeCaliValueBean.getPsition()));

				val[8] = (byte) (changeCaliValueBean.getSys() >> 8);
				val[9] = (byte) (changeCaliValueBean.getSys());
				val[10] = (byte) (changeCaliValueBean.getDia()>>8);
				val[11] = (byte) (changeCaliValueBean.getDia());

				
				// Each float is written as its IEEE 754 bit pattern, most significant byte first.
				// index keeps counting across packets.
				for (int total = 12; total < size - 2; total += 4, index++) {
			            int bits = Float.floatToIntBits(changeCaliValueBean.getCaliArray()[index]);
			            val[total + 0] = (byte) (bits >> 24);
			            val[total + 1] = (byte) (bits >> 16);
			            val[total + 2] = (byte) (bits >> 8);
			            val[total + 3] = (byte) (bits);
				}
				
			}else
			{
				// Later packets have no header; with 100 values, the second gets the remaining 42
				// floats, size 170 and length 168.
				size = (changeCaliValueBean.getCaliArray().length - index) * 4 + 2;
				if (size > MAX_PACKAGE_NUMBER * 4 + 2) size = MAX_PACKAGE_NUMBER * 4 + 2;
				length = (byte) (size - 2);
				type =(byte)  (((headcountPkg << 4) & 0xf0) + ((i+1) & 0x0f));
				for (int total = 0; total < size - 2; total += 4, index++) {
			            int bits = Float.floatToIntBits(changeCaliValueBean.getCaliArray()[index]);
			            val[total + 0] = (byte) (bits >> 24);
			            val[total + 1] = (byte) (bits >> 16);
			            val[total + 2] = (byte) (bits >> 8);
			            val[total + 3] = (byte) (bits);
				}
			}
			

			if (commandSender != null) {
				commandSender.sendCoefficients(type, length,val);
			}
			// Blocks the calling thread for 80 ms after every packet, including the last. An
			// interrupt is printed and the loop continues.
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		
	}
	/**
	 * The 1000 (success) and 1001 (failure) branches map each code they list to 30003 plus the
	 * code, with arg1 1 or 0, and cancel the timer. Code 5 is finished only by 111, and code 9 by
	 * 121.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// && binds tighter than ||, so this reads (1 to 4) or (6 and above). Codes -1 and 0
			// fail, so a reply arriving after a result was already posted is ignored.
			if (pendingCommand > 0 && pendingCommand <= 4 || pendingCommand >= 6 ) {
				Logger.info(LOG_TAG, "success_cmd_1:" + pendingCommand);
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}

				int what = 0;
				if (pendingCommand == 1) {
					what = 30004;
					pendingCommand = -1;
				} else if (pendingCommand == 2) {
					what = 30005;
					pendingCommand = -1;
				} else if (pendingCommand == 3) {
					what = 30006;
					pendingCommand = -1;
				} else if (pendingCommand == 4) {
					Logger.info(LOG_TAG, "-----------------------9组标定发送成功----------------------");
					what = 30007;
					pendingCommand = -1;
				}  else if (pendingCommand == 6) {
					Logger.info(LOG_TAG, "-------------6-用户信息发送成功");
					what = 30009;
					pendingCommand = -1;
				} else if (pendingCommand == 7) {
					what = 30010;
					pendingCommand = -1;
				} else if (pendingCommand == 8) {
					what = 30011;
					pendingCommand = -1;
				} else if (pendingCommand == 10) {
					what = 30013;
					pendingCommand = -1;
				} else if (pendingCommand == 11) {
					what = 30014;
					pendingCommand = -1;
				}
				if (resultHandler != null) {
					Logger.info(LOG_TAG, "发送what = "+what);
					resultHandler.obtainMessage(what, 1, 0).sendToTarget();
				}
			}
			break;
		case 1001:
			if (pendingCommand > 0 && pendingCommand <= 4 || pendingCommand >= 6) {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}

				Logger.info(LOG_TAG, "fail_cmd:" + pendingCommand);

				int what = 0;// 定义事件号
				if (pendingCommand == 1) {
					what = 30004;
					pendingCommand = -1;
				} else if (pendingCommand == 2) {
					what = 30005;
					pendingCommand = -1;
				} else if (pendingCommand == 3) {
					what = 30006;
					pendingCommand = -1;
				} else if (pendingCommand == 4) {
					Logger.info(LOG_TAG, "-------------------9组标定发送失败----------------");
					what = 30007;
					pendingCommand = -1;
				}  else if (pendingCommand == 6) {
					what = 30009;
					pendingCommand = -1;
				} else if (pendingCommand == 7) {
					what = 30010;
					pendingCommand = -1;
				} else if (pendingCommand == 8) {
					what = 30011;
					pendingCommand = -1;
				} else if (pendingCommand == 10) {
					what = 30013;
					pendingCommand = -1;
				} else if (pendingCommand == 11) {
					what = 30014;
					pendingCommand = -1;
				}

				if (resultHandler != null) {
					resultHandler.obtainMessage(what, 0, 0).sendToTarget();
				}
			}
			break;
		case 111:
			Logger.info(LOG_TAG, "success_cmd_2:" + pendingCommand);
			if (pendingCommand == 5) {
				pendingCommand = -1;
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
				if (resultHandler != null) {
					// The reply's obj is forwarded unchanged, and arg1 1 marks success.
					resultHandler.obtainMessage(30008, 1,0,msg.obj).sendToTarget();
				}
			}
			break;
		case 121:
			Logger.info(LOG_TAG, "success_cmd_3:" + pendingCommand);
			if (pendingCommand == 9) {
				Logger.info(LOG_TAG,"Ppt："+msg.arg1);
				pendingCommand = -1;
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
				if (resultHandler != null) {
					resultHandler.obtainMessage(30012, msg.arg1,0).sendToTarget();
				}
			}
			break;
		default:
			break;
		}

	}

}
