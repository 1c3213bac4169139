package ui;

/** The resolution question or prompt ("did this solve your problem?"). */
public class ConfirmationWidget extends ReplyWidget {
}
