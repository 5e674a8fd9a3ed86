/*
 * Checks SignedRequest against a local server that records each request URI and answers 500 for
 * the path /fail and 200 for any other path. request() builds a request whose onError adds to the
 * errors list and sets the hash key with key version "kv7". query() decodes the query string of
 * the first recorded hit. The tests check the signed parameters of a GET, the AES content of an
 * encrypted GET, the -106 error and no request at all when there is no hash key, and error codes
 * 500 and -1 for a failing status and for a refused connection. In every test, send() returns null
 * on success and the error otherwise.
 */
package signing;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import http.HttpClient;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.ErrorResult;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    /**
     * The server thread adds hits while the test thread reads them, so a concurrent list is used.
     */
    private final List<URI> hits = new CopyOnWriteArrayList<>();
    private final List<ErrorResult> errors = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI());
            // Any path but /fail gets 200, so a send to /es succeeds.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private SignedRequest request(String url, HttpClient.HttpMethod method, String hashKey) throws Exception {
        // Content holding '&' and a space tests escaping; without it the query would split inside
        // the content.
        SignedRequest r = new SignedRequest(url, method, new JSONObject().put("e", "a&b c")) {
            @Override
            protected void onError(ErrorResult error) {
                errors.add(error);
            }
        };
        // The hash key comes first and the key version second; a null hash key is the -106 case.
        r.setSigningKeys(hashKey, "kv7");
        return r;
    }

    private Map<String, String> query() throws Exception {
        Map<String, String> q = new HashMap<>();
        // The raw query keeps escapes, so splitting on '&' cuts only between parameters; decoding
        // then turns "a%26b+c" back into "a&b c".
        for (String pair : hits.get(0).getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return q;
    }

    @Test
    public void getCarriesSignedParamsInQueryString() throws Exception {
        assertNull(request(base + "/es", HttpClient.HttpMethod.GET, "sec").send());
        Map<String, String> q = query();
        assertEquals("{\"e\":\"a&b c\"}", q.get("content"));
        assertEquals("kv7", q.get("sig_kv"));
        assertEquals("p", q.get("cten"));
        // HMAC-SHA256 of the content under "sec", hex (computed with openssl)
        assertEquals("470a95795a229c2a5ee3778021d7405d06477ccb3340de7bff7d64dbeed61345", q.get("signature"));
    }

    @Test
    public void encryptedRequestCarriesAesContentAndKeyVersion() throws Exception {
        // The fourth argument true asks for encrypted content.
        SignedRequest r = new SignedRequest(base + "/es", HttpClient.HttpMethod.GET, new JSONObject().put("e", "a&b c"), true);
        r.setSigningKeys("sec", "kv7");
        // A 16-character key gives 16 bytes, so AES-128; "3" is sent back as cten_kv.
        r.setEncryptionKeys("0123456789abcdef", "3");
        assertNull(r.send());
        Map<String, String> q = query();
        // Both values are joined so one assert checks cten "a" and cten_kv "3".
        assertEquals("a 3", q.get("cten") + " " + q.get("cten_kv"));
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        // The content is Base64 of the AES/ECB/PKCS5 cipher text; decrypting with the same key
        // must give the original JSON.
        assertEquals("{\"e\":\"a&b c\"}", new String(aes.doFinal(Base64.getDecoder().decode(q.get("content")))));
    }

    @Test
    public void noHashKeyGives106AndSendsNothing() throws Exception {
        ErrorResult e = request(base + "/es", HttpClient.HttpMethod.POST, null).send();
        assertTrue(e.toString(), e.toString().startsWith("ErrorCode:[-106]"));
        // Equality with a one-element list proves onError ran once, with the same error that send
        // returned.
        assertEquals(Collections.singletonList(e), errors);
        assertTrue(hits.isEmpty());
    }

    @Test
    public void failuresGiveErrorResults() throws Exception {
        ErrorResult e = request(base + "/fail", HttpClient.HttpMethod.POST, "sec").send();
        assertTrue(e.toString(), e.toString().startsWith("ErrorCode:[500]"));
        // Binding port 0 and closing the socket gives a port with no listener, so the connection
        // is refused and yields -1.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ErrorResult down = request("http://127.0.0.1:" + closed.getLocalPort() + "/es",
                HttpClient.HttpMethod.POST, "sec").send();
        assertTrue(down.toString(), down.toString().startsWith("ErrorCode:[-1]"));
        // Both failures reach onError, in the order they were sent.
        assertEquals(Arrays.asList(e, down), errors);
    }
}
