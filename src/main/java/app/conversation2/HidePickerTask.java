/*
 * Task that asks the controller's renderer, cast to ConversationalRenderer, to hide the picker,
 * and does nothing when no renderer is set.
 */
package app.conversation2;

import domain.Task;
import app.ui.ConversationalRenderer;

public class HidePickerTask extends Task {
    public final ConversationController viewModel;

    public HidePickerTask(ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        if(viewModel.renderer != null){
            ((ConversationalRenderer) viewModel.renderer).hidePicker();
        }
    }
}
