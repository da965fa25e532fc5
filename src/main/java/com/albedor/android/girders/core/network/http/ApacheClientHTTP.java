/*
 * Sends GET and POST requests through one shared Apache HttpClient built from an
 * HttpConfiguration, and returns each result as the framework's own Response model. The
 * constructor wires up the client: a pooling connection manager from the overridable
 * createClientConnectionManager and createSchemeRegistry, protocol and timeout parameters,
 * optional compressed-content interceptors and per-host basic credentials. get and post check the
 * request, copy its headers onto an HttpGet or HttpPost and hand it to the private executeRequest.
 * executeRequest logs the request, runs it against a per-request context chained to the shared
 * localContext, and maps timeouts and I/O failures to the framework exceptions.
 * loadResponseFromHttpResponse then copies body, status and headers, and the request id is
 * attached last.
 */
package com.albedor.android.girders.core.network.http;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.CookieStore;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.client.params.HttpClientParams;
import ch.boye.httpclientandroidlib.client.protocol.ClientContext;
import ch.boye.httpclientandroidlib.client.protocol.RequestAcceptEncoding;
import ch.boye.httpclientandroidlib.client.protocol.ResponseContentEncoding;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.impl.conn.SchemeRegistryFactory;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;
import com.albedor.android.girders.core.network.http.decorator.HttpDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.HttpModelUtil;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Http}, using httpclientandroidlib (Apache HttpClient for Android) for the actual HTTP communication.
 * Timeouts are reported as {@link HttpTimeoutException}, other errors while sending
 * the request are wrapped into an {@link HttpCommunicationException}.
 * 
 */
public class ApacheClientHTTP implements Http, ThreadSafe {

    private final static Logger logger = LoggerFactory.getLogger(ApacheClientHTTP.class);
    /**
     * Charset for the POST entity, used only when the request names a content type but no charset.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Shared by all requests; setHttpClient replaces it and also rebuilds localContext.
     */
    private HttpClient httpClient;

    // this might hold a CookieStore.
    private HttpContext localContext;

    /**
     * Uses the configuration returned by HttpConfiguration.from(null), with no key store, password
     * or trust store.
     */
    public ApacheClientHTTP() {
        this(HttpConfiguration.from(null));
    }

    public ApacheClientHTTP(HttpConfiguration httpConfiguration) {
        this(httpConfiguration, null, null, null);
    }

