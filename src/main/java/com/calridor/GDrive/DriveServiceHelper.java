/*
 * Holds one Drive API client, given once at construction and kept in a final field for the
 * helper's lifetime.
 */
package com.calridor.GDrive;

import com.google.api.services.drive.Drive;

/**
 * Holds the Drive client ProfileActivity builds; the app has no Drive feature that uses it.
 */
public class DriveServiceHelper {
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }
}
