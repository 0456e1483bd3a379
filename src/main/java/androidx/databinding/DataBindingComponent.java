package androidx.databinding;

/**
 * The component type that generated binding code passes around. The data-binding compiler
 * normally generates it; no binding adapter here needs an instance, so it is empty.
 */
public interface DataBindingComponent {
}
