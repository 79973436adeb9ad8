// Stand-in for Google Play services' vision CameraSource: the app only declares a field of this type.
package com.google.android.gms.vision;

public class CameraSource {
}
