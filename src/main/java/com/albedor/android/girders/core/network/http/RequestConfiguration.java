package com.albedor.android.girders.core.network.http;

/**
 * Base class for request configurations.
 * By default all features are disabled, except HTTP error handling.
 */
public class RequestConfiguration {

    /* HTTP Headers and Content Types*/
    private boolean enableXmlSupport = false;

    /* HTTP Cache */
    private boolean enableCacheSupport = false;

    /* Local HTTP support (e.g. assets, cards, etc.) */
    private boolean enableLocalResourceSupport = false;

    /* HTTP JSON support */
    private boolean enableJsonSupport = false;

    /* HTTP Support for Offline Resources */
    private boolean enableOfflineResourcesSupport = false;

    /* HTTP Error Handling */
    private boolean handleHttpErrors = true;

    public boolean getEnableXmlSupport() {
        return enableXmlSupport;
    }

    public void setEnableXmlSupport(boolean enableXmlSupport) {
        this.enableXmlSupport = enableXmlSupport;
    }

    public boolean isEnableCacheSupport() {
        return enableCacheSupport;
    }

    public void setEnableCacheSupport(boolean enableCacheSupport) {
        this.enableCacheSupport = enableCacheSupport;
    }

    public boolean getEnableLocalResourceSupport() {
        return enableLocalResourceSupport;
    }

    public void setEnableLocalResourceSupport(boolean enableLocalResourceSupport) {
        this.enableLocalResourceSupport = enableLocalResourceSupport;
    }

    public boolean getEnableJsonSupport() {
        return enableJsonSupport;
    }

    public void setEnableJsonSupport(boolean enableJsonSupport) {
        this.enableJsonSupport = enableJsonSupport;
    }

    public boolean getEnableOfflineResourcesSupport() {
        return enableOfflineResourcesSupport;
    }

    public void setEnableOfflineResourcesSupport(boolean enableOfflineResourcesSupport) {
        this.enableOfflineResourcesSupport = enableOfflineResourcesSupport;
    }

    public boolean getHandleHttpErrors() {
        return handleHttpErrors;
    }

    public void setHandleHttpErrors(boolean handleHttpErrors) {
        this.handleHttpErrors = handleHttpErrors;
    }

}