    /**
     * The overridable methods createClientConnectionManager, createSchemeRegistry,
     * createHttpParams and getDefaultHttpContext run inside this constructor, so an override must
     * not rely on fields of its own subclass, which are not yet assigned at that point. The key
     * and trust stores are only passed on to the scheme registry.
     */
    protected ApacheClientHTTP(HttpConfiguration httpConfiguration,
            KeyStore keystore,
            String keystorePassword,
            KeyStore truststore) {
        this.httpClient = new DefaultHttpClient(
                createClientConnectionManager(httpConfiguration, keystore, keystorePassword,
                        truststore),
                createHttpParams(httpConfiguration));

        // Built after the client so that an overriding getCookieStore can put its store in the
        // context; each request later reads this context as its parent.
        this.localContext = getDefaultHttpContext();

        // decorate HttpClient
        if (httpConfiguration.getSupportEncodedStreams()) {
            ((DefaultHttpClient) httpClient).addRequestInterceptor(new RequestAcceptEncoding());
            ((DefaultHttpClient) httpClient).addResponseInterceptor(new ResponseContentEncoding());
        }

        // apply basic HTTP authentication if necessary
        if (httpConfiguration.getEnableHttpAuthentication()) {
            // The literal "ANY" in url or port widens the scope, e.g. url "ANY" with port "8443"
            // matches port 8443 on every host.
            for (HttpConfiguration.AuthCredentials credential : httpConfiguration.getAuthCredentials()) {
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
                        credential.getUsername(), credential.getPassword());
                String host = credential.getUrl();
                if ("ANY".equals(host)) {
                    host = AuthScope.ANY_HOST;
                }
                // A port other than "ANY" must be numeric, otherwise Integer.parseInt throws
                // NumberFormatException and construction fails.
                int port = "ANY".equals(credential.getPort()) ? AuthScope.ANY_PORT
                        : Integer.parseInt(credential.getPort());
                logger.info("Authentication for url: " + host + " " + credential.getUsername());
                ((DefaultHttpClient) httpClient).getCredentialsProvider().setCredentials(
                        new AuthScope(host, port), creds);
            }
        }

    }

      /**
     * Creates (and configures) the ClientConnectionManager which is the central part for
     * providing HTTPS functionality. the PoolingClientConnectionManager in combination
     * with a decorated HttpClient allows us to pool HTTP sessions in order to
     * get a performance gain for accessing the server.
     * <p/>
     * You may override this method to provide an instance of your own connection manager.
     * 
     * @see ch.boye.httpclientandroidlib.conn.ClientConnectionManager
     * @see ch.boye.httpclientandroidlib.client.HttpClient
     * 
     * @param httpConfiguration
     *            The configuration properties
     * @param truststore
     *            the KeyStore with trusted public keys (can be null)
     * @param keystore
     *            to keystore containing certificates/private keys for client authentication
     * @param keystorePassword
     *            the password to the private key within the client-certs keystore
     * @return the connection manager (SSL/TLS enabled for HTTPS)
     */
    protected ClientConnectionManager createClientConnectionManager(HttpConfiguration httpConfiguration,
            KeyStore keystore, String keystorePassword, KeyStore truststore) {

        // Pooling lets connections be reused across requests. The two limits cap connections per
        // route and overall, e.g. 2 per route and 20 in total allow at most 2 parallel requests to
        // one server.
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(
                createSchemeRegistry(httpConfiguration, keystore, keystorePassword, truststore));
        manager.setDefaultMaxPerRoute(httpConfiguration.getMaxConnectionsPerRoute());
        manager.setMaxTotal(httpConfiguration.getMaxConnectionsTotal());

        return manager;
    }

    /**
     * This version ignores the key and trust stores and returns the library's default registry;
     * ApacheClientHTTPS overrides it to add its own TLS socket factory.
     */
    protected SchemeRegistry createSchemeRegistry(HttpConfiguration httpConfiguration,
            KeyStore keystore, String keystorePassword, KeyStore truststore) {
        return SchemeRegistryFactory.createDefault();
    }

    protected HttpParams createHttpParams(HttpConfiguration httpConfiguration) {
        @SuppressWarnings("deprecation")
        HttpParams params = new BasicHttpParams();
        // Expect: 100-continue lets the server reject a POST before the body is sent. Stale
        // checking tests a pooled connection before it is reused, at some cost per request.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        // The configuration decides whether the client follows redirects by itself.
        HttpClientParams.setRedirecting(params, httpConfiguration.getHandleRedirections());

        // default protocol
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, httpConfiguration.getCharset());

        // timeout settings
        HttpConnectionParams.setConnectionTimeout(params, httpConfiguration.getConnectionTimeout());
        // Both timeouts are in milliseconds. When they are exceeded, executeRequest sees
        // ConnectTimeoutException or SocketTimeoutException and turns it into
        // HttpTimeoutException.
        HttpConnectionParams.setSoTimeout(params, httpConfiguration.getSocketTimeout());

        return params;
    }

    @Override
    public Response get(Request request) throws ServiceInitializationException,
            HttpCommunicationException, HttpTimeoutException, IOException {
        // A null request or a null URI fails with ServiceInitializationException before anything
        // is built or sent.
        validateRequest(request);

        HttpGet httpGet = new HttpGet(request.getUri());
        addHeadersToRequest(httpGet, request.getHeaders());

        Response response = executeRequest(httpGet);
        // The caller gets what HttpModelUtil.createResponseWithRequestId builds from the request
        // id and the loaded response, not the loaded response itself.
        return HttpModelUtil.createResponseWithRequestId(request.getId(), response);
    }

    @Override
    public Response post(Request request) throws HttpTimeoutException, HttpCommunicationException,
            ServiceInitializationException, IOException {
        validateRequest(request);

        HttpPost httpPost = new HttpPost(request.getUri());
        addHeadersToRequest(httpPost, request.getHeaders());

        // encode data for posting
        if (request.getPostData() != null) {
            // A content type is attached only when the request names one. For example, content
            // type "application/json" with no charset gives "application/json; charset=UTF-8". A
            // null content type leaves the entity untyped and ignores the request charset. Without
            // post data, the POST is sent with no body.
            ContentType contentType = null;
            if (request.getContentType() != null) {
                String charset = request.getCharset() != null ? request.getCharset() : DEFAULT_ENCODING;
                contentType = ContentType.create(request.getContentType(), charset);
            }
            if (contentType != null) {
                httpPost.setEntity(new ByteArrayEntity(request.getPostData(), contentType));
            }
            else {
                httpPost.setEntity(new ByteArrayEntity(request.getPostData()));
            }
        }

        Response response = executeRequest(httpPost);
        return HttpModelUtil.createResponseWithRequestId(request.getId(), response);
    }

    private void validateRequest(Request aRequest) throws ServiceInitializationException {
        if (aRequest == null) {
            throw new ServiceInitializationException("The request can't be null");
        }

        if (aRequest.getUri() == null) {
            throw new ServiceInitializationException("The URL must not be null");
        }
    }

    /**
     * A null map adds nothing. The map holds one value per name, so a request cannot carry the
     * same header name twice through this path.
     */
    private void addHeadersToRequest(HttpRequest request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                request.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }

    private Response executeRequest(HttpUriRequest request) throws HttpTimeoutException,
            HttpCommunicationException, IOException {

        // Only a POST has a body to log; any other request type is labelled GET in the log.
        boolean isPostRequest = (request instanceof HttpPost);
        HttpEntity requestEntity = null;
        if (isPostRequest) {
            requestEntity = ((HttpPost) request).getEntity();
        }

        // logging
        logger.debug("========= HTTP " + (isPostRequest ? "POST" : "GET") + " REQUEST =======");
        logger.debug(request.getURI().toString());
        logger.debug("Headers: " + Arrays.toString(request.getAllHeaders()));
        if (isPostRequest && requestEntity != null) {
            // read data of POST request
            String postData = null;
            try {
                // Reads the whole entity as text for the debug log; a ByteArrayEntity is
                // repeatable, so it can still be sent afterwards.
                postData = EntityUtils.toString(requestEntity);
            }
            catch (RuntimeException ioe) {
                logger.error("Error reading post data.", ioe);
            }
            logger.debug("POST DATA: " + requestEntity.getContentEncoding() + ", "
                    + requestEntity.getContentType());
            logger.debug(postData == null ? "null" : postData);
        }
        logger.debug("=========================");

        // send request
        HttpResponse response;
        try {
            // The else branch is taken only when an override of getDefaultHttpContext returns
            // null.
            if (localContext != null) {
                // a context of its own for each request, reading the shared one (its cookie store)
                response = this.httpClient.execute(request, new BasicHttpContext(localContext));
            }
            else {
                response = this.httpClient.execute(request);
            }
        }
        catch (SocketTimeoutException e) {
            // Both timeout exceptions are subclasses of IOException, so these clauses must come
            // before the general IOException catch. A read timeout and a connect timeout are both
            // reported as HttpTimeoutException.
            logger.error("Error sending request: socket time out");
            logger.debug("", e);
            throw new HttpTimeoutException(e);
        }
        catch (ConnectTimeoutException e) {
            logger.error("Error sending request: connection time out");
            logger.debug("", e);
            throw new HttpTimeoutException(e);
        }
        catch (RuntimeException | IOException e) {
            // Everything else thrown while sending, including unchecked exceptions from the
            // client, becomes HttpCommunicationException; the stack trace is logged only at debug
            // level.
            logger.error("Error sending request");
            logger.debug("Error sending request", e);
            throw new HttpCommunicationException(e);
        }

        // HTTP error statuses are not turned into exceptions here; the status code is simply
        // copied into the Response.
        return loadResponseFromHttpResponse(response);
    }

    public HttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * Sets the http client.
     * 
     * @param httpClient
     *            the new http client
     */
    public void setHttpClient(HttpClient httpClient) {
        // The interceptors and credentials set up in the constructor belonged to the previous
        // client and are not applied to this one. The shared context is rebuilt so that a fresh
        // store from getCookieStore goes with the new client.
        this.httpClient = httpClient;
        this.localContext = getDefaultHttpContext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.albedor.android.girders.core.network.http.Http#getSubStack(java
     * .lang.Class)
     */
    @Override
    public Http getSubStack(Class<? extends HttpDecorator> clazz) {
        // Returns this stack only when the requested class is exactly this object's runtime class,
        // and null otherwise.
        return getClass().equals(clazz) ? this : null;
    }

    private Response loadResponseFromHttpResponse(HttpResponse httpResponse) throws HttpCommunicationException {
        // A null httpResponse gives an empty Response with no status code set.
        Response response = new Response();

        if (httpResponse != null) {
            // content
            if (httpResponse.getEntity() != null) {
                if (httpResponse.getEntity().getContentType() != null) {
                    response.setContentType(httpResponse.getEntity().getContentType().getValue());
                }
                // The body is read fully into memory; a read failure becomes
                // HttpCommunicationException instead of a partial response.
                try {
                    // retrieve the content (response data)
                    response.setResponseData(EntityUtils.toByteArray(httpResponse.getEntity()));
                }
                catch (IOException e) {
                    logger.warn("Exception while reading HTTP response content", e);
                    throw new HttpCommunicationException(e);
                }
            }
            // status code
            if (null != httpResponse.getStatusLine()) {
                response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
            }
            else {
                // 0 marks a response without a status line, and in that case the reason phrase
                // stays unset.
                response.setStatusCode(0);
            }
            if (null != httpResponse.getStatusLine()) {
                response.setStatusReasonPhrase(httpResponse.getStatusLine().getReasonPhrase());
            }
            // headers
            if (null != httpResponse.getAllHeaders()) {
                // Each header name maps to one value, so for a repeated name such as two
                // Set-Cookie headers only the last one read is kept.
                Map<String, String> headers = new HashMap<String, String>();
                for (Header h : httpResponse.getAllHeaders()) {
                    headers.put(h.getName(), h.getValue());
                }
                response.setHeaders(headers);
            }
        }
        return response;
    }

    /**
     * The base getCookieStore returns null, so by default no cookie store attribute is put in the
     * context.
     */
    protected HttpContext getDefaultHttpContext() {
        CookieStore cookieStore = getCookieStore();
        HttpContext localContext = new BasicHttpContext();
        if (cookieStore != null) {
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }
        return localContext;
    }

    /**
     * Hook for subclasses. getDefaultHttpContext calls it both during construction and from
     * setHttpClient.
     */
    protected CookieStore getCookieStore() {
        return null;
    }

    /**
     * Releases nothing; the client and its connection pool are left as they are.
     */
    @Override
    public void cleanUp() {
    }
}
