package androidx.databinding;

/**
 * The component interface DataBindingUtil and the bindings pass around. The data-binding
 * compiler writes it for each app with a getter for every binding adapter that needs an
 * instance; this app's layouts use none, so it has no members.
 */
public interface DataBindingComponent {
}
