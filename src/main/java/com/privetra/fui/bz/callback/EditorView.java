/*
 * Contract for a view that applies a drawable or bitmap item with an action code, reports
 * position, count, selection and state flags, maps an index to a position, and can be refreshed,
 * reset or given a color scheme.
 */
package com.privetra.fui.bz.callback;

import com.privetra.fui.bundle.main.BitmapUri;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.widget.cardview.CardView;

public interface EditorView {

    void applyItem(final int drawableId, final BitmapUri bitmapUri, final int opAction);

    CardView getCardView();

    int getCount();

    int getPosition();

    int getSelectedIndex();

    boolean isEnabled2();

    boolean isLoaded();

    boolean isModified();

    boolean isReady();

    boolean isSelected();

    void refresh();

    void reset();

    void setCropListener(ColorScheme scheme);

    void setTitle2(String title);

    int toPosition(final int index);
}
