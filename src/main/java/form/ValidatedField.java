package form;

/** Another name of bb.InputField: the fields the forms make are of this class. */
public class ValidatedField extends bb.InputField {
}
