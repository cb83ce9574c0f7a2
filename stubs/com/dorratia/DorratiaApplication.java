/*
 * STAND-IN for the Dorratia SDK's application class (a sign-in and billing service that is not
 * rebuilt). It adds nothing to android.app.Application.
 */
package com.dorratia;

import android.app.Application;

public class DorratiaApplication extends Application {
}
