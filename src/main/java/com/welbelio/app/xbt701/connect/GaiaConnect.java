/*
 * Manages one GAIA link to a Bluetooth device. gaiaStart connects to the address held in
 * CrDeviceItem and attaches mGaiaReceiveHandler, and the query methods send requests whose replies
 * arrive later as messages on that handler. The handler decodes acknowledgements into fields and
 * mGaiaData, passes connect, disconnect, RSSI and battery notices to the handlers given by
 * setGaiaHandler and setActivityHandler, and acknowledges device events. An acknowledged 0x0202
 * sets isRebootDevice and drops the link, and the DISCONNECTED message that follows schedules
 * reconnectDevice after 6.5 seconds.
 */
package com.welbelio.app.xbt701.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.GaiaData;
import com.welbelio.app.xbt701.csr.gaia.android.library.Gaia;
import com.welbelio.app.xbt701.csr.gaia.android.library.GaiaCommand;
import com.welbelio.app.xbt701.csr.gaia.android.library.GaiaLink;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.utils.CrLog;

import java.io.IOException;

public class GaiaConnect {
	private final static String TAG = GaiaConnect.class.getSimpleName();
	private static Common LogData = new Common();
	
	private static final boolean D = true;

	private GaiaLink mGaiaLink = null;
	private GaiaCommand mCommand = null;
	public Context mContext;
	/**
	 * Set true only when the link reports CONNECTED. It is cleared on ERROR, on DISCONNECTED,
	 * after the 0x0202 acknowledgement and in gaiaDestroy, and getDeveiceInfo sends nothing while
	 * it is false.
	 */
	private boolean mIsConnected = false;

	/**
	 * Set from 0x0285 replies: a second byte of 0 gives true, 1 gives false, and any other value
	 * leaves it unchanged.
	 */
	public boolean isOrientationNomalOn = false;

	private boolean isActionbarOn = false;
	private GaiaData mGaiaData = null;

	private boolean isStorePskey47 = false;
	/**
	 * Stays -1 until a 0x0282 reply with status byte 0 stores its second byte here.
	 */
	private int mBootMode = -1;

	/**
	 * Static, so every instance shares it. gaiaStart() sets it and gaiaDestroy() clears it, and
	 * the private gaiaStart only connects while it is true.
	 */
	public static boolean misConnectedState = false;
	/**
	 * Static. It is set when the device acknowledges 0x0202 while connected, checked on
	 * DISCONNECTED to decide on a reconnect, and cleared once CONNECTED arrives.
	 */
	public static boolean isRebootDevice = false;
	public static String deviceName;
	public static String deviceAddress;

	/**
	 * Address that reconnectDevice dials. If it is still empty, the reconnect attempt does
	 * nothing.
	 */
	private String mBtAddress = "";
	public int mRssi = 0;
	public int mBattery = 0;
	private String mAPIVersion = null;

	/**
	 * These are sent as "what" to both mGaiaHandler and mHandler. mHandler also receives
	 * MainActivity.MESSAGE_RSSI (2) and MESSAGE_BATTERY (3), so new codes must not reuse 0–3.
	 */
	public final static int DISCONNECT = 0;
	public final static int CONNECT = 1;

	/**
	 * new Handler() binds to the Looper of the constructing thread, so an instance must be built
	 * on a thread that has one.
	 */
	private Handler mReconnectionHandler = new Handler();
	private Handler mDeviceInfoHandler = new Handler();
	private Handler mHandler = null;
	private Handler mGaiaHandler = null;

	// User action event codes
	private static final int HS_EVENT_MESSAGE_BASE = 0x6000;

	/**
	 * User-action codes, compared with the short read from offset 1 of a USER_ACTION event
	 * payload.
	 */
	private static final int GAIA1 = (HS_EVENT_MESSAGE_BASE + 0x00C0);
	private static final int GAIA2 = (HS_EVENT_MESSAGE_BASE + 0x00C1);
	private static final int GAIA3 = (HS_EVENT_MESSAGE_BASE + 0x00C2);
	private static final int GAIA4 = (HS_EVENT_MESSAGE_BASE + 0x00C3);

