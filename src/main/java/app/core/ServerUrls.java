/*
 * Bundles the six service endpoints and the region label a client uses, with US, Canada and EU
 * presets built at class load. The presets are public static final, but their fields are public
 * and non-final, so assigning to one changes it for every user of that constant.
 */
package app.core;

public final class ServerUrls {

	public String publicSessionUrl;
	public String recipientUrl;
	public String alertingUrl;
	public String incidentUrl;
	public String updatesUrl;
	public String accountUrl;
	public String region;

	
	/**
	 * Each preset passes its six endpoints in constructor order, with the region label last.
	 */
	public static final ServerUrls usServers = new ServerUrls("https://publicsessionmgmt.alerts-us.example/PublicSessionManagementService.svc", "https://mobile.alerts-us.example/UserServices/MobileRecipientService.svc", "https://mobile.alerts-us.example/AlertingServices/v2/AlertingService.svc", "https://sec-imsservices.alerts-us.example/IncidentManagementPublicService.svc", "https://mobile.alerts-us.example/WebServices/Updates.asmx", "https://mobile.alerts-us.example/UserServices/AccountService.svc", "US");
	public static final ServerUrls canadaServers = new ServerUrls("https://van-publicsessionmgmt.alerts-ca.example/PublicSessionManagementService.svc", "https://mobile.alerts-ca.example/UserServices/MobileRecipientService.svc", "https://mobile.alerts-ca.example/AlertingServices/v2/AlertingService.svc?wsdl", "https://van-imsservices.alerts-ca.example/IncidentManagementPublicService.svc", "https://mobile.alerts-ca.example/WebServices/Updates.asmx", "https://mobile.alerts-ca.example/UserServices/AccountService.svc", "Canada");
	public static final ServerUrls euServers = new ServerUrls("https://publicsessionmgmt.alerts-eu.example/PublicSessionManagementService.svc", "https://mobile.alerts-eu.example/UserServices/MobileRecipientService.svc", "https://mobile.alerts-eu.example/AlertingServices/v2/AlertingService.svc", "https://imsservices.alerts-eu.example/IncidentManagementPublicService.svc", "https://mobile.alerts-eu.example/WebServices/Updates.asmx", "https://mobile.alerts-eu.example/UserServices/AccountService.svc", "EU");
	
	/**
	 * Every argument is a String, so swapping two endpoints still compiles; the order is session,
	 * recipient, alerting, incident, updates, account, region.
	 */
	public ServerUrls(String p, String re, String alerting, String incident, String up, String acc, String reg) {
		publicSessionUrl = p;
		recipientUrl = re;
		alertingUrl = alerting;
		incidentUrl = incident;
		updatesUrl = up;
		accountUrl = acc;
		region = reg;
	}
	
	/**
	 * Leaves every field null for the caller to fill in.
	 */
	public ServerUrls() {
		
	}

}
