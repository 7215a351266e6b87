package com.telvetor.util;

/**
 * Marks a screen that owns soft-key menus.
 */
public interface MenuOwner {
}
