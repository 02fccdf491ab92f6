package core.schoox.course_card;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.Application_Schoox;

/**
 * Tells an open course card that a lecture played in a web player has changed the course's
 * progress on the server, so the card fetches its steps again.
 */
public final class CourseCardRefresher {
    public static final String ACTION = "refresh-course-card";

    private CourseCardRefresher() {
    }

    public static void refresh(int courseId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("courseId", courseId);
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
    }
}
