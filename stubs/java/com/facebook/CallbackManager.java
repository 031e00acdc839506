// Stand-in for the Facebook SDK's CallbackManager: login results are delivered straight to the
// callback registered through LoginButton/LoginManager, so no activity result is ever handled here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
