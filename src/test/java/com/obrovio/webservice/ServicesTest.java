/*
 * Plain JUnit tests, without a Robolectric runner, of the REST clients ClientService,
 * UploadService and UserService against a stub server started once for the class. Each service is
 * built from the server URL, and calls that need authentication take a SecurityToken from
 * UserService.signIn. Errors answered by the server come back as SoapException with the server's
 * message, while a failed connection comes back as IOException.
 */
package com.obrovio.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.obrovio.core.StubServer;
import com.obrovio.data.services.token.SecurityToken;
import com.obrovio.webservice.objects.SoapException;
import com.obrovio.webservice.rest.ClientService;
import com.obrovio.webservice.rest.UploadService;
import com.obrovio.webservice.rest.UserService;
import com.obrovio.webservice.responses.UploadDataResponse;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServicesTest {
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once, so all tests in this class share one stub server and its URL.
        url = StubServer.start();
    }

    @Test
    public void clientServiceFindsClientsByCodeAndTheirConfig() throws Exception {
        ClientService service = new ClientService(url);

        // getClientsByCode returns an array, and the test reads only its first match.
        assertEquals("acme", service.getClientsByCode("ACME01")[0].getNick());
        assertEquals("Globex Industries", service.getClientsByCode("GLOBEX7")[0].getName());
        assertEquals(2, service.getConfigByClient("globex").getSchemaVersion());

        // An unknown client name is answered by the server and surfaces as SoapException with its
        // message.
        SoapException e = assertThrows(SoapException.class, () -> service.getConfigByClient("nobody"));
        assertEquals("Unknown client nobody", e.getMessage());
        // An address with nothing listening fails at the connection, so the error is an
        // IOException, not a SoapException.
        assertThrows(IOException.class, () -> new ClientService("http://localhost:1/").getClientsByCode("ACME01"));
    }

    @Test
    public void uploadServiceUploadsAFileAndGivesItsStatusAndResult() throws Exception {
        SecurityToken token = new UserService(url).signIn("acme", "jdoe");
        UploadService service = new UploadService(url);

        // The upload returns an id that later status and result calls use; the result rows are the
        // uploaded lines, and the trailing newline adds no empty row.
        UploadDataResponse upload = service.uploadFile(token, "orders.csv",
                RequestBody.create("A-1;3\nB-2;5\n", MediaType.get("text/csv")));

        assertEquals("orders.csv", service.getStatus(token, upload.getId()).getFileName());
        assertArrayEquals(new String[]{"A-1;3", "B-2;5"}, service.getResult(token, upload.getId()).getRows());
        SoapException e = assertThrows(SoapException.class, () -> service.getResult(token, "missing"));
        assertEquals("Unknown upload missing", e.getMessage());
    }

    @Test
    public void userServiceGivesTheConfigOfTheTokensUser() throws Exception {
        UserService service = new UserService(url);
        SecurityToken old = service.signIn("globex", "hsimpson");
        // Signing in again as the same user invalidates the earlier token, as the last assertion
        // shows.
        SecurityToken token = service.signIn("globex", "hsimpson");

        assertEquals(2, service.getUserConfig(token).getSetDataMode());
        assertEquals(1, service.getUserConfig(token).getMsgConfig());
        // The config returned depends on the token's user: a different user gives setDataMode 1
        // instead of 2.
        assertEquals(1, service.getUserConfig(service.signIn("acme", "jdoe")).getSetDataMode());

        SoapException e = assertThrows(SoapException.class, () -> service.getUserConfig(old));
        assertEquals("Invalid token", e.getMessage());
    }
}
