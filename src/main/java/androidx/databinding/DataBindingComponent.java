package androidx.databinding;

/** The app's binding-adapter component, as the data-binding compiler generates it: the app has no adapters. */
public interface DataBindingComponent {
}
