/*
 * A subclass of AppCompatButton that adds no behaviour of its own. Each of its three constructors
 * passes its arguments straight to the superclass, so layouts can inflate it with or without a
 * default style attribute.
 */
package ir.quaderel.ihomakex.view.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's Button, usable in layouts as ir.quaderel.ihomakex.view.typeface.Button.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
