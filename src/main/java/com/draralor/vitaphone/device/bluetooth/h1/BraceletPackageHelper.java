/*
 * Each pack method writes its own fields into the caller's buffer at offset, then hands off to
 * packCmd or packCode to write the header and check byte, so a complete frame starts at offset
 * when it returns. The caller owns and sizes the buffer: a plain command needs offset + 5 bytes
 * and a coded one offset + packagelen[code] + 6. packagelen ties each code to its length for both
 * the packers and packCode, so changing a packet's layout means updating its entry too.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

/**
 * Frames the app's commands to the bracelet, in place in the caller's array, with the framing
 * WatchProtocolParser reads: a plain command is {@code AA 55 05 <cmd> <xor>} (5 bytes) and a coded
 * packet is {@code AA 55 0A <len> <code> <payload> <xor>} (packagelen[code] + 6 bytes), where len
 * counts the code and the payload, and xor is the XOR of the type byte, len and the body. A
 * payload the caller has already placed in the array starts at offset; the packer appends its own
 * fields after it and moves the whole payload behind the header. Multi-byte fields are big-endian.
 */
public class BraceletPackageHelper {

	/** Command bytes of the plain commands, each the code of the watch's reply to it. */
	private static final int CMD_GET_VERSION_INFO = 0x10;
	private static final int CMD_GET_VOLT = 0x11;
	private static final int CMD_GET_WORK_STATE = 0x33;
	private static final int CMD_SYNC_BREAK = 0x5D;

	/** Codes of the coded packets; MeasureBegin has the code of its 0x43 start-status reply. */
	private static final int CODE_PTT = 0x0D;
	private static final int CODE_ALLOW_SYNC = 0x14;
	private static final int CODE_SYNC_CURRECT = 0x15;
	private static final int CODE_DEMARCATE = 0x23;
	private static final int CODE_FINISH_MEASURE = 0x26;
	private static final int CODE_SYNC_DATE = 0x28;
	private static final int CODE_HANDSHAKE_RESPONSE = 0x31;
	private static final int CODE_GET_SYNC_STATE_WITH_ID = 0x3C;
	private static final int CODE_ECG_GAIN = 0x3E;
	private static final int CODE_NBP_MODE = 0x3F;
	private static final int CODE_SYNC_DATA_WITH_ID = 0x41;
	private static final int CODE_MEASURE_BEGIN = 0x43;
	private static final int CODE_USER_INFO = 0x46;
	private static final int CODE_SEND_COEF = 0x47;
	private static final int CODE_VIBRATOR_SWITCH = 0x49;

	/** Payload length of each coded packet, indexed by its code. */
	public static final int[] packagelen = new int[256];

	static {
		packagelen[CODE_PTT] = 2;
		packagelen[CODE_ALLOW_SYNC] = 1;
		packagelen[CODE_SYNC_CURRECT] = 1;
		// The first 44 bytes are sn and name, then three 16-bit values at 44 to 49, then gender
		// and bed at 50 and 51: 52 bytes, matching the writes in packCODEDemarcate.
		packagelen[CODE_DEMARCATE] = 20 + 24 + 2 + 2 + 2 + 1 + 1;
		packagelen[CODE_FINISH_MEASURE] = 2;
		packagelen[CODE_SYNC_DATE] = 7;
		packagelen[CODE_HANDSHAKE_RESPONSE] = 1;
		// The 20-byte id is followed by start and end at 20 and 21.
		packagelen[CODE_GET_SYNC_STATE_WITH_ID] = 20 + 1 + 1;
		packagelen[CODE_ECG_GAIN] = 1;
		// 28 bytes: the uid, six single bytes at 20 to 25, then mode's two bytes at 26 and 27.
		packagelen[CODE_NBP_MODE] = 20 + 6 + 2;
		packagelen[CODE_SYNC_DATA_WITH_ID] = 20 + 1 + 1 + 1;
		// 55 bytes: name and info take 0 to 51, then mode, age and height sit at 52, 53 and 54.
		packagelen[CODE_MEASURE_BEGIN] = 20 + 32 + 1 + 1 + 1;
		packagelen[CODE_USER_INFO] = 20 + 24 + 1;
		// type, length, then up to 61 float values (244 bytes)
		packagelen[CODE_SEND_COEF] = 1 + 1 + 244;
		packagelen[CODE_VIBRATOR_SWITCH] = 1;
	}

