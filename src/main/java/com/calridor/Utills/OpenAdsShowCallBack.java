/*
 * Callback interface with four notifications for a full-screen ad: shown, failed to load,
 * dismissed and failed to show.
 */
package com.calridor.Utills;

public interface OpenAdsShowCallBack {

    void onAdShowedFullScreenContent();
    void onAdFailedToLoad();
    void onAdDismissedFullScreenContent();
    void onAdFailedToShowFullScreenContent();
}
