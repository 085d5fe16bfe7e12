// Stand-in for androidx.databinding (databinding-runtime, which no registry serves): the holder of
// binding adapters that the generated mappers pass on.
package androidx.databinding;

public interface DataBindingComponent {
}
