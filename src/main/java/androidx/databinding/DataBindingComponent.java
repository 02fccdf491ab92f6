package androidx.databinding;

/**
 * The app's binding component, which the data-binding library expects the app to provide. It
 * would list getters for binding adapters that are instance methods; the app's adapters are all
 * static, so it has no members.
 */
public interface DataBindingComponent {
}
