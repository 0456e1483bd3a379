/*
 * Describes a list of banners, each holding a cover string plus an optional in-app target and an
 * optional browser target, either or both of which may be null. The browser target carries a path,
 * a jump type drawn from two int constants and a login flag. All four classes are plain mutable
 * beans without equals or hashCode, so comparisons fall back to identity.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class BannersV2Bean {

    private List<BannerBean> banners;

    public List<BannerBean> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerBean> banners) {
        this.banners = banners;
    }

    @Keep
    public static class BannerBean {
        private String cover;
        /**
         * A null browser or app means that target is absent. The getters return null as is, so a
         * caller has to check both.
         */
        @Nullable
        private BrowserBean browser;
        @Nullable
        private AppBean app;

        @Nullable
        public AppBean getApp() {
            return app;
        }

        @Nullable
        public BrowserBean getBrowser() {
            return browser;
        }

        public String getCover() {
            return cover;
        }

        public void setApp(@Nullable AppBean app) {
            this.app = app;
        }

        public void setBrowser(@Nullable BrowserBean browser) {
            this.browser = browser;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        @Keep
        public static class AppBean {
            private String jump_path;

            public String getJump_path() {
                return jump_path;
            }

            public void setJump_path(String jump_path) {
                this.jump_path = jump_path;
            }
        }

        @Keep
        public static class BrowserBean {
            /**
             * 打开外部网页
             */
            public static final int JUMP_TYPE_EXTERNAL_WEB = 0;
            /**
             * 打开内部网页
             */
            public static final int JUMP_TYPE_WEB = 1;

            /**
             * jump_type is a plain int that defaults to 0, which equals JUMP_TYPE_EXTERNAL_WEB
             * when no value is set. Values other than 0 and 1 are stored unchanged.
             */
            private int jump_type;
            private String jump_path;
            private boolean need_login;

            /**
             * This is a source-retention IntDef: lint checks ints marked with it against the two
             * constants at build time, and nothing of it remains at run time.
             */
            @IntDef({JUMP_TYPE_EXTERNAL_WEB, JUMP_TYPE_WEB})
            @Retention(RetentionPolicy.SOURCE)
            public @interface JumpType {
            }

            public String getJump_path() {
                return jump_path;
            }

            public int getJump_type() {
                return jump_type;
            }

            public boolean isNeed_login() {
                return need_login;
            }

            public void setJump_path(String jump_path) {
                this.jump_path = jump_path;
            }

            public void setJump_type(int jump_type) {
                this.jump_type = jump_type;
            }

            public void setNeed_login(boolean need_login) {
                this.need_login = need_login;
            }
        }
    }
}
