/*
 * Subclasses SnakeYAML Engine's YamlOutputStreamWriter, passing null to both superclass
 * constructor arguments and overriding its IOException handler.
 */
package com.calvenia.core.utils;

import java.io.IOException;

import org.snakeyaml.engine.v2.api.YamlOutputStreamWriter;

class YamlOutputWriter extends YamlOutputStreamWriter {

    protected YamlOutputWriter() {
        super(null, null);
    }

    @Override
    public final void processIOException(IOException ioException) {
        throw null;
    }
}
