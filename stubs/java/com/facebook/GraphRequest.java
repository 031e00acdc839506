// Stand-in for the Facebook SDK's GraphRequest "me" request: answers, on the main thread, the
// logged-in test account's id, first_name, last_name, name and email (email only with that
// permission), as asked in the "fields" parameter (id always).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing in this stub. The real executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String[] account = LoginManager.accountFor(accessToken);
            if (account == null) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("Error validating access token")));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                me.put("id", account[3]);
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    switch (field.trim()) {
                        case "first_name": me.put("first_name", account[1]); break;
                        case "last_name": me.put("last_name", account[2]); break;
                        case "name": me.put("name", account[1] + " " + account[2]); break;
                        case "email":
                            if (accessToken.getPermissions().contains("email")) me.put("email", account[0]);
                            break;
                        // A field this stub does not know is silently left out of the answer. The
                        // real Graph API instead answers with an error for a field that does not
                        // exist.
                        default: break;
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(me, null));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
