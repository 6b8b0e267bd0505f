/*
 * Wraps a game server's HTTP interface: each request method fills the shared parameter map under
 * its lock, encodes it as a form body and hands it to fireHttpRequest, which POSTs to the login,
 * matchmaker or gamemaster URL and delivers the server's JSON "code" on the application thread
 * through postRunnable. Session state is a cookie id plus the logged-in player's metadata, both
 * written to preferences by setSessionID and setLoggedInEgoMetadata so attemptReLogin can restore
 * them on a later start. Push registration info waits in updatedPushInfo until login, relogin or
 * account creation sends it, and lastPushInfoSubmitted lets updatePushUserID skip resending
 * identical info. Parsed results go into the registered CacheManager and ProxyListener; login,
 * createNetworkUser and updatePressingMatters throw if registerListener has not been called first.
 */
package net.pelremex.triads.net;

import static com.badlogic.gdx.net.HttpParametersUtils.convertHttpParameters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.PreferenceInfo;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.PushServiceManager.PushServiceUserInfo;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.PressingMatters;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.jcip.annotations.GuardedBy;

/**
 * One object serves all four proxy roles; getMatchmaker, getGatekeeper and getGamemaster each
 * return this, so every role shares the same session, cache and parameter map.
 */
public class HttpNetworkProxy implements NetworkProxy, NetworkProxy.MatchmakerProxy, NetworkProxy.GatekeeperProxy, NetworkProxy.GamemasterProxy
{
	public static class ServiceConfig
	{
		public String rootURL;
		public String matchmakerURL;
		public String gamemasterURL;
		public String loginServiceURL;
	}
	
	/**
	 * Seconds, while TimeUtils.millis() is in milliseconds, so updatePressingMatters multiplies
	 * this by 1000 before comparing.
	 */
	private static final long MIN_TIME_BETWEEN_PRESSING_MATTER_UPDATES = 3;	// in seconds
	
	/**
	 * Compared against the integer "code" field of each JSON reply; code 66, which fireHttpRequest
	 * uses for transport failures and unreadable replies, is not among these.
	 */
	public static final int SERVER_CODE_SUCCESS = 1;
	public static final int SERVER_CODE_FAILURE = 2;
	public static final int SERVER_CODE_EMAIL_IS_USED = 3;
	public static final int SERVER_CODE_MISSING_PARAMETERS = 4;
	public static final int SERVER_CODE_BAD_CREDENTIALS = 5;
	public static final int SERVER_CODE_NOT_LOGGED_IN = 6;
	public static final int SERVER_CODE_INCOMPATIBLE_CLIENT = 9;
	public static final int SERVER_CODE_DISPLAY_NAME_IN_USE = 10;
	public static final int SERVER_CODE_MOVE_LIMIT_REACHED = 11;
	
	protected static final String TAG = "HttpNetworkProxy";
	
	/**
	 * Shared by the network callback threads and the caller's thread, so every parse wraps it in
	 * synchronized(jsonReader).
	 */
	private final JsonReader jsonReader = new JsonReader();
	/**
	 * Reused by every request: each method clears it, fills it and converts it to a string inside
	 * one synchronized block, so two threads building requests at once cannot mix their
	 * parameters.
	 */
	@GuardedBy("_workingParameters") private final Map<String, String> _workingParameters = new HashMap<String, String>(5);
	private final Parsers parser = new Parsers();
	
	private CacheManager cache;
	
	/**
	 * Volatile because it is written from response callbacks and read by callers such as
	 * createMatchInvite before they build a request.
	 */
	private volatile boolean isLoggedIn = false;
	private PlayerMetadata egoMetadata;
	private NetworkProxy.ProxyListener proxyListener;
	private NetworkProxy.MatchNetworkListener matchListener;
	/**
	 * Millisecond time of the last notifications fetch; starting at 0 lets the first
	 * updatePressingMatters call through the throttle.
	 */
	private volatile long lastPressingMattersUpdate;
	private volatile PushServiceUserInfo lastPushInfoSubmitted;
	/**
	 * Pending push registration that is not yet sent; login, attemptReLogin and createNetworkUser
	 * take it in place of the stored preferences and then set it back to null.
	 */
	private volatile PushServiceUserInfo updatedPushInfo;
	/**
	 * Locked only around the preferences read in attemptReLogin.
	 */
	private final Object updatedPushInfoMonitor = new Object();
	
	/**
	 * Sent as the PHPSESSID cookie on each request; when null no Cookie header is added.
	 */
	private String sessID;
	
	private final String GAME_SERVICE_ROOT;
	private final String MATCHMAKER_URL;
	private final String GAMEMASTER_URL;
	private final String LOGIN_SERVICE_URL;
	/**
	 * Decides the sign of the compatibility number produced by encodeCCN.
	 */
	private final boolean IS_PREMIUM_VERSION;
	
