package com.albedor.android.girders.core.cache;

import com.albedor.android.girders.core.io.IOUtils;
import com.albedor.android.girders.core.io.file.AssetStorage;
import com.albedor.android.girders.core.io.file.ReadFileStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read-only cache able to load files from the local asset filesystem.
 * <p>
 * The list of file-name mappings from the server to local file-system structure
 * is saved into a property file which the user should import into an instance
 * of this class.
 */
public class LocalBundleCache<K> extends VoidCache<K, byte[]> {

    private static final Logger logger = LoggerFactory.getLogger(LocalBundleCache.class);

    private final String assetsDir;
    private final String baseUrl;
    private Map<String, String> localMapping;
    private ReadFileStorage localStorage;

    public LocalBundleCache(final String assetsDir, final String baseUrl, final Map<String, String> localMapping, final ReadFileStorage localStorage) {
        this.assetsDir = assetsDir;
        this.baseUrl = baseUrl;
        this.localMapping = localMapping;
        this.localStorage = localStorage;
    }

    public LocalBundleCache(final String assetsDir, final String baseUrl, final String localMappingFileName, final AssetStorage localStorage) throws IOException {
        this(assetsDir, baseUrl, loadLocalMapping(assetsDir, localMappingFileName, localStorage), localStorage);
    }

    public static Map<String, String> loadLocalMapping(final String assetsDir, final String localMappingFileName, final AssetStorage localStorage) throws IOException {
        Map<String, String> mapping = new HashMap<>();
        // read mapping file if available
        if (!StringUtils.isEmpty(localMappingFileName)) {

            String fileInput = IOUtils.readString(localStorage.openFileInput(assetsDir + "/" + localMappingFileName), "UTF-8");

            for (String line : fileInput.split(System.getProperty("line.separator"))) {
                int lastEqIndex = line.lastIndexOf('=');
                if (lastEqIndex > 0) {
                    String key = line.substring(0, lastEqIndex);
                    String value = line.substring(lastEqIndex + 1);
                    mapping.put(key.trim(), value.trim());
                }
            }
        }
        return mapping;
    }

    @Override
    public byte[] getIfPresent(final Object url) {

        if (!(url instanceof String)) {
            throw new IllegalArgumentException("The key must be String");
        }

        String link = (String) url;

        // first step: get local component of the URL, removing base URL if
        // present
        String localName = localMapping.get(link);

        if (localName == null) {
            link = link.replaceAll(baseUrl, "");
            localName = localMapping.get(link);

            if (localName == null) {
                localName = escapeUrlForFilename(link);
            }
        }

        // second step: prepend assets dir name
        if (!assetsDir.endsWith("/") && !localName.startsWith("/")) {
            localName = "/" + localName;
        }

        // third step: load from assets
        return loadFromAssets(assetsDir + localName);

    }

    @Override
    public void invalidate(final Object key) {
        // pre-bundled files are considered to be read-only
    }

    @Override
    public void put(final K key, final byte[] value) {
        // pre-bundled files are considered to be read-only
    }

    private byte[] loadFromAssets(final String localName) {
        byte[] result = null;
        if (localName != null) {
            InputStream input = null;
            try {
                input = localStorage.openFileInput(localName);
                result = IOUtils.readByteArray(input);
                logger.info("File '" + localName + "' loaded from assets");
            } catch (FileNotFoundException e) {
                logger.warn("File '" + localName + "' not found in assets");
            } catch (IOException e) {
                logger.warn("Error loading file '" + localName + "' from assets", e);
            } finally {
                IOUtils.close(input);
            }
        }

        return result;
    }

    private String escapeUrlForFilename(final String url) {
        // this is just to clean up the params. the rest of the http
        // client will take care of proper encoding in the actual request
        return url.replaceAll("[\\?\\&]", "_");
    }

    /**
     * Add a mapping between the resource to load and the file in the assets.
     *
     * @param localFileName
     *            the local (asset) file name.
     * @param serverResourceName
     *            the server resource name, partial or full.
     */
    public void addLocalMapping(final String localFileName, final String serverResourceName) {
        logger.debug(String.format("Added file [%s] as pre-bundled file for URL [%s].", localFileName, serverResourceName));
        localMapping.put(serverResourceName.trim(), localFileName.trim());
    }

}
