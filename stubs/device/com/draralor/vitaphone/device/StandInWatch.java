package com.draralor.vitaphone.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE watch (a device, not to be had), for the tests and the start
 * command. It takes the newest GATT link the app opens to it under Robolectric's Bluetooth shadows
 * and plays the watch from the app's own commands: the Nordic UART service, replies framed
 * AA 55 0A len body xor (xor over the type byte, len and the body) on the TX characteristic, as
 * BraceletParseHelper and stubs/native/protocol.c read them. It reports its work state (idle,
 * measuring, continuous, or a running 24-hour record, with its user and charge) and version 2.0.0
 * (a T12 watch); answers a measurement start with status 1, or 2 when the measurement needs the
 * calibration coefficients it does not hold, and keeps the coefficients the app then sends; sends
 * its heartbeat (0x32) each second while a live measurement runs, and its ECG and pulse (0x0E: two
 * pairs of 12-bit values around 2048 a frame, 500 pairs a second of the main looper's clock, a beat
 * every 60/HR seconds from its latest reading) unless the measurement is of mode 5 (HRV, breath,
 * SpO2), whose screens read pulse intervals (0x0B) instead; keeps each finished single measurement
 * on its storage (storage(), the folder a test mounts) as OtgSyncDialogActivity reads it: an index
 * line, the header (user, type 2, seconds, number, MD5, tag) and 0.txt, the ECG it streamed as the
 * app's replay reads it; keeps the readings of a running 24-hour record until the app stops it;
 * answers the sync state request (0x0A) and sends each record as the file FileSyncManager stores;
 * and acknowledges (2D code) every other coded packet.
 */
public final class StandInWatch extends BluetoothGattCallback {

	public static final String MAC = "C0:11:22:33:44:55";
	private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The charge the watch reports in its work state, %. */
	public int battery = 80;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private final BluetoothGattCharacteristic tx =
			new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

	/** Work state as the watch reports it: 0 idle, 1 measuring, 3 24-hour record, 5 continuous. */
	private int state;
	private String user = "";
	private float[] coefficients;
	private final List<Float> coefficientsComing = new ArrayList<>();
	/** A start that waits for the coefficients: mode and measurement number. */
	private Object[] waiting;
	private Record record;
	private final List<Record> records = new ArrayList<>();
	private final Deque<Record> sending = new ArrayDeque<>();

	/** Ticks each second of real time, as the app's watchdog (TickTimer) does, while a live measurement runs. */
	private Timer heartbeat;
	/** The wearer's heart rate, from the latest reading. */
	private int hr = 60;
	/** ECG samples sent in the running measurement, 500 a second. */
	private int samples;
	/** The running single measurement, its ECG in the file. */
	private Record single;
	private File storage;

	/** A 24-hour record or a single: its user, number, tag, start and stop, and its file. */
	private static final class Record {
		final String user;
		final String number;
		final String tag;
		final long start = System.currentTimeMillis();
		long stop;
		final StringBuilder file;
		int readings;

		Record(String user, String number, String tag, String columns) {
			this.user = user;
			this.number = number;
			this.tag = tag;
			this.file = new StringBuilder(columns);
		}
	}

	private StandInWatch() {
		service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		tx.addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
		service.addCharacteristic(tx);
	}

	/** Has the app connect to the watch through its own controller, and runs its handshake. */
	public static StandInWatch connect(VitaPhoneApplication app) {
		DeviceInfo.getInstance().setConnectState(false);
		StandInWatch watch = new StandInWatch();
		shadowOf(device()).setGattConnectionInterceptor(watch::link);
		app.getDeviceConnection().connect(MAC, true);
		return watch.handshake();
	}

	/**
	 * Takes the newest GATT link the app opens to the watch, and runs the app's handshake; the watch
	 * answers each later link too, as a watch in range does after a lost link.
	 */
	public static StandInWatch answer() {
		StandInWatch watch = new StandInWatch();
		shadowOf(device()).setGattConnectionInterceptor(watch::link);
		List<BluetoothGatt> links = shadowOf(device()).getBluetoothGatts();
		BluetoothGatt newest = links.isEmpty() ? null : links.get(links.size() - 1);
		if (newest != null && !shadowOf(newest).isClosed() && !(shadowOf(newest).getGattCallback() instanceof StandInWatch)) {
			watch.link(newest);
		}
		return watch.handshake();
	}

