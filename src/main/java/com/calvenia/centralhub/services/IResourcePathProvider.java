/*
 * Maps a file path to a resource path; the resize-mode annotation is source-only.
 */
package com.calvenia.centralhub.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IResourcePathProvider {
    String getResourcePath(String filePath);

    @Retention(RetentionPolicy.SOURCE)
    @interface ResizeMode {
    }
}
