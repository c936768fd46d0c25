package com.galtevik.scanner.function.preview;

import com.android.absbase.utils.DimenUtils;

/**
 * Holds how one result type is shown: an icon, a name resource, gradient start and end colors, and
 * whether the icon has a background. equals and hashCode compare exactly those five values and
 * leave out name, so two instances built from the same arguments are interchangeable as map keys
 * or in list diffing.
 */
public final class ResultTypeUIData
{
    private final int iconId;
    private final int nameResId;
    private final int startColor;
    private final int endColor;
    private final boolean iconHasBackground;
    private String name;


    public ResultTypeUIData(int iconId,
                            int nameResId,
                            int startColor,
                            int endColor,
                            boolean iconHasBackground)
    {
        this.iconId = iconId;
        this.nameResId = nameResId;
        this.startColor = startColor;
        this.endColor = endColor;
        this.iconHasBackground = iconHasBackground;
    }

    public final int getStartColor()
    {
        return startColor;
    }

    public final boolean getIconHasBackground()
    {
        return iconHasBackground;
    }

    public final int getIconId()
    {
        return iconId;
    }

    public final int getEndColor()
    {
        return endColor;
    }

    public final String getName()
    {
        // While name is null, this resolves the display string from nameResId through DimenUtils
        // on every call.
        return name == null ? DimenUtils.getString(nameResId) : "";
    }

    @Override
    public boolean equals(Object other)
    {
        // The identity check returns early; otherwise all five constructor values must match.
        if (this != other)
        {
            if (other instanceof ResultTypeUIData)
            {
                ResultTypeUIData that = (ResultTypeUIData) other;
                if (iconId == that.iconId && nameResId == that.nameResId && startColor == that.startColor && endColor == that.endColor && iconHasBackground == that.iconHasBackground)
                {
                    return true;
                }
            }

            return false;
        } else
        {
            return true;
        }
    }


    @Override
    public int hashCode()
    {
        // Each step multiplies by 31 and adds the next field, with int overflow wrapping silently.
        // For iconId 1, nameResId 2, startColor 3, endColor 4 and a background, the running value
        // goes 1, 33, 1026, 31810, then 986111.
        int result = iconId;
        result = 31 * result + nameResId;
        result = 31 * result + startColor;
        result = 31 * result + endColor;
        int backgroundFlag = iconHasBackground ? 1 : 0;
        return 31 * result + backgroundFlag;
    }


    @Override
    public String toString()
    {
        return "ResultTypeUIData(iconId=" + iconId + ", nameResId=" + nameResId + ", startColor=" + startColor + ", endColor=" + endColor + ", iconHasBackground=" + iconHasBackground + ")";
    }
}
