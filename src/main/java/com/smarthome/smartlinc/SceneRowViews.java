/*
 * Holder for one scene row's label and delete button, kept in the row view's tag so they are
 * looked up only once.
 */
package com.smarthome.smartlinc;

import android.widget.Button;
import android.widget.TextView;

final class SceneRowViews
{
    public TextView label;
    public Button button;

    public SceneRowViews(TextView label, Button button)
    {
        this.label = label;
        this.button = button;
    }
}
