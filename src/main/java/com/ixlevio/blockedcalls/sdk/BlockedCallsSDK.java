package com.ixlevio.blockedcalls.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class BlockedCallsSDK 
{
	static BCMonitorService mService;
    static boolean mBound = false;
    
    static BlockedCallsSDK _instance;
    static BCApi _api;
    private static Context _context;
    private static BCDatabase _database;
    private static Handler _cacheHandler;
    
    private static ServiceConnection mConnection = new ServiceConnection() 
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            BCMonitorService.LocalBinder binder = (BCMonitorService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            
            mService.setHandler(new BCMonitorServiceHandler() 
            {	
				@Override
				public void onIncomingCall(final String callIdentifier, final String phoneNumber) 
				{
					// _instance is set before bindService, so it is non-null when these callbacks
					// arrive.
					_instance.onIncomingCall(callIdentifier, phoneNumber);
				}
				
				@Override
				public void onCallAnswered(final String callIdentifier, final String phoneNumber) 
				{
					_instance.onCallAnswered(callIdentifier, phoneNumber);
				}
				
				@Override
				public void onCallNotAnswered(final String callIdentifier, final String phoneNumber) 
				{
					_instance.onCallNotAnswered(callIdentifier, phoneNumber);
				}
			});
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0) 
        {
            mBound = false;
        }
    };
   
	private BlockedCallsSDK()
	{
		
	}
	
	public static BlockedCallsSDK initialize(Context context, String developerToken)
	{		
		// Only the first call does any work. Later calls return the same instance and ignore their
		// context and token.
		if(_instance == null)
		{
			_context = context;
			_instance = new BlockedCallsSDK();
			
			// A null token falls back to the stored one. The result is stored again, and null is
			// stored as "".
			if(developerToken == null)
			{
				developerToken = getSetting("developer_token");
			}
			
			setSetting("developer_token", developerToken);
			
			_api = new BCApi(context, developerToken, _instance.installationIdentifier());
			_database = new BCDatabase(context, BCConstants.DB_NAME, null, BCConstants.DB_VERSION);
			
		    // Starting the service before binding keeps it running after terminate unbinds.
		    context.getApplicationContext().startService(new Intent(context, BCMonitorService.class));
		    context.getApplicationContext().bindService(new Intent(context, BCMonitorService.class), mConnection, Context.BIND_AUTO_CREATE);
			
			_cacheHandler = new Handler();
			// The first check runs right away on the calling thread. Handler() binds to that
			// thread's Looper, so the caller needs one.
			cacheChecker.run();
			
			// The checkin is sent once, 2000 ms later, on a Timer thread. Its result is ignored
			// and it is never cached.
			new Timer().schedule(new TimerTask() 
			{	
				@Override
				public void run() {
					
					BCApiRequest request = _api.postCheckin();
					request.connect(new BCApiRequestHandler(){

						@Override
						public void onLoaded(JSONObject response, int code) 
						{
							
						}

						@Override
						public void onError(BCApiError error, int code) 
						{
							
						}
				        
				    });					
					
				}
			}, 2000);
		}
		
		return _instance;
	}
	
	public static void terminate(Context context)
	{
		if(mBound)
		{
			 // This only drops the binding. The started service and the cache checker keep
			 // running.
			 context.getApplicationContext().unbindService(mConnection);
			 mBound = false;
	
		}
	}
	
	///////////////////////////////////////////////////
	// Incoming Call detected
	//
	final void onIncomingCall(String callIdentifier, String phoneNumber)
	{
		if(!isPhoneNumberBlocked(phoneNumber))
		{
			return;
		}
		
		BCApiRequest request = _api.postIncomingCall(callIdentifier, phoneNumber);
		// The request is cached before it is sent, so a failed POST, or a reply whose status is
		// not "pass", stays in the cache for cacheChecker to resend. onError leaves the row in
		// place.
		final long cacheID = cacheAPIRequest(request.apiMethod, request.requestParams);
			
		request.connect(new BCApiRequestHandler()
		{	
			@Override
			public void onError(BCApiError error, int code) 
			{
			}
			
			@Override
			public void onLoaded(JSONObject response, int code) 
			{
				//Remove the request from the cache if the request was executed successfully
				String status = response.optString("status");
				// Status is compared case-insensitively; anything other than "pass" keeps the row
				// cached.
				if(status != null && status.equalsIgnoreCase("pass"))
				{
					deleteCachedAPIRequest(cacheID);
				}
			}
		});
	}
	
	///////////////////////////////////////////////////
	// Call not answered notification
	//
	final void onCallNotAnswered(String callIdentifier, String phoneNumber)
	{
		if(!isPhoneNumberBlocked(phoneNumber))
		{
			return;
		}
		
		BCApiRequest request = _api.postCallResult(callIdentifier, phoneNumber, false);
		final long cacheID = cacheAPIRequest(request.apiMethod, request.requestParams);
			
		request.connect(new BCApiRequestHandler()
		{	
			@Override
			public void onError(BCApiError error, int code) 
			{	
			}
			
			@Override
			public void onLoaded(JSONObject response, int code) 
			{
				//Remove the request from the cache if the request was executed successfully
				String status = response.optString("status");
				if(status != null && status.equalsIgnoreCase("pass"))
				{
					deleteCachedAPIRequest(cacheID);
				}
			}
		});
	}
	
	///////////////////////////////////////////////////
	// Call answered notification
	//
	final void onCallAnswered(String callIdentifier, String phoneNumber)
	{
		if(!isPhoneNumberBlocked(phoneNumber))
		{
			return;
		}
		
		BCApiRequest request = _api.postCallResult(callIdentifier, phoneNumber, true);
		final long cacheID = cacheAPIRequest(request.apiMethod, request.requestParams);
			
		request.connect(new BCApiRequestHandler()
		{	
			@Override
			public void onError(BCApiError error, int code) 
			{
			}
			
			@Override
			public void onLoaded(JSONObject response, int code) 
			{
				//Remove the request from the cache if the request was executed successfully
				String status = response.optString("status");
				if(status != null && status.equalsIgnoreCase("pass"))
				{
					deleteCachedAPIRequest(cacheID);
				}
			}
		});
	}
    
    ///////////////////////////////////////////////////////////////
    // Is the caller's number withheld (contains no digits)?
    // Used to eliminate unnecessary POSTs
    //
	private boolean isPhoneNumberBlocked(String phoneNumber)
	{
		// A number with no digits counts as withheld, and only withheld calls are reported. The
		// three call handlers return early for anything else. For example, "Private" strips to ""
		// and returns true, while "+1 (555) 010" keeps its digits and returns false. A null number
		// throws.
		if(phoneNumber.replaceAll("[^\\d]", "").length() == 0)
		{
			return true;
		}
		
		return false;
	}
		
	///////////////////////////////////////////////////////////////
	// Convert URL encoded query parameters to a HashMap
	//
	private static HashMap<String, String> deserializeParams(String params)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		// The dummy URI lets URLEncodedUtils parse a bare query string. Pairs missing a name or
		// value are dropped, and a repeated name keeps its last value.
		List<NameValuePair> parsed = URLEncodedUtils.parse(URI.create("http://localhost/?" + params), "UTF-8");
		for(NameValuePair param : parsed)
		{
			if(param.getName() != null && param.getValue() != null)
			{
				parameters.put(param.getName(), param.getValue());
			}
		}
		
		return parameters;
	}
	
	//////////////////////////////////////////////////////////////
	// Store an API request in the cache
	//
	private long cacheAPIRequest(String apiMethod, HashMap<String,String> parameters)
	{	
		return _database.cacheAPIRequest(apiMethod, parameters);
	}

	////////////////////////////////////////////////////////////
	// Delete a cached API request
	//
	private static boolean deleteCachedAPIRequest(long cacheID)
	{
		return _database.deleteCachedAPIRequest(cacheID);
	}
	
	//////////////////////////////////////////////////////////
	// Execute a cached API request
	//
	private static void executeCachedAPIRequest(final long cacheID, String apiMethod, HashMap<String, String> postParams)
	{
		// A row with an empty method is skipped but left in the cache.
		if(apiMethod == null || apiMethod.length() ==0)
		{
			// Nothing to execute
			return;
		}
		
		if(postParams == null)
		{
			postParams = new HashMap<String, String>();
		}
		
		BCApiRequest request = new BCApiRequest();
		
		// Only these two methods can be replayed. A row with any other method is deleted unsent.
		if(apiMethod.equalsIgnoreCase("incoming_call"))
		{
			request.POSTRequest(BCConstants.API_PROTOCOL, BCConstants.API_URL, "incoming_call", postParams, _api.generateHeaders());		
		}
		else if(apiMethod.equalsIgnoreCase("call_result"))
		{
			request.POSTRequest(BCConstants.API_PROTOCOL, BCConstants.API_URL, "call_result", postParams, _api.generateHeaders());
		}
		else
		{
			//Invalid cached API request
			//Should remove it from the cache
			
			deleteCachedAPIRequest(cacheID);
			return;
		}

		request.connect(new BCApiRequestHandler() 
        {	
			@Override
			public void onError(BCApiError error, int code) {

			}
			
			@Override
			public void onLoaded(JSONObject response, int code) 
			{
				//Remove the request from the cache if the request was executed successfully
				String status = response.optString("status");
				if(status != null && status.equalsIgnoreCase("pass"))
				{
					deleteCachedAPIRequest(cacheID);
				}
			}
        });
	}
	
	private String installationIdentifier()
	{
		String value = getSetting("installation_identifier");
		
		// The sources are tried in order: the stored setting, then the hashed ANDROID_ID, then 40
		// random hex characters. Only the random value is saved; the hashed one is recomputed on
		// each initialize. Either way the result is 40 uppercase hex characters.
		if(value.length() == 0)
		{
			value = deviceID();
			if(value.length() <= 0){
				Random r = new Random();
				char[] subset = "0123456789ABCDEF".toCharArray();
				char[] buf = new char[40];
				int index;
				for(int i=0; i< buf.length; ++i)
				{
					index = r.nextInt(subset.length);
					buf[i] = subset[index];
				}
		
				String newValue = new String(buf);
				setSetting("installation_identifier", newValue);
				return newValue.toUpperCase(Locale.US);
			}else{
				return value.toUpperCase(Locale.US);
			}
		}
		
		return value.toUpperCase(Locale.US);
	}
	
	private String deviceID()
	{
		String value;
		
		try{
		
			value = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);	
		
		}catch(Exception e){
			return "";
		}
		
		if(value == null || value.length() <= 0)
		{
			return "";
		}
		
		MessageDigest sha1 = null;
		try {
			
			value = "sdk" + value + "sdk";
			
			sha1 = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 encodes each char as one byte, so value.length() matches the byte count
			// passed here.
			sha1.update(value.getBytes("iso-8859-1"), 0, value.length());
			byte[] sha1hash = sha1.digest();
			
			StringBuilder output = new StringBuilder();
			
			for (byte data : sha1hash)
			{
				// Each byte becomes two lowercase hex characters, high nibble first; the do-while
				// runs exactly twice. For example, byte 0xA3 gives "a3", so the 20-byte SHA-1
				// gives 40 characters.
				int halfbyte = (data >>> 4) & 0x0F;
				int two_halfs = 0;
				do {
					output.append( (0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char)('a' + (halfbyte - 10))  );
					halfbyte = data & 0x0F;
				} while(two_halfs++ < 1);
			}
			
			return output.toString();
		
		} catch (NoSuchAlgorithmException e) {
			
		} catch (UnsupportedEncodingException e){

		}
		
		return "";
	}
	
	private static void setSetting(String key, String value) 
	{
		SharedPreferences settings = _context.getApplicationContext().getSharedPreferences(BCConstants.PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(key, (value == null) ? "" : value);
		prefEditor.commit();
	}
	
	private static String getSetting(String key) 
	{
		SharedPreferences settings = _context.getApplicationContext().getSharedPreferences(BCConstants.PREFERENCES_FILE, Context.MODE_PRIVATE);
		String value = settings.getString(key, "");
		return (value == null) ? "" : value;
	}
	
	// Check for any cache API requests
	private static Runnable cacheChecker = new Runnable()
	{
		@Override
		public void run()
		{
			// Execute any cached API requests
			// which have not already been sent
			try(Cursor c = _database.getCachedAPIRequests()){
			
				while(c.moveToNext())
				{
					String apiMethod = c.getString(c.getColumnIndex("method"));
					String params = c.getString(c.getColumnIndex("parameters"));
					long cacheID = c.getLong(c.getColumnIndex("_id"));
					BlockedCallsSDK.executeCachedAPIRequest(cacheID, apiMethod, BlockedCallsSDK.deserializeParams(params));
				}
			
			}catch(Exception e){}

			//Cache checker should run every BCConstants.CACHE_INTERVAL_MINUTES minutes
			_cacheHandler.postDelayed(BlockedCallsSDK.cacheChecker, BCConstants.CACHE_INTERVAL_MINUTES * 60 * 1000 );
		}		
	};
}
