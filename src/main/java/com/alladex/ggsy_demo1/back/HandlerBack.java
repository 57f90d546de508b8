/*
 * Declares a serializable callback that takes a status int and returns an int.
 */
package com.alladex.ggsy_demo1.back;

import java.io.Serializable;

public interface HandlerBack extends Serializable{
	int getStatus(int status);
}
