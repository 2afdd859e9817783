// Stand-in for the Xiaomi push SDK, which no registry serves: only the members this app calls.
package com.xiaomi.mipush.sdk;

/** A push message; the app reads none of its contents. */
public class MiPushMessage {
}
