// Stand-in for Google Play services' GoogleSignInOptionsExtension: what GoogleSignIn asks permissions for
// (FitnessOptions).
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
