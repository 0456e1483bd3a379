/*
 * Describes a server listing made of three lists: nodes, labels and filters. Each node extends a
 * base proxy that holds a name, a server string and a transient extras map. The node adds an id, a
 * status, a delay list, a nation, Long lists of labels and filters, and a node class used to build
 * its proxy name. Labels carry a string code from a fixed set of constants, and filters pair an id
 * with a name. Every class gives value equality, a matching hash and a string form over its
 * fields, and node equality also depends on the proxy fields.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

@Keep
public class ServersBean {

    /**
     * Any of the three lists may be null. The getters return them as stored, and equals treats two
     * null lists as matching.
     */
    private List<NodeBean> nodes;
    private List<LabelBean> labels;
    private List<FilterBean> filters;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ServersBean that = (ServersBean) o;
        // Lists compare element by element in order, so the same nodes in a different order make
        // two listings unequal.
        return Objects.equals(nodes, that.nodes) && Objects.equals(labels, that.labels) && Objects.equals(filters, that.filters);
    }

    public List<FilterBean> getFilters() {
        return filters;
    }

    public List<LabelBean> getLabels() {
        return labels;
    }

    public List<NodeBean> getNodes() {
        return nodes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodes, labels, filters);
    }

    public void setFilters(List<FilterBean> filters) {
        this.filters = filters;
    }

    public void setLabels(List<LabelBean> labels) {
        this.labels = labels;
    }

    public void setNodes(List<NodeBean> nodes) {
        this.nodes = nodes;
    }

    @NonNull
    @Override
    public String toString() {
        // Each list prints through its elements' toString, so a listing nests the full NodeBean,
        // LabelBean and FilterBean text.
        return "ServersBean{" +
                "nodes=" + nodes +
                ", labels=" + labels +
                ", filters=" + filters +
                '}';
    }

    @Keep
    public static class NodeBean extends ProxyBean {
        /**
         * These are the status constants for node_status. An unset field reads 0, which is the
         * same as STATUS_LOCK.
         */
        public static final int STATUS_LOCK = 0;
        public static final int STATUS_UNAVAILABLE = 1;
        public static final int STATUS_AVAILABLE = 2;

        /**
         * id and node_class are primitives and default to 0 when unset.
         */
        private long id;
        @Nullable
        private String icon;
        private int node_status;
        private List<Integer> delay;
        @Nullable
        private String nation;
        /**
         * labels and filters hold bare Long values, not LabelBean or FilterBean objects, and
         * nothing in this class resolves them.
         */
        private List<Long> labels;
        private List<Long> filters;
        @Nullable
        private String name_en;
        /**
         * available is a nullable Boolean, so null, false and true are three distinct states in
         * equals, hashCode and toString.
         */
        @Nullable
        private Boolean available;
        private int node_class;

        @Override
        public boolean equals(Object o) {
            // getClass is checked first so the cast below cannot fail. super.equals then repeats
            // that test and compares name, server and extras before the node's own fields are
            // checked.
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            NodeBean nodeBean = (NodeBean) o;
            return id == nodeBean.id && node_status == nodeBean.node_status && node_class == nodeBean.node_class && Objects.equals(icon, nodeBean.icon) && Objects.equals(delay, nodeBean.delay) && Objects.equals(nation, nodeBean.nation) && Objects.equals(labels, nodeBean.labels) && Objects.equals(filters, nodeBean.filters) && Objects.equals(name_en, nodeBean.name_en) && Objects.equals(available, nodeBean.available);
        }

        @Nullable
        public Boolean getAvailable() {
            return available;
        }

        public List<Integer> getDelay() {
            return delay;
        }

        public List<Long> getFilters() {
            return filters;
        }

        @Nullable
        public String getIcon() {
            return icon;
        }

        public long getId() {
            return id;
        }

        public List<Long> getLabels() {
            return labels;
        }

        @Nullable
        public String getName_en() {
            return name_en;
        }

        @Nullable
        public String getNation() {
            return nation;
        }

        public int getNode_class() {
            return node_class;
        }

        public int getNode_status() {
            return node_status;
        }

        /**
         * Joins the inherited name and node_class with an underscore: name Tokyo with node_class 2
         * gives Tokyo_2, and a null name gives null_2. Two nodes sharing a name therefore get
         * different proxy names only when their classes differ.
         */
        public String getProxyName() {
            return getName() + "_" + getNode_class();
        }

        @Override
        public int hashCode() {
            // The proxy hash is folded in as the first element, which keeps the hash consistent
            // with equals, since equals also checks the proxy fields.
            return Objects.hash(super.hashCode(), id, icon, node_status, delay, nation, labels, filters, name_en, available, node_class);
        }

        public void setAvailable(@Nullable Boolean available) {
            this.available = available;
        }

        public void setDelay(List<Integer> delay) {
            this.delay = delay;
        }

        public void setFilters(@Nullable List<Long> filters) {
            this.filters = filters;
        }

        public void setIcon(@Nullable String icon) {
            this.icon = icon;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLabels(@Nullable List<Long> labels) {
            this.labels = labels;
        }

        public void setName_en(@Nullable String name_en) {
            this.name_en = name_en;
        }

        public void setNation(@Nullable String nation) {
            this.nation = nation;
        }

        public void setNode_class(int node_class) {
            this.node_class = node_class;
        }

        public void setNode_status(int node_status) {
            this.node_status = node_status;
        }

        @NonNull
        @Override
        public String toString() {
            // icon prints without quotes while nation and name_en are quoted. The inherited fields
            // appear last, through super.toString.
            return "NodeBean{" +
                    "id=" + id +
                    ", icon=" + icon +
                    ", node_status=" + node_status +
                    ", delay=" + delay +
                    ", nation='" + nation + '\'' +
                    ", labels=" + labels +
                    ", filters=" + filters +
                    ", name_en='" + name_en + '\'' +
                    ", available=" + available +
                    ", node_class=" + node_class +
                    ", super=" + super.toString() +
                    '}';
        }

        @IntDef({STATUS_LOCK, STATUS_UNAVAILABLE, STATUS_AVAILABLE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
        }
    }

    @Keep
    public static class LabelBean {

        /**
         * These are the fixed code strings a label's code may take, each written as lower-case
         * snake_case text.
         */
        public static final String CODE_NONE = "none";
        public static final String CODE_NETFLIX = "netflix";
        public static final String CODE_PRIME_VIDEO = "prime_video";
        public static final String CODE_IQIYI_OVERSEA = "iqiyi_oversea";
        public static final String CODE_GOOGLE_PLAY = "google_play";
        public static final String CODE_ABEMA_TV = "abema_tv";
        public static final String CODE_U_NEXT = "u_next";
        public static final String CODE_TVER = "tver";
        public static final String CODE_WOWOW = "wowow";
        public static final String CODE_NICONICO = "niconico";
        public static final String CODE_DMM = "dmm";
        public static final String CODE_PORNHUB = "pornhub";
        public static final String CODE_HULU = "hulu";
        public static final String CODE_HBO = "hbo";
        public static final String CODE_DISNEY_PLUS = "disney_plus";
        public static final String CODE_TWITCH = "twitch";
        public static final String CODE_DAZN = "dazn";
        public static final String CODE_DONG_HUA_FENG = "dong_hua_feng";
        public static final String CODE_BBC = "bbc";
        public static final String CODE_BILIBILI_GANG_AO_TAI = "bilibili_gang_ao_tai";
        public static final String CODE_PARAVI = "paravi";
        public static final String CODE_TELASA = "telasa";
        public static final String CODE_WE_TV = "we_tv";
        public static final String CODE_LINE_TV = "line_tv";
        public static final String CODE_TVB = "tvb";
        public static final String CODE_NETFLIX_ORIGIN = "netflix_origin";
        public static final String CODE_RAKUTEN_TV = "rakuten_tv";
        public static final String CODE_TVING = "tving";
        public static final String CODE_CHATGPT = "chatgpt";
        public static final String CODE_AFREECA_TV = "afreeca_tv";
        public static final String CODE_GEMINI = "gemini";
        public static final String CODE_TIKTOK = "tiktok";


        @StringDef({CODE_NONE,
                CODE_NETFLIX,
                CODE_PRIME_VIDEO,
                CODE_IQIYI_OVERSEA,
                CODE_GOOGLE_PLAY,
                CODE_ABEMA_TV,
                CODE_U_NEXT,
                CODE_TVER,
                CODE_WOWOW,
                CODE_NICONICO,
                CODE_DMM,
                CODE_PORNHUB,
                CODE_HULU,
                CODE_HBO,
                CODE_DISNEY_PLUS,
                CODE_TWITCH,
                CODE_DAZN,
                CODE_DONG_HUA_FENG,
                CODE_BBC,
                CODE_BILIBILI_GANG_AO_TAI,
                CODE_PARAVI,
                CODE_TELASA,
                CODE_WE_TV,
                CODE_LINE_TV,
                CODE_TVB,
                CODE_NETFLIX_ORIGIN,
                CODE_RAKUTEN_TV,
                CODE_TVING,
                CODE_CHATGPT,
                CODE_AFREECA_TV,
                CODE_GEMINI,
                CODE_TIKTOK
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Code {
        }

        private long id;
        private String code;
        private String name;
        @Nullable
        private String icon;

        @Override
        public boolean equals(Object o) {
            // The identity shortcut comes first, then getClass, so subclass instances never match.
            // All four fields must match, and a null field equals only null.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LabelBean labelBean = (LabelBean) o;
            return id == labelBean.id && Objects.equals(code, labelBean.code) && Objects.equals(name, labelBean.name) && Objects.equals(icon, labelBean.icon);
        }

        public String getCode() {
            return code;
        }

        @Nullable
        public String getIcon() {
            return icon;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            // The hash covers the same four fields as equals, so equal labels always share a hash.
            return Objects.hash(id, code, name, icon);
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIcon(@Nullable String icon) {
            this.icon = icon;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return "LabelBean{" +
                    "id=" + id +
                    ", code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    @Keep
    public static class FilterBean {

        private long id;
        private String name;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FilterBean that = (FilterBean) o;
            // Filters are equal only when both id and name match, so two filters with the same id
            // but different names differ.
            return id == that.id && Objects.equals(name, that.name);
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return "FilterBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Base class for nodes, holding a name, a server string and an optional extras map. NodeBean
     * adds its own fields on top and chains equals, hashCode and toString to this class.
     */
    @Keep
    public static class ProxyBean {
        private String name;
        private String server;
        /**
         * transient keeps extras out of Java serialization and out of any serializer that honors
         * the modifier, so a round trip brings it back as null. It still takes part in equals and
         * hashCode.
         */
        @Nullable
        private transient Map<String, Object> extras;

        @Override
        public boolean equals(Object o) {
            // There is no identity shortcut, so equality rests on name, server and the extras map.
            // Two proxies that differ only in extras, such as one with null and one with an empty
            // map, are unequal.
            if (o == null || getClass() != o.getClass()) return false;
            ProxyBean proxyBean = (ProxyBean) o;
            return Objects.equals(name, proxyBean.name) && Objects.equals(server, proxyBean.server) && Objects.equals(extras, proxyBean.extras);
        }

        @Nullable
        public Map<String, Object> getExtras() {
            return extras;
        }

        public String getName() {
            return name;
        }

        public String getServer() {
            return server;
        }

        @Override
        public int hashCode() {
            // A map's hash is the sum of its entry hashes, so the result depends on the extras
            // content and not on its iteration order.
            return Objects.hash(name, server, extras);
        }

        public void setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setServer(String server) {
            this.server = server;
        }

        @NonNull
        @Override
        public String toString() {
            // extras prints through the map's own toString, and a null map prints as null.
            return "ProxyBean{" +
                    "name='" + name + '\'' +
                    ", server='" + server + '\'' +
                    ", extras=" + extras +
                    '}';
        }
    }
}
