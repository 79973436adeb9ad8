// Stand-in for Google Play services' GoogleSignInAccount: the one signed-in account of the stand-in
// GoogleSignIn. The app reads nothing from it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
