package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener under its shrunk name: a() loaded, a(int) failed with an
 * error code, b() opened, c() left the app, d() closed. Each does nothing unless overridden.
 */
public abstract class a {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