	private final static String TEMP_PREF_KEY_USER_METADATA = "egoMetadata";
	/**
	 * Preference key under which setSessionID persists the session id.
	 */
	private final static String TEMP_PREF_KEY_PHP_SESSION_TOKEN_KEY = "PHPSESSID";
	
	public HttpNetworkProxy(ServiceConfig config, boolean isPremium)
	{
		GAME_SERVICE_ROOT = "https://" + config.rootURL;
		
		MATCHMAKER_URL = GAME_SERVICE_ROOT + config.matchmakerURL;
		GAMEMASTER_URL = GAME_SERVICE_ROOT + config.gamemasterURL;
		LOGIN_SERVICE_URL = GAME_SERVICE_ROOT + config.loginServiceURL;
		IS_PREMIUM_VERSION = isPremium;
	}

	@Override
	public void registerCache(CacheManager cache)
	{
		// Replacing a cache only logs an error; the new cache is used from then on and the old one
		// gets no further updates.
		if(this.cache != null)
			Gdx.app.error(TAG, "Heads-Up: Overriding previous cacheManager");
		
		this.cache = cache;
	}
	
	/**
	 * Restores a session from the stored session cookie and player metadata, then asks the login
	 * service to confirm it. If either stored value is missing or empty, both are wiped, no
	 * request is sent and the listener fails at once with SERVER_CODE_NOT_LOGGED_IN.
	 */
	@Override
	public void attemptReLogin(final GenericListener<PlayerMetadata> listener)
	{
		final Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
		sessID = pref.getString(TEMP_PREF_KEY_PHP_SESSION_TOKEN_KEY);
		final String savedEgoMetaJson = pref.getString(TEMP_PREF_KEY_USER_METADATA);
		
		final PushServiceUserInfo info;
		// A pending push registration is used and consumed; otherwise the stored one is read,
		// which may be null.
		if (updatedPushInfo == null)
			synchronized(updatedPushInfoMonitor)
			{
				info = getPushInfoFromPreferences();
			}
		else
		{
			info = updatedPushInfo; updatedPushInfo = null;
		}
		
		// Both the session id and the saved metadata JSON are required, since the request needs
		// the cookie and the user id from the metadata.
		if (sessID == null || sessID.length() == 0 || savedEgoMetaJson == null || savedEgoMetaJson.length() == 0)
		{
			pref.remove(TEMP_PREF_KEY_PHP_SESSION_TOKEN_KEY);
			pref.remove(TEMP_PREF_KEY_USER_METADATA);
			sessID = null;
			pref.flush();
			if (listener != null)
				listener.onFailure(SERVER_CODE_NOT_LOGGED_IN);
		}
		else
		{
			final JsonValue egoMetaJson;
			synchronized (jsonReader)
			{
				// The saved metadata is the JSON string written by setLoggedInEgoMetadata, parsed
				// back here.
				egoMetaJson = jsonReader.parse(savedEgoMetaJson);
			}
			final PlayerMetadata egoMeta = parser.decodePlayerMetadata(egoMetaJson);
			
			// The player is registered with the cache before the server confirms the session.
			if (cache != null)
				cache.registerPlayerMeta(egoMeta);
			
			final String params;
			synchronized (_workingParameters)
			{
				_workingParameters.clear();
				_workingParameters.put("cmd", "check_login");
				// The server checks the restored session against the user id taken from the saved
				// metadata.
				_workingParameters.put("given_user_id", Long.toString(egoMeta.serverID));
				_workingParameters.put("ccn", Integer.toString(encodeCCN()));
				
				if (info != null)
				{
					_workingParameters.put("push_user_id", info.userRegistrationID);
					_workingParameters.put("push_service_name", info.serviceName);
				}
				
				params = convertHttpParameters(_workingParameters);
			}
			
			fireHttpRequest(LOGIN_SERVICE_URL, params, new JsonHttpListener()
			{
				@Override
				public void response(int responseCode, JsonValue json)
				{
					// Success runs before the listener: the submitted push info is recorded, the
					// same metadata JSON is stored again and isLoggedIn becomes true.
					if (responseCode == SERVER_CODE_SUCCESS)
					{
						if (info != null)
							lastPushInfoSubmitted = info;
						
						setLoggedInEgoMetadata(egoMeta, egoMetaJson);
						if (listener != null)
							listener.response(egoMeta);
						
						// Requires registerListener to have been called, since proxyListener is
						// not null-checked here.
						proxyListener.onPressingMatterUpdate(parser.parsePressingMatters(json.get("pointsOfInterest")));
						
						// record last update time
						lastPressingMattersUpdate = TimeUtils.millis();
						
						// This line and the next use cache without a null check, so a cache must
						// be registered before a relogin succeeds.
						int[] friendIds = parser.parseIntArray(json.get("friend_ids"));
						cache.setFriendList(friendIds);
					}
					else
					{
						// A rejected relogin clears both the logged-in flag and the stored
						// metadata, so the next start does not retry with the same data. 66 (no
						// usable reply) is no rejection: the stored session is kept for a retry.
						if (responseCode != 66)
							setLoggedInEgoMetadata(null, null);
						if (listener != null)
							listener.onFailure(responseCode);
					}
				}
			});
		}
	}
	
