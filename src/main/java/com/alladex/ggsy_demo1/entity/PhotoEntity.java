package com.alladex.ggsy_demo1.entity;

/**
 * Element type of StaticAttribute.photoEntity; nothing reads or fills it yet.
 */
public class PhotoEntity {

}
