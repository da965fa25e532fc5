/*
 * Holds three network manifests: installed, last downloaded (available) and bundled in the app
 * assets. Each is loaded lazily from its source on the first get. Installed networks persist as
 * JSON in internal storage, the available manifest is kept as the raw downloaded XML bytes and
 * parsed again on load, and the bundled one is parsed from an asset. A cache field is set only
 * when loading succeeds, so while a source is missing or unparsable the getter returns null and
 * tries again on every call.
 */
package com.evvaria.android.network;

import android.content.res.AssetManager;
import android.util.Log;

import com.evvaria.android.App;
import com.albedor.android.girders.core.io.IOUtils;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.storage.InternalStorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class NetworksManager {
	
	private static final String LOG_TAG = "NetworksManager";
	
	private static final String BUNDLED_NETWORKS_MANIFEST_FILENAME = "manifest.xml";
	
	/**
	 * Cached manifests; null means either not loaded yet or loading failed, and either way the
	 * matching getter reloads.
	 */
	private NetworksManifest installedNetworksManifest;
	private NetworksManifest availableNetworksManifest;
	private NetworksManifest bundledNetworksManifest;
	
	
	public NetworksManager() {
		;
	}
	
	
	public NetworksManifest getInstalledNetworksManifest(){
		if(installedNetworksManifest == null){
			loadInstalledNetworksManifest();
		}
		return installedNetworksManifest;
	}
	
	public NetworksManifest getAvailableNetworksManifest(){
		if(availableNetworksManifest == null){
			loadAvailableNetworksManifest();
		}
		return availableNetworksManifest;
	}
	
	public NetworksManifest getBundledNetworksManifest(){
		if(bundledNetworksManifest == null){
			loadBundledNetworksManifest();
		}
		return bundledNetworksManifest;
	}
	
	/**
	 * Sorts the given manifest's list in place before serialising, so the caller's object changes
	 * even if storing fails. When serialisation fails, the stored file is deleted instead of
	 * written. The cache is replaced only if the write or delete reports success. A null manifest
	 * throws inside serializeToJson, which is caught, so the file is deleted and the cache is
	 * cleared.
	 */
	public boolean storeInstalledNetworksManifest(NetworksManifest networks){
		sortNetworks(networks);
		String json = null;
		try {
			json = networks.serializeToJson().toString();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error serializing networks manifest to JSON", e);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error serializing networks manifest to JSON", e);
		}
		boolean storeResult = false;
		if(json != null){
			storeResult = InternalStorage.writeString(InternalStorage.INSTALLED_NETWORKS, json);
		}else{
			storeResult = InternalStorage.delete(InternalStorage.INSTALLED_NETWORKS);
		}
		if(storeResult){
			installedNetworksManifest = networks;
		}
		return storeResult;
	}
	
	/**
	 * The raw bytes are written before parsing, so the file holds the download even if it does not
	 * parse. In that case the cache becomes null and the next getter call reads and parses the
	 * stored file again.
	 */
	public void storeAvailableNetworksManifest(byte[] manifestData){
		InternalStorage.write(InternalStorage.LAST_DOWNLOADED_NETWORK_MANIFEST, manifestData);
		availableNetworksManifest = readFromXml(manifestData);
		sortNetworks(availableNetworksManifest);
	}
	
	/**
	 * Unlike stored or available manifests, the installed list read back from JSON is not
	 * re-sorted here.
	 */
	private void loadInstalledNetworksManifest(){
		String json = InternalStorage.readString(InternalStorage.INSTALLED_NETWORKS);
		if(json != null){
			installedNetworksManifest = readFromJson(json);
		}
	}
	
	private void loadAvailableNetworksManifest(){
		byte[] manifestData = InternalStorage.read(InternalStorage.LAST_DOWNLOADED_NETWORK_MANIFEST);
		if(manifestData != null){
			availableNetworksManifest = readFromXml(manifestData);
			sortNetworks(availableNetworksManifest);
		}
	}
	
	/**
	 * Reads manifest.xml from the app assets through the App singleton. A read failure is logged
	 * and leaves the cache null.
	 */
	private void loadBundledNetworksManifest() {
		byte[] data = null;
		AssetManager assets = App.getInstance().getResources().getAssets();
		try {
			data = IOUtils.readByteArray(assets.open(BUNDLED_NETWORKS_MANIFEST_FILENAME, AssetManager.ACCESS_BUFFER));
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error reading the bundled networks manifest from assets", e);
		}
		if (data != null) {
			bundledNetworksManifest = readFromXml(data);
		}
	}
	
	/**
	 * Runtime errors from NetworksManifestParser turn into a null result.
	 */
	private NetworksManifest readFromXml(byte[] manifestData){
		if(manifestData != null){
			try {
				return NetworksManifestParser.parse(new ByteArrayInputStream(manifestData));
			} catch(RuntimeException e){
				Log.e(LOG_TAG, "Error reading networks manifest from xml", e);
			}
		}
		return null;
	}
	
	private NetworksManifest readFromJson(String serializedNetworks){
		if(serializedNetworks != null){
			try {
				return new NetworksManifest(serializedNetworks);
			} catch(RuntimeException e){
				Log.e(LOG_TAG, "Error reading installed networks manifest from json", e);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Error reading installed networks manifest from json", e);
			}
		}
		return null;
	}
	
	/**
	 * Sorts the list returned by getNetworks in place using Network's natural order; null lists
	 * and lists of zero or one entries are left alone.
	 */
	private void sortNetworks(NetworksManifest manifest){
		if(manifest != null){
			List<Network> networks = manifest.getNetworks();
			if(networks != null && networks.size() > 1){
				try {
					Collections.sort(networks);
				} catch(RuntimeException e){
					Log.e(LOG_TAG, "Error sorting networks", e);
				}
			}
		}
	}
	
	
}
