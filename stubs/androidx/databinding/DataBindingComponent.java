// Stand-in for the Android data-binding runtime (androidx.databinding:databinding-runtime, not
// served by any registry here): the component handed to generated bindings. Called members only.
package androidx.databinding;

public interface DataBindingComponent {
}
