package ice.ri.common.dialog.awt;

import java.awt.TextField;

/**
 * A text field for a decimal number: typing accepts only digits and '.', up to maxLength
 * characters. Text set by the program is not checked.
 */
public class DecimalTextField extends TextField
{
  /**
   * The value is shown the way String.valueOf prints a double, for example 12.7 as "12.7".
   */
  public DecimalTextField(double value, int columns, final int maxLength)
  {
    super(String.valueOf(value), columns);
    // Shares the key filter with WholeNumberTextField, with '.' added to the allowed characters.
    WholeNumberTextField.acceptOnly(this, "0123456789.", maxLength);
  }
}
