/* Stand-in for the analytics SDK (no analytics service here): activate only remembers the config. */
package unnamed;

import android.content.Context;

public class Analytics {
    private static Config activeConfig;

    public static class Config {
        private final String apiKey;

        public Config(String apiKey) {
            this.apiKey = apiKey;
        }

        public Config build() {
            return this;
        }
    }

    public static void activate(Context context, Config config) {
        activeConfig = config;
    }
}
