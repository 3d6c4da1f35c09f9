package com.welbelio.app.xbt701;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the headset, among the tests: on the HEADSET profile proxy and at the
 * other end of Robolectric's Bluetooth socket, answering GAIA commands from its own state.
 */
public class Headset {
	public static final String ADDRESS = "04:32:F4:00:00:01";
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public final BluetoothDevice device;
	public final BluetoothHeadset profile = Shadow.newInstanceOf(BluetoothHeadset.class);
	/** Commands received, each as command id then payload. */
	public final List<int[]> received = new CopyOnWriteArrayList<int[]>();
	private static volatile Headset current;
	public int status = 0;
	public boolean ledOn = false;
	public int battery = 4000;
	public int rssi = -50;
	public int[] volume = { 9, 7, 7 };

	public Headset(String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(profile).addConnectedDevice(device);
		offer();
		current = this;
		Thread listener = new Thread(this::listen, "Headset");
		listener.setDaemon(true);
		listener.start();
	}

	/** The phone hands the HEADSET profile proxy to whoever asks for it next. */
	public void offer() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, profile);
	}

	public ShadowBluetoothSocket socket() throws IOException {
		return shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT));
	}

	/**
	 * Lets the headset, the link's thread and the main looper hand on what is in flight, until
	 * nothing has moved for a while.
	 */
	public void serve() throws Exception {
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 5000; quiet < 15 && System.currentTimeMillis() < end; ) {
			int seen = received.size();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			boolean still = seen == received.size() && shadowOf(Looper.getMainLooper()).isIdle()
					&& socket.getInputStream().available() == 0 && shadowOf(socket).getOutputStreamSink().available() == 0;
			quiet = still ? quiet + 1 : 0;
		}
	}

	/** The headset's own thread: reads each frame the app sends and answers it. */
	private void listen() {
		try {
			while (current == this) {
				PipedInputStream sink = socket().getOutputStreamSink();
				if (sink.available() == 0) {
					Thread.sleep(2);
					continue;
				}
				DataInputStream in = new DataInputStream(sink);
				in.readUnsignedByte();
				in.readUnsignedByte();
				in.readUnsignedByte();
				int[] frame = new int[in.readUnsignedByte() + 1];
				in.readUnsignedShort();
				frame[0] = in.readUnsignedShort();
				for (int i = 1; i < frame.length; i++)
					frame[i] = in.readByte();
				received.add(frame);
				answer(frame[0], Arrays.copyOfRange(frame, 1, frame.length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(int command, int[] payload) throws IOException {
		if ((command & 0x8000) != 0)
			return;
		switch (command) {
		case 0x0287: send(command | 0x8000, status, ledOn ? 0 : 1); break;
		case 0x0207: ledOn = payload[0] == 0; send(command | 0x8000, status); break;
		case 0x0300: send(command | 0x8000, status, 1, 2, 0); break;
		case 0x0303: send(command | 0x8000, status, 0, 0, 0, 0, 0, 0, '1', '2', '3', '4'); break;
		case 0x0304: send(command | 0x8000, status, 1, 0, 0); break;
		case 0x0282: case 0x0285: send(command | 0x8000, status, 0); break;
		case 0x0301: send(command | 0x8000, status, rssi); break;
		case 0x0302: send(command | 0x8000, status, battery >> 8, battery & 0xFF); break;
		case 0x0183: send(command | 0x8000, status, volume[0], volume[1], volume[2]); break;
		case 0x0103: volume = payload; send(command | 0x8000, status); break;
		default: send(command | 0x8000, status); break;
		}
	}

	/** A frame from the headset: command id, then payload. */
	public synchronized void send(int command, int... payload) throws IOException {
		byte[] frame = new byte[8 + payload.length];
		frame[0] = (byte) 0xFF;
		frame[1] = 1;
		frame[3] = (byte) payload.length;
		frame[5] = 10;
		frame[6] = (byte) (command >> 8);
		frame[7] = (byte) command;
		for (int i = 0; i < payload.length; i++)
			frame[8 + i] = (byte) payload[i];
		socket().getInputStreamFeeder().write(frame);
	}

	/** The last command received with this id, or null. */
	public int[] last(int command) {
		for (int i = received.size() - 1; i >= 0; i--)
			if (received.get(i)[0] == command)
				return Arrays.copyOfRange(received.get(i), 1, received.get(i).length);
		return null;
	}
}
