package com.github.gzuliyujiang.oaid;

/** Stand-in for the Android_CN_OAID library (com.github.gzuliyujiang.oaid): an OAID source. */
public interface IOAID {
    void doGet(IGetter getter);
}
