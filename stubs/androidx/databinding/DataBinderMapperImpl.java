// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data-binding compiler
// generates in the app module (no data-binding compiler runs here): it merges the app's own mapper,
// com.obroria.playerxtreme.DataBinderMapperImpl, with the mappers that one depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obroria.playerxtreme.DataBinderMapperImpl());
    }
}
