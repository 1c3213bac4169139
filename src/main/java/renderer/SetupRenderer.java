package renderer;

/** The screen that shows the user setup (the setup fragment). */
public interface SetupRenderer {
}
