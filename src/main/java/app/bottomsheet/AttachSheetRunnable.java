/*
 * Wraps attachToAnchor as a Runnable so it can be posted to run after layout, when the anchor's
 * size is known.
 */
package app.bottomsheet;

/** Attaches the sheet once its anchor is laid out. */
public class AttachSheetRunnable implements Runnable {
    public final PickerBottomSheet sheet;

    public AttachSheetRunnable(PickerBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        sheet.attachToAnchor();
    }
}
