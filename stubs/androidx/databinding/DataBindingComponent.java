// Stand-in for the androidx.databinding.DataBindingComponent that the data-binding compiler
// generates (the data-binding runtime isn't served). This app has no instance binding adapters, so
// the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
