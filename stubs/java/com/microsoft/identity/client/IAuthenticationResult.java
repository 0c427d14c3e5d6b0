/*
 * Stand-in for the Microsoft Authentication Library (MSAL), which is not served here: the answer
 * of a sign-in (only the access token is read by the app).
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
