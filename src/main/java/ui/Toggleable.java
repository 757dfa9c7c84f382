package ui;

public interface Toggleable {

  /**
   * Interface fields are implicitly public static final. Each implementation still chooses its own
   * initial state.
   */
  boolean DEFAULT_CHECKED = false;
  /**
   * Get checked state.
   * 
   * @return true if checked
   */
  boolean getChecked();

  /**
   * Set checked state.
   * 
   * @param enabled true to set checked
   */
  void setChecked(boolean enabled);
}
