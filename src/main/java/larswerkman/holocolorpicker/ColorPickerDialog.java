/*
 * Shows a round color-picker dialog and reports each picked color, plus clicks on an optional
 * preview dot, through a ColorPickerCallback. The static show method builds and positions the
 * dialog, and onCreate inflates its layout when the dialog is shown. initPicker then wires the
 * ColorPicker, its SVBar and, in pure-color mode, the dot, whose oval gradient background is
 * rebuilt from the picker's color on every change or dot click.
 */
package larswerkman.holocolorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class ColorPickerDialog extends AppCompatDialog {

    public static void show(Activity activity, boolean pure_color, int color,
                            ColorPickerCallback callback) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity, R.style.dialog);
        Window window = colorPickerDialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.x = 0;
        // Places the window at x = 0 and half the screen height minus 200 dp; for example, on a
        // 1920 px screen at density 3 that gives y = 960 - 600 = 360.
        wlp.y = UiUtils.screenHeight / 2 - UiUtils.dpToPxInt(200);
        window.setAttributes(wlp);
        // The picker views come from the layout set in onCreate, which runs during show(), so
        // setup is handed to postTask instead of being run here; calling initPicker before the
        // content view exists would leave findViewById with nothing to find.
        BaseApplication.getInstance().postTask(() -> setupDialog(colorPickerDialog, pure_color, color, callback));
        colorPickerDialog.setCanceledOnTouchOutside(true);
        colorPickerDialog.show();
    }


    private static void setupDialog(ColorPickerDialog colorPickerDialog, boolean pure_color, int color, ColorPickerCallback callback) {
        colorPickerDialog.initPicker(pure_color, color, callback);
    }

    public ColorPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker_round);
    }

    /**
     * Old center, new center and selected color all start at the given color, so the picker opens
     * with no visible difference between before and after. Returns the picker for callers that
     * want it.
     */
    private ColorPicker initPicker(boolean pure_color, int color, ColorPickerCallback callback) {
        final ColorPicker cp = findViewById(R.id.picker);
        SVBar svBar = findViewById(R.id.sv);
        if (pure_color)
            initDot(color, cp, callback);
        cp.addSVBar(svBar);
        cp.setOldCenterColor(color);
        cp.setNewCenterColor(color);
        cp.setColor(color);

        cp.setShowOldCenterColor(true);


        // Every change is forwarded to the callback; in pure-color mode the dot is also repainted
        // from the picker's current color.
        cp.setOnColorChangedListener(newColor -> {
            callback.onColorChanged(newColor);
            if (pure_color)
                findViewById(R.id.dot).setBackground(createDotBackground(cp.getColor()));
        });
        return cp;
    }

    private void initDot(final int color, final ColorPicker cp, ColorPickerCallback callback) {
        View vDot = findViewById(R.id.dot);
        vDot.setBackground(createDotBackground(color));

        // A click on the d_p view notifies the callback first and then repaints the dot from the
        // picker's current color.
        findViewById(R.id.d_p).setOnClickListener(v -> {
            callback.onDotClicked();
            vDot.setBackground(createDotBackground(cp.getColor()));
        });
    }

    /**
     * The shader preference is read once when the drawable is built, so a later change to it only
     * shows on dots created after that.
     */
    private static PaintDrawable createDotBackground(final int color) {
        final boolean shaderBackground = PrefStore.isShaderBackground(BaseApplication.getInstance());
        PaintDrawable pd = new PaintDrawable();
        pd.setShape(new OvalShape());
        pd.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient is centered, with a radius of two thirds of the shorter side; for a
                // 90×60 view that is center (45, 30) and radius 40. With the preference off, both
                // stops are the same color, giving a flat fill.
                return new RadialGradient(width / 2, height / 2, Math.min(width, height) * 2 / 3,
                        color, shaderBackground ? BitmapUtils.lightenColor(color, .4f) : color, Shader.TileMode.CLAMP);
            }
        });
        return pd;
    }

    public interface ColorPickerCallback {
        void onColorChanged(int color);

        void onDotClicked();

    }

}
