/*
 * Sends a form-encoded POST through Volley's shared queue in AppController and reports the outcome
 * to the caller's IWebService. On success, processResponse gets the body, the HTTP status and the
 * caller's requestFor tag, so one listener can tell its requests apart. On failure,
 * processErrorResponse gets a short message chosen from the HTTP status. mStatusCode is static and
 * shared by all requests. parseNetworkResponse fills it on Volley's worker thread before the
 * success listener reads it, so it holds the code of the most recently parsed response.
 */
package com.drarito.pratiyogitakiran.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;

import java.util.Map;

public class WebService {
    /**
     * This tag goes with every request added to AppController's queue.
     */
    private final static String TAG_STRING_REQ = "GSON";
    private static int mStatusCode;

    public static void makeWebServiceCall(final IWebService iWebService, String URL, final Map<String, String> headers, final Map<String, String> params, final String requestFor) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The status passed here is the one parseNetworkResponse stored just before this
                // delivery.
                iWebService.processResponse(response, mStatusCode, requestFor);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection.
                if (errorResponse != null)
                {
                    switch (errorResponse.statusCode)
                    {
                        case 400:
                            iWebService.processErrorResponse("Bad Request...");
                            break;

                        case 500:
                            iWebService.processErrorResponse("We apologize for inconvenience...");
                            break;

                        case 404:
                            iWebService.processErrorResponse("Requested Url not found on the server...");
                            break;

                        // Codes not listed above, such as 401 or 503, get the generic network
                        // message.
                        default:
                            iWebService.processErrorResponse("Network error...");
                            break;
                    }
                }
                else
                {
                    iWebService.processErrorResponse("Network error...");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the POST body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley only parses responses it treats as successful, so error statuses never
                // reach this field.
                mStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_STRING_REQ);
    }

}
