package androidx.databinding;

/**
 * The data-binding component that the data-binding compiler generates for each app; this app's
 * binding adapters are all static, so it has no members. The binding classes and the runtime of
 * androidx.databinding name it.
 */
public interface DataBindingComponent {
}
