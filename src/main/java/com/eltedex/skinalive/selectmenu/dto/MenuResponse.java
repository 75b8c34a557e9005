package com.eltedex.skinalive.selectmenu.dto;

/**
 * Empty class that declares no fields or methods.
 */
public class MenuResponse {
}
