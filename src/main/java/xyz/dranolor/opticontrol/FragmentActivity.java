/*
 * Hosts a three-page pager and drives a Bluetooth LE UART link to one device picked from a device
 * list. Startup binds the UART service, registers a local receiver for its connection and data
 * broadcasts, and opens the device picker. Picking a device starts a connection, and once services
 * are discovered Security sends either a stored pairing code or a pairing request. Received bytes
 * collect in buff, PackageCheck cuts them into '*'-terminated frames, and Comms turns each frame
 * into channel states on the main page or stored channel settings. Fragments send commands back
 * through the WriteListener methods, which all end in Write.
 */
package xyz.dranolor.opticontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class FragmentActivity extends AppCompatActivity implements WriteListener
{

	public static final String TAG = "OptiControl";
	/**
	 * Request codes that onActivityResult uses to tell the device picker's result from the result
	 * of the Bluetooth enable prompt.
	 */
	private static final int REQUEST_SELECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int UART_PROFILE_READY = 10;
	private static final int UART_PROFILE_CONNECTED = 20;
	private static final int UART_PROFILE_DISCONNECTED = 21;
	private static final int STATE_OFF = 10;
	/**
	 * Set by the receiver. SERVICES_DISCOVERED starts Security only while this holds
	 * UART_PROFILE_CONNECTED, and both disconnect paths set it back to UART_PROFILE_DISCONNECTED.
	 */
	private int mState = UART_PROFILE_DISCONNECTED;
	private UartService mService = null;
	private BluetoothDevice mDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Gate for Comms: frames cut while this is false are taken out of buff but ignored. Security
	 * sets it, and both disconnect handlers clear it.
	 */
	private Boolean Connected = false;
	private String ATVpass = null;
	private String deviceAddress;
	private Boolean ATVflag = false;
	private Boolean pair = false;
	private Boolean cancelconnect = false;
	private ProgressDialog progress;
	/**
	 * Received text not yet closed by a '*' delimiter; PackageCheck consumes it from the front.
	 */
	private StringBuilder buff;
	/**
	 * Static copy of the picked device address. Security and the PP reply both build the stored
	 * pairing file name from it, as the address followed by "p".
	 */
	private static String address;
	// General app objects
	private AlertDialog dialog;
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private ProgressDialog connectBLE;
	/**
	 * The three pager pages, fetched from the adapter by position in onCreate: 0 is the info page,
	 * 1 the main channel page, 2 the configuration page.
	 */
	private InfoFragment info;
	private MainFragment fragment;
	private ConfigFragment config;
	/**
	 * Holds per-channel function and image values that Comms stores from device replies.
	 */
	private AppPreferences _appPrefs;


	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// The pages are made anew from the adapter below, so none are restored from an earlier
		// instance.
		super.onCreate(null);
		setContentView(R.layout.activity_fragment);
		_appPrefs = new AppPreferences(getApplicationContext());

		// Getting the viewPager from the activity_fragment.xml layout
		viewPager = (ViewPager) findViewById(R.id.pager);

		// Instatiating the ViewPagerAdapter object using getSupportFragmentManager in bight to the adapter
		adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// Setting the ViewPagerAdapter to the pager object
		viewPager.setAdapter(adapter);

		// Calling the objects I need for the code
		info = (InfoFragment) adapter.getItem(0);
		// The casts go by position, so the adapter must keep the order info, main, config, or
		// these casts throw ClassCastException.
		fragment = (MainFragment) adapter.getItem(1);
		config = (ConfigFragment) adapter.getItem(2);
		viewPager.setCurrentItem(1);

		// Initializing StringBuilder buff
		buff = new StringBuilder();

		// Starting the BLE service and the activity handling receivers
		service_init();

		// First thing do when app starts is to call the Devices activity so we can connect to a device
		startDeviceScreen();

		// Asked after the device list, so the request to switch Bluetooth on shows over it
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && !mBtAdapter.isEnabled())
		{
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	/*
	Alert dialog called when we press the back button
	 */
	public void onBackPressed()
	{
		// A back press first closes a showing connection dialog, then either returns to the main
		// page or, already there, asks whether to disconnect.
		if (connectBLE != null && connectBLE.isShowing())connectBLE.dismiss();

		if (viewPager.getCurrentItem() !=1) viewPager.setCurrentItem(1);
		else
		{
			// The exit dialog is built once and kept in dialog, so later back presses show the
			// same view with the same listeners.
			if (dialog==null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = getLayoutInflater();
				final View dialoglayout = inflater.inflate(R.layout.custom_progress3, null);

				dialog = builder.create();
				dialog.setView(dialoglayout);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Button ok = (Button) dialoglayout.findViewById(R.id.bOkPass);
				Button cancel = (Button) dialoglayout.findViewById(R.id.bCancelPass);

				//If disconnect option selected, we make sure we write to UART

				ok.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						// With a device picked, SP goes out before the link is dropped; with none,
						// the dialog only closes.
						if (mDevice != null)
						{
							disconnectWithSP();
						}
						dialog.dismiss();

					}
				});

				cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else dialog.show();
		}
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		// Undoes both steps of service_init: the service binding and the local receiver
		// registration.
		if (mServiceConnection != null) unbindService(mServiceConnection);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
	}

	private void service_init ()
	{
		Intent bindIntent = new Intent(this, UartService.class);
		// The binding completes later in onServiceConnected, so mService stays null until then.
		// Write and the receiver handlers call mService and depend on that callback having run.
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);


		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
		// process reach the receiver. The filter below lists the five actions it handles.
		LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

	}

	private static IntentFilter makeGattUpdateIntentFilter ()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
		return intentFilter;
	}

	//UART service connected/disconnected
	private ServiceConnection mServiceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected (ComponentName className, IBinder rawBinder)
		{
			// The service returns its instance through its local binder. If the service cannot
			// initialize Bluetooth, the whole activity finishes.
			mService = ((UartService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mService);
			if (!mService.initialize())
			{
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

		}

		@Override
		public void onServiceDisconnected (ComponentName classname)
		{
			mService = null;
		}
	};

	private void disconnectWithSP ()
	{
		// Drops any partial frame and sends SP. A Handler then disconnects 100 ms later, so the
		// command is written before the link goes down.
		buff = new StringBuilder();
		Handler waitLoop1 = new Handler();
		Write("SP\r\n");
		waitLoop1.postDelayed(new Runnable()
		{
								  @Override
								  public void run ()
								  {
									  mService.disconnect();
								  }
							  }
				, 100);
	}

	private void PackageCheck ()
	{
		// Cuts each complete frame off the front of buff: characters up to the first '*' gather in
		// temp, the '*' is dropped, and the frame goes to Comms; the method then recurses for the
		// next frame. Example: buff "CH1 1*CH2 0*CH3" yields Comms("CH1 1") and Comms("CH2 0") and
		// leaves "CH3" waiting for more data.
		if (buff.indexOf("*") > 0)
		{
			StringBuilder temp = new StringBuilder();
			// Frames reach Comms only while Connected is true, and Security sets that before any
			// command is sent. A frame that arrives before then is dropped.
			while (true)
			{
				if (buff.charAt(0) == '*')
				{
					buff.deleteCharAt(0);
					if (Connected) Comms(temp.toString());
					break;
				}
				temp.append(buff.charAt(0));
				buff.deleteCharAt(0);
			}
			PackageCheck();
			return;
		}
	}

	private void showMessage (String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	//We decode all commands from the device here
	private void Comms (String msg)
	{
		// Splits the frame on single spaces, and the first word picks the action. A frame of two
		// characters or fewer is ignored. PP saves a pairing code; CH1 to CH10 switch a channel on
		// the main page; H stores a channel's function; M stores a channel's image.
		Log.d(TAG, msg);
		if (msg.length() > 2)
		{
			final String[] strArray = msg.split(" ");

			if (strArray[0].equals("PP"))
			{

				// PP reply: keeps the code and writes it to the private file named address plus
				// "p", replacing any earlier file. It then closes the pairing dialog and
				// disconnects, so the next connection takes the stored-code path in Security.
				ATVpass = strArray[1];
				pair = true;
				ATVflag = true;
				if (ATVflag)
				{
					//Saving password
					String FILENAME = address;
					FileOutputStream fos;
					try
					{
						fos = openFileOutput(FILENAME + "p", Context.MODE_PRIVATE);
						try
						{
							fos.write(ATVpass.getBytes());
							fos.close();
						}
						catch (IOException e)
						{
							Log.d(TAG, "...Could not write in file...");
						}
					}
					catch (FileNotFoundException e)
					{
						Log.d(TAG, "...Could not create file...");
					}
					showMessage("Paired correctly, please, reconnect");
				}
				else
				{
					getApplicationContext().deleteFile(deviceAddress);
					showMessage("Not paired, please, retry pairing");
				}
				progress.dismiss();
				mService.disconnect();
			}

			//This response for CH1 command
			if (strArray[0].equals("CH1"))
			{
				// Example: frame "CH1 1" calls turnOnCh1 and "CH1 0" calls turnOffCh1; any other
				// value changes nothing. The same pattern repeats for CH2 through CH10.
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh1();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh1();
				}
			}

			//This response for CH2 command
			if (strArray[0].equals("CH2"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh2();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh2();
				}
			}

			//This response for CH3 command
			if (strArray[0].equals("CH3"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh3();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh3();
				}
			}

			//This response for CH4 command
			if (strArray[0].equals("CH4"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh4();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh4();
				}
			}

			//This response for CH5 command
			if (strArray[0].equals("CH5"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh5();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh5();
				}
			}

			//This response for CH6 command
			if (strArray[0].equals("CH6"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh6();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh6();
				}
			}

			//This response for CH7 command
			if (strArray[0].equals("CH7"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh7();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh7();
				}
			}

			//This response for CH8 command
			if (strArray[0].equals("CH8"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh8();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh8();
				}
			}

			//This response for CH9 command
			if (strArray[0].equals("CH9"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh9();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh9();
				}
			}

			//This response for CH10 command
			if (strArray[0].equals("CH10"))
			{
				if (strArray[1].equals("1"))
				{
					fragment.turnOnCh10();
				}
				if (strArray[1].equals("0"))
				{
					fragment.turnOffCh10();
				}
			}

			if (strArray[0].equals("H"))
			{
				// H n value stores value as the function of channel n. A channel number outside 1
				// to 10 matches no case and is ignored.
				switch (strArray[1])
				{
					case "1":
						_appPrefs.setCh1Func(strArray[2]);
						break;

					case "2":
						_appPrefs.setCh2Func(strArray[2]);
						break;

					case "3":
						_appPrefs.setCh3Func(strArray[2]);
						break;

					case "4":
						_appPrefs.setCh4Func(strArray[2]);
						break;

					case "5":
						_appPrefs.setCh5Func(strArray[2]);
						break;

					case "6":
						_appPrefs.setCh6Func(strArray[2]);
						break;

					case "7":
						_appPrefs.setCh7Func(strArray[2]);
						break;

					case "8":
						_appPrefs.setCh8Func(strArray[2]);
						break;

					case "9":
						_appPrefs.setCh9Func(strArray[2]);
						break;

					case "10":
						_appPrefs.setCh10Func(strArray[2]);
						break;
				}
			}

			//Here we treat the device's Get config responses and we store them in preferences
			if (strArray[0].equals("M"))
			{
				// M n value stores value as the image of channel n, with 0 stored as 1. Example:
				// "M 4 0" stores "1" for channel 4, while "M 4 3" stores "3".
				switch (strArray[1])
				{
					case "1":
						if (strArray[2].equals("0")) _appPrefs.setCh1Img("1");
						else _appPrefs.setCh1Img(strArray[2]);
						break;

					case "2":
						if (strArray[2].equals("0")) _appPrefs.setCh2Img("1");
						else _appPrefs.setCh2Img(strArray[2]);
						break;

					case "3":
						if (strArray[2].equals("0")) _appPrefs.setCh3Img("1");
						else _appPrefs.setCh3Img(strArray[2]);
						break;

					case "4":
						if (strArray[2].equals("0")) _appPrefs.setCh4Img("1");
						else _appPrefs.setCh4Img(strArray[2]);
						break;

					case "5":
						if (strArray[2].equals("0")) _appPrefs.setCh5Img("1");
						else _appPrefs.setCh5Img(strArray[2]);
						break;

					case "6":
						if (strArray[2].equals("0")) _appPrefs.setCh6Img("1");
						else _appPrefs.setCh6Img(strArray[2]);
						break;

					case "7":
						if (strArray[2].equals("0")) _appPrefs.setCh7Img("1");
						else _appPrefs.setCh7Img(strArray[2]);
						break;

					case "8":
						if (strArray[2].equals("0")) _appPrefs.setCh8Img("1");
						else _appPrefs.setCh8Img(strArray[2]);
						break;

					case "9":
						if (strArray[2].equals("0")) _appPrefs.setCh9Img("1");
						else _appPrefs.setCh9Img(strArray[2]);
						break;

					case "10":
						if (strArray[2].equals("0")) _appPrefs.setCh10Img("1");
						else _appPrefs.setCh10Img(strArray[2]);

						// Only the channel 10 reply reloads the config and main pages, so both
						// pages show the new images once the tenth one has arrived.
						config.LoadPrefs();
						fragment.LoadPrefs();
						break;
				}
			}
		}
	}

	// Progress dialog created when trying to pair
	public void showPairing ()
	{
		// Keeps the pairing wait dialog in progress, which the PP reply and both disconnect
		// handlers dismiss. Its cancel button only sets pair and does not close the dialog or the
		// link.
		progress = ProgressDialog.show(this, "SmartATV Conecting", "Please push the Bluetooth button(3 seconds)");
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.custom_progress5, null);
		Button cancel = (Button) dialoglayout.findViewById(R.id.cancelpair);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				pair = true;
			}
		});
		progress.setContentView(dialoglayout);
		progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	//Here we check the existence of the file with the current Device address. If file exists we read password and send it to the device.
	//Commands are delayed to give the device time to process each one
	private void Security (String address)
	{

		// With no stored code file and the link still up, the pairing dialog opens and CC is sent
		// after 150 ms. Otherwise the file's bytes, one char per byte, form the code. PP with that
		// code is sent at 150 ms and SS at 300 ms, both timed from this call, so PP goes out
		// before SS.
		String FILENAME = address;
		FileInputStream fis1 = null;
		// Set first so PackageCheck hands on the replies to the commands below.
		Connected = true;
		try
		{
			fis1 = openFileInput(FILENAME + "p");
		}
		catch (FileNotFoundException e1)
		{
			Log.d(TAG, "...File not found...creating file");
		}

		if (fis1 == null)
		{
			//We should do pairing here- Call showPairing dialog
			if (mState != UART_PROFILE_DISCONNECTED)
			{
				showPairing();
				Handler waitLoop1 = new Handler();
				waitLoop1.postDelayed(new Runnable()
				{
										  @Override
										  public void run ()
										  {
											  Write("CC\r\n");
										  }
									  }
						, 150);
			}
		}
		else
		{
			StringBuilder passb = new StringBuilder();
			int ch;
			try
			{
				// Reads to end of file, so a code of any length is sent whole; an empty file
				// yields an empty code after "PP ".
				while ((ch = fis1.read()) != -1)
				{
					passb.append((char) ch);
				}
				fis1.close();
				Log.d(TAG, "PP ****\r\n");
				final String pass = passb.toString();
				Handler waitLoop = new Handler();
				waitLoop.postDelayed(new Runnable()
				{
										 @Override
										 public void run ()
										 {

											 Write("PP " + pass + "\r\n");
										 }
									 }
						, 150);

				Handler waitLoop1 = new Handler();
				waitLoop1.postDelayed(new Runnable()
				{
										  @Override
										  public void run ()
										  {
											  Write("SS\r\n");
										  }
									  }
						, 300);
			}
			catch (IOException e1)
			{
				Log.d(TAG, "...File empty?...");
			}
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_SELECT_DEVICE:
				//When the DeviceListActivity return, with the selected device address
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					// The picked address is kept in both deviceAddress and the static address. The
					// connection dialog stays up until services are discovered or the link drops.
					deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
					address = deviceAddress;
					mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

					mService.connect(deviceAddress);

					showConnectingDialog();
					Log.d(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK)
				{
					Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// User did not enable Bluetooth or an error occurred
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	// connection to device progress dialog
	public void showConnectingDialog ()
	{
		// Kept in connectBLE so that service discovery, both disconnect handlers and back presses
		// can dismiss it. Its cancel button only sets cancelconnect.
		connectBLE = ProgressDialog.show(FragmentActivity.this, "OptiControl Conecting", "Please wait");
		LayoutInflater inflater = FragmentActivity.this.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.custom_progress, null);
		Button cancel = (Button) dialoglayout.findViewById(R.id.cancelconnect);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				cancelconnect = true;

			}
		});
		connectBLE.setContentView(dialoglayout);
		connectBLE.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		connectBLE.show();
	}

	//Public so custom fragments can call it
	public void startDeviceScreen ()
	{

		// The picker's result returns through onActivityResult under REQUEST_SELECT_DEVICE, which
		// starts a new connection, so each disconnect that calls this leads back into the connect
		// flow.
		Intent newIntent = new Intent(FragmentActivity.this, DeviceListActivity.class);
		startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
	}

	//global byte array write
	public void Write (String msg)
	{
		try
		{
			byte[] value;
			// Sends the text as UTF-8 bytes to the service's RX characteristic; for example
			// "SS\r\n" goes out as four bytes. Callers in this class add the CR LF terminator
			// themselves.
			value = msg.getBytes("UTF-8");
			mService.writeRXCharacteristic(value);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	/*
	Passing Write calls obtained from custom fragments by implementing one Interface
	 */
	public void WriteData (String str)
	{
		// Fragments reach the link through WriteListener. The text goes to Write unchanged, with
		// no terminator added.
		Write(str);
	}

	@Override
	public void updateCh1 ()
	{
		// Each updateCh method lets another page ask the main page to redraw one channel's image.
		fragment.setCh1Img();
	}

	@Override
	public void updateCh2 ()
	{
		fragment.setCh2Img();
	}

	@Override
	public void updateCh3 ()
	{
		fragment.setCh3Img();
	}

	@Override
	public void updateCh4 ()
	{
		fragment.setCh4Img();
	}

	@Override
	public void updateCh5 ()
	{
		fragment.setCh5Img();
	}

	@Override
	public void updateCh6 ()
	{
		fragment.setCh6Img();
	}

	@Override
	public void updateCh7 ()
	{
		fragment.setCh7Img();
	}

	@Override
	public void updateCh8 ()
	{
		fragment.setCh8Img();
	}

	@Override
	public void updateCh9 ()
	{
		fragment.setCh9Img();
	}

	@Override
	public void updateCh10 ()
	{
		fragment.setCh10Img();
	}

	private void unpairDevice (BluetoothDevice device)
	{
		try
		{
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive (Context context, Intent intent)
		{
			String action = intent.getAction();

			// Only records the connected state; the command exchange waits until services are
			// discovered.
			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED"))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						Log.d(TAG, "UART_CONNECT_MSG");
						showMessage("Connected");
						mState = UART_PROFILE_CONNECTED;
					}
				});
			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED"))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						Log.d(TAG, "UART_DISCONNECT_MSG");
						// Clears every per-session flag so the next connection starts fresh,
						// dismisses any open dialog, calls the service's close and returns to the
						// device picker.
						mState = UART_PROFILE_DISCONNECTED;
						ATVpass = null;
						ATVflag = false;
						pair = false;
						Connected = false;
						cancelconnect = false;
						if (connectBLE != null && connectBLE.isShowing()) connectBLE.dismiss();
						if (progress != null && progress.isShowing()) progress.dismiss();
						showMessage("Disconnecting");
						mService.close();
						startDeviceScreen();
					}
				});
			}


			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED"))
			{
				// Turns on notifications for incoming data before anything is sent, then runs
				// Security with the saved address after 250 ms. If the state is not connected, it
				// disconnects and reopens the picker instead.
				mService.enableTXNotification();
				connectBLE.dismiss();
				if (mState == UART_PROFILE_CONNECTED)
				{
					Handler waitLoop = new Handler();
					waitLoop.postDelayed(new Runnable()
					{
											 @Override
											 public void run ()
											 {

												 Security(address);

											 }
										 }
							, 250);
				}
				else
				{
						cancelconnect = false;
						mService.disconnect();
						startDeviceScreen();

				}
			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE"))
			{

				// A chunk may hold part of a frame, several frames or both. It is appended and
				// whole frames are taken off. If more than 64 characters remain afterward, they
				// are discarded, so text with no '*' cannot grow buff without bound.
				final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						try
						{
							String text = new String(txValue, "UTF-8");
							buff.append(text);
							PackageCheck();
							if (buff.length() > 64) buff = new StringBuilder();

						}
						catch (Exception e)
						{
							Log.e(TAG, e.toString());
						}
					}
				});
			}
			if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART"))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						Log.d(TAG, "UART_DISCONNECT_MSG");
						// Same reset as a disconnect, except that it calls the service's
						// disconnect rather than close; the picker then opens again.
						showMessage("Device doesn't support UART. Disconnecting");
						mState = UART_PROFILE_DISCONNECTED;
						ATVpass = null;
						ATVflag = false;
						pair = false;
						Connected = false;
						cancelconnect = false;
						if (connectBLE != null && connectBLE.isShowing()) connectBLE.dismiss();
						if (progress != null && progress.isShowing()) progress.dismiss();
						showMessage("Disconnecting");
						mService.disconnect();
						startDeviceScreen();

					}
				});
			}
		}
	};
}
