package org.ow2.rpcwrapperlimesurvey.internal;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Body of a LimeSurvey JSON-RPC reply, read with Jackson; other fields such as id are ignored.
 */
public class LsResponseBody
{
    public JsonNode result;

    /** Null when the call succeeded. */
    public Object error;
}
