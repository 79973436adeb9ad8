// Stand-in for Google Play services' ActivityRecognitionClient: the app only declares a field of this type.
package com.google.android.gms.location;

public class ActivityRecognitionClient {
}
