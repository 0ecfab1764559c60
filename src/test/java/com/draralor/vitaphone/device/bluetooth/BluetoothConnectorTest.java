/*
 * Feeds raw notifications from the watch into the app's Bluetooth connection and checks which
 * results come out. A frame with a broken checksum must be dropped. A valid frame split over two
 * notifications must be joined and decoded into exactly one MeasureResultBean, carrying the values
 * placed in the frame.
 */
package com.draralor.vitaphone.device.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.device.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The decoding of the watch's notifications (native frame decoder, then BraceletParseHelper). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectorTest {

	@Test
	public void aResultSplitOverTwoNotificationsIsDecodedAndABadFrameIsDropped() {
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		// Connects through the app's own controller and waits until its handshake has finished, so
		// the notifications below reach a ready link.
		StandInWatch watch = StandInWatch.connect(app);
		List<MeasureResultBean> results = new ArrayList<>();
		// Only messages whose what is 110 are collected; their obj is cast to MeasureResultBean.
		app.getDeviceConnection().getBluetoothHandler().addListener((Message m) -> {
			if (m.what == 110) {
				results.add((MeasureResultBean) m.obj);
			}
		});

		// frame() ends with an xor over the type, length and body bytes, so flipping the low bit
		// of that last byte breaks only the checksum.
		byte[] bad = StandInWatch.frame(0x34, 0x02, 0, 150, 0, 95, 0, 66);
		bad[bad.length - 1] ^= 0x01;
		watch.notifyBytes(bad);
		// Eight body bytes give a 13-byte frame, split into 6 and 7 bytes: the first notification
		// holds the four header bytes and the first two body bytes, so the decoder must buffer
		// across notifications.
		byte[] good = StandInWatch.frame(0x34, 0x02, 0, 121, 0, 79, 0, 68);
		watch.notifyBytes(Arrays.copyOfRange(good, 0, 6));
		watch.notifyBytes(Arrays.copyOfRange(good, 6, good.length));
		// Results are posted to the main looper, so it is idled before counting them.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		MeasureResultBean result = results.get(0);
		// 121, 79 and 68 are the low bytes of the three pairs in the valid frame; any value from
		// the dropped frame would fail this check.
		assertTrue(result.getSys() == 121 && result.getDia() == 79 && result.getHr() == 68);
	}
}
