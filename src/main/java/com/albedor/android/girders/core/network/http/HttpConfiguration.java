package com.albedor.android.girders.core.network.http;

import android.util.Base64;

import com.albedor.android.girders.core.configuration.ConfigurationFactory;
import com.albedor.android.girders.core.encryption.Encryption;
import com.albedor.android.girders.core.encryption.EncryptionConfig;
import com.albedor.android.girders.core.encryption.EncryptionException;
import com.typesafe.config.Config;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the HTTP configuration. An instance has to be created via:
 * {@link #from(Config) from(Config customConfig)}
 * If null is passed to this method default values are applied. If a Config object is passed, the default values
 * will be overwritten by the values given in the config object.<br>
 * This means a client application overwrites the default values by referencing a custom Config object containing
 * its own values.
 * 
 */
public final class HttpConfiguration extends RequestConfiguration {

	private final static Logger logger = LoggerFactory.getLogger(HttpConfiguration.class);

	/**
	 * Key used to decrypt the obfuscated (Base64 encoded, AES encrypted) passwords of the configuration.<br>
	 * Notice: if you change the key, you must change all obfuscated values in the configuration accordingly.
	 */
	private static final byte[] KEY = new byte[32]; // placeholder: supply the real AES key

	private final List<AuthCredentials> authCredentials = new ArrayList<AuthCredentials>();

	private final int maxConnectionsPerRoute;
	private final int maxConnectionsTotal;
	private final int connectionTimeout;
	private final int socketTimeout;
	private final boolean supportEncodedStreams;
	private final boolean handleRedirections;
	private final String charset;

	private final String manifestURI;

	private final String bundledResourcesPath;

	private final String localMappingFile;

	private final String diskCacheStorageFileDir;

	private final long diskCacheMaxStorageInBytes;

	private final boolean enableClientCertificate;

	private final String keystoreFilename;

	private final String keystoreType;

	private final String keystorePassword;

	private final boolean enableServerTrust;

	private final String serverCertificates;

	private final boolean enableHttpAuthentication;

	private HttpConfiguration(final Config config) {
		this.maxConnectionsPerRoute = config.getInt("maxConnectionsPerRoute");
		this.maxConnectionsTotal = config.getInt("maxConnectionsTotal");
		this.connectionTimeout = config.getInt("connectionTimeout");
		this.socketTimeout = config.getInt("socketTimeout");
		this.supportEncodedStreams = config.getBoolean("supportEncodedStreams");
		this.handleRedirections = config.getBoolean("handleRedirections");
		this.charset = config.getString("charset");

		/* HTTP Error Handling */
		setHandleHttpErrors(config.getBoolean("handleHttpErrors"));

		/* HTTP Headers and Content Types*/
		setEnableXmlSupport(config.getBoolean("enableXmlSupport"));
		setEnableLocalResourceSupport(config.getBoolean("enableLocalResourceSupport"));
		setEnableJsonSupport(config.getBoolean("enableJsonSupport"));

		/* HTTP Cache */
		setEnableCacheSupport(config.getBoolean("enableCacheSupport"));

		/* HTTP Support for Offline Resources */
		setEnableOfflineResourcesSupport(config.getBoolean("enableOfflineResourcesSupport"));
		/* BEGIN Offline Configuration */
		Config offlineResourcesConfig = config.getConfig("offlineResources");

		this.manifestURI = offlineResourcesConfig.getString("manifestURI");
		this.bundledResourcesPath = offlineResourcesConfig.getString("bundledResourcesPath");
		this.localMappingFile = offlineResourcesConfig.getString("localMappingFile");

		this.diskCacheStorageFileDir = offlineResourcesConfig.getString("diskCacheStorageFileDir");

		this.diskCacheMaxStorageInBytes = offlineResourcesConfig.getLong("diskCacheMaxStorageInBytes");
		/* END Offline Configuration ------------- */

		/* Client x509 certificate handling configuration */
		this.enableClientCertificate = config.getBoolean("enableClientCertificate");
		this.keystoreFilename = config.getString("keystoreFilename");
		this.keystoreType = config.getString("keystoreType");
		this.keystorePassword = config.getString("keystorePassword");

		/* Server x509 certificate handling configuration */
		this.enableServerTrust = config.getBoolean("enableServerTrust");
		this.serverCertificates = config.getString("serverCertificates");

		this.enableHttpAuthentication = config.getBoolean("enableHttpAuthentication");
		// READ AND PARSE: authentication entries
		List<Map<String, Object>> authenticationList = (List) config.getAnyRefList("authentications");
		for (Map<String, Object> values : authenticationList) {
			String url = (String) values.get("url");
			String port = (String) values.get("port");
			String username = (String) values.get("username");
			String password;
			String passwordObfuscated = (String) values.get("passwordObfuscated");
			if (passwordObfuscated != null) {
				password = decrypt(passwordObfuscated);
			} else {
				password = (String) values.get("password");
			}
			
			AuthCredentials credentials = new AuthCredentials(url, port, username, password);
			authCredentials.add(credentials);
		}
	}
	
	/**
	 * Creates a new {@link HttpConfiguration} from the given {@link Config}.
	 * 
	 * Will use the supplied config as the overrides to default {@link Config} for the http and will then return
	 * a configured instance.
	 * 
	 * @param customConfig
	 *            config containing overrides to default http config.
	 * @return http configuration
	 */
	public static HttpConfiguration from(final Config customConfig) {

		Config defaultConfig = ConfigurationFactory.load().getConfig("core.http.default-http-config");
		Config config = (customConfig != null) ? customConfig.withFallback(defaultConfig) : defaultConfig;

		return new HttpConfiguration(config);
	}

	public int getMaxConnectionsPerRoute() {
		return this.maxConnectionsPerRoute;
	}

	public int getMaxConnectionsTotal() {
		return this.maxConnectionsTotal;
	}

	public int getConnectionTimeout() {
		return this.connectionTimeout;
	}

	public int getSocketTimeout() {
		return this.socketTimeout;
	}

	public boolean getSupportEncodedStreams() {
		return this.supportEncodedStreams;
	}

	public boolean getHandleRedirections() {
		return this.handleRedirections;
	}
	
	public String getCharset() {
		return this.charset;
	}

	public String getManifestURI() {
		return this.manifestURI;
	}

	public String getBundledResourcesPath() {
		return this.bundledResourcesPath;
	}

	public String getLocalMappingFile() {
		return this.localMappingFile;
	}

	public String getDiskCacheStorageFileDir() {
		return this.diskCacheStorageFileDir;
	}

	public long getDiskCacheMaxStorageInBytes() {
		return this.diskCacheMaxStorageInBytes;
	}

	public boolean getEnableClientCertificate() {
		return this.enableClientCertificate;
	}

	public String getKeystoreFilename() {
		return this.keystoreFilename;
	}

	public String getKeystoreType() {
		return this.keystoreType;
	}

	public String getKeystorePassword() {
		return this.keystorePassword;
	}

	public String getDecryptedKeystorePassword() {
		return decrypt(getKeystorePassword());
	}

	public boolean getEnableServerTrust() {
		return this.enableServerTrust;
	}

	public String getServerCertificates() {
		return this.serverCertificates;
	}

	public boolean getEnableHttpAuthentication() {
		return this.enableHttpAuthentication;
	}

	public List<AuthCredentials> getAuthCredentials() {
		return authCredentials;
	}

	private static String decrypt(final String obfuscatedString) {
		// flag 2: decode without line wrapping
		byte[] obfuscatedPasswordBytes = Base64.decode(obfuscatedString, 2);

		Encryption encryption = new Encryption(EncryptionConfig.getDefault().withCipher("AES"));

		try {
			byte[] passwordBytes = encryption.decrypt(obfuscatedPasswordBytes, KEY);
			return new String(passwordBytes, Charset.forName("UTF-8"));

		} catch (EncryptionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encapsulates authentication credentials.
	 */
	public static class AuthCredentials implements Serializable {

		/**
		 * UID
		 */
		private static final long serialVersionUID = 8787758200407167872L;

		private final String url;
		private final String port;
		private final String username;
		private final String password;

		/**
		 * Constructor.
		 * 
		 * @param url
		 *            the URL
		 * @param port
		 *            port of the URL
		 * @param username
		 *            user to authenticate
		 * @param password
		 *            password to use in authentication
		 */
		public AuthCredentials(final String url, final String port, final String username, final String password) {
			this.url = url;
			this.port = port;
			this.username = username;
			this.password = password;
		}

		public String getUrl() {
			return this.url;
		}

		public String getPort() {
			return this.port;
		}

		public String getUsername() {
			return this.username;
		}

		public String getPassword() {
			return this.password;
		}
	}

}
