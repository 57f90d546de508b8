package com.alladex.ggsy_demo1.entity;

/**
 * Body of a Comment: &lt;Contents&gt;&lt;p&gt;text&lt;/p&gt;[&lt;img src=.../&gt;]&lt;/Contents&gt;.
 */
public class Contents {

}
