package com.github.gzuliyujiang.oaid;

/** Stand-in for the Android_CN_OAID library (com.github.gzuliyujiang.oaid): the answer of an OAID lookup. */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
