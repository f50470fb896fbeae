/*
 * Feeds hand-built NetworkResponse bodies and headers straight into
 * PostRequest.parseNetworkResponse, so envelope handling, callbacks and cookie storage run with no
 * network. The listener installed by record writes each notice, maintenance, kick and logout into
 * calls as text, so one assertion checks both order and content. Because VolleyCookieManager is a
 * singleton, reset runs both before and after each test. The last test instead goes through Host
 * and Api and polls with Host.waitFor until its listener fills reply.
 */
package com.gz.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.google.gson.reflect.TypeToken;
import com.gz.lian.Host;
import com.gz.lian.mode.UserAsset;
import com.gz.lian.network.Api;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.volley.response.Response;
import com.gz.volley.response.mode.ID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The reply envelope (notify, coerce, empty data), cookies and the login token of PostRequest. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {
    /**
     * JUnit makes a new instance per test method, so this starts empty in each test and collects
     * "kind:msg " entries in callback order.
     */
    private final StringBuilder calls = new StringBuilder();

    /** The cookie store is process-wide: leave none behind for the next test. */
    @Before
    @After
    public void reset() {
        VolleyCookieManager.getInstance().setToken(null);
        VolleyCookieManager.getInstance().clearCookie();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds Response with an ID
     * inside; the URL is never contacted because only parseNetworkResponse runs.
     */
    private com.android.volley.Response<Response<ID>> parse(String body, Map<String, String> headers) {
        PostRequest<Response<ID>> request = new PostRequest<>("http://api.service.example", null, null,
                new TypeToken<Response<ID>>() {
                }.getType());
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), headers));
    }

    /**
     * No headers means no Set-Cookie, so this overload leaves stored cookies alone.
     */
    private com.android.volley.Response<Response<ID>> parse(String body) {
        return parse(body, Collections.<String, String>emptyMap());
    }

    /**
     * Replaces whatever listener VolleyInitialization holds with one that only records.
     */
    private void record() {
        VolleyInitialization.getInstance().setCallBackListener(new VolleyInitialization.OnMessageCallBackListener() {
            public void handleNotice(String msg) {
                calls.append("notice:").append(msg).append(' ');
            }

            public void onKicked(String msg) {
                calls.append("kicked:").append(msg).append(' ');
            }

            public void onMaintenance(String msg) {
                calls.append("maintenance:").append(msg).append(' ');
            }

            public void onExitLogin() {
                calls.append("exit ");
            }
        });
    }

    @Test
    public void notifyAndCoerceReachTheAppAndExitLoginDropsTheSession() {
        record();
        VolleyCookieManager.getInstance().setToken("tok");
        VolleyCookieManager.getInstance().setCookie("SID=1");
        // One reply can trigger two callbacks: the notify array reaches handleNotice as "[1]",
        // then coerce type 1 reaches onMaintenance with its msg.
        parse("{\"result\":true,\"notify\":[1],\"coerce\":{\"type\":1,\"msg\":\"m\"}}");
        // A null notify sends no notice, and coerce type 2 goes to onKicked.
        parse("{\"result\":true,\"notify\":null,\"coerce\":{\"type\":2,\"msg\":\"k\"}}");
        // A kick alone leaves the token in place; only the type 3 reply below clears it.
        assertEquals("tok", VolleyCookieManager.getInstance().getToken());
        // A reply with result false is still parsed into the envelope; coerce type 3 with no msg
        // calls onExitLogin.
        com.android.volley.Response<Response<ID>> r = parse("{\"result\":false,\"errmsg\":\"e\",\"coerce\":{\"type\":3}}");

        // The order shows the notice is dispatched before the coerce handling of the same reply.
        assertEquals("notice:[1] maintenance:m kicked:k exit ", calls.toString());
        assertNull(VolleyCookieManager.getInstance().getToken());
        assertNull(VolleyCookieManager.getInstance().getCookie());
        assertEquals("e", r.result.getErrmsg());
    }

    @Test
    public void emptyDataArrayIsDroppedAndABodyThatIsNotJsonIsAnError() {
        // An empty data array where ID expects an object is dropped to null instead of failing the
        // whole parse.
        com.android.volley.Response<Response<ID>> r = parse("{\"result\":true,\"data\":[]}");
        assertTrue(r.isSuccess());
        assertTrue(r.result.isResult());
        assertNull(r.result.getData());
        assertEquals("7", parse("{\"result\":true,\"data\":{\"id\":\"7\"}}").result.getData().getId());
        // A body that is not JSON gives an error response instead of throwing.
        assertFalse(parse("<html>busy</html>").isSuccess());
    }

    @Test
    public void cookieWithAttributeAndPaddedValueIsKeptWhole() {
        // The value ends in '=' padding and carries an HttpOnly attribute; the stored cookie keeps
        // the value whole up to its ';'.
        assertTrue(parse("{\"result\":true}", Collections.singletonMap("Set-Cookie", "SID=YWJj==; HttpOnly")).isSuccess());
        assertTrue(VolleyCookieManager.getInstance().getCookie().contains("SID=YWJj==;"));
    }

    @Test
    public void setCookieIsKeptAndTheTokenGoesFirstInTheCookieHeader() throws Exception {
        // Cookies from separate responses add up instead of replacing each other.
        parse("{\"result\":true}", Collections.singletonMap("Set-Cookie", "LOGINTOKEN=old"));
        parse("{\"result\":true}", Collections.singletonMap("Set-Cookie", "SID=2"));
        // The raw Response.class is enough here because only the headers are read.
        PostRequest<Response<ID>> request = new PostRequest<>("http://x", null, null, Response.class);
        // "LOGINTOKEN=old;SID=2;" splits into 2 pieces, since split drops the trailing empty
        // string.
        assertEquals(2, VolleyCookieManager.getInstance().getCookie().split(";").length);
        assertEquals(RequestManager.userAgent, request.getHeaders().get("User-Agent"));

        VolleyCookieManager.getInstance().setToken("new");
        // The token set afterwards replaces the stored LOGINTOKEN value and is placed first; the
        // old value is no longer sent.
        assertEquals("LOGINTOKEN=new;SID=2;", request.getHeaders().get("Cookie"));
    }

    /** Through the stand-in: the token logs the request in; a stale one is answered with a logout (coerce 3). */
    @Test
    public void tokenIsSentAndAStaleOneLogsTheAppOut() {
        Host.startLoggedIn();
        // A one-element array lets the anonymous listener write a result the test thread then
        // reads.
        String[] reply = new String[1];
        ResponListener<Response<UserAsset>> listener = new ResponListener<Response<UserAsset>>() {
            public void onResponse(Response<UserAsset> response) {
                reply[0] = response.isResult() + " " + response.getErrmsg();
            }

            public void onErrorResponse(VolleyError error) {
                reply[0] = "error";
            }
        };
        Api.getUserAsset(listener);
        // The assertion needs waitFor to report that the listener ran within 5000 ms.
        assertTrue(Host.waitFor(() -> reply[0] != null, 5000));
        // The reply is built as result + " " + errmsg, so "true " means errmsg came back as an
        // empty string, not null (which would give "true null").
        assertEquals("true ", reply[0]);
        // The app logged in, so a user id above 0 was saved.
        assertTrue(LocalDataUtil.getData(RuntimeEnvironment.getApplication(), "logined_uid", long.class) > 0);

        // let the main screen's own after-login requests come back first (they need the logged-in user)
        Host.waitFor(() -> false, 1500);
        reply[0] = null;
        // A token the server no longer accepts.
        VolleyCookieManager.getInstance().setToken("stale");
        Api.getUserAsset(listener);
        assertTrue(Host.waitFor(() -> reply[0] != null, 5000));
        // The rejection still arrives through onResponse as an envelope with result false, not
        // through onErrorResponse.
        assertEquals("false 请先登录", reply[0]);
        assertNull(VolleyCookieManager.getInstance().getToken());
        // The logout reset the saved user id to the missing-key default of 0.
        assertEquals(0L, (long) LocalDataUtil.getData(RuntimeEnvironment.getApplication(), "logined_uid", long.class));
    }
}
