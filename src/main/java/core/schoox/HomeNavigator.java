package core.schoox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import core.schoox.utils.Application_Schoox;

public class HomeNavigator {
    public static IntentProvider intentProvider;
    private static SharedPreferences prefs;
    private static boolean hasUnread;

    /**
     * The in-memory flag takes priority only when it is true. Otherwise the stored preference is
     * read, so an unread state written in an earlier process is still reported.
     */
    public static boolean hasUnreadNotifications(Context context){
        if(!hasUnread){
            if(prefs == null) prefs = context.getSharedPreferences("schooxAuth", 0);
            return prefs.getBoolean("hasUnreadNotifications", false);
        }
        return hasUnread;
    }

    public static void openHome(Activity activity){
        if(activity == null)return;
        Intent intent_Home = new Intent(Application_Schoox.getInstance(), Activity_Home.class);
        intent_Home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent_Home);
        activity.finish();
    }

    /**
     * Does nothing until an IntentProvider has been set. NEW_TASK is needed to start an activity
     * from an application context.
     */
    public static void startFromApplication(Application application, Bundle bundle) {
        if(intentProvider != null){
            Intent intent = intentProvider.createActivityIntent(application);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    /**
     * Requires setIntentProvider to have been called first, since intentProvider is used without a
     * null check.
     */
    public static void restartActivity(Activity activity){
        Intent restart = intentProvider.createActivityIntent(activity);
        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(restart);
        activity.finish();
    }

    public static void startProvidedIntent(Context context, Bundle extras) {
        Intent intent = intentProvider.createMainIntent(context);
        if (intent == null) {
            return;
        }
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void setIntentProvider(IntentProvider provider) {
        intentProvider = provider;
    }

    /**
     * Updates both the stored flag and the in-memory flag, so the next read does not need to touch
     * storage when the flag is set.
     */
    public static void setHasUnreadNotifications(Context context, boolean hasUnread){
        if(prefs == null) prefs = context.getSharedPreferences("schooxAuth", 0);
        prefs.edit().putBoolean("hasUnreadNotifications", hasUnread).apply();
        HomeNavigator.hasUnread = hasUnread;
    }

    public interface IntentProvider {
        Intent createMainIntent(Context context);
        Intent createActivityIntent(Context context);
    }
}
