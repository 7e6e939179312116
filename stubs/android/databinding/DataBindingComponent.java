package android.databinding;

/**
 * Stand-in for the interface the data-binding compiler generates (the compiler is not used here):
 * no binding adapters need a component.
 */
public interface DataBindingComponent {
}
