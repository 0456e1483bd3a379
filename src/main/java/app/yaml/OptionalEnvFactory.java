/*
 * Returns an empty java.util.Optional whatever EnvConfig and strings are passed.
 */
package app.yaml;

import java.util.Optional;

import org.snakeyaml.engine.v2.env.EnvConfig;

public abstract class OptionalEnvFactory {
    public static <T> Optional<T> emptyOptional(EnvConfig envConfig, String first, String second, String third, String fourth) {
        return Optional.empty();
    }
}
