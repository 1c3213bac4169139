package app.conversation2;

import domain.Task;
import app.ui.ConversationalRenderer;

public class ShowAgentPickerTask extends Task {
    public final ConversationController viewModel;

    public ShowAgentPickerTask(ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        ConversationController vModel = viewModel;
        // Does nothing without a renderer; otherwise the renderer must be a ConversationalRenderer
        // or the cast throws.
        if(vModel.renderer != null) {
            ((ConversationalRenderer) vModel.renderer).showPicker(2);
        }
    }
}
