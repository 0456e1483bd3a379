/*
 * Holds a set of numeric, boolean and URL-related configuration values as a plain mutable bean,
 * with one getter and one setter per field and no logic between them. Equality and hashing cover
 * all nine fields, so two beans match only when every primitive, every boxed value and both nested
 * beans match. Two nested beans group paired out and in values, one as single strings and the
 * other as string lists. @Keep marks each of the three classes, so code shrinking leaves them and
 * their members in place.
 */
package com.calvenia.datacenter.http.modules.base.base.test.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.Objects;

import java.util.List;

@Keep
public class ConfigBean {

    private double test_interval;
    private TestURLBean test_url;
    private int auto_test_interval;
    private AutoTestNationBean auto_test_nation;
    /**
     * The boxed nullable fields keep null apart from 0, 0f or false. The getters hand null back
     * unchanged, so callers must check for null before unboxing or a NullPointerException follows.
     */
    @Nullable
    private Float auto_test_percent;
    @Nullable
    private Integer auto_test_deviation;
    @Nullable
    private Boolean unified_delay;
    @Nullable
    private Float delay_divisor;
    @Nullable
    private Integer delay_offset;

    @Override
    public boolean equals(Object o) {
        // The getClass test, rather than instanceof, means an instance of any subclass never
        // equals a ConfigBean, even when all field values are the same.
        if (o == null || getClass() != o.getClass()) return false;
        ConfigBean that = (ConfigBean) o;
        // Double.compare is used for test_interval, so NaN equals NaN while 0.0 and -0.0 differ.
        // The boxed Float fields behave the same way through Float.equals, and nested beans and
        // nulls are compared through Objects.equals.
        return Double.compare(test_interval, that.test_interval) == 0 && auto_test_interval == that.auto_test_interval && Objects.equals(test_url, that.test_url) && Objects.equals(auto_test_nation, that.auto_test_nation) && Objects.equals(auto_test_percent, that.auto_test_percent) && Objects.equals(auto_test_deviation, that.auto_test_deviation) && Objects.equals(unified_delay, that.unified_delay) && Objects.equals(delay_divisor, that.delay_divisor) && Objects.equals(delay_offset, that.delay_offset);
    }

    @Nullable
    public Integer getAuto_test_deviation() {
        return auto_test_deviation;
    }

    public int getAuto_test_interval() {
        return auto_test_interval;
    }

    public AutoTestNationBean getAuto_test_nation() {
        return auto_test_nation;
    }

    @Nullable
    public Float getAuto_test_percent() {
        return auto_test_percent;
    }

    @Nullable
    public Float getDelay_divisor() {
        return delay_divisor;
    }

    @Nullable
    public Integer getDelay_offset() {
        return delay_offset;
    }

    public double getTest_interval() {
        return test_interval;
    }

    public TestURLBean getTest_url() {
        return test_url;
    }

    @Nullable
    public Boolean getUnified_delay() {
        return unified_delay;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each field and combines their hashes, which stays consistent with
        // equals: doubles that are equal under Double.compare give the same Double hash, and null
        // fields contribute 0.
        return Objects.hash(test_interval, test_url, auto_test_interval, auto_test_nation, auto_test_percent, auto_test_deviation, unified_delay, delay_divisor, delay_offset);
    }

    public void setAuto_test_deviation(@Nullable Integer auto_test_deviation) {
        this.auto_test_deviation = auto_test_deviation;
    }

    public void setAuto_test_interval(int auto_test_interval) {
        this.auto_test_interval = auto_test_interval;
    }

    public void setAuto_test_nation(AutoTestNationBean auto_test_nation) {
        this.auto_test_nation = auto_test_nation;
    }

    public void setAuto_test_percent(@Nullable Float auto_test_percent) {
        this.auto_test_percent = auto_test_percent;
    }

    public void setDelay_divisor(@Nullable Float delay_divisor) {
        this.delay_divisor = delay_divisor;
    }

    public void setDelay_offset(@Nullable Integer delay_offset) {
        this.delay_offset = delay_offset;
    }

    public void setTest_interval(double test_interval) {
        this.test_interval = test_interval;
    }

    public void setTest_url(TestURLBean test_url) {
        this.test_url = test_url;
    }

    public void setUnified_delay(@Nullable Boolean unified_delay) {
        this.unified_delay = unified_delay;
    }

    @Keep
    public static class TestURLBean {

        private String out;
        private String in;

        @Override
        public boolean equals(Object o) {
            // TestURLBean equality compares both strings by value, and either may be null; null
            // equals only null.
            if (o == null || getClass() != o.getClass()) return false;
            TestURLBean that = (TestURLBean) o;
            return Objects.equals(out, that.out) && Objects.equals(in, that.in);
        }

        public String getIn() {
            return in;
        }

        public String getOut() {
            return out;
        }

        @Override
        public int hashCode() {
            return Objects.hash(out, in);
        }

        public void setIn(String in) {
            this.in = in;
        }

        public void setOut(String out) {
            this.out = out;
        }
    }

    @Keep
    public static class AutoTestNationBean {
        private List<String> out;
        private List<String> in;

        /**
         * The lists compare element by element in order, so ["a","b"] and ["b","a"] are unequal,
         * and hashCode follows the same order through the list hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            AutoTestNationBean that = (AutoTestNationBean) o;
            return Objects.equals(out, that.out) && Objects.equals(in, that.in);
        }

        public List<String> getIn() {
            return in;
        }

        public List<String> getOut() {
            return out;
        }

        @Override
        public int hashCode() {
            return Objects.hash(out, in);
        }

        public void setIn(List<String> in) {
            this.in = in;
        }

        public void setOut(List<String> out) {
            this.out = out;
        }
    }
}
