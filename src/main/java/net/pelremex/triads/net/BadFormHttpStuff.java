package net.pelremex.triads.net;

public class BadFormHttpStuff {

	/**
	 * Relative service paths below are appended to this root.
	 */
	private static final String HTTP_URL_ROOT = "example-host.example/game-server/";
	
	public static HttpNetworkProxy.ServiceConfig getHttpConfig(){
		HttpNetworkProxy.ServiceConfig config = new HttpNetworkProxy.ServiceConfig();
		// The system property "tritiles.server.root" (host[:port]/path/) points runs at another server.
		config.rootURL = System.getProperty("tritiles.server.root", HTTP_URL_ROOT);
		config.matchmakerURL = "matchmaker.php";
		config.gamemasterURL = "gamemaster.php";
		config.loginServiceURL = "login.php";

		return config;
	}
	
	/**
	 * Builds an http-backed NetworkProxy using the default service configuration.
	 * @return
	 */
	public static NetworkProxy buildWholeHttpProxy(boolean isPremium){
		// Builds a new proxy on every call; nothing is shared between calls.
		return new HttpNetworkProxy(BadFormHttpStuff.getHttpConfig(), isPremium);

	}
	
}
