/*
 * Exercises the PGSynchro plugin's SendData action against the stub server. Each test writes
 * per-entity change files into the changes directory with change, then runs SendData through a
 * PluginCall and awaits the result. received then reads back what the server holds for an entity,
 * authenticating with the token SessionTokenInyector currently holds. setUp signs in so the plugin
 * starts with a valid token. A successful send deletes the files it sent, and the failures tested
 * here leave them in place.
 */
package com.obrovio.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrovio.core.MainActivity;
import com.obrovio.core.PluginCall;
import com.obrovio.core.StubServer;
import com.obrovio.core.cordova.SessionTokenInyector;
import com.obrovio.core.globals.Global;
import com.obrovio.core.globals.Path;
import com.obrovio.data.services.token.SecurityToken;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PGSynchroPluginTest {
    private String url;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        url = StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = CordovaViews.appView(activity).getPluginManager().getPlugin("PGSynchro");
        StubServer.signIn("acme", "jdoe");
    }

    @Test
    public void sendDataSendsTheLocalChangesOfTheNamedOrEveryEntity() throws Exception {
        File order = change("Order", "[{\"Id\":1,\"Units\":3}]");
        File visit = change("Visit", "[{\"Id\":7,\"Done\":true}]");

        // The entity names can come as an array in the first argument; Product has no change file
        // and the send is still OK, while both the Order file and the Visit file are deleted.
        assertEquals(PluginResult.Status.OK.ordinal(), sendData("[[\"Order\",\"Product\",\"Visit\"]]").getStatus());
        assertFalse(order.exists() || visit.exists());
        assertTrue(received("Order").contains("{\"Id\":1,\"Units\":3}"));
        assertTrue(received("Visit").contains("{\"Id\":7,\"Done\":true}"));

        change("Visit", "[{\"Id\":8}]");
        // A bare entity name as the first argument sends only that entity's changes.
        assertEquals(PluginResult.Status.OK.ordinal(), sendData("[\"Visit\"]").getStatus());
        assertTrue(received("Visit").contains("{\"Id\":8}"));

        change("Order", "[{\"Id\":2}]");
        change("Visit", "[{\"Id\":9}]");
        // An empty argument array sends every entity that has a change file; afterwards the
        // changes directory is empty.
        assertEquals(PluginResult.Status.OK.ordinal(), sendData("[]").getStatus());
        assertTrue(received("Order").contains("{\"Id\":2}") && received("Visit").contains("{\"Id\":9}"));
        assertFalse(new File(Path.getChangesDir()).list().length > 0);
    }

    @Test
    public void sendDataAnswersItsErrorCodes() throws Exception {
        File order = change("Order", "[{\"Id\":3}]");

        // An empty list of names answers with error code 100.
        assertEquals(100, error(sendData("[[]]")).getInt("errorCode"));

        // A name the plugin does not know gives code 101 with that name as the message, and
        // nothing is sent: the Order file still exists.
        JSONObject unknown = error(sendData("[[\"Order\",\"Invoice\"]]"));
        assertEquals(101, unknown.getInt("errorCode"));
        assertEquals("Invoice", unknown.getString("errorMessage"));
        assertTrue(order.exists());

        // A token the server rejects ends in code 103 with the server's message; this action does
        // not retry with a renewed token.
        SessionTokenInyector.INSTANCE.setSecurityToken(new SecurityToken("stale"));
        JSONObject refused = error(sendData("[\"Order\"]"));
        assertEquals(103, refused.getInt("errorCode"));
        assertEquals("Invalid token", refused.getString("errorMessage"));

        // Global._ServerUrl is the static server address the plugin uses; an address the test
        // expects to be unreachable gives code 102, and the change file stays.
        Global._ServerUrl = "http://localhost:1/";
        assertEquals(102, error(sendData("[\"Order\"]")).getInt("errorCode"));
        assertTrue(order.exists());
    }

    private PluginResult sendData(String args) throws Exception {
        PluginCall call = new PluginCall();
        // execute must return true, meaning the action name is recognised, before the result is
        // awaited.
        assertTrue(plugin.execute("SendData", new JSONArray(args), call));
        return call.await();
    }

    private static JSONObject error(PluginResult result) throws Exception {
        // This fails the test unless the call answered ERROR, and then parses the JSON message
        // holding errorCode and errorMessage.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    /** Local changes of an entity, as the app's other code keeps them. */
    private static File change(String entity, String json) throws Exception {
        // The file is named after the entity with a .json suffix, so writing twice for one entity
        // replaces the earlier change.
        File file = new File(Path.getChangesDir(), entity + ".json");
        FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
        return file;
    }

    private String received(String entity) throws Exception {
        // This sends a plain GET for the entity under v1/synchro/, with the current token as the
        // Authorization header, and returns the whole body as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "v1/synchro/" + entity).openConnection();
        connection.setRequestProperty("Authorization", SessionTokenInyector.INSTANCE.getToken());
        return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
    }
}
