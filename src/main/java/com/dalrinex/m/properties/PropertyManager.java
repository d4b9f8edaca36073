package com.dalrinex.m.properties;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings of the DRM SDK, read from the preferences "dalrinexMobileDRMPref" that the app writes
 * (DalrinexDrmPrefs): storage folders, root domain and its server URL, and the sub-URLs of the
 * gateway services. Values are read on every call, so a rewritten preference counts at once.
 */
public class PropertyManager {
	public static final String PREF_NAME = "dalrinexMobileDRMPref";
	private static final String SDK_VERSION = "2.0";
	private static PropertyManager sInstance;

	private final Context mContext;

	private PropertyManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static String SDKVersion() {
		return SDK_VERSION;
	}

	public static synchronized PropertyManager getInstance(Context context) throws NotSupportArtModeException {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// one instance per application; a new application (process) gets a new one
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PropertyManager(app);
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String withSlash(String path) {
		if (path == null) return null;
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	private String join(String url, String sub) {
		if (url == null || sub == null || sub.length() == 0) return null;
		if (url.endsWith("/")) url = url.substring(0, url.length() - 1);
		if (sub.startsWith("/")) sub = sub.substring(1);
		return url + "/" + sub;
	}

	public String getRootDomain() {
		return prefs().getString("domain.root", null);
	}

	/**
	 * The root domain a (sub) domain belongs to: the root itself for a mapped sub domain, else the
	 * given domain.
	 */
	public String getRootDomain(String domain) {
		String root = getRootDomain();
		if (domain == null) return root;
		String map = prefs().getString("domain." + root + ".map", "");
		for (String sub : map.split(":")) {
			if (sub.equals(domain)) return root;
		}
		return domain;
	}

	/**
	 * The server URL of a domain; null stands for the root domain. Returns null when the domain
	 * is neither the root nor mapped to it.
	 */
	public String getRootUrl(String domain) {
		String root = getRootDomain(domain);
		return prefs().getString("domain." + root + ".url", null);
	}

	public boolean isDomainMap() {
		return prefs().getBoolean("isDomainMap", false);
	}

	public String getDocumentsDomain() {
		return prefs().getString("documents.domain", null);
	}

	/**
	 * Stores the domain map the authentication server sends: the root's URL and its sub domains.
	 */
	public boolean setDomains(String rootDomain, String rootUrl, ArrayList<String> subDomains) {
		if (rootDomain == null || rootUrl == null) return false;
		StringBuilder map = new StringBuilder();
		for (String sub : subDomains) {
			if (map.length() > 0) map.append(':');
			map.append(sub);
		}
		return prefs().edit().putString("domain." + rootDomain + ".url", rootUrl)
				.putString("domain." + rootDomain + ".map", map.toString())
				.putBoolean("isDomainMap", true).commit();
	}

	public String getBootstrapUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("bootstrap.sub.url", null));
	}

	public String getBootstrapSubUrl(String path) {
		return join(getRootUrl(null), path);
	}

	public String getLicenseUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("license.sub.url", null));
	}

	public String getPolicyUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("policy.sub.url", null));
	}

	public String getUsageLogUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("usage.sub.url", null));
	}

	public String getUserInfoUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("userinfo.sub.url", null));
	}

	public String getFSERegisterUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("fse.register.sub.url", null));
	}

	public String getFSEDeviceRegisterUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("fse.device.sub.url", null));
	}

	public String getFSEChangePasswordUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("fse.password.sub.url", null));
	}

	public String getFSEReAuthUrl(String domain) {
		return join(getRootUrl(domain), prefs().getString("fse.reauth.sub.url", null));
	}

	public String getAgentTokenFullUrl(String agentUrl) {
		return join(agentUrl, prefs().getString("agent.sub.url", null));
	}

	public long getChecktime() {
		return prefs().getLong("checktime", 0);
	}

	public String getStorage() {
		return prefs().getString("storage", null);
	}

	public String getLicenseStorageSpecificationPath() {
		return withSlash(getStorage());
	}

	public String getLicenseStorageAbsolutePath() {
		String storage = getStorage();
		if (storage == null) storage = getAppDataAbsolutePath() + "licenses";
		return withSlash(storage + File.separator + prefs().getString("license.storage", ""));
	}

	public String getKeyStorageSpecificationPath() {
		return withSlash(prefs().getString("external.key.storage", null));
	}

	public String getKeyStorageAbsolutePath() {
		String path = getKeyStorageSpecificationPath();
		return path != null ? path : getAppDataAbsolutePath() + "keys" + File.separator;
	}

	public String getAppDataSpecificationPath() {
		return getAppDataAbsolutePath();
	}

	public String getAppDataAbsolutePath() {
		return withSlash(new File(mContext.getFilesDir(), "dalrinex").getAbsolutePath());
	}

	public String getDeviceStorageAbsolutePath() {
		return getAppDataAbsolutePath() + "device.dat";
	}

	public String getMacAddressStorageAbsolutePath() {
		return getAppDataAbsolutePath() + "mac.dat";
	}
}
