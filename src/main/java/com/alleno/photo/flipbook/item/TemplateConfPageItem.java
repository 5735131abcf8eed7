package com.alleno.photo.flipbook.item;

/**
 * One page kind of the template configuration and how many layouts it offers.
 */
public class TemplateConfPageItem {
    public int templateCount;
}
