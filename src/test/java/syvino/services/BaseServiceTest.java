/*
 * Checks that BaseService answers a cached GET request with the CachedCall's stored result when
 * the backend replies with a failure result. A local HttpServer is started before each test and
 * stopped after it. The session's Url.Confluence attribute is set to its address so the request
 * goes there. The test then runs the main looper until the callback fires.
 */
package syvino.services;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import syvino.entities.attributes.AttributeDBType;
import syvino.entities.attributes.AttributeSchemaValue;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.app.GameApplicationTest;
import syvino.services.content.CachedCall;
import syvino.services.entities.LoginWrapper;
import syvino.services.proxies.SocialSessionProxy;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplicationTest.TestApplication.class)
public class BaseServiceTest {

    private HttpServer server;

    /** A local server that answers every call with an INVALID_SESSION result. */
    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port on the loopback address; the actual port is read back through
        // getAddress for the session URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so the request is answered whatever path the proxy
        // uses.
        server.createContext("/", exchange -> {
            byte[] body = "{\"resultCode\":22,\"resultMessage\":\"Session expired\"}".getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length: the failure lies in the JSON result, not in
            // the transport.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // close ends the exchange, so the client sees the complete response.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing the port before the next test.
        server.stop(0);
    }

    @Test
    public void aFailedCachedCallIsAnsweredWithTheLastKnownResult() throws Exception {
        GameApplicationTest.TestApplication app = (GameApplicationTest.TestApplication) RuntimeEnvironment.getApplication();
        MobileSessionData session = new MobileSessionData();
        session.setAttributes(Collections.singletonList(new AttributeSchemaValue("Url.Confluence",
                "http://127.0.0.1:" + server.getAddress().getPort(), AttributeDBType.STRING)));
        // The session is set before the service is fetched and the request is built below.
        app.setSessionData(session);

        BaseService service = app.getServiceManager().getPlayerService();
        // Built for the same GOOGLELOGIN proxy as the request below.
        CachedCall<LoginWrapper> cachedCall = new CachedCall<LoginWrapper>(app.getContextProvider(), SocialSessionProxy.GOOGLELOGIN, 60000);
        LoginWrapper lastKnown = new LoginWrapper();
        // This object is the one the callback is expected to receive.
        cachedCall.setCachedResult(lastKnown);

        // A one-element array lets the anonymous callback store its answer in a local.
        final LoginWrapper[] answer = new LoginWrapper[1];
        service.performCachedGetRequest(service.getDefaultAjaxRequest(null, SocialSessionProxy.GOOGLELOGIN),
                new HttpRequestCallback<LoginWrapper>() {
                    @Override public void onResponse(LoginWrapper response) { answer[0] = response; }
                }, cachedCall);

        // At most 500 rounds of idling the main looper and sleeping 10 ms, leaving once the
        // callback has answered.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // assertSame requires the cached object itself, not an equal copy.
        assertSame(lastKnown, answer[0]);
    }
}
