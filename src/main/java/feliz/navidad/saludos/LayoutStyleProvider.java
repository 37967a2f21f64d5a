/*
 * Reads the integer resource index_layout_style and returns it unchanged, so the resource alone
 * decides the layout style.
 */
package feliz.navidad.saludos;

import android.content.Context;

/**
 * The photo index layout style: 0 for a linear list, 1 for a grid.
 */
public final class LayoutStyleProvider
{
    private LayoutStyleProvider()
    {
    }

    public static int getLayoutStyle(Context context)
    {
        return context.getResources().getInteger(R.integer.index_layout_style);
    }
}