	/**
	 * Register a new or updated push user ID. If user is not currently logged in, it will be stored in an internal instance variable until user
	 * is logged in (at which point, it will be cleared).
	 */
	@Override
	public void updatePushUserID(final PushServiceUserInfo userReg)
	{
		// While logged out each call replaces the pending info, so only the latest registration is
		// sent at the next login.
		if(!isLoggedIn())
		{
			updatedPushInfo = userReg;
		}
		else
		{
			// Relies on PushServiceUserInfo.equals to detect that the server already has this
			// registration; on a match the method returns before the preferences below are
			// written.
			if (lastPushInfoSubmitted != null && lastPushInfoSubmitted.equals(userReg))
				return;	// nothing to update
			
			final String params;
			synchronized(_workingParameters)
			{
				_workingParameters.clear();
				_workingParameters.put("cmd", "register_push_id");
				_workingParameters.put("push_user_id", userReg.userRegistrationID);
				_workingParameters.put("ccn", Integer.toString(encodeCCN()));
				_workingParameters.put("push_service_name", userReg.serviceName);
				params = convertHttpParameters(_workingParameters);
			}
				
			// The server's answer is only logged; success does not update lastPushInfoSubmitted.
			fireHttpRequest(LOGIN_SERVICE_URL, params, new JsonHttpListener()
			{
				@Override
				public void response(int responseCode, JsonValue json)
				{
					// currently, we're not doing anything.  just let the server know the registration ID so we can get updates from them.
					if (responseCode != SERVER_CODE_SUCCESS)
					{
						Gdx.app.error(TAG, "updatePushUserID " + "Received error response from server:  Error code " + responseCode);
					}
				}
			});
		}
		
		// always store in prefs
		Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);