	private static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
	}

	private synchronized void link(BluetoothGatt link) {
		if (link == gatt) {
			return;
		}
		gatt = link;
		app = shadowOf(link).getGattCallback();
		shadowOf(link).setGattCallback(this);
		shadowOf(link).addDiscoverableService(service);
		main.post(() -> app.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
	}

	private StandInWatch handshake() {
		for (int i = 0; i < 200 && !DeviceInfo.getInstance().isConnectState(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!DeviceInfo.getInstance().isConnectState()) {
			throw new AssertionError("the app did not finish its handshake with the watch");
		}
		return this;
	}

	/** Whether the app has closed its GATT link to the watch. */
	public boolean isLinkClosed() {
		return gatt == null || shadowOf(gatt).isClosed();
	}

	/** The calibration coefficients the watch holds (null until the app has sent them). */
	public float[] coefficients() {
		return coefficients;
	}

	/** A reading the watch's cuff takes now: its heart rate beats the ECG; a running 24-hour record keeps it. */
	public void reading(int sys, int dia, int hr) {
		this.hr = hr;
		if (record != null) {
			record.readings++;
			record.file.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append(',').append(hr)
					.append(',').append(sys).append(',').append(dia).append(",0,").append(record.readings).append(".txt\n");
		}
	}

	/** The framed bytes of one reply body (body[0] is the reply code). */
	public static byte[] frame(int... body) {
		byte[] out = new byte[body.length + 5];
		out[0] = (byte) 0xAA;
		out[1] = 0x55;
		out[2] = 0x0A;
		out[3] = (byte) body.length;
		int xor = 0x0A ^ body.length;
		for (int i = 0; i < body.length; i++) {
			out[4 + i] = (byte) body[i];
			xor ^= body[i] & 0xFF;
		}
		out[out.length - 1] = (byte) xor;
		return out;
	}

	/** One notification, as the watch sends it. */
	public void notifyBytes(byte[] bytes) {
		tx.setValue(bytes);
		app.onCharacteristicChanged(gatt, tx);
	}

	public void send(int... body) {
		notifyBytes(frame(body));
	}

	/** Collects the app's writes; each complete command is played on the main looper. */
	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		received.write(c.getValue(), 0, c.getValue().length);
		byte[] b = received.toByteArray();
		int size = b.length > 2 && b[2] == 0x05 ? 5 : b.length > 3 ? (b[3] & 0xFF) + 5 : Integer.MAX_VALUE;
		if (b.length < size) {
			return;
		}
		received.reset();
		if (b[2] == 0x05) {
			main.post(() -> command(b[3] & 0xFF));
		} else {
			main.post(() -> packet(b[4] & 0xFF, Arrays.copyOfRange(b, 5, size - 1)));
		}
	}

	/** A plain command: work state (0x33) or version (0x10); the others want no reply. */
	private void command(int cmd) {
		if (cmd == 0x33) {
			int[] reply = new int[25];
			reply[0] = 0x33;
			reply[1] = 1 << state;
			reply[2] = battery;
			reply[4] = 100;  // free storage
			byte[] id = user.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < id.length && i < 20; i++) {
				reply[5 + i] = id[i];
			}
			send(reply);
		} else if (cmd == 0x10) {
			send(0x10, 0x20, 0, 0, 0x20, 0, 0, 0x10, 0, 0);
		}
	}

	/** A coded packet with its payload. */
	private void packet(int code, byte[] p) {
		switch (code) {
		case 0x31: // the app's answer to the heartbeat
			return;
		case 0x43: { // start: number[20], user code[32], mode
			Object[] start = {p[52] & 0xFF, text(p, 0, 20), text(p, 20, 32)};
			boolean needsCoefficients = p[52] == 0 || p[52] == 2 || p[52] == 3;
			if (needsCoefficients && coefficients == null) {
				waiting = start;
				send(0x43, 2);
			} else {
				send(0x43, 1);
				begin(start);
			}
			return;
		}
		case 0x47: { // coefficients: total << 4 | index, length, then (first packet: 12 bytes of the user) floats
			int index = p[0] & 0x0F;
			int from = index == 1 ? 2 + 12 : 2;
			ByteBuffer values = ByteBuffer.wrap(p, from, (p[1] & 0xFF) + 2 - from);
			if (index == 1) {
				coefficientsComing.clear();
			}
			while (values.remaining() >= 4) {
				coefficientsComing.add(values.getFloat());
			}
			if (index < (p[0] & 0xF0) >> 4) {
				return;
			}
			coefficients = new float[coefficientsComing.size()];
			for (int i = 0; i < coefficients.length; i++) {
				coefficients[i] = coefficientsComing.get(i);
			}
			send(0x2D, code);
			if (waiting != null) {
				begin(waiting);
				waiting = null;
			}
			return;
		}
		case 0x26: // finish or interrupt (0/1), mode: ends the measurement; mode 3 stops the 24-hour record
			if (p[1] == 3 && record != null) {
				record.stop = System.currentTimeMillis();
				record = null;
			}
			if (p[0] == 0 && single != null) {
				keep(single);
			}
			single = null;
			state = record != null ? 3 : 0;
			break;
		case 0x46: // the user: pid[20], name[24]
			user = text(p, 0, 20);
			break;
		case 0x3C: { // sync state for a user
			int files = recordsOf(text(p, 0, 20)).size();
			send(files == 0 ? new int[]{0x0A, 0x01} : new int[]{0x0A, 0x02, files >> 8, files & 0xFF});
			return;
		}
		case 0x41: // sync the files of a user
			send(0x2D, code);
			sending.clear();
			sending.addAll(recordsOf(text(p, 0, 20)));
			send(0x5B);
			nextFile();
			return;
		case 0x14: // the app's answer to a file start: 0 send it, 1 has it, 2 skip it
			if (p[0] == 0) {
				sendFile(sending.peek());
			} else {
				sending.poll();
				nextFile();
			}
			return;
		case 0x15: { // the app's check of the file: 0 its MD5 is right
			Record sent = sending.poll();
			if (p[0] == 0 && sent != null && sent.stop > 0) {
				records.remove(sent);
			}
			nextFile();
			return;
		}
		default:
			break;
		}
		send(0x2D, code);
	}

	private void begin(Object[] start) {
		int mode = (Integer) start[0];
		if (mode == 3) {
			record = new Record(user, (String) start[1], (String) start[2], "time,hr,sys,dia,rhythm,filename\n");
			records.add(record);
			state = 3;
		} else {
			state = mode == 1 || mode == 2 ? 5 : 1;
			single = mode == 0 ? new Record(user, (String) start[1], (String) start[2], "ecgwave\n") : null;
			samples = 0;
			main.removeCallbacks(stream);
			if (mode != 5) {
				main.post(stream);
			}
			if (heartbeat == null) {
				heartbeat = new Timer(true);
				heartbeat.schedule(new TimerTask() {
					@Override
					public void run() {
						main.post(StandInWatch.this::heartbeat);
					}
				}, 1000, 1000);
			}
		}
	}

	/** The heartbeat (0x32) while a live measurement runs on an open link; it stops after. */
	private void heartbeat() {
		if ((state == 1 || state == 5) && !isLinkClosed()) {
			send(0x32);
		} else if (heartbeat != null) {
			heartbeat.cancel();
			heartbeat = null;
		}
	}

	/** 40 ms of ECG and pulse (0x0E) while a live measurement runs on an open link, then the next 40 ms. */
	private final Runnable stream = this::streamOn;

	private void streamOn() {
		if ((state != 1 && state != 5) || isLinkClosed()) {
			return;
		}
		for (int i = 0; i < 10; i++) {
			int[] body = {0x0E, 0, 0, 0, 0, 0, 0};
			for (int pair = 0; pair < 2; pair++, samples++) {
				int at = samples % (30000 / hr);  // samples into the beat, of 500 * 60 / hr
				int ecg = 2048 + Math.max(0, 600 - 60 * Math.abs(at - 10));
				int pulse = 2048 + (int) (400 * Math.sin(Math.PI * at / (30000 / hr)));
				body[1 + 3 * pair] = (pulse & 0x0F) << 4 | ecg >> 8;
				body[2 + 3 * pair] = ecg & 0xFF;
				body[3 + 3 * pair] = pulse >> 4;
				if (single != null) {
					single.file.append(ecg).append('\n');
				}
			}
			send(body);
		}
		main.postDelayed(stream, 40);
	}

	/** The watch's storage, as a phone sees it mounted: measuredata/ with the singles the watch keeps. */
	public synchronized File storage() {
		if (storage == null) {
			try {
				storage = Files.createTempDirectory("watch").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return storage;
	}

	/** Keeps a finished single: 0.txt (summary lines, then its ECG), its header (type 2, ENHS) and its index line. */
	private void keep(Record r) {
		r.stop = r.start + samples * 2L;  // 2 ms a sample
		String head = r.stop + "," + r.start + ",enhs,";
		String keys = "\nets,sts,category,process,device\n";
		byte[] file = (head + "end,t12" + keys + "hr\n" + hr + "\n" + head + "ing,t12" + keys + r.file)
				.getBytes(StandardCharsets.UTF_8);
		String path = r.user + "_1/" + new SimpleDateFormat("yyyyMMdd").format(new Date(r.start)) + "/" + r.number;
		try {
			File data = new File(storage(), "measuredata/" + path + "/0.txt");
			data.getParentFile().mkdirs();
			Files.write(data.toPath(), file);
			Files.write(new File(storage(), "measuredata/" + path + ".cres").toPath(), String.format("%s,2,%03d,%s,%s,0,%s",
					r.user, samples / 500, r.number, md5(file), r.tag).getBytes(StandardCharsets.UTF_8));
			Files.write(new File(storage(), "measuredata/SingleMeasure_Index.txt").toPath(), ("0/" + path + ".cres\n")
					.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Record> recordsOf(String id) {
		List<Record> out = new ArrayList<>();
		for (Record r : records) {
			if (r.user.equals(id)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Starts the next file of the sync (0x03: id, type 08, seconds, number, MD5, 1 finished / 2 running), or ends it. */
	private void nextFile() {
		Record r = sending.peek();
		if (r == null) {
			send(0x5C);
			return;
		}
		int[] start = new int[78];
		start[0] = 0x03;
		put(start, 1, r.user);
		start[21] = 0x08;
		long seconds = ((r.stop > 0 ? r.stop : System.currentTimeMillis()) - r.start) / 1000;
		start[22] = (int) (seconds >> 16);
		start[23] = (int) (seconds >> 8);
		start[24] = (int) seconds;
		put(start, 25, r.number);
		put(start, 45, md5(r.file.toString().getBytes(StandardCharsets.UTF_8)));
		start[77] = r.stop > 0 ? 1 : 2;
		send(start);
	}

	/** The file in 0x04 chunks, then its end (0x05: id, number). */
	private void sendFile(Record r) {
		byte[] file = r.file.toString().getBytes(StandardCharsets.UTF_8);
		for (int at = 0; at < file.length; at += 200) {
			int n = Math.min(200, file.length - at);
			int[] chunk = new int[n + 2];
			chunk[0] = 0x04;
			chunk[1] = n;
			for (int i = 0; i < n; i++) {
				chunk[2 + i] = file[at + i];
			}
			send(chunk);
		}
		int[] end = new int[41];
		end[0] = 0x05;
		put(end, 1, r.user);
		put(end, 21, r.number);
		send(end);
	}

	private static void put(int[] body, int at, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			body[at + i] = bytes[i];
		}
	}

	private static String text(byte[] p, int from, int length) {
		int end = from;
		while (end < from + length && p[end] != 0) {
			end++;
		}
		return new String(p, from, end - from, StandardCharsets.UTF_8);
	}

	private static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		app.onConnectionStateChange(g, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		app.onServicesDiscovered(g, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
		app.onCharacteristicChanged(g, c);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
		app.onDescriptorWrite(g, d, status);
	}
}