	public static void packCMDGetVersionInfo(byte[] buf, char offset) {
		// offset is a char, so it ranges from 0 to 65535 and widens to int inside the framing
		// helpers.
		packCmd(buf, offset, CMD_GET_VERSION_INFO);
	}

	public static void packCMDGetVolt(byte[] buf, char offset) {
		packCmd(buf, offset, CMD_GET_VOLT);
	}

	public static void packCMDGetWorkState(byte[] buf, char offset) {
		packCmd(buf, offset, CMD_GET_WORK_STATE);
	}

	public static void packCMDSyncBreak(byte[] buf, char offset) {
		packCmd(buf, offset, CMD_SYNC_BREAK);
	}

	public static void packCODEPtt(byte[] buf, char offset, int frequency) {
		// Only the low 16 bits of frequency are sent, high byte first.
		buf[offset] = (byte) (frequency >> 8);
		buf[offset + 1] = (byte) frequency;
		packCode(buf, offset, CODE_PTT);
	}

	public static void packCODEAllowSync(byte[] buf, char offset, char state) {
		buf[offset] = (byte) state;
		packCode(buf, offset, CODE_ALLOW_SYNC);
	}

	public static void packCODESyncCurrect(byte[] buf, char offset, char state) {
		buf[offset] = (byte) state;
		packCode(buf, offset, CODE_SYNC_CURRECT);
	}

	/** sn[20] and name[24] are already in place; sys, dia and peak follow as 16-bit values. */
	public static void packCODEDemarcate(byte[] buf, char offset, short sys, short dia, short peak, char gender, char bed) {
		// Written after the caller's 44 bytes, at payload offsets 44 to 51, before packCode moves
		// the payload.
		int p = offset + 44;
		buf[p++] = (byte) (sys >> 8);
		buf[p++] = (byte) sys;
		buf[p++] = (byte) (dia >> 8);
		buf[p++] = (byte) dia;
		buf[p++] = (byte) (peak >> 8);
		buf[p++] = (byte) peak;
		buf[p++] = (byte) gender;
		buf[p] = (byte) bed;
		packCode(buf, offset, CODE_DEMARCATE);
	}

	public static void packCODEFinishMeasure(byte[] buf, char offset, char interrupt, char mode) {
		buf[offset] = (byte) interrupt;
		buf[offset + 1] = (byte) mode;
		packCode(buf, offset, CODE_FINISH_MEASURE);
	}

	public static void packCODESyncDate(byte[] buf, char offset, int year, char month, char day, char hour, char minute, char second) {
		// year goes out as two bytes, high byte first; the other fields are one byte each, so
		// values above 255 wrap.
		buf[offset] = (byte) (year >> 8);
		buf[offset + 1] = (byte) year;
		buf[offset + 2] = (byte) month;
		buf[offset + 3] = (byte) day;
		buf[offset + 4] = (byte) hour;
		buf[offset + 5] = (byte) minute;
		buf[offset + 6] = (byte) second;
		packCode(buf, offset, CODE_SYNC_DATE);
	}

	/** The one payload byte is sent as it stands in the array. */
	public static void packCODEHandshakeResponse(byte[] buf, char offset) {
		packCode(buf, offset, CODE_HANDSHAKE_RESPONSE);
	}

	/** id[20] is already in place. */
	public static void packCODEGetSyncStateWithID(byte[] buf, char offset, char start, char end) {
		buf[offset + 20] = (byte) start;
		buf[offset + 21] = (byte) end;
		packCode(buf, offset, CODE_GET_SYNC_STATE_WITH_ID);
	}

	public static void packCODEEcgGain(byte[] buf, char offset, char gain) {
		buf[offset] = (byte) gain;
		packCode(buf, offset, CODE_ECG_GAIN);
	}

