package unnamed;

/**
 * CommandThread's name of TextFieldComponent.
 */
final class UiTextField extends TextFieldComponent {
	UiTextField(String label, String text, int maxLength, int type) {
		super(label, text, maxLength, type);
	}
}
