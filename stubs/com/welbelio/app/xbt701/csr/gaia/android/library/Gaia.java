// Stand-in for the GAIA library, which can't be had: its constants and text helpers, written from this app's calls.
package com.welbelio.app.xbt701.csr.gaia.android.library;

public class Gaia {
	/** Acknowledgement status; the ordinal is the byte on the wire. */
	public enum Status {
		SUCCESS, NOT_SUPPORTED, NOT_AUTHENTICATED, INSUFFICIENT_RESOURCES, AUTHENTICATING, INVALID_PARAMETER, INCORRECT_STATE, IN_PROGRESS
	}

	/** Event carried by command 0x4003; the ordinal is the event id on the wire. */
	public enum EventId {
		START, RSSI_LOW_THRESHOLD, RSSI_HIGH_THRESHOLD, BATTERY_LOW_THRESHOLD, BATTERY_HIGH_THRESHOLD, DEVICE_STATE_CHANGED,
		PIO_CHANGED, DEBUG_MESSAGE, BATTERY_CHARGED, CHARGER_CONNECTION, CAPSENSE_UPDATE, USER_ACTION, SPEECH_RECOGNITION,
		AV_COMMAND, REMOTE_BATTERY_LEVEL, KEY
	}

	public static String statusText(Status status) {
		return status == null ? "unknown status" : status.name().toLowerCase().replace('_', ' ');
	}

	public static String hexb(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	static <E extends Enum<E>> E fromWire(Class<E> type, int value) {
		E[] all = type.getEnumConstants();
		return value >= 0 && value < all.length ? all[value] : null;
	}
}
