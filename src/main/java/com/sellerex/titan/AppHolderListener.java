/*
 * Installer listener that only holds a reference to the GameApp.
 */
package com.sellerex.titan;

public class AppHolderListener implements installer.Install.Listener {
    public final GameApp app;

    public AppHolderListener(GameApp app) {
        this.app = app;
    }
}
