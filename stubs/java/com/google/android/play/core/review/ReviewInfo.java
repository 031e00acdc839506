// Stand-in for Play Core's ReviewInfo (in-app review, a store service not rebuilt).
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
