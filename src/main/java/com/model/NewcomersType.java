package com.model;

/**
 * 迎新环节类型，对应环节的 code（如 "HS_001"）；未知的 code 为 Type_None
 */
public enum NewcomersType {
	Type_None,
	Type_HS_001,
	Type_DGCS_001,
	Type_DGCS_002,
	Type_DGCS_004,
	Type_DGCS_005,
	Type_GD_004,
	Type_ZDY_001,
	Type_ZDY_008,
	Type_ZDY_014,
	Type_ZDY_015,
	Type_ZDY_016
}
