/*
 * A strategy for a card's look: an implementation builds the background of the CardHost it is
 * given, keeps its padding in step with shadow and corners, and reads or changes elevation, corner
 * radius and colour for that host.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

/** How a card draws its background, shadow and corners, and pads its content around them. */
public interface CardStyle {
    void initialize();

    /**
     * Takes both the current and the largest elevation the card will use.
     */
    void createBackground(CardHost host, Context ctx, ColorStateList backgroundColor,
                          float radius, float elevation, float maxElevation);

    void updatePadding(CardHost host);

    void refreshPadding(CardHost host);

    void refreshBackground(CardHost host);

    float getElevation(CardHost host);

    void setElevation(CardHost host, float value);

    float getMaxElevation(CardHost host);

    void setShadowElevation(CardHost host, float value);

    float getCornerRadius(CardHost host);

    void setCornerRadius(CardHost host, float value);

    ColorStateList getBackgroundColor(CardHost host);

    void setBackgroundColor(CardHost host, ColorStateList color);

    float getMinWidth(CardHost host);

    float getMinHeight(CardHost host);
}
