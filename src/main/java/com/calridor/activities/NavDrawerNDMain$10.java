package com.calridor.activities;

import android.net.Uri;
import android.os.AsyncTask;

/**
 * Runs createFile off the main thread, then uploads the file path on the main thread and dismisses
 * the progress dialog.
 */
class NavDrawerNDMain$10 extends AsyncTask<Void, Void, Void> {
    final NavDrawerNDMain navDrawer;
    final String name;
    final Uri uri;

    NavDrawerNDMain$10(NavDrawerNDMain navDrawer, String str, Uri uri) {
        this.navDrawer = navDrawer;
        this.name = str;
        this.uri = uri;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.navDrawer.createFile(this.name, this.uri);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (NavDrawerNDMain.getExtension(this.navDrawer.futureStudioIconFile.getPath()).contains("pdf")) {

            // selectedFilePath is read from futureStudioIconFile only after doInBackground has
            // returned.
            this.navDrawer.selectedFilePath = this.navDrawer.futureStudioIconFile.getPath();
            this.navDrawer.uploadImage2(this.navDrawer.selectedFilePath);

        } else {
            this.navDrawer.selectedFilePath = this.navDrawer.futureStudioIconFile.getPath();
            this.navDrawer.uploadImage2(this.navDrawer.selectedFilePath);

        }
        // onPostExecute runs on the main thread, where the dialog can be dismissed.
        this.navDrawer.progressDialog.dismisss();
    }
}
