package org.lorsavel.utils;

/**
 * Interface / class for doing something. For as thread job or an individual task.
 *
 */
public class ProcessTask {
	protected boolean _error = false;
	protected String  _error_message = "";

  /**
   * The base version always records an error and returns true. Subclasses return true only on
   * failure and set the message themselves.
   */
  public boolean doIt(Object pc) {
  	_error_message = "ProcessTask.doIt: must be overridden";
  	_error = true;
    return _error;
  }
  
  /**
   * If task had problems, returns true, else false
   */
  public boolean getError() {
  	return _error;
  }

  public String getErrorMessage() {
  	return _error_message;
  }
}
