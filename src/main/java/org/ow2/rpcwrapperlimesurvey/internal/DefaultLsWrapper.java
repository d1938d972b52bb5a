/*
 * Wraps LimeSurvey remote calls so that each public operation packs its arguments into a JSON
 * array through send, posts them with call, and turns the reply body into a map with parseToMap.
 * login stores the returned session key in a field that the later calls pass as their first
 * parameter, and logout releases and clears it. setEndpoint must therefore run first, then login,
 * before any session call. As a singleton component, one endpoint and one key are shared by every
 * caller.
 */
package org.ow2.rpcwrapperlimesurvey.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Base64;
import java.util.Map;

import javax.inject.Singleton;

import kong.unirest.Unirest;
import kong.unirest.UnirestException;
import kong.unirest.jackson.JacksonObjectMapper;

import org.ow2.rpcwrapperlimesurvey.LsWrapper;
import org.xwiki.component.annotation.Component;

import static org.ow2.rpcwrapperlimesurvey.internal.LsResponseParser.parseToMap;

/**
 * LsWrapper speaking LimeSurvey's RemoteControl 2 JSON-RPC over HTTP.
 */
@Component
@Singleton
public class DefaultLsWrapper implements LsWrapper
{
    /**
     * Turns the varargs array of send into a JSON array node, so a Map argument becomes a JSON
     * object.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Lets Unirest write the request map as JSON and read the reply into LsResponseBody.
     */
    private static final JacksonObjectMapper JACKSON = new JacksonObjectMapper();

    private String endpoint;

    /**
     * Null before login and after logout; it is sent as is in both cases.
     */
    private String sessionKey;

    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }

    public Map<String, Object> login(String username, String password, String surveyId)
    {
        Map<String, Object> map = parseToMap(send("get_session_key", username, password));
        sessionKey = (String) map.get("result");
        return map;
    }

    public void logout()
    {
        // The key is released on the server before the field is cleared, since the call needs it.
        send("release_session_key", sessionKey);
        sessionKey = null;
    }

    public Map<String, Object> addSurvey(int surveyId, String title, String language, String format)
    {
        return parseToMap(send("add_survey", sessionKey, surveyId, title, language, format));
    }

    public Map<String, Object> importSurvey(byte[] surveyFile, String fileType, String newSurveyName, int ownerId)
    {
        // The file goes as Base64 text, and ownerId is not part of this call.
        Map<String, Object> map = parseToMap(send("import_survey", sessionKey,
            Base64.getEncoder().encodeToString(surveyFile), fileType, newSurveyName));
        // On import error the transfer is skipped; otherwise the result is read as the new survey
        // id, so "42" leads to transferSurveyOwner(42, ownerId), and a non-numeric result makes
        // parseInt throw.
        Map<String, Object> transfer = map.get("error") != null ? map
            : transferSurveyOwner(Integer.parseInt((String) map.get("result")), ownerId);
        // Success returns the import map, which holds the new survey id, and a failed transfer
        // returns the transfer's map.
        return transfer.get("error") == null ? map : transfer;
    }

    public Map<String, Object> transferSurveyOwner(int surveyId, int newOwnerId)
    {
        // The reply's result node is replaced by the fixed value "OK".
        return parseToMap(send("set_survey_properties", sessionKey, surveyId,
            Map.of("owner_id", newOwnerId)), result -> "OK");
    }

    public Map<String, Object> getUserIdByUsername(String username)
    {
        // Takes the uid of the first user whose name matches; path gives an empty name for users
        // lacking that field, and no match gives null.
        return parseToMap(send("list_users", sessionKey), result -> {
            for (JsonNode user : result) {
                if (username.equals(user.path("users_name").asText())) {
                    return user.get("uid").asText();
                }
            }
            return null;
        });
    }

    public Map<String, Object> createUser(String username, String password, String fullName, String email)
    {
        return parseToMap(send("add_user", sessionKey, username, password, fullName, email));
    }

    public LsResponseBody call(String method, ArrayNode params) throws UnirestException
    {
        // Every request carries the fixed id 1.
        return Unirest.post(endpoint).withObjectMapper(JACKSON).contentType("application/json")
            .body(Map.of("method", method, "params", params, "id", 1)).asObject(LsResponseBody.class).getBody();
    }

    public LsResponseBody call(String method, String sessionKey, ArrayNode params) throws UnirestException
    {
        // The copy leaves the caller's array unchanged; params [] become [sessionKey].
        return call(method, params.deepCopy().insert(0, sessionKey));
    }

    /** Call without throwing: an unreachable endpoint gives a body holding the error. */
    private LsResponseBody send(String method, Object... params)
    {
        try {
            return call(method, MAPPER.valueToTree(params));
        } catch (UnirestException e) {
            // The exception message becomes the error and result stays null.
            LsResponseBody body = new LsResponseBody();
            body.error = e.getMessage();
            return body;
        }
    }
}
