package app.cardview;

/** The card that a {@link CardStyle} draws and pads. */
public interface CardHost {
}