		// Both keys are written together so getPushInfoFromPreferences finds either both values or
		// neither.
		pref.putString(PreferenceInfo.PROPERTY_PUSH_USER_ID, userReg.userRegistrationID);
		pref.putString(PreferenceInfo.PROPERTY_PUSH_SERVICE_NAME, userReg.serviceName);
		pref.flush();
	}

	@Override
	public void registerMatchListener(MatchNetworkListener listener)
	{
		matchListener = listener;
	}
	
	@Override
	public void registerMove(long serverMatchID, GameMove move, final MatchNetworkListener listener)
	{
		// The server receives the slot coordinates, move number, drawn tile id and the
		// orientation's toString form.
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "submit_move");
			_workingParameters.put("match_id", Long.toString(serverMatchID));
			_workingParameters.put("x", Integer.toString(move.getTileslotX()));
			_workingParameters.put("y", Integer.toString(move.getTileslotY()));
			_workingParameters.put("move_num", Short.toString(move.getMoveNumber()));
			_workingParameters.put("tile_id", Short.toString(move.getTileDrawID()));
			_workingParameters.put("orientation", move.getTileOrientation().toString());
			
			params = convertHttpParameters(_workingParameters); 
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				// The move-limit case falls through to default, so the listener gets onFailure(11)
				// right after the connection event.
				switch(responseCode)
				{
					case SERVER_CODE_SUCCESS:
						// On success the server echoes the accepted move under "new_move", decoded
						// with a null second argument.
						listener.onMoveReceived(Parsers.matchParser.decodeGameMove(json.get("new_move"), null));
						break;
					case SERVER_CODE_MOVE_LIMIT_REACHED:
						proxyListener.onConnectionEvent(new ConnectionEvent(ConnectionEvent.Type.TRIAL_MOVE_LIMIT_REACHED,
								"Daily move limit reached")); // no break
					default:
						listener.onFailure(responseCode);
				}
			}
		};
		
		fireHttpRequest(GAMEMASTER_URL, params, httpListener);
	}
	
	@Override
	public void requestOngoingGameList(final GenericListener<Array<SavedMatchMetadata>> listener)
	{
		// The request carries only the command; the server identifies the player by the session
		// cookie.
		final String params;
		synchronized (_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "get_active_matches");
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if (responseCode == SERVER_CODE_SUCCESS)
				{
					// Each listed match is registered with the cache before the listener receives
					// the whole list.
					Array<SavedMatchMetadata> matchList = parser.parseGameList(json.get("matchList"));
					if(cache != null)
						for(SavedMatchMetadata meta : matchList)
							cache.registerMatchMetadata(meta);
					
					listener.response(matchList);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void requestFinishedGameList(final GenericListener<Array<SavedMatchMetadata>> listener)
	{
		// Same flow as requestOngoingGameList, differing only in the command sent.
		final String params;
		synchronized (_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "get_match_history");
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if (responseCode == SERVER_CODE_SUCCESS)
				{
					Array<SavedMatchMetadata> matchList = parser.parseGameList(json.get("matchList"));
					if(cache != null)
						for(SavedMatchMetadata meta : matchList)
							cache.registerMatchMetadata(meta);
					
					listener.response(matchList);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);		
	}
	
	/**
	 * Called by fireHttpRequest for code 9 instead of the request's own listener, so that listener
	 * never hears back.
	 */
	protected void onIncompatibleClient()
	{
		isLoggedIn = false;
		sessID = null;
		proxyListener.onConnectionEvent(new ConnectionEvent(ConnectionEvent.Type.INCOMPATIBLE_CLIENT, "errored"));
	}
	
	/**
	 * Called by fireHttpRequest for code 6 before the request's listener receives that code; drops
	 * login state and the in-memory session id and reports DISCONNECTED.
	 */
	protected void onNotLoggedInError()
	{
		isLoggedIn = false;
		sessID = null;
		proxyListener.onConnectionEvent(new ConnectionEvent(ConnectionEvent.Type.DISCONNECTED, "errored"));
	}
	
	@Override
	public void requestMatchInfo(long matchID, final GenericListener<WelcomePacket> listener)
	{
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "get_match");
			_workingParameters.put("match_id", Long.toString(matchID));
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				// The match data arrives under "welcomePacket".
				if (responseCode == SERVER_CODE_SUCCESS)
					listener.response(parser.decodeWelcomePacket(json.get("welcomePacket")));
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(GAMEMASTER_URL, params, httpListener); 
	}
	@Override
	public void requestMoveListUpdate(long matchID, short lastMoveMade, final GenericListener<Array<GameMove>> listener)
	{
		// last_known_move lets the server return only moves newer than the caller's latest one.
		final String paramString;
		synchronized (_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "get_move_list");
			_workingParameters.put("last_known_move", Short.toString(lastMoveMade));
			_workingParameters.put("match_id", Long.toString(matchID));
			paramString = convertHttpParameters(_workingParameters); 
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				switch(responseCode)
				{
					case SERVER_CODE_SUCCESS:
						Array<GameMove> moves = Parsers.matchParser.parseGameMoves(json.get("move_list"), null);
						listener.response(moves);
						break;
					default:
						listener.onFailure(responseCode);
						break;
				}
			}
		};
		
		fireHttpRequest(GAMEMASTER_URL, paramString, httpListener);
	}
	
	/**
	 * Sends params as the POST body and attaches the saved session cookie. sessID is read now, on
	 * the calling thread, so a later change does not affect a request already built. Transport
	 * failures reach listener as code 66, like an unusable reply.
	 */
	private void fireHttpRequest(final String url, final String params, final JsonHttpListener listener)
	{
		// Every call is a POST, even reads; the command travels in the form body, not the URL.
		Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
		httpPost.setUrl(url);
		
		// Empty or null parameters leave the body unset instead of sending an empty one.
		if(params != null && params.length() > 0)
			httpPost.setContent(params);
		
		// sessID is read while the request is being built, so the cookie reflects the session at
		// call time.
		if(sessID != null)
		{
			String cookie = "PHPSESSID=" + sessID;
			httpPost.setHeader("Cookie", cookie);
		}
				
		Net.HttpResponseListener httpResponseRunner = new Net.HttpResponseListener()
		{
			@Override
			public void handleHttpResponse(final Net.HttpResponse httpResponse)
			{
				// Runs on the network thread. Only one Set-Cookie header is read; for
				// "PHPSESSID=abc; path=/" the split gives "PHPSESSID=abc" and "path=/", and "abc"
				// is stored and persisted through setSessionID.
				String cookieString = httpResponse.getHeader("Set-Cookie");
				
				if(cookieString != null)
				{
					String[] keyValPairs = cookieString.split("; ?");
					for(String s : keyValPairs)
					{
						String[] keyVal = s.split("=");
						if(keyVal[0].equalsIgnoreCase("PHPSESSID"))
						{
							setSessionID(keyVal[1]);
						}
					}
				}
					
				// RULES:
				// Success --> HTTP/1.1 200 OK, { ..., "code": SUCCESS_CODE }
				// Failure --> HTTP/1.1 ###     { ..., "code": ERROR_CODE }
				final int httpResponseCode = httpResponse.getStatus().getStatusCode();
				final JsonValue resultJson;
				
				// A non-200 status skips parsing entirely and ends in code 66 below.
				if(httpResponseCode != HttpStatus.SC_OK)
					resultJson = null;
				else
				{
					JsonValue tempJson;
					
					try
					{
						// Replies are logged in full before parsing; a SerializationException is
						// logged and also ends in code 66.
						String jsonStr = httpResponse.getResultAsString();
						Gdx.app.log(TAG, jsonStr);
						synchronized (jsonReader)
						{
							tempJson = jsonReader.parse(jsonStr);
						}
					}
					catch(SerializationException e)
					{
						tempJson = null;
						Gdx.app.error(TAG, e.toString());
					}
					resultJson = tempJson;
				}
							
				// Listeners run on the application thread through postRunnable, never on the
				// network thread.
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						// Only a 200 status with parseable JSON reaches the switch on the server's
						// own "code" field.
						if(httpResponseCode == HttpStatus.SC_OK && resultJson != null)
						{
							int code = resultJson.getInt("code");
							
							switch(code)
							{
								// The login state is reset first, so the listener already sees
								// isLoggedIn() as false when it gets code 6.
								case SERVER_CODE_NOT_LOGGED_IN:
									onNotLoggedInError();
									listener.response(code, resultJson);
									break;
								
								case SERVER_CODE_INCOMPATIBLE_CLIENT:
									onIncompatibleClient();
									break;
									
								default:
									listener.response(code, resultJson);
									break;
							}			
						}
						else
						{
							// 66 with null JSON marks a reply that was not usable.
							listener.response(66, null);
						}
					} 
				});
			}
	
			@Override
			public void failed(Throwable t)
			{
				// Transport failures are reported back on the application thread the same way as
				// an unusable reply.
				Gdx.app.error("network", "failed: throwable: " + t.toString() + t.getStackTrace());
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						listener.response(66, null);
					}
				});
			}
		};
		
		// Asynchronous: this returns at once and the response listener fires later on a network
		// thread.
		Gdx.net.sendHttpRequest(httpPost, httpResponseRunner);
	}
	
	/**
	 * Updates the in-memory id and the stored cookie together; null removes the stored key, so a
	 * later attemptReLogin fails at once.
	 */
	private void setSessionID(String _sessID)
	{
		this.sessID = _sessID;		
		Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
		if(_sessID == null)
		{
			pref.remove(TEMP_PREF_KEY_PHP_SESSION_TOKEN_KEY);
		}
		else
			pref.putString(TEMP_PREF_KEY_PHP_SESSION_TOKEN_KEY, _sessID);
		
		pref.flush();
	}
	
	/*****************************
	 * NetworkProxy methods
	 ****************************/
	
	@Override
	public void update(float delta)
	{
		// do NOT poll for cache updates
	}
	
	/**
	 * Throttled fetch of the player's notifications; listeners receive null while logged out.
	 */
	@Override
	public void updatePressingMatters()
	{
		if(proxyListener == null)
			throw new NullPointerException();
		// check how much time has passed since the last pressing matters update
		long now = TimeUtils.millis();
		// With the last update at 10000 ms, a call at 12500 is skipped (13000 > 12500), while a
		// call at 13000 goes through because 13000 is not greater than 13000.
		if(lastPressingMattersUpdate + MIN_TIME_BETWEEN_PRESSING_MATTER_UPDATES*1000 > now)
		{
			Gdx.app.log(TAG, "Not enough time has passed since last pressingMatters update");
			return;	// too soon for a new update
		}
		
		// The timestamp is set before the login check, so a logged-out call also starts a new
		// three-second window.
		lastPressingMattersUpdate = now;
		
		if(!isLoggedIn)
		{	
			Gdx.app.log(TAG, "Not logged in for Pressing Matters: setting null");
			// Logged out, the listener is told there are no pressing matters without any request.
			proxyListener.onPressingMatterUpdate(null);
		}
		else
		{
			final String params;
			synchronized (_workingParameters)
			{
				_workingParameters.clear();
				// Always the free client's number here, unlike encodeCCN, which negates it for the
				// premium build.
				_workingParameters.put("ccn", Integer.toString(TritilesGame.CLIENT_COMPATIBILITY_NUMBER));	// even premium should hit up the free service
				_workingParameters.put("cmd", "get_my_notifications");
				params = convertHttpParameters(_workingParameters);
			}
			fireHttpRequest(LOGIN_SERVICE_URL, params, new JsonHttpListener()
			{
				@Override
				public void response(int responseCode, JsonValue json)
				{
					if(responseCode == SERVER_CODE_SUCCESS)
					{
						// Failures are only logged; the listener keeps its previous pressing
						// matters.
						PressingMatters matters = parser.parsePressingMatters(json.get("pointsOfInterest"));
						proxyListener.onPressingMatterUpdate(matters);
					}
					else
					{
						Gdx.app.error(TAG, "Error code while trying to get Pressing Matters: " + responseCode);
					}
				}
			});
		}
	}
	
	/**
	 * register a proxyListener to receive callbacks involving interactions with the
	 * proxy server.
	 * 
	 * @param listener a proxyListener to receive callbacks when proxy server is updated.
	 */
	@Override
	public void registerListener(NetworkProxy.ProxyListener listener)
	{
		proxyListener = listener;
	}
	
	@Override
	public boolean isLoggedIn()
	{
		return isLoggedIn;
	}
	
	@Override
	public void logout(final GenericListener<Boolean> listener)
	{
		// callback listener will be called if this returns success
		// update state first to ensure the listener method can't be called before this info is properly communicated 
		setLoggedInEgoMetadata(null, null);
		isLoggedIn = false;
		// Local state is cleared before the request is sent; cache is used without a null check
		// here.
		cache.setFriendList(new int[0]);
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "logout");
			// The server is asked to drop every push registration for this account as part of
			// logging out.
			_workingParameters.put("unregister_all_push_accounts", "true");
			_workingParameters.put("ccn", Integer.toString(encodeCCN()));
			params = convertHttpParameters(_workingParameters); 
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(listener == null)
					Gdx.app.error("HTTPNetworkProxy", "No listener given: logging out anyway");
				else
				{
					// NOT_LOGGED_IN counts as a successful logout, since the session is gone
					// either way; fireHttpRequest has already reported DISCONNECTED for it.
					if(responseCode == SERVER_CODE_SUCCESS || responseCode == SERVER_CODE_NOT_LOGGED_IN)
						listener.response(true);
					else
						listener.onFailure(responseCode);
					
					// Pressing matters are cleared only when a listener was given.
					proxyListener.onPressingMatterUpdate(null);
				}
			}
		};
		
		fireHttpRequest(LOGIN_SERVICE_URL, params, httpListener);
		// Clearing the session after fireHttpRequest still lets the logout request carry the old
		// cookie, because the header was set while building it.
		setSessionID(null);
	}
	
	@Override
	public void login(String email, char[] pw, final GenericListener<PlayerMetadata> listener)
	{
		if(proxyListener == null)
			throw new NullPointerException();
		
		final PushServiceUserInfo info;
		// The pending push info is consumed here as in attemptReLogin, though without the monitor
		// lock.
		if (updatedPushInfo == null)
			info = getPushInfoFromPreferences();
		else
		{
			info = updatedPushInfo; updatedPushInfo = null;
		}
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "login");
			_workingParameters.put("email", email);
			// The password goes out as a plain form field in the POST body.
			_workingParameters.put("pw", new String(pw));
			_workingParameters.put("ccn", Integer.toString(encodeCCN()));
			
			if (info != null)
			{
				_workingParameters.put("push_user_id", info.userRegistrationID);
				_workingParameters.put("push_service_name", info.serviceName);
			}
			
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					if (info != null)
						lastPushInfoSubmitted = info;
					
					// New metadata comes from "userInfo" and its JSON is kept so attemptReLogin
					// can restore it.
					JsonValue metadataJson = json.get("userInfo");
					PlayerMetadata ego = parser.decodePlayerMetadata(metadataJson);
					
					setLoggedInEgoMetadata(ego, metadataJson);
					
					int[] friendIds = parser.parseIntArray(json.get("friend_ids"));
					cache.setFriendList(friendIds);
					
					// Stamped just before the pressing matters in this reply are delivered, so
					// updatePressingMatters skips refetching them for three seconds.
					lastPressingMattersUpdate = TimeUtils.millis();
					
					listener.response(ego);
					
					proxyListener.onPressingMatterUpdate(parser.parsePressingMatters(json.get("pointsOfInterest")));
				}
				else
				{
					// A failed login also removes any stored metadata, so a later attemptReLogin
					// fails at once.
					setLoggedInEgoMetadata(null, null);
					listener.onFailure(responseCode);
				}
			}
		};
		
		fireHttpRequest(LOGIN_SERVICE_URL, params, httpListener);
	}
	
	/**
	 * The single writer of login state and stored metadata; it does not touch the session id,
	 * which setSessionID handles separately.
	 */
	protected void setLoggedInEgoMetadata(PlayerMetadata ego, JsonValue metadataJson)
	{
		Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
		
		// Null clears the flag, the cached reference and the stored JSON.
		if(ego == null)
		{	
			isLoggedIn = false;
			egoMetadata = null;
			
			pref.remove(TEMP_PREF_KEY_USER_METADATA);
		}
		else
		{
			isLoggedIn = true;
			egoMetadata = ego;
			if(cache != null)
				cache.registerPlayerMeta(egoMetadata);

			// The raw JSON is stored, not the decoded object, so attemptReLogin can decode it
			// again later.
			String jsonString = metadataJson.toString();
			pref.putString(TEMP_PREF_KEY_USER_METADATA, jsonString);
		}
		pref.flush();
	}

	@Override
	public void createNetworkUser(String email, char[] pw, String displayName, Color color, final GenericListener<PlayerMetadata> listener)
	{
		if(proxyListener == null)
			throw new NullPointerException();
		
		final PushServiceUserInfo info;
		if (updatedPushInfo == null)
			info = getPushInfoFromPreferences();
		else info = updatedPushInfo;
		// Pending push info is cleared whether or not the account creation succeeds.
		updatedPushInfo = null;	// they are being sent, may as well clear them
		
		// libGDX Color.toString gives RRGGBBAA hex, so cutting at six characters drops alpha:
		// opaque red "ff0000ff" becomes "ff0000".
		final String hexString = color.toString().substring(0, 6);
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("ccn", Integer.toString(encodeCCN()));
			_workingParameters.put("cmd", "create_user");
			_workingParameters.put("email", email);
			_workingParameters.put("pw", new String(pw));
			_workingParameters.put("name", displayName);
			_workingParameters.put("hex", hexString);
			
			if (info != null)
			{
				_workingParameters.put("push_user_id", info.userRegistrationID);
				_workingParameters.put("push_service_name", info.serviceName);
			}
			
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				// json is null when the request itself failed; responseCode already holds the server's code
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					if (info != null)
						lastPushInfoSubmitted = info;
					
					// Success logs the new user in the same way as login but sets no friend list,
					// pressing matters or update timestamp.
					JsonValue metadataJson = json.get("userInfo");
					PlayerMetadata ego = parser.decodePlayerMetadata(metadataJson);
					
					setLoggedInEgoMetadata(ego, metadataJson);
					listener.response(ego);
				}
				else
				{
					// we didn't log in: set false
					isLoggedIn = false;
					listener.onFailure(responseCode);
				}
			}
		};
		
		fireHttpRequest(LOGIN_SERVICE_URL, params, httpListener);		
	}
	
	private PushServiceUserInfo getPushInfoFromPreferences()
	{
		Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
		
		// Returns info only when both values are stored; a half-set pair is deleted so the next
		// read returns null without logging again.
		PushServiceUserInfo info = null;
		String pushUserID = pref.getString(PreferenceInfo.PROPERTY_PUSH_USER_ID, null);
		String pushServiceName = pref.getString(PreferenceInfo.PROPERTY_PUSH_SERVICE_NAME, null);
		
		if (pushUserID == null && pushServiceName == null)
		{
			;	// both are null... info stays null
		}
		else if (pushUserID == null || pushServiceName == null)
		{
			// one or the other is null, but not both; delete both and don't worry about it
			pref.remove(PreferenceInfo.PROPERTY_PUSH_USER_ID);
			pref.remove(PreferenceInfo.PROPERTY_PUSH_SERVICE_NAME);
			pref.flush();
			
			Gdx.app.error(TAG, "Push user info half-set:  removing both entries");
		}
		else
		{
			// both are found
			info = new PushServiceUserInfo(pushUserID, pushServiceName);
		}
		
		return info;
	}
	
	@Override
	public void refreshUserRating(final long userID, final GenericListener<RatingInfo> listener)
	{
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "fetch_user_ratings");
			_workingParameters.put("id", Long.toString(userID));
			params = convertHttpParameters(_workingParameters); 
		}
			
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				// The fetched rating is stored in the cache for this user id before the listener
				// gets it.
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					RatingInfo rating = parser.parseRatingInfo(json.get("rating"));
					if(cache != null)
						cache.updatePlayerRating(userID, rating);
					
					listener.response(rating);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void createMatchInvite(long guestServerID, final GenericListener<Long> listener)
	{
		// Both checks throw on the calling thread before any request is built.
		if(listener == null)
			throw new NullPointerException();
		if(!isLoggedIn())
			throw new IllegalStateException("Not logged in");
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "create_invite");
			// An open invite leaves guest_id out of the request entirely.
			if(guestServerID != NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID)
				_workingParameters.put("guest_id", Long.toString(guestServerID));
			
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					// The server answers with the id of the invite it created.
					listener.response(json.getLong("invite_id"));
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void searchUsers(String needle, final GenericListener<Array<PlayerMetadata>> listener)
	{
		// A null search term throws at once; an empty one is sent as is.
		if(needle == null)
			throw new IllegalArgumentException();
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "search_users");
			_workingParameters.put("needle", needle);
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					JsonValue userResultsJson = json.get("userList");
					Array<PlayerMetadata> resultList = parser.parsePlayerMetadataBatch(userResultsJson);
					if(cache != null)
						for(PlayerMetadata meta : resultList)
							cache.registerPlayerMeta(meta);
					
					listener.response(resultList);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void addFriend(final long otherPlayerID, final boolean willBeFriend, final GenericListener<Void> listener)
	{	
		// One method covers both directions; willBeFriend picks the server command.
		final String commandName = (willBeFriend) ? "add_friend" : "remove_friend";
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", commandName);
			_workingParameters.put("friend_id", Long.toString(otherPlayerID));
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					// The cache is updated only after server success and without a null check.
					cache.setUserAsFriend(otherPlayerID, willBeFriend);
					listener.response(null);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void fetchFriends(final GenericListener<Array<PlayerMetadata>> listener)
	{
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "fetch_friends");
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					JsonValue userResultsJson = json.get("userList");
					Array<PlayerMetadata> resultList = parser.parsePlayerMetadataBatch(userResultsJson);
					if(cache != null)
					{
						for(PlayerMetadata meta : resultList)
						{
							cache.registerPlayerMeta(meta);
							// Every returned player is both registered and marked as a friend in
							// the cache.
							cache.setUserAsFriend(meta.serverID, true);
						}
					}
					
					listener.response(resultList);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void acceptInvite(NetworkInvite invite, final GenericListener<WelcomePacket> callback)
	{
		if(callback == null)
			throw new NullPointerException();
		if(!isLoggedIn())
			throw new IllegalStateException("Not logged in");
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "accept_invite");
			// Only the invite's server id is sent; the reply's welcomePacket opens the match.
			_workingParameters.put("invite_id", Long.toString(invite.serverID));
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					callback.response(parser.decodeWelcomePacket(json.get("welcomePacket")));
				}
				else
					callback.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	@Override
	public void requestInviteList(final boolean viewEgosInvites, final GenericListener<Array<NetworkInvite>> listener)
	{
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "get_invites");
			// With ego_owned the server lists invites this player sent; without it, those sent to
			// the player.
			if (viewEgosInvites)
				_workingParameters.put("ego_owned", "true");
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					Array<NetworkInvite> inviteList;
					// The two reply shapes differ: own invites are parsed with egoMetadata and may
					// carry a "guest_metas" array that is cached when it is an array, while
					// received invites are parsed with null and each inviter is cached.
					if (viewEgosInvites)
					{
						inviteList = parser.parseInvites(json.get("invites"), egoMetadata);
						
						JsonValue guestListJson = json.get("guest_metas");
						if (guestListJson != null && guestListJson.type() == JsonValue.ValueType.array)
						{
							Array<PlayerMetadata> guestList = parser.parsePlayerMetadataBatch(guestListJson);
							if(cache != null)
								for(PlayerMetadata meta : guestList)
									cache.registerPlayerMeta(meta);
						}
					}
					else
					{
						inviteList = parser.parseInvites(json.get("invites"), null);
						
						if(cache != null)
							for(NetworkInvite invite : inviteList)
								cache.registerPlayerMeta(invite.inviter);
					}
					listener.response(inviteList);
				}
				else
					listener.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}
	
	/**
	 * responseCode is the server's "code" value, or 66 with null JSON when no usable reply
	 * arrived.
	 */
	private static interface JsonHttpListener
	{
		public void response(int responseCode, JsonValue json);
	}
	
	@Override
	public NetworkProxy.MatchmakerProxy getMatchmaker() {	return this;	}

	@Override
	public NetworkProxy.GatekeeperProxy getGatekeeper() {	return this;	}

	@Override
	public NetworkProxy.GamemasterProxy getGamemaster() {	return this;	}

	@Override
	public long getEgoServerID()
	{
		// Throws while logged out, since egoMetadata is only set by a successful login, relogin or
		// account creation.
		if(!isLoggedIn())
			throw new IllegalStateException();
		
		return egoMetadata.serverID;
	}

	@Override
	public void withdrawInvite(long inviteID, final GenericListener<Void> callback)
	{
		if(callback == null)
			throw new NullPointerException();
		// Same preconditions as createMatchInvite: a callback and a logged-in session.
		if(!isLoggedIn())
			throw new IllegalStateException("Not logged in");
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			_workingParameters.put("cmd", "withdraw_invite");
			_workingParameters.put("invite_id", Long.toString(inviteID));
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					callback.response(null);
				}
				else
					callback.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(MATCHMAKER_URL, params, httpListener);
	}

	@Override
	public void sendMatchCommand(long matchID, MatchCommand cmd, final GenericListener<Boolean> callback)
	{
		if(callback == null)
			throw new NullPointerException();
		if(!isLoggedIn())
			throw new IllegalStateException("Not logged in");
		
		final String params;
		synchronized(_workingParameters)
		{
			_workingParameters.clear();
			
			// Only resign and claim-victory map to server commands; any other value throws while
			// the parameter lock is held and nothing is sent.
			switch(cmd)
			{
				case RESIGN:
					_workingParameters.put("cmd", "resign_match");
					break;
				
				case CLAIM_VICTORY:
					_workingParameters.put("cmd", "claim_victory");
					break;
					
				default:
					throw new IllegalArgumentException("couldn't recognize MatchCommand: " + cmd);
			}
			
			_workingParameters.put("match_id", Long.toString(matchID));
			params = convertHttpParameters(_workingParameters);
		}
		
		JsonHttpListener httpListener = new JsonHttpListener()
		{
			@Override
			public void response(int responseCode, JsonValue json)
			{
				if(responseCode == SERVER_CODE_SUCCESS)
				{
					callback.response(true);
				}
				else
					callback.onFailure(responseCode);
			}
		};
		
		fireHttpRequest(GAMEMASTER_URL, params, httpListener);
	}
	
	/**
	 * The premium build sends the compatibility number negated, so if it were 7 the server would
	 * receive -7 from premium and 7 from free clients.
	 */
	private int encodeCCN()
	{
		return (IS_PREMIUM_VERSION) ? -TritilesGame.CLIENT_COMPATIBILITY_NUMBER : TritilesGame.CLIENT_COMPATIBILITY_NUMBER;
	}
	
}
