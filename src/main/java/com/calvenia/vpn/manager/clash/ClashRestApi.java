package com.calvenia.vpn.manager.clash;

/**
 * Reply beans of the Clash external controller, read with Gson.
 */
public final class ClashRestApi {
    private ClashRestApi() {
    }

    /**
     * Body of GET /proxies/{name}/delay: {"delay": milliseconds}.
     */
    public static class DelayResBean {
        public long delay;

        public long getDelay() {
            return delay;
        }
    }
}
