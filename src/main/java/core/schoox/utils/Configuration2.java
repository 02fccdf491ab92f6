/*
 * Carries display timing for a message and is built only through ConfigurationBuilder, whose
 * values are copied into final fields; DEFAULT is one shared instance with a 3000 ms duration.
 */
package core.schoox.utils;

public class Configuration2 {

    public static final Configuration2 DEFAULT = new Configuration2.ConfigurationBuilder().setDurationInMilliseconds(3000).build();

    final int durationInMilliseconds;
    /**
     * Stays 0 in every instance because the builder has no setter for it; outAnimationResId is 0
     * for the same reason.
     */
    final int inAnimationResId;
    final int outAnimationResId;

    @Override
    public String toString() {
        return "Configuration{" +
                "durationInMilliseconds=" + durationInMilliseconds +
                ", inAnimationResId=" + inAnimationResId +
                ", outAnimationResId=" + outAnimationResId +
                '}';
    }

    private Configuration2(ConfigurationBuilder builder) {
        this.durationInMilliseconds = builder.durationInMilliseconds;
        this.inAnimationResId = builder.inAnimationResId;
        this.outAnimationResId = builder.outAnimationResId;
    }

    public static class ConfigurationBuilder {

        private int durationInMilliseconds = 3000;
        private int inAnimationResId = 0;
        private int outAnimationResId = 0;

        public ConfigurationBuilder() {
            // Empty constructor.
        }

        /**
         * Returns the same builder so calls can be chained before build(); there is no range
         * check, so zero or negative values pass through.
         */
        public ConfigurationBuilder setDurationInMilliseconds(int durationInMilliseconds) {
            this.durationInMilliseconds = durationInMilliseconds;
            return this;
        }

        public Configuration2 build() {
            return new Configuration2(this);
        }
    }

}
