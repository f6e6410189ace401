/*
 * Merges the app's generated mapper into the one mapper the data-binding library looks up,
 * registering it once in the constructor.
 */
package androidx.databinding;

/** The mapper DataBindingUtil loads: the app's own, as the data-binding compiler generates it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ps.prernasetu.DataBinderMapperImpl());
    }
}
