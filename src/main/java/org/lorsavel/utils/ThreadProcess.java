/*
 * Runs a ProcessTask as a Runnable. The constructor stores an argument object, a name (defaulting
 * to the local host name) and the task. run calls task, which passes the stored object to the
 * task's doIt and copies its error flag and message. Exceptions, including the one for a null
 * task, are caught in run and recorded as the error state.
 */
package org.lorsavel.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Sets up a thread to perform some task
 */
public class ThreadProcess implements Runnable {
  protected Object _pc = null;
  protected String _name = "";
  protected boolean _error = false;
  protected String _error_message = "";
  protected ProcessTask _task = null;
  
  /**
   * Keep track of some of the stuff for doing the process
   * @param pc
   * @param task
   */
  public ThreadProcess(Object pc, ProcessTask task) {
    setup(pc, getLocalHostName(), task);
  }
  public ThreadProcess(Object pc, String name, ProcessTask task) {
    setup(pc, (name != null ? name : getLocalHostName()), task);
  }
  private void setup(Object pc, String name, ProcessTask task) {
    _pc = pc;
    _name = name;
    _task = task;
  }
  
  @Override
  public void run() {
    try {
      task();
    }
    catch (Exception e) {
      _error_message = e.getMessage();
      _error = true;
    }
  }
  /**
   * Does the thread process task.
   */
  public void task() {
    if (_task == null)
      throw new RuntimeException(TU.string(null, "", "ThreadProcess.task: _task was null"));
    
    // doIt returns true on failure, and the base ProcessTask.doIt always fails, so the task must
    // override it.
    _error = _task.doIt(_pc);
    if (_error) {
      _error_message = _task.getErrorMessage();
    }
  }
  
  public String getName() {
    return _name;
  }
  
  public boolean getError() {
    return _error;
  }
  
  public String getErrorMessage() {
    return _error_message;
  }
  
  private static String getLocalHostName () {
    String hostname = "";
    try {
      hostname =  InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      // HOST may be unset, giving a null name.
      hostname =  System.getenv("HOST");
    }
    return hostname;
  }
}
