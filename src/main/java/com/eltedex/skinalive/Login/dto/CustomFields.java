/*
 * Declares an empty class with no fields or methods, so an instance carries no data.
 */
package com.eltedex.skinalive.Login.dto;

public class CustomFields {
}
