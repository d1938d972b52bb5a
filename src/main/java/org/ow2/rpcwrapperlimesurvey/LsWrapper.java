package org.ow2.rpcwrapperlimesurvey;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Map;

import kong.unirest.UnirestException;

import org.ow2.rpcwrapperlimesurvey.internal.LsResponseBody;
import org.xwiki.component.annotation.Role;

/**
 * Declared as an XWiki component role, so implementations are looked up through the component
 * manager rather than built directly. The typed methods report their outcome in a returned map
 * instead of throwing. The two call overloads are the raw form: they return the unparsed response
 * body and let UnirestException escape. The overload taking a session key is for methods that need
 * an open session.
 */
@Role
public interface LsWrapper
{
    /**
     * Set endpoint
     *
     * @param endpoint endpoint path
     */
    void setEndpoint(String endpoint);

    /**
     * Log into LimeSurvey
     *
     * @param username username
     * @param password password
     * @return map containing session key in case of success
     */
    Map<String, Object> login(String username, String password, String surveyId);

    /**
     * Release session
     */
    void logout();

    /**
     * Add survey
     *
     * @param surveyId  survey identifier
     * @param title     survey title
     * @param language  survey language
     * @param format    survey format
     * @return map containing the survey identifier in case of success
     */
    Map<String, Object> addSurvey(int surveyId, String title, String language, String format);

    /**
     * Import survey
     *
     * @param surveyFile survey file
     * @param fileType   file type
     * @param newSurveyName  new survey name
     * @param ownerId    identifier of the new owner
     * @return map containing the identifier of the survey generated in case of success
     */
    Map<String, Object> importSurvey(byte[] surveyFile, String fileType, String newSurveyName, int ownerId);

    /**
     * Transfer ownership of a survey
     *
     * @param surveyId   survey identifier
     * @param newOwnerId user identifier of the new owner
     * @return map containing OK in case of success
     */
    Map<String, Object> transferSurveyOwner(int surveyId, int newOwnerId);

    /**
     * Get user identifier based on username
     *
     * @param username username
     * @return map containing the user identifier in case of success
     */
    Map<String, Object> getUserIdByUsername(String username);

    /**
     * Create new user
     *
     * @param username  username
     * @param password  user password
     * @param fullName  user full name
     * @param email     user email
     * @return map containing the user identifier in case of success
     */
    Map<String, Object> createUser(String username, String password, String fullName, String email);


    /**
     * Generic structure to call the RPC Wrapper
     *
     * @param method    name of the service method
     * @param params    array containing parameters expected by the service
     * @return response body
     */
    LsResponseBody call(String method, ArrayNode params) throws UnirestException;

    /**
     * Generic structure to call the RPC Wrapper
     *
     * @param method     name of the service method
     * @param sessionKey session key
     * @param params     array containing parameters expected by the service
     * @return response body
     */
    LsResponseBody call(String method, String sessionKey, ArrayNode params) throws UnirestException;

}
