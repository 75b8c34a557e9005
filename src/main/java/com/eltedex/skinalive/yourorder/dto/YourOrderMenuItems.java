/*
 * An empty class in the order screen's data package, with no fields or methods.
 */
package com.eltedex.skinalive.yourorder.dto;

public class YourOrderMenuItems {
}
