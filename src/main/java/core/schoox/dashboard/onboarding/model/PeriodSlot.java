/*
 * One numbered slot in a profile's period timeline, with a done flag; OnboardingProfile fills
 * total with the settings' time unit. setDone is the only setter.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

public class PeriodSlot implements Serializable {
    private boolean done;
    private int position, total;

    public PeriodSlot(int position, boolean done, int total) {
        this.position = position;
        this.done = done;
        this.total = total;
    }

    public int getPosition() {
        return position;
    }
    public int getTotal() {
        return total;
    }
    public boolean isDone() {
        return done;
    }


    public void setDone(boolean done) {
        this.done = done;
    }
}