	/** uid[20] is already in place; the six one-byte fields and a 16-bit one follow. */
	public static void packCODENBPMode(byte[] buf, char offset, char durationIndex, char intervalIndex, char gender, char age, char height, char weight, int mode) {
		// Written after the 20-byte uid, at payload offsets 20 to 27.
		int p = offset + 20;
		buf[p++] = (byte) durationIndex;
		buf[p++] = (byte) intervalIndex;
		buf[p++] = (byte) gender;
		buf[p++] = (byte) age;
		buf[p++] = (byte) height;
		buf[p++] = (byte) weight;
		buf[p++] = (byte) (mode >> 8);
		buf[p] = (byte) mode;
		packCode(buf, offset, CODE_NBP_MODE);
	}

	/** id[20] is already in place. */
	public static void packCODESyncDataWithID(byte[] buf, char offset, char flag, char start, char end) {
		buf[offset + 20] = (byte) flag;
		buf[offset + 21] = (byte) start;
		buf[offset + 22] = (byte) end;
		packCode(buf, offset, CODE_SYNC_DATA_WITH_ID);
	}

	/** name[20] and info[32] are already in place. */
	public static void packCODEMeasureBegin(byte[] buf, char offset, char mode, char age, char height) {
		buf[offset + 52] = (byte) mode;
		buf[offset + 53] = (byte) age;
		buf[offset + 54] = (byte) height;
		packCode(buf, offset, CODE_MEASURE_BEGIN);
	}

	/** pid[20] and name[24] are already in place. */
	public static void packCODEUserInfo(byte[] buf, char offset, char flag) {
		buf[offset + 44] = (byte) flag;
		packCode(buf, offset, CODE_USER_INFO);
	}

	/** The values are already in place; type and length go in front of them. */
	public static void packCODESendCoefBeforeMeasureFle(byte[] buf, char offset, int type, int length) {
		// Shifts the caller's float data up two bytes to make room for type and length. The data
		// must therefore start at offset, and the buffer must reach offset + 252 for the whole
		// frame.
		System.arraycopy(buf, offset, buf, offset + 2, packagelen[CODE_SEND_COEF] - 2);
		buf[offset] = (byte) type;
		buf[offset + 1] = (byte) length;
		packCode(buf, offset, CODE_SEND_COEF);
	}

	public static void packCODESendVibratorSwitch(byte[] buf, char offset, int on) {
		buf[offset] = (byte) on;
		packCode(buf, offset, CODE_VIBRATOR_SWITCH);
	}

	private static void packCmd(byte[] buf, int offset, int cmd) {
		buf[offset] = (byte) 0xAA;
		buf[offset + 1] = 0x55;
		buf[offset + 2] = 0x05;
		buf[offset + 3] = (byte) cmd;
		// Example: CMD_GET_VOLT gives AA 55 05 11 with check byte 05 ^ 11 = 14. There is no len
		// byte here, so the XOR covers only the type and command.
		buf[offset + 4] = (byte) (0x05 ^ cmd);
	}

	/** Moves the payload at offset behind the 5-byte header and closes the frame with its XOR. */
	private static void packCode(byte[] buf, int offset, int code) {
		int len = packagelen[code];
		// arraycopy behaves as if copying through a temporary array, so shifting the payload up 5
		// bytes over itself is sound. It must run before the header overwrites the payload's first
		// five bytes.
		System.arraycopy(buf, offset, buf, offset + 5, len);
		buf[offset] = (byte) 0xAA;
		buf[offset + 1] = 0x55;
		buf[offset + 2] = 0x0A;
		// len counts the code byte as well; for example, it is 2 for the one-byte AllowSync
		// payload.
		buf[offset + 3] = (byte) (len + 1);
		buf[offset + 4] = (byte) code;
		int xor = 0;
		// The two sync bytes are left out of the XOR. Example: AllowSync with state 01 gives AA 55
		// 0A 02 14 01, and 0A ^ 02 ^ 14 ^ 01 = 1D, making seven bytes in all.
		for (int i = offset + 2; i < offset + 5 + len; i++) {
			xor ^= buf[i] & 0xFF;
		}
		buf[offset + 5 + len] = (byte) xor;
	}
}
