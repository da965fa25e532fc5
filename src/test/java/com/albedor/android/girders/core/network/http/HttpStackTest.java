/*
 * Drives the HTTP stack against an in-process com.sun HttpServer bound to a free loopback port. It
 * covers factory-built decorator stacks (JSON, cache, local resources, server trust), TLS with a
 * keystore generated per test, cookie keeping and copying into the WebView CookieManager,
 * truncated bodies, a cookie set while another request runs, and local file reads. Each test first
 * calls start, which registers the shared handlers and stores the server in the field that
 * stopServer stops after the test. uri builds request addresses from the port that was actually
 * bound.
 */
package com.albedor.android.girders.core.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.CookieManager;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.TestKeys;
import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.encryption.AndroidKeystoreLoader;
import com.albedor.android.girders.core.io.file.AndroidFileStorage;
import com.albedor.android.girders.core.io.file.FsFileStorage;
import com.albedor.android.girders.core.network.http.decorator.HttpLocalResourceSupport;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.typesafe.config.ConfigFactory;

import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpStackTest extends AppTestCase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Counts hits on /departures, so the cache check can prove that the second GET never reached
     * the server. JUnit creates a new instance for each test, so the count starts at 0 every time.
     */
    private final AtomicInteger departuresServed = new AtomicInteger();
    /**
     * Set by start. uri reads its port, and stopServer stops it with no delay.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void factoryStacksDecoratorsTheConfigurationEnables() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 selects the default queue
        // length.
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Http http = new HttpFactory().newHttpStack(ConfigFactory.parseString(
                "enableJsonSupport = true, enableCacheSupport = true, enableLocalResourceSupport = true"));

        // The first GET goes to the server and fills the cache.
        http.get(new Request("1", uri("/departures")));
        // The second GET is answered from the cache, but it still carries its own request id "2",
        // and departuresServed stays at 1.
        Response cached = http.get(new Request("2", uri("/departures")));
        assertEquals("2", cached.getRequestId());
        // With JSON support on, the response object is a parsed JSONObject, not raw bytes.
        assertEquals("Central", ((JSONObject) cached.getResponseObject()).getString("station"));
        assertEquals(1, departuresServed.get());
        // A stack with server trust on and a certificate named by a relative path must still reach
        // this plain-HTTP server with status 200.
        Http trusting = new HttpFactory().newHttpStack(ConfigFactory.parseString(
                "enableServerTrust = true, serverCertificates = \"girders/server.pem\""));
        assertEquals(200, trusting.get(new Request("0", uri("/departures"))).getStatusCode());

        // The /echo handler sends back the posted JSON with the Content-Type it received, so the
        // test can see that the stack joined the type and charset as "application/json;
        // charset=UTF-8".
        Request post = new Request("3", uri("/echo"));
        post.setPostData("{\"from\":\"Central\"}".getBytes(StandardCharsets.UTF_8), "application/json", "UTF-8");
        JSONObject echoed = (JSONObject) http.post(post).getResponseObject();
        assertEquals("Central", echoed.getString("from"));
        assertEquals("application/json; charset=UTF-8", echoed.getString("type"));

        Response local = http.get(new Request("4", URI.create("assets://girders/departures.json")));
        assertEquals(2, ((JSONObject) local.getResponseObject()).getJSONArray("departures").length());

        // A 404 reply is raised as HttpErrorException, which carries the status, rather than being
        // returned as a Response.
        try {
            http.get(new Request("5", uri("/missing")));
            fail();
        } catch (HttpErrorException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void trustsTheServerCertificatesTheConfigurationNames() throws Exception {
        // TestKeys writes a PKCS12 keystore into the temporary folder; the client config below
        // reads server.pem from the same folder.
        File keystore = TestKeys.keystore(dir.getRoot());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, TestKeys.PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, TestKeys.PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given: the server just presents its key, and default trust and
        // randomness apply.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        start(https);

        // An absolute PEM path, loaded through FsFileStorage by AndroidKeystoreLoader, makes the
        // client trust the server's certificate for this TLS connection.
        Http http = new HttpFactory().newHttpStack(ConfigFactory.parseString("enableServerTrust = true, "
                        + "serverCertificates = \"" + new File(dir.getRoot(), "server.pem") + "\""),
                new AndroidKeystoreLoader(new FsFileStorage()));
        Response response = http.get(new Request("1", URI.create("https://127.0.0.1:"
                + server.getAddress().getPort() + "/departures")));
        assertEquals(200, response.getStatusCode());
        assertTrue(new String(response.getResponseData(), StandardCharsets.UTF_8).contains("Central"));
    }

    @Test
    public void keepsCookiesAndSyncsThemToTheWebViewCookies() throws Exception {
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Http http = new ApacheClientHttpWithCookieSync();
        // The first /cookie call carries no Cookie header, so the handler sets session=abc.
        http.get(new Request("1", uri("/cookie")));
        Response second = http.get(new Request("2", uri("/cookie")));
        // The handler echoes the Cookie header it received, so this body shows that the client
        // sent the stored cookie back.
        assertEquals("session=abc", new String(second.getResponseData(), StandardCharsets.UTF_8));
        // The cookie must also appear in the WebView CookieManager for the same host.
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("session=abc"));
    }

    @Test
    public void reportsABodyCutOffAsACommunicationError() throws Exception {
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        // The handler announces 1000 bytes but writes only 10 and closes. The client must report
        // this as HttpCommunicationException instead of returning the short body.
        server.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        try {
            new ApacheClientHTTP().get(new Request("1", uri("/cut")));
            fail();
        } catch (HttpCommunicationException expected) {
        }
    }

    @Test
    public void keepsTheCookieOfARequestWhileAnotherRuns() throws Exception {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With the default executor, the blocked first handler would hold up the second request
        // until the latch timeout. A cached pool serves both requests at once.
        httpServer.setExecutor(Executors.newCachedThreadPool());
        start(httpServer);
        // firstArrived tells the test that the first request is in flight. secondArrived holds the
        // first handler until the second request arrives, so the first Set-Cookie is sent while
        // the other request is running.
        CountDownLatch firstArrived = new CountDownLatch(1);
        CountDownLatch secondArrived = new CountDownLatch(1);
        server.createContext("/lines/first", exchange -> {
            firstArrived.countDown();
            await(secondArrived);
            exchange.getResponseHeaders().add("Set-Cookie", "line=7; Path=/lines/first");
            reply(exchange, 200, "");
        });
        server.createContext("/lines/second", exchange -> {
            secondArrived.countDown();
            reply(exchange, 200, "");
        });
        ApacheClientHTTP http = new ApacheClientHTTP();
        // The first request runs on another thread against the same client instance, so both
        // requests share one cookie store.
        Future<Response> first = Executors.newSingleThreadExecutor().submit(
                () -> http.get(new Request("1", uri("/lines/first"))));
        // The second request is sent only once the server holds the first one, so the two requests
        // overlap.
        await(firstArrived);
        http.get(new Request("2", uri("/lines/second")));
        // Waits for the first request to finish, so its Set-Cookie has been processed before the
        // store is read.
        first.get();
        // The cookie from the first response must be in the shared store, even though the second
        // request ran on the same client meanwhile.
        assertEquals("line", ((DefaultHttpClient) http.getHttpClient()).getCookieStore().getCookies().get(0).getName());
    }

    @Test
    public void readsALocalFileAndClosesIt() throws Exception {
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Files.write(new File(GirdersApp.getInstance().getFilesDir(), "stops.json").toPath(), "[]".getBytes());
        Http local = new HttpLocalResourceSupport(new ApacheClientHTTP(), new AndroidFileStorage());
        assertEquals("[]", new String(local.get(new Request("1", URI.create("assets://stops.json"))).getResponseData()));
        // No path listed by openFiles may end in stops.json, so the read must have closed its
        // stream.
        assertFalse(openFiles().stream().anyMatch(path -> path.endsWith("stops.json")));
    }

    /**
     * Waits at most 10 seconds. On timeout it returns without error, so a missed signal only
     * delays the test. An interrupt is rethrown unchecked, because handlers may throw only
     * IOException.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers the four shared contexts and starts the server. Tests add their own contexts
     * afterwards, which HttpServer allows on a running server.
     */
    private void start(HttpServer httpServer) {
        server = httpServer;
        server.createContext("/departures", exchange -> {
            departuresServed.incrementAndGet();
            reply(exchange, 200, "{\"station\":\"Central\"}");
        });
        server.createContext("/echo", exchange -> {
            // Parses the posted body so the received Content-Type can be added to it as "type".
            JSONObject body = newJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, put(body, "type", exchange.getRequestHeaders().getFirst("Content-Type")));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "not here"));
        // Sets session=abc only when the request sends no cookie; otherwise it echoes the Cookie
        // header back as the body.
        server.createContext("/cookie", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            }
            reply(exchange, 200, cookie == null ? "" : cookie);
        });
        server.start();
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * For an empty body the length passed is -1, which in HttpServer means no body; 0 would select
     * chunked encoding. Closing the stream completes the exchange.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Wraps JSONException in IOException because HttpHandler.handle may throw only IOException.
     */
    private static JSONObject newJson(String text) throws IOException {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Adds the key, returns the JSON text for reply, and wraps JSONException as newJson does.
     */
    private static String put(JSONObject json, String key, String value) throws IOException {
        try {
            return json.put(key, value).toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
