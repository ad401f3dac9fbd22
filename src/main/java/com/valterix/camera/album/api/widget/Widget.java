/*
 * Holds the album screens' look as an immutable value, made once from a Builder and carried
 * between screens as a Parcelable. newDarkBuilder is the one way shown to get a Builder, and that
 * Builder reads the bar colours and the check-box colour states from the app's resources when it
 * is created. title is the one setting a caller can change before build. writeToParcel and the
 * Parcel constructor must use the same field order, because a Parcel carries values with no names.
 */
package com.valterix.camera.album.api.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.valterix.camera.R;

/**
 * <p>Look of the album screens: style, bar colours, title and check-box colours. Passed to the
 * gallery as the extra "KEY_INPUT_WIDGET".</p>
 */
public class Widget implements Parcelable {

    /**
     * Values for mUiStyle; the builder route shown here only passes STYLE_DARK.
     */
    public static final int STYLE_LIGHT = 1;
    public static final int STYLE_DARK = 2;

    private final int mUiStyle;
    private final int mStatusBarColor;
    private final int mToolBarColor;
    private final String mTitle;
    private final ColorStateList mMediaItemCheckSelector;

    /**
     * Dark style: black bars, check boxes grey when unchecked and in the main colour when checked.
     */
    public static Builder newDarkBuilder(Context context) {
        return new Builder(context, STYLE_DARK);
    }

    /**
     * Copies the builder's values once into final fields, so a built Widget keeps its title even
     * if the same builder gets another title and is built again.
     */
    private Widget(Builder builder) {
        this.mUiStyle = builder.mUiStyle;
        this.mStatusBarColor = builder.mStatusBarColor;
        this.mToolBarColor = builder.mToolBarColor;
        this.mTitle = builder.mTitle;
        this.mMediaItemCheckSelector = builder.mMediaItemCheckSelector;
    }

    public int getUiStyle() {
        return mUiStyle;
    }

    public int getStatusBarColor() {
        return mStatusBarColor;
    }

    public int getToolBarColor() {
        return mToolBarColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public ColorStateList getMediaItemCheckSelector() {
        return mMediaItemCheckSelector;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, the title, then the
     * colour-state list. If either side is reordered, every later field is misread.
     */
    protected Widget(Parcel in) {
        mUiStyle = in.readInt();
        mStatusBarColor = in.readInt();
        mToolBarColor = in.readInt();
        mTitle = in.readString();
        // The ColorStateList class loader is what lets the Parcel rebuild that Parcelable.
        mMediaItemCheckSelector = in.readParcelable(ColorStateList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUiStyle);
        dest.writeInt(mStatusBarColor);
        dest.writeInt(mToolBarColor);
        dest.writeString(mTitle);
        dest.writeParcelable(mMediaItemCheckSelector, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this CREATOR to rebuild a Widget from the intent extra. It
     * delegates to the Parcel constructor, and newArray sizes the typed array.
     */
    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel in) {
            return new Widget(in);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };

    public static class Builder {

        private final int mUiStyle;
        private final int mStatusBarColor;
        private final int mToolBarColor;
        private String mTitle;
        private final ColorStateList mMediaItemCheckSelector;

        /**
         * Both bar colours come from the same black resource, whatever style is passed in. State
         * lists match entries from first to last: a checked box takes mainColor, and every other
         * state falls through to the empty state set and takes gray.
         */
        private Builder(Context context, int style) {
            this.mUiStyle = style;
            this.mStatusBarColor = ContextCompat.getColor(context, R.color.albumColorPrimaryBlack);
            this.mToolBarColor = ContextCompat.getColor(context, R.color.albumColorPrimaryBlack);
            this.mMediaItemCheckSelector = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{ContextCompat.getColor(context, R.color.mainColor),
                            ContextCompat.getColor(context, R.color.gray)});
        }

        /**
         * Returns the builder so calls chain, e.g. newDarkBuilder(ctx).title("x").build(). If
         * title is never set it stays null.
         */
        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }
}
