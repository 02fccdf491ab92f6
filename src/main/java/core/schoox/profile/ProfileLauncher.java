/*
 * Opens Activity_Profile for a user id, passed as the "userId" extra, but only when the academy
 * from the Application_Schoox instance allows viewing profiles. Otherwise the call does nothing
 * and gives no signal to the caller.
 */
package core.schoox.profile;

import android.content.Context;
import android.content.Intent;

import core.schoox.utils.Application_Schoox;

public class ProfileLauncher {
    public static void launchProfile(Context context, long userId){
        final Application_Schoox academy = Application_Schoox.getInstance();
        if (academy.getAcademy().canViewProfiles()){
            Intent intent = new Intent(context, Activity_Profile.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }
}
