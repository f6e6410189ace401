/*
 * Resolves binding layouts to generated bindings. Only article_webview is known, so every other
 * layout id gives null and every other tag gives 0.
 */
package com.ps.prernasetu;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ps.prernasetu.databinding.ArticleWebviewBinding;

/** Maps the app's binding layouts to their bindings, as the data-binding compiler generates it. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.article_webview) {
            return new ArticleWebviewBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root layouts are never mapped here, so this returns null for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any tag other than the article_webview root tag, including null, gives 0.
        return "layout/article_webview_0".equals(tag) ? R.layout.article_webview : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No BR ids are mapped, so every id gives null.
        return null;
    }
}
