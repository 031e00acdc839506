// Stand-in for Firebase Functions' HttpsCallableResult: the "result" value of the function's reply
// (a String, number, Boolean, org.json JSONObject or JSONArray, or null).
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    /**
     * The real getData decodes JSON objects and arrays into Maps and Lists, not org.json types.
     */
    public Object getData() {
        return data;
    }
}
