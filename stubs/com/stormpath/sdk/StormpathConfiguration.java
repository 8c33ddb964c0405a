// Stand-in for the Stormpath Android SDK (sign-in service; not served). See Stormpath.
package com.stormpath.sdk;

public class StormpathConfiguration {
    final String baseUrl;

    StormpathConfiguration(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static class Builder {
        private String baseUrl;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public StormpathConfiguration build() {
            return new StormpathConfiguration(baseUrl);
        }
    }
}
