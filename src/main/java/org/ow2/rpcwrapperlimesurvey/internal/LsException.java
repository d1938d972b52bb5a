package org.ow2.rpcwrapperlimesurvey.internal;

/**
 * Error reported by a LimeSurvey JSON-RPC reply.
 */
public class LsException extends Exception
{
    public LsException(String message)
    {
        super(message);
    }
}
