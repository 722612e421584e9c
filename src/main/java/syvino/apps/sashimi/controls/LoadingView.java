/*
 * A LinearLayout that fills itself from loading_layout. Each of the three standard view
 * constructors inflates the layout, so the view works the same whether it is built in code or from
 * XML.
 */
package syvino.apps.sashimi.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import syvino.apps.toro.R;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        View.inflate(context, R.layout.loading_layout, this);
    }
}
