// Stand-in for Firebase Remote Config's settings (the build names it B5.w_2, its Builder b_2).
package B5;

public class w_2 {
    public final long minimumFetchIntervalInSeconds;

    w_2(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class b_2 {
        private long interval = 43200L;

        public b_2 setMinimumFetchIntervalInSeconds(long seconds) {
            interval = seconds;
            return this;
        }

        public w_2 build() {
            return new w_2(interval);
        }
    }
}
