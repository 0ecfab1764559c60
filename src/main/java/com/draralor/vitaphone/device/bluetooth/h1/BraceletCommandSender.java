/*
 * The command methods fill a zeroed byte array, place text fields as bytes zero-padded to a fixed
 * width, let a BraceletPackageHelper packer write the rest, trim the array to the packet length
 * and pass it to sendChunked. Most lengths come from packagelen at a per-command index plus 6, and
 * the 5-byte commands are sent whole. sendChunked cuts a packet into 20-byte writes with an 80 ms
 * sleep between them. sendBytes writes each piece to characteristic 6e400002 of service 6e400001
 * on the stored GATT connection. All of this runs on the caller's thread.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Turns DeviceCommands calls into bracelet packets packed by BraceletPackageHelper.
 */
public class BraceletCommandSender implements DeviceCommands {
	/**
	 * Largest piece per characteristic write; 20 bytes is the payload of the default BLE ATT MTU
	 * of 23.
	 */
	private static final int BLE_PACKAGE_SIZE = 20;

	private static final String TAG = BraceletCommandSender.class.getSimpleName();
	/**
	 * Every write goes through this connection; if it is null, sendBytes drops packets without
	 * error.
	 */
	private BluetoothGatt gatt;
	public BraceletCommandSender(BluetoothGatt connection, BluetoothConnection dispatcher) {
		this.gatt = connection;
		initialize();
	}

	private void initialize() {

	}

	@Override
	public void requestVersion() {
		// Fixed 5-byte command, so the whole buffer is sent and packagelen is not needed.
		byte[] cmd = new byte[5];
		BraceletPackageHelper.packCMDGetVersionInfo(cmd, (char) 0);
		sendChunked(Arrays.copyOf(cmd, 5));
	}

