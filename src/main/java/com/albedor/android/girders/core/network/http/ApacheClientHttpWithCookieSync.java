/*
 * Extends the HTTP client with a cookie store that copies every cookie it stores or clears into
 * Android's WebView CookieManager and syncs at once, so WebViews share the HTTP session cookies.
 * The base class calls getCookieStore while building its shared context, both in the constructor
 * and in setHttpClient.
 */
package com.albedor.android.girders.core.network.http;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ch.boye.httpclientandroidlib.client.CookieStore;
import ch.boye.httpclientandroidlib.client.protocol.ClientContext;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.BasicCookieStore;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import com.albedor.android.girders.core.GirdersApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Http implementation that extends {@link ApacheClientHTTP} to support CookieSyncManager custom
 * implementation
 */
public class ApacheClientHttpWithCookieSync extends ApacheClientHTTP {

    @Override
    protected HttpContext getDefaultHttpContext() {
        CookieStore cookieStore = getCookieStore();
        HttpContext localContext = new BasicHttpContext();
        // Always set, since getCookieStore here never returns null.
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return localContext;
    }

    @Override
    protected CookieStore getCookieStore() {
        // CookieSyncManager must be created before the store methods call getInstance on it; each
        // call returns a new store.
        CookieSyncManager.createInstance(GirdersApp.getInstance());
        return new BasicCookieStore() {
            private static final long serialVersionUID = 2385288246234633335L;

            @Override
            public boolean clearExpired(Date date) {
                CookieManager.getInstance().removeExpiredCookie();
                CookieSyncManager.getInstance().sync();
                return super.clearExpired(date);
            }

            @Override
            public void clear() {
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
                super.clear();
            }

            @Override
            public void addCookie(Cookie cookie) {
                // Rebuilds a Set-Cookie style string for CookieManager, stored under the domain.
                // For example, name sid, value abc, domain example.com, path / and no expiry give
                // "sid=abc; domain=example.com; path=/".
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain="
                        + cookie.getDomain();
                cookieString += addExpiryDate(cookie.getExpiryDate());
                cookieString += addToCookieString("path", cookie.getPath());
                CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
                CookieSyncManager.getInstance().sync();
                super.addCookie(cookie);
            }

            private String addExpiryDate(Date expiryDate) {
                // Locale.US keeps day and month names in English whatever the device locale.
                DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                if (expiryDate != null) {
                    return addToCookieString("expires", df.format(expiryDate));
                }
                else {
                    return "";
                }
            }

            private String addToCookieString(String component, String value) {
                // A null or empty value adds nothing to the cookie string.
                if (value != null && value.length() > 0) {
                    return "; " + component + "=" + value;
                }
                return "";
            }
        };
    }
}
