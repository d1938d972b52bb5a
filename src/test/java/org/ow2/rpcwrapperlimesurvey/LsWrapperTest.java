/*
 * Tests the wrapper against a Python stub server started once as a child process, whose first
 * output line gives the port to build the endpoint. One wrapper instance from the component
 * manager serves all tests. Each test starts from a fresh admin login, and the server process is
 * destroyed after the last test.
 */
package org.ow2.rpcwrapperlimesurvey;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Scanner;

import org.junit.jupiter.api.*;
import org.ow2.rpcwrapperlimesurvey.internal.*;
import org.xwiki.component.embed.EmbeddableComponentManager;

import static org.junit.jupiter.api.Assertions.*;

class LsWrapperTest
{
    static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    static Process stub;

    static LsWrapper ls;

    /**
     * Key from the login run before the current test.
     */
    String key;

    @BeforeAll
    static void start() throws Exception
    {
        stub = new ProcessBuilder("python3", "stubs/limesurvey.py", "0").start();
        EmbeddableComponentManager manager = new EmbeddableComponentManager();
        manager.initialize(LsWrapperTest.class.getClassLoader());
        ls = manager.getInstance(LsWrapper.class);
        // Blocks until the stub prints its first line.
        ls.setEndpoint("http://127.0.0.1:" + new Scanner(stub.getInputStream()).nextLine());
    }

    @AfterAll
    static void stop()
    {
        stub.destroy();
    }

    @BeforeEach
    void login()
    {
        // This also replaces the key held by the shared wrapper.
        key = (String) ls.login("admin", "password", null).get("result");
    }

    @Test
    void loginRefusesWrongPassword()
    {
        assertEquals("Invalid user name or password", ls.login("admin", "wrong", null).get("error"));
    }

    @Test
    void logoutReleasesKey()
    {
        ls.logout();
        // The released key is sent directly, and the stub reports the failure inside result rather
        // than in error.
        assertEquals("Invalid session key", ls.call("list_users", key, JSON.arrayNode()).result.get("status").asText());
    }

    @Test
    void addSurveyAndTransferOwner()
    {
        assertEquals("300", ls.addSurvey(300, "t", "en", "A").get("result"));
        assertEquals("OK", ls.transferSurveyOwner(300, 2).get("result"));
    }

    @Test
    void importSurveyForOwner()
    {
        // Passing owner 1 also exercises the transfer step.
        assertNotNull(ls.importSurvey("<xml/>".getBytes(), "lss", "copy", 1).get("result"));
    }

    @Test
    void createUserWhoLogsIn()
    {
        Object uid = ls.createUser("bob", "pw", "Bob", "bob@example.org").get("result");
        // The uid from createUser must equal the one found by name.
        assertEquals(uid, ls.getUserIdByUsername("bob").get("result"));
        assertNull(ls.getUserIdByUsername("nobody").get("result"));
        assertNull(ls.login("bob", "pw", null).get("error"));
    }

    @Test
    void rawCalls()
    {
        // Raw calls skip the parser and read the result node directly.
        assertTrue(ls.call("get_session_key", JSON.arrayNode().add("admin").add("password")).result.isTextual());
        assertEquals("admin", ls.call("list_users", key, JSON.arrayNode()).result.get(0).get("users_name").asText());
    }

    @Test
    void parserReportsErrors()
    {
        // The parser is checked directly with a null body and a body holding an error.
        assertEquals("Error: response body is null", LsResponseParser.parseToMap(null).get("error"));
        LsResponseBody body = new LsResponseBody();
        body.error = "boom";
        assertEquals("Error:boom", LsResponseParser.parseToMap(body).get("error"));
    }
}
