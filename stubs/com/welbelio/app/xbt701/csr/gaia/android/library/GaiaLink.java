// Stand-in for the GAIA library, which can't be had: a GAIA link over an RFCOMM socket, written from this app's calls.
package com.welbelio.app.xbt701.csr.gaia.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens the serial-port RFCOMM channel to a headset on its own thread and frames commands as
 * 0xFF, 0x01, flags, payload length, vendor (2 bytes), command (2 bytes), payload. Replies and
 * events reach the receive handler as UNHANDLED with the GaiaCommand as obj.
 */
public class GaiaLink {
	public enum Message {
		CONNECTED, DISCONNECTED, ERROR, UNHANDLED, DEBUG;

		public static Message valueOf(int what) {
			return values()[what];
		}
	}

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int SOF = 0xFF;
	private static final int VERSION = 0x01;
	private static final int REGISTER_NOTIFICATION = 0x4001;

	private Handler mHandler;
	private final List<android.os.Message> mPending = new ArrayList<android.os.Message>();
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private String mName;

	public void connect(final String address) throws IOException {
		if (address == null)
			throw new IOException("no address");
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		mName = device.getName() == null ? address : device.getName();
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					synchronized (GaiaLink.this) {
						mSocket = socket;
						mOut = socket.getOutputStream();
					}
				} catch (IOException e) {
					post(Message.ERROR, e.getMessage());
					return;
				}
				post(Message.CONNECTED, null);
				receive(socket);
			}
		}, "GaiaLink").start();
	}

	private void receive(BluetoothSocket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				if (in.readUnsignedByte() != SOF)
					continue;
				in.readUnsignedByte(); // version
				in.readUnsignedByte(); // flags
				byte[] payload = new byte[in.readUnsignedByte()];
				int vendor = in.readUnsignedShort();
				int command = in.readUnsignedShort();
				in.readFully(payload);
				if (!isLink(socket))
					return;
				post(Message.UNHANDLED, new GaiaCommand(vendor, command, payload));
			}
		} catch (IOException e) {
			close(socket);
		}
	}

	private synchronized boolean isLink(BluetoothSocket socket) {
		return mSocket == socket;
	}

	/** Closes socket if it is still the open link, and reports DISCONNECTED once for it. */
	private void close(BluetoothSocket socket) {
		synchronized (this) {
			if (socket == null || mSocket != socket)
				return;
			mSocket = null;
			mOut = null;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		post(Message.DISCONNECTED, null);
	}

	private void post(Message what, Object obj) {
		synchronized (mPending) {
			if (mHandler == null) {
				mPending.add(android.os.Message.obtain(null, what.ordinal(), obj));
				return;
			}
		}
		mHandler.obtainMessage(what.ordinal(), obj).sendToTarget();
	}

	/** Messages that came before a handler was set are handed to it now. */
	public void setReceiveHandler(Handler handler) {
		synchronized (mPending) {
			mHandler = handler;
			for (android.os.Message m : mPending)
				handler.obtainMessage(m.what, m.obj).sendToTarget();
			mPending.clear();
		}
	}

	public void disconnect() throws IOException {
		BluetoothSocket socket;
		synchronized (this) {
			socket = mSocket;
		}
		close(socket);
	}

	public synchronized boolean IsConnected() {
		return mSocket != null;
	}

	public String getName() {
		return mName;
	}

	public void sendCommand(int vendorId, int commandId, int... payload) throws IOException {
		byte[] bytes = new byte[payload == null ? 0 : payload.length];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) payload[i];
		sendCommand(vendorId, commandId, bytes);
	}

	public void sendCommand(int vendorId, int commandId, byte[] payload) throws IOException {
		byte[] frame = new byte[8 + payload.length];
		frame[0] = (byte) SOF;
		frame[1] = VERSION;
		frame[3] = (byte) payload.length;
		frame[4] = (byte) (vendorId >> 8);
		frame[5] = (byte) vendorId;
		frame[6] = (byte) (commandId >> 8);
		frame[7] = (byte) commandId;
		System.arraycopy(payload, 0, frame, 8, payload.length);
		synchronized (this) {
			if (mOut == null)
				throw new IOException("not connected");
			mOut.write(frame);
			mOut.flush();
		}
	}

	public void registerNotification(Gaia.EventId event) throws IOException {
		sendCommand(10, REGISTER_NOTIFICATION, event.ordinal());
	}

	/** Answers command with its id and the acknowledgement bit, the status byte first. */
	public void sendAcknowledgement(GaiaCommand command, Gaia.Status status, int... payload) throws IOException {
		int[] body = new int[payload.length + 1];
		body[0] = status.ordinal();
		System.arraycopy(payload, 0, body, 1, payload.length);
		sendCommand(command.vendor, command.getCommand() | GaiaCommand.ACK_MASK, body);
	}
}
