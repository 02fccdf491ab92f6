/*
 * Registers LoginIntentFactory with HomeNavigator once the base application has finished creating
 * itself.
 */
package bni.schoox;

import core.schoox.HomeNavigator;
import core.schoox.utils.Application_Schoox;

public class Application_BNI extends Application_Schoox {

    @Override
    public void onCreate() {
        super.onCreate();
        HomeNavigator.setIntentProvider(new LoginIntentFactory());
    }
}
