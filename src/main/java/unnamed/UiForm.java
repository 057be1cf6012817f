package unnamed;

/**
 * CommandThread's name of ScrollableForm.
 */
final class UiForm extends ScrollableForm {
	UiForm(String title) {
		super(title);
	}
}
