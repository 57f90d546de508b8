/*
 * Holds the name TextView of a phone-contact row for reuse through the view tag.
 */
package com.alladex.ggsy_demo1.adapter;

import android.widget.TextView;

class PCHolder {
	TextView name;
}
