package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name. It joins the app's mapper, which in turn
 * brings in the mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new bni.schoox.DataBinderMapperImpl());
  }
}