	private static final int GAIA5 = (HS_EVENT_MESSAGE_BASE + 0x00C4);
	private static final int GAIA6 = (HS_EVENT_MESSAGE_BASE + 0x00C5);
	private static final int GAIA7 = (HS_EVENT_MESSAGE_BASE + 0x00C6);
	private static final int GAIA8 = (HS_EVENT_MESSAGE_BASE + 0x00C7);

	private String[] mEventNameArray;

	/**
	 * Receives GaiaLink.Message codes as msg.what. For DEBUG and UNHANDLED, msg.obj carries the
	 * GaiaCommand.
	 */
	private Handler mGaiaReceiveHandler = new Handler() {

		private Runnable updateDeviceInfo = new Runnable() {
			public void run() {
			}
		};
		
		public void dispatchMessage(Message msg) {  
			super.dispatchMessage(msg);
		}

		public String getMessageName(Message message) {
			return super.getMessageName(message);
		}

		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			return super.sendMessageAtTime(msg, uptimeMillis);
		}

		public void handleMessage(Message msg) {
			switch (GaiaLink.Message.valueOf(msg.what)) {
			case CONNECTED:
				CrLog.d(CrLog.LOG_TAG, "mGaiaReceiveHandler CONNECTED");
				handleGaiaConnected();
				if(mGaiaHandler!=null){
					// mGaiaHandler hears of the connection before the reboot setting is cleared
					// through CrApi and before the activity handler does.
					mGaiaHandler.obtainMessage(CONNECT).sendToTarget();
				}
				CrApi.setReboot(mContext, false);
				
				if(mHandler!=null){
					mHandler.obtainMessage(CONNECT).sendToTarget();
				}
				break;
			case DEBUG:
			case UNHANDLED:
				try {
					handleTheUnhandled(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			// Unlike DISCONNECTED, this path tells no handler and never schedules a reconnect,
			// even when isRebootDevice is set.
			case ERROR:
				CrLog.d(CrLog.LOG_TAG, "mGaiaReceiveHandler ERROR");
				mIsConnected = false;
				clearDeviceInfo();

				try {

					if (mGaiaLink != null) {
						mGaiaLink.disconnect();
					}
				} catch (IOException e) {

					e.printStackTrace();
				}

				break;

			case DISCONNECTED:
				CrLog.d(CrLog.LOG_TAG, "mGaiaReceiveHandler DISCONNECTED");
				if(mGaiaHandler!=null){
					mGaiaHandler.obtainMessage(DISCONNECT).sendToTarget();
				}
				try {
					if (mGaiaLink != null) {
						mGaiaLink.disconnect();
					}
				} catch (IOException e) {
					CrLog.d(CrLog.LOG_TAG, "Disconnect failed: " + e.getMessage());
				} finally {
					mIsConnected = false;
					clearDeviceInfo();
					CrLog.d(CrLog.LOG_TAG, "mGaiaReceiveHandler DISCONNECTED isRebootDevice : " + isRebootDevice);
					// Removing the pending runnable first means repeated DISCONNECTED messages
					// leave only one reconnect queued.
					if (isRebootDevice) {
						mReconnectionHandler.removeCallbacks(reconnectDevice);
						mReconnectionHandler.postDelayed(reconnectDevice, 6500);
					}
				}
				break;
			default:
				break;
			}
		}

		private void handleGaiaConnected() {
			
			Log.i(TAG, mGaiaLink.getName() + " connected");
		
			// Clearing the flag here stops a later, ordinary disconnect from triggering another
			// automatic reconnect.
			isRebootDevice = false;
			mIsConnected = true;
			mDeviceInfoHandler.removeCallbacks(updateDeviceInfo);
			mDeviceInfoHandler.postDelayed(updateDeviceInfo, 2000);
		}

		// Acknowledgements with SUCCESS status are dispatched by command id, and payload byte 0 is
		// then checked again as the reply's own result. Non-acknowledgements are handled only when
		// the id is 0x4003.
		private void handleTheUnhandled(Message msg) throws IOException {

			mCommand = (GaiaCommand) msg.obj;

			Gaia.Status status = mCommand.getStatus();
			int command_id = mCommand.getCommand();

			if (mCommand.isAcknowledgement()) {
				if (status == Gaia.Status.SUCCESS) {

					switch (command_id) {

					// LED reply: a second byte of 0x00 stores "on" and 0x01 stores "off". Any
					// other value leaves the stored setting as it is, and it is still copied into
					// mGaiaData.
					case 0x0287:
						if (mCommand.getByte(0) == 0) {
							Log.d(TAG, "Get LED successfully");
							if (mCommand.getByte(1) == 0x00) {
								Log.d(TAG, "Get LED 0x00");
								CrApi.setLedOn(mContext, true);
							}

							else if (mCommand.getByte(1) == 0x01) {
								Log.d(TAG, "Get LED 0x01");
								CrApi.setLedOn(mContext, false);
							}

							mGaiaData.isLedOn = CrApi.isLedOn(mContext);
						}

						break;

					case 0x0207:
						Log.d(TAG, "Set LED control result");
						// A successful set is followed by a fresh LED query, so mGaiaData reflects
						// the device's actual state.
						if (mCommand.getByte(0) == 0) {
							try {
								mGaiaLink.sendCommand(10, 0x0287);
							} catch (IOException e) {
								Log.d(TAG, "Failed when getting LED control: " + e.getMessage());
							}

						} else if (mCommand.getByte(0) == 5) {
							Log.d(TAG, "Invalid Parameter");
						}
						break;

					case 0x0103:
						Log.d(TAG, "Set Default control result");
						// Re-reads the default volume whatever the reply's status byte is.
						mGaiaLink.sendCommand(10, 0x0183);
						break;

					case 0x0181:

						Log.d(TAG, "1---COMMAND_GET_LED_CONFIGURATION");
						Log.d(TAG, "1mCommand : " + mCommand);
						break;

					case 0x4001:

						if (D)
							Log.d(TAG, "Register notification successfully");
						
						
						break;

					case 0x0301:
						if (mCommand.getByte(0) == 0) {
							// A non-zero status resets the value to 0 and sends nothing to the
							// activity handler.
							mRssi = mCommand.getByte(1);
							if (mHandler != null) {
								mHandler.obtainMessage(MainActivity.MESSAGE_RSSI, mRssi).sendToTarget();
							}
						} else {
							mRssi = 0;
						}
						break;

					case 0x0302:
						if (mCommand.getByte(0) == 0) {
							// Big-endian 16-bit value. Masking with 0xFF stops negative bytes from
							// sign-extending; for example, bytes 0x0F and 0xA0 give (15 << 8) |
							// 160 = 4000.
							mBattery = ((mCommand.getByte(1) & 0x0FF) << 8) | (mCommand.getByte(2) & 0x0FF);
							if (mHandler != null) {
								mHandler.obtainMessage(MainActivity.MESSAGE_BATTERY, mBattery).sendToTarget();
							}

						} else {
							mBattery = 0;
						}
						break;

					case 0x0303:
						if (mCommand.getByte(0) == 0) {
							String module_id = "";
							// Only payload bytes from index 7 onward are used. Each one has '0'
							// subtracted and is appended in hex, so '7' becomes "7" and 'A' (65 -
							// 48 = 17) becomes "11".
							for (int i = 0; i < mCommand.getPayload().length; i++) {
								if (i > 6) {
									module_id = module_id
											+ Integer.toHexString(mCommand.getPayload()[i] - '0');
								}
							}
							mGaiaData.module_id = module_id;
							Log.w(TAG, "module_id : " + module_id);
						}
						break;

					case 0x018A:
						if (mCommand.getByte(0) == 0) {
							String Audio_gain = "";
							int i = -1;
							int j = 0;
							int offset = 0;
							// Byte 0 is skipped. Each later byte is appended in decimal after a
							// dot, and every fifth value closes a row with " ---n" and a newline:
							// bytes 1–5 form row 0 and bytes 6–10 form row 1.
							for (Byte data : mCommand.getPayload()) {
								String temp = Gaia.hexb(data);
								if (j != 0) {
									Audio_gain += "." + Integer.valueOf(temp, 16);
								}
								if (i < 4) {
									i++;
									j = 1;
								} else {
									Audio_gain += " ---" + offset;
									offset++;
									Audio_gain += "\n";
									i = 0;
								}
							}
						}
						break;

					case 0x0183:
						if (mCommand.getByte(0) == 0) {
							Log.d(TAG, "Get DEFAULT_VOLUME successfully");
							// Three bytes are joined with slashes, so 5, 10 and 15 become
							// "5/10/15". The same bytes are also stored one by one in
							// default_volume.
							String Default_Volume = mCommand.getByte(1) + "/" + mCommand.getByte(2) + "/"
									+ mCommand.getByte(3);

							Log.w(TAG, "Default Volume : " + Default_Volume);
							mGaiaData.Default_Volume = Default_Volume;
							mGaiaData.default_volume[0] = mCommand.getByte(1);
							mGaiaData.default_volume[1] = mCommand.getByte(2);
							mGaiaData.default_volume[2] = mCommand.getByte(3);
						}
						break;

					case 0x0285:
						if (mCommand.getByte(0) == 0) {
							Log.d(TAG, "Get VOLUME_ORIENTATION successfully");
							if (mCommand.getByte(1) == 0) {
								isOrientationNomalOn = true;
							}

							else if (mCommand.getByte(1) == 1) {
								isOrientationNomalOn = false;
							}

							Log.w(TAG, "isOrientationNomalOn : " + isOrientationNomalOn);
						}
						break;

					case 0x0282:
						if (mCommand.getByte(0) == 0) {
							mBootMode = mCommand.getByte(1);
						}
						break;

					case 0x0202:
						try {
							Log.i(TAG, "isRebootDevice : " + isRebootDevice + ", mIsConnected : " + mIsConnected);
							// The flag is set before disconnecting so that the DISCONNECTED
							// message that follows finds it true and queues the reconnect.
							if (mIsConnected) {
								isRebootDevice = true;
								mGaiaLink.disconnect();
								toast(mContext.getString(R.string.confirmation_progressbar));
								mIsConnected = false;
							}
						} catch (IOException e) {
							Log.d(TAG, "Disconnect failed: " + e.getMessage());
						}
						break;

					case 0x0304:
						if (mCommand.getByte(0) == 0) {
							String version = mCommand.getByte(1) + "." + mCommand.getByte(2) + "." + mCommand.getByte(3);
						}
						break;

					case 0x0300:
						if (mCommand.getByte(0) == 0) {
							// For example, bytes 1, 2 and 3 become "1.2.3". A non-zero status
							// stores "N/A".
							mAPIVersion = mCommand.getByte(1) + "." + mCommand.getByte(2) + "." + mCommand.getByte(3);
						} else {
							mAPIVersion = "N/A";
						}

						Log.w(TAG, "API version : " + mAPIVersion);

						mGaiaData.api_verion = mAPIVersion;

						break;

					default:
						break;
					}
				} else { // Error from device
					// An error status changes no state; it is only logged.
					Log.e(TAG, "Error from remote device: command_id=" + command_id + ",status="
							+ Gaia.statusText(status));
				}
			} else { // Not ACKs, may be events
				// Other non-acknowledgements are dropped unanswered. Every 0x4003 event, including
				// unknown ones, is acknowledged with SUCCESS and its event ordinal once the switch
				// finishes.
				if (command_id == 0x4003) {
					Gaia.EventId event_id = mCommand.getEventId();

					Log.d(TAG, "Event " + event_id.toString());

					switch (event_id) {
					case DEBUG_MESSAGE:
						// Show the message of debug
						Log.d(TAG,"DEBUG_MESSAGE : "+ new String(mCommand.getPayload()));
						break;

					case AV_COMMAND:
						Log.d(TAG, "AV command : " + new String(mCommand.getPayload()));
						Log.d(TAG, "*****************************************2");
						break;

					case DEVICE_STATE_CHANGED:
						Log.d(TAG,"current state : "+ new String(mCommand.getPayload()));
					

						break;

					case KEY:
						Log.d(TAG, "Key Event " + event_id.toString());
						break;

					case USER_ACTION:// cliqr

						int user_action = mCommand.getShort(1);

						 switch (user_action) {

						 case GAIA1:
						 break;

						case GAIA2:
							// Shutter press
							Intent camera = new Intent("org.smardi.cliqr.shutter_press");
							// Only GAIA2 triggers an action, a shutter-press broadcast; GAIA1 and
							// every other code are ignored.
							mContext.sendBroadcast(camera);
							break;

						default:
							break;
						}

						break;

					default:
						Log.d(TAG, "Event " + event_id.toString());
						Log.d(TAG, "*****************************************3");
						break;
					}

					// Acknowledge the received event
					sendAcknowledgement(mCommand, Gaia.Status.SUCCESS, event_id);
				}

			}
		}
	};

	private Runnable reconnectDevice = new Runnable() {
		public void run() {
			// Does nothing while no address has been stored. The receive handler set in
			// gaiaStart() handles the outcome of the connect.
			if (!"".equalsIgnoreCase(mBtAddress)) {
				try {
					mGaiaLink.connect(mBtAddress);
				} catch (IOException e) {
					Log.d(TAG, "Error when reconnecting device: " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Creates the link and the data holder but does not connect; gaiaStart() must be called next.
	 */
	public GaiaConnect(Context context) {

		mContext = context;

		if (mGaiaLink == null) {
			mGaiaLink = new GaiaLink();
			Log.d(TAG, "## GaiaLink Create Success ## ");
		} else {
			Log.d(TAG, "## GaiaLink Create Error ##");
		}

		if (mGaiaData == null) {
			mGaiaData = new GaiaData();
			Log.d(TAG, "## GaiaData Create Success ## ");
		} else {
			Log.d(TAG, "## GaiaData Create Error ##");
		}
		
	}

	/**
	 * Sends the request and returns at once. The reply comes back through mGaiaReceiveHandler,
	 * which updates mRssi and forwards it.
	 */
	public void getDeviceSignal() {
		try {
			mGaiaLink.sendCommand(10, 0x0301);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getDeviceBattery() {
		try {
			mGaiaLink.sendCommand(10, 0x0302);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getDeviceVolume() {
		try {
			// Requests the default volume and then the orientation. If the first send throws, the
			// second is skipped.
			mGaiaLink.sendCommand(10, 0x0183);

			mGaiaLink.sendCommand(10, 0x0285);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getDeviceApiVerstion() {
		try {
			// Requests the module id and then the API version. If the first send throws, the
			// second is skipped.
			mGaiaLink.sendCommand(10, 0x0303);
			// Get API Version
			mGaiaLink.sendCommand(10, 0x0300);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getDeviceLed() {
		try {
			mGaiaLink.sendCommand(10, 0x0287);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Disconnects and releases the GAIA link
	 */
	public void gaiaDestroy() {
		// The link and mGaiaData are set to null only when disconnect() does not throw; the
		// connection flags and cached readings are reset in either case.
		Log.d(TAG, "## Gaia Destroy ##");
		misConnectedState = false;
		// A reconnect still pending from a reboot would use the released link.
		mReconnectionHandler.removeCallbacks(reconnectDevice);
		try {
			if (mGaiaLink != null) {
				mGaiaLink.disconnect();
				mGaiaLink = null;
				mGaiaData = null;
			}

		} catch (IOException e) {
			Log.d(TAG, "Disconnect failed: " + e.getMessage());
		} finally {
			mIsConnected = false;
			clearDeviceInfo();
			Log.i(TAG, "isRebootDevice : " + isRebootDevice);
		}
	}
	
	/**
	 * Zeroes the cached readings so that nothing reading mRssi or mBattery after a disconnect sees
	 * values from the old connection.
	 */
	private void clearDeviceInfo(){
		mRssi=0;
		mBattery=0;
	}

	/**
	 * The address is copied into mBtAddress here, so a later automatic reconnect dials the same
	 * device. The receive handler is attached after the connect call.
	 */
	public void gaiaStart() {
		CrLog.d(CrLog.LOG_TAG, "## GaiaStart! ##");
		misConnectedState = true;
		deviceAddress = CrDeviceItem.deviceAddress;
		mBtAddress = deviceAddress;

		CrLog.d(CrLog.LOG_TAG, "gaiaStartCommand :  add - " + deviceAddress);
		gaiaStart(deviceAddress);
		mGaiaLink.setReceiveHandler(mGaiaReceiveHandler);
	}
	
	/**
	 * Unlike gaiaDestroy, this keeps the link object, mGaiaData and misConnectedState.
	 */
	public void gaiaStop(){
		try {
			if(mGaiaLink!=null){
				mGaiaLink.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects only while misConnectedState is set and the link is not already connected. A
	 * failure is shown as a toast and logged rather than thrown.
	 */
	private boolean gaiaStart(String address) {
		CrLog.d(CrLog.LOG_TAG, "gaiaStart - misConnectedState : " + misConnectedState);
		boolean isSchemeCorrect = false;
		if (misConnectedState) {
			deviceAddress = address;
			CrLog.d(CrLog.LOG_TAG, "gaiaStart :  add - " + deviceAddress +  ", link " + mGaiaLink);
			try {
				CrLog.d(CrLog.LOG_TAG, "## Gaia connect! ##");
				if(!mGaiaLink.IsConnected())
					mGaiaLink.connect(deviceAddress);
			} catch (IOException e) {
				toast("Connection failed");
				e.printStackTrace();
				CrLog.d(CrLog.LOG_TAG, "Connection failed: " + e.getMessage());
			}
		}
		return isSchemeCorrect;
	}

	/**
	 * Queues the full set of queries in one pass. The first send that throws skips all the ones
	 * after it, and each reply is handled later in handleTheUnhandled.
	 */
	public void getDeveiceInfo() {
		
		if (!mIsConnected) {
			return;
		}

		try {

			mGaiaLink.sendCommand(10, 0x0287);
			
			// Get API Version
			mGaiaLink.sendCommand(10, 0x0300);

			mGaiaLink.sendCommand(10, 0x0304);
			
			// Get RSSI
			mGaiaLink.sendCommand(10, 0x0301);

			// Get Battery Voltage
			mGaiaLink.sendCommand(10, 0x0302);

			mGaiaLink.sendCommand(10, 0x0711, new int[] { 0x02, 0x99 });

			mGaiaLink.sendCommand(10, 0x0711, new int[] { 0x02, 0x93 });

			mGaiaLink.sendCommand(10, 0x0711, new int[] { 0x02, 0xb9 });

			mGaiaLink.sendCommand(10, 0x0282);

			// Get Default Volume
			mGaiaLink.sendCommand(10, 0x0183);

			// Get Audio Gain
			mGaiaLink.sendCommand(10, 0x018A);

			// Get Module ID
			mGaiaLink.sendCommand(10, 0x0303);

			mGaiaLink.sendCommand(10, 0x0181);

			// Register for user action events
			mGaiaLink.registerNotification(Gaia.EventId.USER_ACTION);  

			byte[] Pskeydata47 = { 0x00, 0x2F, 0x00, 0x00 };
			isStorePskey47 = true;
			mGaiaLink.sendCommand(10, 0x0712, Pskeydata47);

		} catch (IOException e) {
			Log.d(TAG, "sendCommand failed in getDeviceInfo: " + e.getMessage());
		}
	}

	/**
	 * Acknowledges an event with its enum ordinal as the single payload value.
	 */
	private void sendAcknowledgement(GaiaCommand command, Gaia.Status status, Gaia.EventId event_id) {

		
		sendAcknowledgement(command, status, new int[] { event_id.ordinal() });
				
	}

	/**
	 * A send failure is caught and discarded without logging.
	 */
	private void sendAcknowledgement(GaiaCommand command, Gaia.Status status, int... payload) {
		/* send the response back */
		try {
			mGaiaLink.sendAcknowledgement(command, status, payload);
		} catch (IOException e) {
		}
	}

	private String uaName(int id) {
		int idx = id - HS_EVENT_MESSAGE_BASE;
		return (idx < 0 || idx >= mEventNameArray.length) ? "Unknown" : mEventNameArray[idx];
	}


	private void toast(CharSequence message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**************************************************************************************************************************
	 * Getter/Setter
	 **************************************************************************************************************************/

	public GaiaLink getGaiaLink() {
		return mGaiaLink;
	}

	/**
	 * This handler receives CONNECT, plus MESSAGE_RSSI and MESSAGE_BATTERY with the reading as
	 * msg.obj.
	 */
	public void setActivityHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * This handler receives CONNECT and DISCONNECT with no payload.
	 */
	public void setGaiaHandler(Handler handler){
		mGaiaHandler = handler;
	}

	/**
	 * The receive handler keeps updating this same object in place as replies arrive.
	 */
	public GaiaData getGaiaData() {
		return mGaiaData;

	}

	public boolean isConnected() {
		return mIsConnected;

	}
}
