package org.lorsavel.utils;

import java.nio.ByteBuffer;

import org.lorsavel.TMI;

/**
 * Utility class for some debugging helpers.
 *
 */
public class TU {
  /**
   * Set through setTMI. While it is null, the print overloads without a TMI argument print
   * nothing.
   */
  private static TMI tmi = null;
  
  /**
   * Returns the name of the node, from the registered TMI if there is one.
   */
  public static String getNodeName() {
  	String name = ""; 
  	// Falls back to the static node name when no TMI has been registered.
  	if (tmi != null)
  		name = tmi.getName();
  	else
  		name = TMI.getNodeName();
  	
  	return name;
  }
  
  public static int getRank(TMI tmi) {
  	// A null TMI gives rank 0.
  	int rank = 0;
  	if (tmi != null)
  		rank = tmi.rank();
  	return rank;
  }
  
  /**
   * Simple routine to prefix strings with rank and node name
   * @param tmi
   */
  public static String getPrefix(TMI tmi) {  
  	String prefix = "";
    String name = "";
    // The prefix stays empty when tmi is null or the static node name is empty. Otherwise rank 3
    // on node "n1" gives "3:n1:". The name comes from the static lookup, not from tmi.
    if (tmi != null && (name = TMI.getNodeName()).length() > 0)
    	prefix = getRank(tmi) + ":" + name + ":";
  	return prefix;
  }
  
  /**
   * Prints a message in a function.
   * 
   * @param function	Function name
   * @param message	message of importance
   */
  public static void print(String function, String message) {
    if (tmi != null)
      print(tmi, function, message);
  }
  
  /**
   * Print with indentation
   * @param function	Function name
   * @param message	message of importance
   * @param indent  Indent message by number of spaces expressed by indent
   */
  public static void print(String function, String message, int indent) {
    if (tmi != null)
      print(tmi, function, message, indent);
	}

  /*
   * Print method to show the rank that is printing. 
   * 
   * @param tmi			 Tmi object
   * @param function Function name
   * @param message  message of importance
   */
  public static void print(TMI tmi, String function, String message) {
    print(tmi,function,message,0);
  }

  /*
   * Print method to show the rank that is printing. 
   * Only messages without a function name are printed.
   * 
   * @param tmi			 Tmi object
   * @param function Function name
   * @param message  message of importance
   * @param indent	 Indent message by number of spaces expressed by indent
   * 
   */
  public static void print(TMI tmi, String function, String message, int indent) {
  	boolean doit = false;  // Change this to turn on and off all UFO output.
  	
  	// Only calls with an empty function name print. A null function name throws
  	// NullPointerException.
  	if (function.length() <= 0) {
      doit = true;  // Change this to turn on and off when function name passed is nothing
  	}
  	if (doit)		
  		System.out.println(string(tmi, function, message, indent));
  }
 
  /**
   * String method to show the rank that is printing. 
   * 
   * @param tmi			 Tmi object
   * @param function Function name
   * @param message  message of importance
   */
  public static String string(TMI tmi, String function, String message) {
    return string(tmi,function,message,0);
  }
  
  /**
   * Method to show the rank that is printing. 
   * 
   * @param tmi			 Tmi object
   * @param function Function name
   * @param message  message of importance
   * @param indent	 Indent message by number of spaces expressed by indent
   * 
   */
  public static String string(TMI tmi, String function, String message, int indent) {
    String offset = "";
    // An indent of zero or less adds no spaces.
    for (int i=0; i < indent; i++) offset += " ";
    
    // Get rank and process name to prefix messages
  	String str = ""; 
  	// With prefix "3:n1:", indent 2, function "f" and message "m", this gives "3:n1:  f.m".
  	if (function.length() > 0) 
  		str = getPrefix(tmi) + offset + function + "." + message; 
  	else 
  		str = getPrefix(tmi) + offset + message;
  	
  	return str;
	}
  
  public static void debug(ByteBuffer b, boolean doit) {
    if (doit) {
      // Reads from 0 up to the limit through a duplicate, so the position of b is left unchanged.
      byte[] buff = new byte[b.limit()];
      ByteBuffer view = b.duplicate();
      view.position(0);
      view.get(buff);
      if (buff.length > 0) 
        System.out.println("Debugging");
    }
  }
  
  // Master list of components here
	// 1. TMI software
	// 2. TMI MPI communications
	// 3. TMI forced send numerical debugging
	// 4. TMI forced recv numerical debugging
	//
  private final static String[] componentTags = {
    "TMI", 
    "TMIComm", 
    "TMI.forceSend", 
    "TMI.forceRecv", 
  };
  
  /**
   * Applies to every static print call in the process.
   */
  public static void setTMI(TMI tmi) {
  	TU.tmi = tmi;
  }
}
