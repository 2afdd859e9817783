// Stand-in for the Xiaomi push SDK, which no registry serves: only the members this app calls.
package com.xiaomi.mipush.sdk;

/** The result of a push command (such as registration); the app reads none of its contents. */
public class MiPushCommandMessage {
}
