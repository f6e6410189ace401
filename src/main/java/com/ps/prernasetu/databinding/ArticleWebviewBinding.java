/*
 * Binding for a layout that declares no variables. The constructor looks up the WebView and the
 * ProgressBar once, and every binding hook does nothing.
 */
package com.ps.prernasetu.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ps.prernasetu.R;

/** The binding of layout article_webview, as the data-binding compiler generates it. */
public class ArticleWebviewBinding extends ViewDataBinding {

    public final WebView webViewArticle;
    public final ProgressBar progress;

    public ArticleWebviewBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observed local fields. With none, onFieldChange has nothing to
        // react to.
        super(bindingComponent, root, 0);
        this.webViewArticle = root.findViewById(R.id.web_view_article);
        this.progress = root.findViewById(R.id.progress);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, because the layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
