/*
 * Builds and launches email intents for user feedback and add-on requests, all sent to one fixed
 * address through a system chooser. Each mail's subject is built from the app's label and version
 * name, and its body from a separator text plus a device summary. The methods are static and take
 * any Context, so callers use them without creating the class. The summary combines the app
 * version, brand, model, API level, a tablet or phone label from a resource, and the locale's
 * country.
 */
package com.calridor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.calridor.R;

public class FeedbackUtils extends AppCompatActivity {

    /**
     * Returns newline-separated lines, for example "Application Version: 2.1\nBrand: X
     * (Y)\nAndroid API: 33\nDevice Type:Phone\nCountry: France"; the country line is added only
     * when the display country is non-empty.
     */
    private static String getDeviceInfo(Context context) {
        int sdkVers = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String appVersion = "";
        String country;
        // From API 24 on, the first entry of the configuration's locale list is used; older
        // versions read the single locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = context.getResources().getConfiguration().getLocales().get(0).getDisplayCountry();
        } else {
            country = context.getResources().getConfiguration().locale.getDisplayCountry();
        }
        try {
            // If this lookup throws, appVersion stays empty and the version line is simply left
            // out of the summary.
            final String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appVersion = "Application Version: " + version + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String phoneInfo = appVersion +
                "Brand: " + brand +
                " (" + model + ")\n" +
                "Android API: " + sdkVers +
                "\nDevice Type:" + FeedbackUtils.getDeviceType(context);
        return country.isEmpty() ? phoneInfo : phoneInfo + "\nCountry: " + country;
    }

    /**
     * Returns "<app name> | Android | <versionName>", or only the app_name string resource when
     * the package lookup fails.
     */
    private static String emailSubject(Context context) {
        try {
            final String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return getApplicationName(context) + " | Android" + " | " + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return context.getString(R.string.app_name);
        }
    }

    /**
     * to get the applications name programmatically
     *
     * @return String appName
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a resource, so the plain nonLocalizedLabel is
        // used; an empty result falls back to the app_name resource.
        String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        return appName.isEmpty() ? context.getString(R.string.app_name) : appName;
    }

    /**
     * start email feedback
     */
    public static void startFeedbackEmail(Context contx) {
        // ACTION_SENDTO with a bare mailto: URI; the recipient comes from EXTRA_EMAIL, and the
        // body leaves room above the separator for the user's text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject(contx));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n--Please write your question above this--\n" + getDeviceInfo(contx));
        contx.startActivity(Intent.createChooser(emailIntent, "Email via..."));
    }


    /**
     * for more addon
     */
    public static void startAddOnEmail(Context contx) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject(contx));
        // Same mail as the feedback one, but the body opens with the str_number_of resource and
        // the chooser title is also taken from resources.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + contx.getResources().getString(R.string.str_number_of) + "\n" + getDeviceInfo(contx));
        contx.startActivity(
                Intent.createChooser(emailIntent, contx.getResources().getString(R.string.str_email_via))
        );
    }


    /**
     * return the type of device
     *
     * @param context the context activity
     */
    public static String getDeviceType(Context context) {
        String deviceType;
        // isTablet is a boolean resource, so the result follows whichever resource qualifier
        // matched the current configuration.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            deviceType = "Tablet";
        } else {
            deviceType = "Phone";
        }
        return deviceType;
    }
}
