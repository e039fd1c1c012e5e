package com.drarito.pratiyogitakiran.interfaces;

/**
 * What WebService hands a request's outcome to: the reply body, or one short error message.
 */
public interface IWebService {
    void processResponse(String response, int statusCode, String requestFor);

    void processErrorResponse(String message);
}
