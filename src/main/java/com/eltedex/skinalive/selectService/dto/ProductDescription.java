/*
 * Empty class; it declares no fields or methods, so it carries no data.
 */
package com.eltedex.skinalive.selectService.dto;

public class ProductDescription {
}
