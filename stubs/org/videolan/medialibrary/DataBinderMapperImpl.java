// Stand-in for the data-binding mapper that the data-binding compiler generates for VLC's
// medialibrary module (not served). That module binds no layouts of its own: like the adapters
// library's mapper, it maps only the "_all" property.
package org.videolan.medialibrary;

public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