	@Override
	public void syncClock() {
		byte[] cmd = new byte[13];
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1: March is 2 in Calendar and goes out as 3.
		// The year is passed as a full int.
		BraceletPackageHelper.packCODESyncDate(cmd, (char) 0, calendar.get(Calendar.YEAR), (char) (calendar.get(Calendar.MONTH) + 1), (char) calendar.get(Calendar.DAY_OF_MONTH), (char) calendar.get(Calendar.HOUR_OF_DAY), (char) calendar.get(Calendar.MINUTE), (char) calendar.get(Calendar.SECOND));
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[40] + 6));
	}

	@Override
	public void setEcgGain(char gain) {
		byte[] cmd = new byte[7];
		BraceletPackageHelper.packCODEEcgGain(cmd, (char) 0, gain);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[62] + 6));
	}

	@Override
	public void startMeasure(int mode, String measureNumber, String userCode, int age, int height) {
		byte[] cmd = new byte[61];
		char modeChar = (char) mode;
		byte[] tmpName1 = new byte[20];
		// The measureNumber is UTF-8, zero-padded to 20 bytes at offset 0; userCode is zero-padded
		// to 32 bytes at offset 20.
		int temp2 = measureNumber.getBytes(Charset.forName("utf-8")).length;
		// A measureNumber over 20 UTF-8 bytes sends nothing; for example, seven three-byte CJK
		// characters make 21 bytes.
		if (temp2 > 20) {
			return;
		}
		for (int i = 0; i < temp2; i++) {
			tmpName1[i] = measureNumber.getBytes(Charset.forName("utf-8"))[i];
		}
		for (int i = temp2; i < 20; i++) {
			tmpName1[i] = 0;
		}
		byte[] tmpName2 = new byte[32];
		int temp1 = userCode.getBytes(Charset.forName("utf-8")).length;
		// A userCode longer than 32 UTF-8 bytes makes the method return without sending anything.
		if (temp1 <= 32) {
			for (int i = 0; i < temp1; i++) {
				tmpName2[i] = userCode.getBytes(Charset.forName("utf-8"))[i];
			}
			for (int i = temp1; i < 32; i++) {
				tmpName2[i] = 0;
			}
			for (int i = 0; i < 32; i++) {
				cmd[i + 20] = tmpName2[i];
			}
			// The text fields are in place before packCODEMeasureBegin runs, so the packer sees
			// them; age and height pass through a char cast, which keeps their low 16 bits.
			System.arraycopy(tmpName1, 0, cmd, 0, tmpName1.length);
			BraceletPackageHelper.packCODEMeasureBegin(cmd, (char) 0, modeChar, (char) age, (char) height);
			sendChunked(cmd);
		}
	}

	@Override
	public void setRange(int startFrequency, int stopFrequency, int stepFrequency) {

	}

	@Override
	public void finishMeasure(int mode) {
		byte[] cmd = new byte[8];
		// Same packet as interruptMeasure, with the second field 0 here and 1 there.
		BraceletPackageHelper.packCODEFinishMeasure(cmd, (char) 0, (char) 0, (char) mode);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[38] + 6));
	}

	@Override
	public void requestSyncState(String id, int startTimeInSeconds, int endTimeInSeconds) {
		byte[] cmd = new byte[28];
		byte[] tmpName1 = new byte[20];
		int temp = id.getBytes(Charset.forName("utf-8")).length;
		if (temp > 20) {
			return;
		}
		for (int i = 0; i < temp; i++) {
			tmpName1[i] = id.getBytes(Charset.forName("utf-8"))[i];
		}
		for (int i = temp; i < 20; i++) {
			tmpName1[i] = 0;
		}
		System.arraycopy(tmpName1, 0, cmd, 0, tmpName1.length);
		BraceletPackageHelper.packCODEGetSyncStateWithID(cmd, (char) 0, (char) startTimeInSeconds, (char) endTimeInSeconds);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[60] + 6));
	}

	@Override
	public void requestSyncData(String id, int flag, int startTimeInSeconds, int endTimeInSeconds) {
		byte[] cmd = new byte[29];
		byte[] tmpName1 = new byte[20];
		int temp = id.getBytes(Charset.forName("utf-8")).length;
		if (temp > 20) {
			return;
		}
		for (int i = 0; i < temp; i++) {
			tmpName1[i] = id.getBytes(Charset.forName("utf-8"))[i];
		}
		for (int i = temp; i < 20; i++) {
			tmpName1[i] = 0;
		}
		System.arraycopy(tmpName1, 0, cmd, 0, tmpName1.length);
		// Same layout and limits as requestSyncState, with flag added as a char before the times.
		BraceletPackageHelper.packCODESyncDataWithID(cmd, (char) 0, (char) flag, (char) startTimeInSeconds, (char) endTimeInSeconds);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[65] + 6));
	}

	@Override
	public void sendCoefficients(int type, int length, byte[] data) {
		// data is copied to the start of the buffer without a bound check, so more than 255 bytes
		// throws ArrayIndexOutOfBoundsException. The bytes sent are packagelen[71] + 6, whatever
		// data.length is.
		byte[] cmd = new byte[255];
		for (int i = 0; i < data.length; i++) {
			cmd[i] = data[i];
		}
		BraceletPackageHelper.packCODESendCoefBeforeMeasureFle(cmd, (char) 0, type, length);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[71] + 6));
	}

	@Override
	public void writeBytes(int cmd, byte[] tmpData, int len) {

	}

	@Override
	public void sendMeasurePlan(String userId, int gender, int age, int height, int weight, int intervalIndex,
	                       int durationIndex, int mode) {
		// userId fills bytes 0 to 19 and packCODENBPMode writes the numeric fields, each cast to
		// char except mode, into the rest of the 34 bytes.
		byte[] cmd = new byte[34];
		byte[] tmpName = new byte[20];
		int length = userId.getBytes(Charset.forName("utf-8")).length;
		// A userId longer than 20 UTF-8 bytes sends nothing. The indexes are passed
		// durationIndex first.
		if (length <= 20) {
			for (int i = 0; i < length; i++) {
				tmpName[i] = userId.getBytes(Charset.forName("utf-8"))[i];
			}
			for (int i = length; i < 20; i++) {
				tmpName[i] = 0;
			}
			for (int i = 0; i < 20; i++) {
				cmd[i] = tmpName[i];
			}
			BraceletPackageHelper.packCODENBPMode(cmd, (char) 0, (char) durationIndex, (char) intervalIndex, (char) gender, (char) age, (char) height, (char) weight, mode);
			sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[63] + 6));
		}
	}

	@Override
	public void sendUser(String displayName, String pid, char flag) {
		byte[] Data = new byte[51];
		byte[] data = new byte[20];
		byte[] tilteData1 = new byte[24];
		// These are platform-charset bytes (UTF-8 on Android), so both limits count bytes, not
		// characters: a name of nine three-byte characters is 27 bytes and exceeds 24.
		int length = pid.getBytes().length;
		int titleLength = displayName.getBytes().length;
		// Either field over its limit makes the method return without sending.
		if (length > 20 || titleLength > 24) {
			return;
		}
		for (int i = 0; i < length; i++) {
			data[i] = pid.getBytes()[i];
		}
		for (int i = length; i < 20; i++) {
			data[i] = 0;
		}
		for (int i = 0; i < titleLength; i++) {
			tilteData1[i] = displayName.getBytes()[i];
		}
		for (int i = titleLength; i < 24; i++) {
			tilteData1[i] = 0;
		}
		for (int i = 0; i < data.length; i++) {
			Data[i] = data[i];
		}
		// Layout: pid at bytes 0 to 19, display name at bytes 20 to 43.
		for (int i = 20; i < 20 + 24; i++) {
			Data[i] = tilteData1[i - 20];
		}
		BraceletPackageHelper.packCODEUserInfo(Data, (char) 0, flag);
		sendChunked(Arrays.copyOf(Data, BraceletPackageHelper.packagelen[70] + 6));
	}

	@Override
	public void sendCalibration(String pid, String name, short sys, short dia, short peak, short gender, short bed) {
		// pid takes bytes 0 to 19 and name bytes 20 to 43 of the 58-byte buffer; either one too
		// long sends nothing.
		byte[] Data = new byte[58];
		byte[] data = new byte[20];
		byte[] data1 = new byte[24];
		int length1 = pid.getBytes(Charset.forName("utf-8")).length;
		int length2 = name.getBytes(Charset.forName("utf-8")).length;
		if (length1 > 20 || length2 > 24) {
			return;
		}
		for (int i = 0; i < length1; i++) {
			data[i] = pid.getBytes(Charset.forName("utf-8"))[i];
		}
		for (int i = length1; i < 20; i++) {
			data[i] = 0;
		}
		for (int i = 0; i < length2; i++) {
			data1[i] = name.getBytes(Charset.forName("utf-8"))[i];
		}
		for (int i = length2; i < 24; i++) {
			data1[i] = 0;
		}
		if (data.length == 20 && data1.length == 24) {
			for (int i = 0; i < 20; i++) {
				Data[i] = data[i];
			}
			for (int i = 20; i < 20 + 24; i++) {
				Data[i] = data1[i - 20];
			}
			// The packer receives sys, dia and peak, the constant 3 and bed as a char.
			BraceletPackageHelper.packCODEDemarcate(Data, (char) 0, sys, dia, peak, (char) 3, (char) bed);
			sendChunked(Arrays.copyOf(Data, BraceletPackageHelper.packagelen[35] + 6));
		}
	}

	@Override
	public void breakSync() {
		byte[] cmd = new byte[5];
		BraceletPackageHelper.packCMDSyncBreak(cmd, (char) 0);
		sendChunked(Arrays.copyOf(cmd, 5));
	}

	@Override
	public void confirmSync(boolean ok) {
		byte[] cmd = new byte[7];
		// The flag is inverted: ok = true sends 0 and ok = false sends 1.
		BraceletPackageHelper.packCODESyncCurrect(cmd, (char) 0, !ok ? (char) 1 : (char) 0);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[21] + 6));
	}

	@Override
	public void sendPtt(int frequency) {
		byte[] cmd = new byte[8];
		// frequency is passed to the packer as an int with no char cast.
		BraceletPackageHelper.packCODEPtt(cmd, (char) 0, frequency);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[13] + 6));
	}

	@Override
	public void setPower(int level) {

	}

	@Override
	public void sendText(String mv) {

	}

	@Override
	public void setLevel(int level) {

	}

	@Override
	public void answerHandshake(int unused) {
		byte[] cmd = new byte[7];
		BraceletPackageHelper.packCODEHandshakeResponse(cmd, (char) 0);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[49] + 6));
	}

	@Override
	public void interruptMeasure(int mode) {
		byte[] cmd = new byte[8];
		// Shares the packet size and packer of finishMeasure, so both send packagelen[38] + 6
		// bytes.
		BraceletPackageHelper.packCODEFinishMeasure(cmd, (char) 0, (char) 1, (char) mode);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[38] + 6));
	}

	@Override
	public void vibratorOff() {
		byte[] cmd = new byte[7];
		// The switch value 0 is passed to the packer.
		BraceletPackageHelper.packCODESendVibratorSwitch(cmd, (char) 0, 0);
		Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[73] + 6);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[73] + 6));
	}

	@Override
	public void requestBattery() {
		byte[] cmd = new byte[5];
		BraceletPackageHelper.packCMDGetVolt(cmd, (char) 0);
		sendChunked(Arrays.copyOf(cmd, 5));
	}

	@Override
	public void allowSync(int state) {
		byte[] cmd = new byte[7];
		// state goes through a char cast, so values above 65535 lose their high bits.
		BraceletPackageHelper.packCODEAllowSync(cmd, (char) 0, (char) state);
		sendChunked(Arrays.copyOf(cmd, BraceletPackageHelper.packagelen[20] + 6));
	}

	@Override
	public void requestWorkState() {
		byte[] cmd = new byte[5];
		BraceletPackageHelper.packCMDGetWorkState(cmd, (char) 0);
		sendChunked(Arrays.copyOf(cmd, 5));
	}

	@Override
	public void readStatus() {

	}

	// Packets longer than one BLE write are sent in 20-byte pieces with a short pause between them.
	private void sendChunked(byte[] bytes) {
		int len = bytes.length;
		if (len <= BLE_PACKAGE_SIZE)
			sendBytes(bytes);
		else if (len >= BLE_PACKAGE_SIZE) {
			int step = bytes.length / BLE_PACKAGE_SIZE;
			int r = bytes.length % BLE_PACKAGE_SIZE;
			for (int i = 0; i < step; i++) {
				byte[] chunk = Arrays.copyOfRange(bytes, i * BLE_PACKAGE_SIZE, (i + 1) * BLE_PACKAGE_SIZE);
				sendBytes(chunk);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sendBytes(Arrays.copyOfRange(bytes, step * BLE_PACKAGE_SIZE, step * BLE_PACKAGE_SIZE + r));
		}
	}

	/**
	 * No null check here; sendBytes calls this only once gatt is known to be non-null.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.gatt.writeCharacteristic(characteristic);
	}

	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (gatt != null) {
			gatt.setCharacteristicNotification(characteristic, enabled);
		}
	}

	/**
	 * Each call scans all discovered services and characteristics again to find the write
	 * characteristic. If it is absent, nothing is sent and no error is raised. Whatever
	 * writeCharacteristic returns is ignored.
	 */
	public void sendBytes(byte[] bytes) {
		if (gatt != null) {
			List<BluetoothGattService> services = gatt.getServices();
			for (BluetoothGattService se : services) {
				if (se.getUuid()
						.toString()
						.equals("6e400001-b5a3-f393-e0a9-e50e24dcca9e")) {
					List<BluetoothGattCharacteristic> characteristics = se.getCharacteristics();
					for (BluetoothGattCharacteristic cha : characteristics) {
						if (cha.getUuid()
								.toString()
								.equals("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) {
							setNotification(cha, true);
							cha.setValue(bytes);
							writeCharacteristic(cha);
						}
					}
				}
			}

		}
	}
}
