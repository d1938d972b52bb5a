package org.ow2.rpcwrapperlimesurvey.internal;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Parser to get the result related to the call executed by the LimeSurvey RPC Wrapper
 */
public class LsResponseParser
{
    /**
     * Parse the response
     *
     * @param response response body
     * @return parsed content
     * @throws LsException Error in the response
     */
    public static JsonNode parse(LsResponseBody response) throws LsException
    {
        if (response == null) {
            throw new LsException("Error: response body is null");
        } else if (response.error != null) {
            throw new LsException("Error:" + response.error);
        } else {
            JsonNode result = response.result;
            // An object result carrying a status field is treated as a failure, and the status
            // text becomes the message.
            if (result.isObject() && result.get("status") != null) {
                throw new LsException(result.get("status").asText());
            }
            return result;
        }
    }

    /**
     * Method used to parse ok response and convert exceptions.
     * @param response  response body
     * @return  map
     */
    public static Map<String, Object> parseToMap(LsResponseBody response) {
        // Text nodes give their raw value, other nodes their JSON form: the string abc gives abc,
        // the number 5 gives "5".
        return parseToMap(response, result -> !result.isTextual() ? result.toString() : result.textValue());
    }

    /**
     * The map always holds both keys, and error is null on success. Only LsException is caught; an
     * exception from parseFunctional propagates.
     */
    public static Map<String, Object> parseToMap(LsResponseBody response, Function<JsonNode, Object> parseFunctional) {
        Map<String, Object> map = new HashMap<>();
        try {
            JsonNode result = LsResponseParser.parse(response);
            map.put("result", parseFunctional.apply(result));
            map.put("error", null);
        } catch (LsException e) {
            map.put("error", e.getMessage());
            map.put("result", null);
        }
        return map;
    }
}
