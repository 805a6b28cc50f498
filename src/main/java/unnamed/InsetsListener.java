package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/** Pads the content by the system bars, so the page sits between them; consumes the insets. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int mode;

    public InsetsListener(int mode) {
        this.mode = mode;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsets.CONSUMED;
    }
}
