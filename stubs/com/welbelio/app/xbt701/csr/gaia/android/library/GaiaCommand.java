// Stand-in for the GAIA library, which can't be had: one received frame, written from this app's calls.
package com.welbelio.app.xbt701.csr.gaia.android.library;

public class GaiaCommand {
	static final int ACK_MASK = 0x8000;

	final int vendor;
	private final int command;
	private final byte[] payload;

	GaiaCommand(int vendor, int command, byte[] payload) {
		this.vendor = vendor;
		this.command = command;
		this.payload = payload;
	}

	/** The command id without the acknowledgement bit. */
	public int getCommand() {
		return command & ~ACK_MASK;
	}

	public boolean isAcknowledgement() {
		return (command & ACK_MASK) != 0;
	}

	/** An acknowledgement's status, its first payload byte. */
	public Gaia.Status getStatus() {
		return payload.length == 0 ? null : Gaia.fromWire(Gaia.Status.class, payload[0] & 0xFF);
	}

	/** An event's id, its first payload byte. */
	public Gaia.EventId getEventId() {
		return payload.length == 0 ? null : Gaia.fromWire(Gaia.EventId.class, payload[0] & 0xFF);
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte getByte(int offset) {
		return payload[offset];
	}

	/** Big-endian 16 bits at offset. */
	public int getShort(int offset) {
		return ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
	}
}
