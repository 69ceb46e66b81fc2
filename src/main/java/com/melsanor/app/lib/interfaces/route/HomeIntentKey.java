/*
 * Holds intent extra key names, each equal to its own constant name.
 */
package com.melsanor.app.lib.interfaces.route;

public interface HomeIntentKey {
    String USE_SCENE = "USE_SCENE";
    String APPOINT_ID = "APPOINT_ID";
}
