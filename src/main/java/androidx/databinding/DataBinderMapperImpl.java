/*
 * Extends MergedDataBinderMapper and adds the app module's mapper in its constructor, so
 * DataBindingUtil's lookups reach that mapper and whatever it collects.
 */
package androidx.databinding;

/**
 * The app's root data-binding mapper, which DataBindingUtil creates by this name: it joins the app
 * module's mapper (com.allalin.twixlreader.DataBinderMapperImpl), whose dependencies bring in the
 * article library's and the base adapters' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allalin.twixlreader.DataBinderMapperImpl());
  }
}
