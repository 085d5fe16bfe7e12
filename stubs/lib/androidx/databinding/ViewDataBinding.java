// Stand-in for androidx.databinding (databinding-runtime, which no registry serves): the base of
// the generated bindings, holding the root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
