// Stand-in for StartApp's Ad: the ad handed to AdEventListener callbacks.
package com.startapp.android.publish;

public class Ad {
}
